/*
 * Checks that the first spinner on the report screen (the kind of roll call) enables, disables and
 * resets the health and check spinners. It also checks that the choices are written to the default
 * shared preferences when the screen pauses. An AcResult loaded through MyPreference then turns
 * those saved choices into the report text. After each setSelection the test calls onItemSelected
 * itself, so the effect of each choice is checked at once.
 */
package tornevex.smartac.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tornevex.smartac.Phone;
import tornevex.smartac.R;

@RunWith(RobolectricTestRunner.class)
public class ActReportTest {
    @Test
    public void firstChoiceDrivesTheOthersAndIsSavedForTheNextResult() throws Exception {
        Application app = Phone.prepare();
        // must_report is set before the activity is built, so the screen starts with that
        // preference already on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("must_report", true).commit();
        ActivityController<ActReport> controller = Robolectric.buildActivity(ActReport.class).setup();
        ActReport report = controller.get();
        Spinner kind = report.findViewById(R.id.spinner_tenkok);
        Spinner health = report.findViewById(R.id.spinner_taicho);
        Spinner check = report.findViewById(R.id.spinner_tenken);
        health.setSelection(2);
        check.setSelection(1);

        // Kind 1 keeps health enabled with its earlier choice 2, but disables check and resets it
        // to 0.
        kind.setSelection(1);
        report.onItemSelected(kind, null, 1, 1);
        assertTrue(health.isEnabled());
        assertEquals(2, health.getSelectedItemPosition());
        assertFalse(check.isEnabled());
        assertEquals(0, check.getSelectedItemPosition());

        // Kind 3 disables both spinners and also resets health from 2 to 0.
        kind.setSelection(3);
        report.onItemSelected(kind, null, 3, 3);
        assertFalse(health.isEnabled() || check.isEnabled());
        assertEquals(0, health.getSelectedItemPosition());

        // Kind 0 enables both spinners again, so the new choices (health 1, check 2) can be made
        // before saving.
        kind.setSelection(0);
        report.onItemSelected(kind, null, 0, 0);
        assertTrue(health.isEnabled() && check.isEnabled());
        health.setSelection(1);
        check.setSelection(2);
        // Pausing must store the choices: the expected text joins kinds[0] with the labels for
        // health position 1 and check position 2.
        controller.pause();

        AcResult result = new AcResult();
        result.setFromPreference(new MyPreference(app));
        String[] kinds = app.getResources().getStringArray(R.array.rep_tenkok_items);
        assertEquals("点呼区分:" + kinds[0] + "\n体調:やや不調\n日常点検:未実施", result.getReportText(app.getResources()));
    }
}
