/*
 * Exercises the measurement screen against a faked Bluetooth tester and a faked camera. Text
 * written to the paired device's socket feeder drives the progress line through the wait, ready,
 * blow and result states. The full run takes a photo on autofocus, saves the result with its
 * location and opens Activity3. Other tests cover opening ActPersons when no person is stored, a
 * tester error, a failed connection with its dialog, a lost connection, and picking a device from
 * ActDeviceList. Each failure finishes the activity with a message in the "errm" extra of its
 * result.
 */
package tornevex.smartac.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import tornevex.smartac.Phone;
import tornevex.smartac.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Activity2Test.JpegCamera.class)
public class Activity2Test {
    /** The camera hands a real JPEG to the picture callback. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Gives the shadowed Camera itself, so the callback receives the same instance the screen
         * holds.
         */
        @RealObject private Camera camera;

        /**
         * Ignores the shutter and raw callbacks and synchronously hands a 64x48 JPEG encoded by
         * ImageIO to the jpeg callback, so the picture file exists as soon as autofocus fires.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
                jpeg.onPictureTaken(out.toByteArray(), camera);
            } catch (IOException e) {
                // The overridden signature declares no checked exception, so the encoding failure
                // is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    private android.app.Application app;
    private BluetoothDevice tester;
    private Activity2 activity;

    @Before
    public void setUp() throws Exception {
        app = Phone.prepare();
        // Every test starts with a paired device named ALP-1 and a front camera.
        tester = Phone.tester("ALP-1", "00:11:22:33:44:01");
        Phone.frontCamera();
    }

    private Activity2 start(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(Activity2.class, intent).setup().get();
        return activity;
    }

    private Activity2 startConnected() throws Exception {
        start(new Intent(app, Activity2.class));
        // Connecting completes asynchronously, so the test polls the status until it shows the
        // connected caption.
        Phone.waitFor(() -> status().contains(app.getString(R.string.bth_sts_connected)));
        return activity;
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.bth_status)).getText().toString();
    }

    private String progress() {
        return ((TextView) activity.findViewById(R.id.bth_progress)).getText().toString();
    }

    private void send(String text) throws Exception {
        // Bytes written here reach the screen as if the tester had sent them over the socket.
        OutputStream feeder = shadowOf(Phone.socket(tester)).getInputStreamFeeder();
        feeder.write(text.getBytes(StandardCharsets.US_ASCII));
        feeder.flush();
    }

    private void sendAndWait(String text, int progressId) throws Exception {
        send(text);
        // The progress line keeps growing, so only its end is matched against the expected state
        // caption.
        Phone.waitFor(() -> progress().endsWith(app.getString(progressId)));
    }

    private String errm() {
        Intent result = shadowOf(activity).getResultIntent();
        // Null when the activity has set no result intent.
        return result == null ? null : result.getStringExtra("errm");
    }

    @Test
    public void measuresPhotographsSavesAndOpensResultOfTheOnlyPerson() throws Exception {
        // Exactly one stored person, so the result must be assigned to that person without opening
        // ActPersons.
        DBPerson db = new DBPerson(app);
        db.open();
        db.insert("1001", "Sato");
        db.close();
        // Location is switched on before the launcher is built. The simulated GPS fix must appear
        // on the launcher's label before the test button is pressed, so that the measurement can
        // carry it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("get_location", true).commit();
        Activity1 launcher = Robolectric.buildActivity(Activity1.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
        Phone.waitFor(() -> ((TextView) launcher.findViewById(R.id.location)).getText().length() > 0);
        launcher.findViewById(R.id.button_test).performClick();
        // The launcher's own started intent is reused, so whatever extras Activity1 adds reach
        // Activity2.
        start(shadowOf(launcher).getNextStartedActivity());
        Phone.waitFor(() -> status().contains(app.getString(R.string.bth_sts_connected)));
        assertTrue(status().endsWith(":ALP-1"));

        // The preview view is the content's first child. Its surface callbacks are called by hand
        // with a 480x640 size, and mCamera is read by reflection to fire autofocus later.
        CameraView cameraView = (CameraView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = cameraView.getHolder();
        cameraView.surfaceCreated(holder);
        cameraView.surfaceChanged(holder, 0, 480, 640);
        Camera camera = ReflectionHelpers.getField(cameraView, "mCamera");

        // "WA" and "IT\r\nREADY\r\n" split one line across two writes, as do "BL" and "OW\r\n", so
        // lines must be rebuilt from partial reads. Each wait checks the state of the last
        // complete line while the next partial one is pending.
        send("WA");
        sendAndWait("IT\r\nREADY\r\n", R.string.ac_wait);
        sendAndWait("BL", R.string.ac_ready);
        sendAndWait("OW\r\n", R.string.ac_blow);
        assertFalse(new File(Storage.getHomeDir(), "temp.jpg").exists());
        // A successful autofocus makes the shadow take the picture, which creates temp.jpg.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertTrue(new File(Storage.getHomeDir(), "temp.jpg").exists());
        send("RESULT:0.150,M\r\n");
        // Progress ends with ">" followed by the raw result line once the value is received.
        Phone.waitFor(() -> progress().endsWith(">RESULT:0.150,M"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity3.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra(Activity3.EXTRA_MODE, -1));
        AcResult result = (AcResult) next.getSerializableExtra(Activity3.EXTRA_ACRESULT);
        assertEquals("1001:Sato", result.getUserText());
        String name = new File(result.getSelfPath()).getName();
        // The record is named as eight digits, an underscore, six digits and ".txt", and holds the
        // formatted value, device name and location fields.
        assertTrue(name, name.matches("\\d{8}_\\d{6}\\.txt"));
        String text = new String(Files.readAllBytes(new File(result.getSelfPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("acvalue:0.150mg/L") && text.contains("device:ALP-1")
                && text.contains("loclat:35.5") && text.contains("loclng:139.25") && text.contains("locprov:GPS"));
        assertTrue(new File(result.getPathPicture()).exists());
        // The picture keeps the record's base name with a ".jpg" extension.
        assertTrue(result.getPathPicture().endsWith(name.replace(".txt", ".jpg")));
    }

    @Test
    public void withoutAStoredPersonTheDriverIsChosen() throws Exception {
        // No person is stored, so after the result ActPersons is opened with the result attached
        // for choosing the driver.
        startConnected();
        send("RESULT:0.000,M\r\n");
        Phone.waitFor(() -> progress().endsWith(">RESULT:0.000,M"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActPersons.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra(ActPersons.EXTRA_ACRESULT));
    }

    @Test
    public void testerErrorEndsWithMessage() throws Exception {
        startConnected();
        // An ERROR line shows the error caption, finishes the activity and returns the same
        // caption as "errm".
        sendAndWait("ERROR:3\r\n", R.string.ac_error);
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.ac_error), errm());
    }

    @Test
    public void failedConnectionOffersRetryAndCancelEnds() throws Exception {
        // The socket is closed before starting, so connecting fails and a dialog asking to check
        // the power appears. The negative button ends the test run with the cancel message.
        Phone.socket(tester).close();
        start(new Intent(app, Activity2.class));
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_confirm_power),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.waitFor(() -> activity.isFinishing());
        assertEquals(app.getString(R.string.msg_test_was_canceled), errm());
    }

    @Test
    public void lostConnectionEndsWithMessage() throws Exception {
        startConnected();
        // Closing the feeder ends the input stream, which the screen must report as a lost
        // connection.
        shadowOf(Phone.socket(tester)).getInputStreamFeeder().close();
        Phone.waitFor(() -> activity.isFinishing());
        assertEquals(app.getString(R.string.msg_connection_lost), errm());
    }

    @Test
    public void withoutPairedTesterTheDeviceListIsOfferedAndUsed() throws Exception {
        // A second device is paired as well, and the screen opens ActDeviceList. Returning the
        // address of ALP-2 connects to that device and keeps the activity open.
        BluetoothDevice other = Phone.tester("ALP-2", "00:11:22:33:44:02");
        start(new Intent(app, Activity2.class));
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActDeviceList.class.getName(), list.getComponent().getClassName());

        shadowOf(activity).receiveResult(list, Activity.RESULT_OK,
                new Intent().putExtra(ActDeviceList.EXTRA_DEVICE_ADDRESS, other.getAddress()));
        Phone.waitFor(() -> status().equals(app.getString(R.string.bth_sts_connected) + ":ALP-2"));
        assertFalse(activity.isFinishing());

        // A second instance whose device list is canceled finishes itself.
        ActivityController<Activity2> second = Robolectric.buildActivity(Activity2.class).setup();
        Intent list2 = shadowOf(second.get()).getNextStartedActivity();
        shadowOf(second.get()).receiveResult(list2, Activity.RESULT_CANCELED, null);
        assertTrue(second.get().isFinishing());
    }
}
