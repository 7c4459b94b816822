/*
 * Tests the launcher screen as started from the package's launch intent. With external storage
 * mounted, it creates the document directory, each of five buttons starts its matching screen, and
 * a message returned from Activity2 in "errm" is shown in an alert. With read-only storage, it
 * shows the read-only error dialog instead.
 */
package tornevex.smartac.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import tornevex.smartac.R;

@RunWith(RobolectricTestRunner.class)
public class Activity1Test {
    @Before
    public void mount() {
        // Each test starts with storage reported as mounted; the read-only test overrides this
        // before launching.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private Activity1 launch() {
        // The intent is resolved from the manifest, so the activity starts as it would from the
        // home screen.
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("tornevex.smartac");
        return Robolectric.buildActivity(Activity1.class, main).setup().get();
    }

    @Test
    public void launcherOpensEachScreenAndShowsErrors() {
        Activity1 activity = launch();
        assertTrue(new java.io.File(Storage.getDocuDir()).isDirectory());
        // Buttons and screens are paired by index. Each started intent is taken off the queue, so
        // every pass sees only its own.
        int[] buttons = {R.id.button_test, R.id.button_results, R.id.button_persons, R.id.button_report, R.id.button_settings};
        Class<?>[] screens = {Activity2.class, ActResults.class, ActPersons.class, ActReport.class, ActPreference.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // A canceled result from Activity2 carries its text in "errm", which must become the
        // dialog's message.
        shadowOf(activity).receiveResult(new Intent(activity, Activity2.class), Activity.RESULT_CANCELED,
                new Intent().putExtra("errm", "stopped"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("stopped", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void unmountedStorageIsReported() {
        // The state is set before launch because the error dialog must already be showing right
        // after setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_external_storage_read_only),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
