/*
 * Holds the app's settings in memory and mirrors them to the default SharedPreferences. The
 * constructor reads report captions and option arrays from resources, resets every field, then
 * loads stored values, each report choice defaulting to the first option of its array. save clears
 * the whole store and writes every field back, passing the SMTP account and password through
 * MyCrypt, and load decrypts them; empty values skip both calls. getValue, setValue and getIndex
 * address fields by their preference keys, and getReportText turns the report choices into
 * caption:value lines.
 */
package tornevex.smartac.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Map;

import tornevex.smartac.R;
import tornevex.smartac.util.MyLog;

public class MyPreference {
	@SuppressWarnings("unused")
	private static final String TAG = "MyPreference";
	/**
	 * Returned by getGpsElapsedTime when location is on; 0 otherwise.
	 */
	private static final int GPS_ELAPSED_TIME_DEFAULT = 5;

	public static final String KEY_REP_TENKOK = "tenkok";
	public static final String KEY_REP_TAICHO = "taicho";
	public static final String KEY_REP_TENKEN = "tenken";
	public static final String KEY_MUST_REPORT = "must_report";
	public static final String KEY_GET_LOCATION = "get_location";
	public static final String KEY_MAIL_ADDRESS1 = "mail_address1";
	public static final String KEY_MAIL_ADDRESS2 = "mail_address2";
	public static final String KEY_MAIL_ADDRESS3 = "mail_address3";
	public static final String KEY_SMTP_ACCOUNT = "smtp_account";
	public static final String KEY_SMTP_PASSWORD = "smtp_password";
	public static final String KEY_CAMERA_FACING_BACK = "camera_facing_back";
	
	/**
	 * Option lists for the three reports; load and getReportText index them directly, so each must
	 * be non-empty and the first needs at least two entries.
	 */
	private final String[] mRepItems1;
	private final String[] mRepItems2;
	private final String[] mRepItems3;
	private final String mCaption2;
	private final String mCaption3;
	private String mCaption1;
	
	private SharedPreferences mPref; 

	private String userName;
	private String userCode;
	private String repItem1;
	private String repItem2;
	private String repItem3;
	private boolean mustReport;
	private boolean getLocation;
	private String mailAddress1;
	private String mailAddress2;
	private String mailAddress3;
	private String smtpAccount;
	private String smtpPassword;
	private boolean cameraFacingBack;

	public boolean isMustReport() { return mustReport; }
	public int getGpsElapsedTime() { return getLocation ? GPS_ELAPSED_TIME_DEFAULT : 0; }
	public boolean isCameraFacingBack() { return cameraFacingBack; }
	
	public MyPreference(Context context) { 
		MyLog.d("MyPreference");
        mPref = PreferenceManager.getDefaultSharedPreferences(context);

        Resources res = context.getResources();
		mCaption1 = res.getString(R.string.rep_tenkok_caption);	
		mCaption2 = res.getString(R.string.rep_taicho_caption);	
		mCaption3 = res.getString(R.string.rep_tenken_caption);	
		mRepItems1 = res.getStringArray(R.array.rep_tenkok_items);	
		mRepItems2 = res.getStringArray(R.array.rep_taicho_items);	
		mRepItems3 = res.getStringArray(R.array.rep_tenken_items);

		// load then replaces most fields; userName and userCode keep the empty value set by
		// initialize.
		initialize();
		load();
	}

	private void initialize() {
		userName = "";
		userCode = "";
		repItem1 = "";
		repItem2 = "";
		repItem3 = "";
		mustReport = true;
		getLocation = false;
		mailAddress1 = "";
		mailAddress2 = "";
		mailAddress3 = "";
		smtpAccount = "";
		smtpPassword = "";
		cameraFacingBack = false;
	}

	public void load() {
		MyLog.d("load()");
   
		// A stored value no longer among the options is kept as is; getIndex then maps it to 0.
		repItem1 = mPref.getString(KEY_REP_TENKOK, mRepItems1[0]);	
		repItem2 = mPref.getString(KEY_REP_TAICHO, mRepItems2[0]);	
		repItem3 = mPref.getString(KEY_REP_TENKEN, mRepItems3[0]);	
		
		mustReport = mPref.getBoolean(KEY_MUST_REPORT, false);
		getLocation = mPref.getBoolean(KEY_GET_LOCATION, false);
		
		mailAddress1 = mPref.getString(KEY_MAIL_ADDRESS1, "");	
		mailAddress2 = mPref.getString(KEY_MAIL_ADDRESS2, "");	
		mailAddress3 = mPref.getString(KEY_MAIL_ADDRESS3, "");	
		
		smtpAccount = mPref.getString(KEY_SMTP_ACCOUNT, "");	
		// The stored form is MyCrypt output, so only non-empty strings are decrypted; an empty
		// entry stays empty.
		if (!TextUtils.isEmpty(smtpAccount)) smtpAccount = MyCrypt.decrypt(smtpAccount);
		
		smtpPassword = mPref.getString(KEY_SMTP_PASSWORD, "");	
		if (!TextUtils.isEmpty(smtpPassword)) smtpPassword = MyCrypt.decrypt(smtpPassword);

		cameraFacingBack = mPref.getBoolean(KEY_CAMERA_FACING_BACK, false);
	}

	public void save() {
		if (mPref == null) return;
		MyLog.d("save()");
		
		SharedPreferences.Editor editor = mPref.edit();
		// clear removes every key in the default preferences, including any not written below, so
		// after commit the store holds only these eleven keys.
		editor.clear();
		editor.putString(KEY_REP_TENKOK, repItem1);	
		editor.putString(KEY_REP_TAICHO, repItem2);	
		editor.putString(KEY_REP_TENKEN, repItem3);
		
		editor.putBoolean(KEY_MUST_REPORT, mustReport);
		editor.putBoolean(KEY_GET_LOCATION, getLocation);
		
		editor.putString(KEY_MAIL_ADDRESS1, mailAddress1);
		editor.putString(KEY_MAIL_ADDRESS2, mailAddress2);
		editor.putString(KEY_MAIL_ADDRESS3, mailAddress3);
		
		String str = TextUtils.isEmpty(smtpAccount) ? "" : MyCrypt.encrypt(smtpAccount); 
		editor.putString(KEY_SMTP_ACCOUNT, str);
		
		str = TextUtils.isEmpty(smtpPassword) ? "" : MyCrypt.encrypt(smtpPassword); 
		editor.putString(KEY_SMTP_PASSWORD, str);
		
		editor.putBoolean(KEY_CAMERA_FACING_BACK, cameraFacingBack);
		
		// commit writes synchronously before returning.
		editor.commit();		
	}

	// returns 0 when the value is not among the items
	public int getIndex(String tag, String value) {
		// An unknown tag skips all branches and returns 0; for a known tag the loop stops at the
		// match, e.g. 2 for the third option.
		int index = 0;
		if (tag.equals(KEY_REP_TENKOK)) {
			for (index = 0; index < mRepItems1.length; ++index)
				if (value.equals(mRepItems1[index])) break;
			if (index >= mRepItems1.length) index = 0;
		}
		else if (tag.equals(KEY_REP_TAICHO)) {
			for (index = 0; index < mRepItems2.length; ++index)
				if (value.equals(mRepItems2[index])) break;
			if (index >= mRepItems2.length) index = 0;
		}
		else if (tag.equals(KEY_REP_TENKEN)) {
			for (index = 0; index < mRepItems3.length; ++index)
				if (value.equals(mRepItems3[index])) break;
			if (index >= mRepItems3.length) index = 0;
		}
		
		MyLog.d("getIndex(" + tag + ", " + value + ") return " + index);
		return index;
	}

	public String getValue(String tag) {
		// Tags with no string field here, including the boolean keys, give an empty string.
		String str = "";
		if (tag.equals(KEY_REP_TENKOK))
			str = repItem1;
		else if (tag.equals(KEY_REP_TAICHO))
			str = repItem2;
		else if (tag.equals(KEY_REP_TENKEN))
			str = repItem3;
		else if (tag.equals(KEY_MAIL_ADDRESS1))
			str = mailAddress1;
		else if (tag.equals(KEY_MAIL_ADDRESS2))
			str = mailAddress2;
		else if (tag.equals(KEY_MAIL_ADDRESS3))
			str = mailAddress3;
		else if (tag.equals(KEY_SMTP_ACCOUNT))
			str = smtpAccount;
		else if (tag.equals(KEY_SMTP_PASSWORD))
			str = smtpPassword;
		// The password is masked in the log, as SendMail does.
		MyLog.d("getValue(" + tag + ") return " + (tag.equals(KEY_SMTP_PASSWORD) ? "***" : str));
		return str;
	}

	public void setValue(String tag, String value) {
		// Only the three report keys are stored; any other tag is just logged.
		if (tag.equals(KEY_REP_TENKOK)) 
			repItem1 = value;
		else if (tag.equals(KEY_REP_TAICHO))
			repItem2 = value;
		else if (tag.equals(KEY_REP_TENKEN))
			repItem3 = value;
		MyLog.d("setValue(" + tag + ", " + value + ")");
	}

	
	public String getDriverString() {
		String str = "";
		// Joins code and name with a colon when both are set, e.g. code C1 and name N1 give C1:N1;
		// either alone is returned as is, and both empty give empty.
		if (!userCode.isEmpty()) str = userCode;
		if (!userName.isEmpty()) {
			if (!str.isEmpty()) str = str + ":";
			str = str + userName;
		}
		return str;
	}

	public String getReportText() {
		// Empty when reporting is off; otherwise the line count depends on the first choice.
		if (!mustReport) return "";
		StringBuilder builder = new StringBuilder(256);
		builder.append(mCaption1);
		builder.append(":");
		builder.append(repItem1);
		// First option of the first report gives three lines, one per caption and choice; the
		// second option gives the first two lines; any other value gives only the first line.
		if (repItem1.equals(mRepItems1[0])) {
			builder.append("\n");
			builder.append(mCaption2);
			builder.append(":");
			builder.append(repItem2);
			builder.append("\n");
			builder.append(mCaption3);
			builder.append(":");
			builder.append(repItem3);
		}
		else if (repItem1.equals(mRepItems1[1])) {
			builder.append("\n");
			builder.append(mCaption2);
			builder.append(":");
			builder.append(repItem2);
		}
				
		return builder.toString();
	}

	public void logPreference(Context context) {
		// Reads the store through the context rather than mPref and logs each entry as stored, so
		// the SMTP values appear in their MyCrypt form.
		Map<String, ?> objMap = 
				PreferenceManager.getDefaultSharedPreferences(context).getAll();
		for (String key : objMap.keySet())
			MyLog.d("	key=" + key + " " + objMap.get(key));
	}
	
}
