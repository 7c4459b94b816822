package tornevex.smartac;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import tornevex.smartac.Activity.Storage;

/**
 * The phone the tests run on: storage mounted with the app's folders, permissions granted, and
 * on request the tester ALP-1 bonded over Bluetooth and a front camera.
 */
public final class Phone {
    public static Application prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Storage.setHomeDir(app);
        Storage.setDocuDir(app);
        // All requested permissions are granted, so the app's permission checks pass.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        return app;
    }

    /** The only bonded device, a tester with this name; Bluetooth present and on. */
    public static BluetoothDevice tester(String name, String address) {
        // Without the Bluetooth feature and an enabled adapter the app would not reach the bonded
        // list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** The socket that the app's RFCOMM connection to the device gets. */
    public static BluetoothSocket socket(BluetoothDevice device) throws IOException {
        // This is the well-known Serial Port Profile UUID for RFCOMM.
        return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    public static void frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        // The front camera is registered as camera id 0 with orientation 270.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** A context menu item chosen on the list row at this position. */
    public static MenuItem contextItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Position and id are both the row position, so handlers reading either see the
                // same row.
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /** Taps the list row at this position. */
    public static void clickRow(ListView list, int position) {
        // The row view is built from the adapter so the click carries it; the id equals the
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Answers the latest dialog with this button. */
    public static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's threads post to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The main looper is idled before each check so posts from the app's threads run. The 10
        // ms sleep lets those threads advance, and a 5 s deadline fails the test instead of
        // hanging.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
        }
    }
}
