/*
 * Maps a one-letter unit code to its display unit by position, so CODES and UNITS must stay
 * aligned index by index.
 */
package tornevex.smartac.Activity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AcUnit {
	private final static String CODES[] = { "M", "R", "G", "P", "U", "Z" };
	private final static String UNITS[] = { "mg/L", "%BAC", "g/L", "‰", "µg/L", "µg/100mL" };

	private List<String> ListCode ;

	public AcUnit() {

		ListCode = new ArrayList<String>(Arrays.asList(CODES));
	}

	/**
	 * An empty code gives "mg/L", an unknown one gives "?", and "G" is found at index 2 and gives
	 * "g/L".
	 */
	public String getUnit(String code) {
		if (TextUtils.isEmpty(code)) {
			return UNITS[0];
		} else {
			int index = ListCode.indexOf(code);
			if(index >= 0){
				return UNITS[index];
			}
		}
		return "?";
	}

}
