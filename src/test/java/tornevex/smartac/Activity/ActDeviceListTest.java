/*
 * Robolectric tests of ActDeviceList. The paired and found lists show only the testers, leaving
 * out the headset and the speaker. A found row hands its address back and closes the screen, and
 * an empty list shows one placeholder row that does nothing when clicked.
 */
package tornevex.smartac.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import tornevex.smartac.Phone;
import tornevex.smartac.R;

@RunWith(RobolectricTestRunner.class)
public class ActDeviceListTest {
    /**
     * Joins each adapter item's text with a trailing bar, so one row "A" gives "A|" and an empty
     * list gives "".
     */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(list.getAdapter().getItem(i)).append('|');
        return sb.toString();
    }

    @Test
    public void listsTestersAndReturnsThePickedAddress() throws Exception {
        android.app.Application app = Phone.prepare();
        BluetoothDevice paired = Phone.tester("ALP-1", "00:11:22:33:44:01");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:09");
        shadowOf(headset).setName("Headset");
        // Two devices are bonded, but only ALP-1 is expected in the paired list.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(paired, headset)));
        ActDeviceList activity = Robolectric.buildActivity(ActDeviceList.class).setup().get();
        ListView pairedList = activity.findViewById(R.id.paired_devices);
        assertEquals("ALP-1\n00:11:22:33:44:01|", rows(pairedList));

        // The scan button starts discovery on the shadow adapter.
        activity.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice found = adapter.getRemoteDevice("00:11:22:33:44:07");
        shadowOf(found).setName("ALP-7");
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:08");
        shadowOf(other).setName("Speaker");
        // The device-found broadcast is sent once for each device, the way discovery reports them,
        // and discovery-finished follows.
        for (BluetoothDevice device : new BluetoothDevice[]{found, other}) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The title switches to select_device once discovery finishes, and waitFor holds until
        // then before the list is read.
        Phone.waitFor(() -> activity.getTitle().toString().equals(app.getString(R.string.select_device)));
        ListView newList = activity.findViewById(R.id.new_devices);
        assertEquals("ALP-7\n00:11:22:33:44:07|", rows(newList));

        Phone.clickRow(newList, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked row's address is the result extra, returned with RESULT_OK.
        assertEquals("00:11:22:33:44:07",
                shadowOf(activity).getResultIntent().getStringExtra(ActDeviceList.EXTRA_DEVICE_ADDRESS));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNothingPairedOrFoundOnlyPlaceholdersShow() throws Exception {
        android.app.Application app = Phone.prepare();
        Phone.tester("ALP-1", "00:11:22:33:44:01");
        // The bonded set is replaced by an empty one, so no device is paired.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        ActDeviceList activity = Robolectric.buildActivity(ActDeviceList.class).setup().get();
        ListView pairedList = activity.findViewById(R.id.paired_devices);
        assertEquals(app.getString(R.string.none_paired) + "|", rows(pairedList));
        Phone.clickRow(pairedList, 0);
        // The placeholder row is not a device, so clicking it leaves the screen open.
        assertTrue(!activity.isFinishing());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ListView newList = activity.findViewById(R.id.new_devices);
        // Discovery finishing with nothing found fills the new list with its placeholder.
        Phone.waitFor(() -> newList.getAdapter().getCount() == 1);
        assertEquals(app.getString(R.string.none_found) + "|", rows(newList));
    }
}
