/*
 * Tests BTService against a device paired through Robolectric. A handler on the main looper turns
 * each message the service posts into text, and the tests compare the whole sequence. A working
 * connection posts its state changes and the device name, forwards bytes read from the socket, and
 * ends in state 0 after stop. A refused connection falls back to state 1 and posts message 6.
 */
package tornevex.smartac.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tornevex.smartac.Phone;

@RunWith(RobolectricTestRunner.class)
public class BTServiceTest {
    private final List<String> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries a state in arg1, message 2 carries the bytes read with their count
            // in arg1, and message 4 carries the name under "device_name". Any other message is
            // recorded by its number.
            if (msg.what == 1) messages.add("state " + msg.arg1);
            else if (msg.what == 2) messages.add("read " + new String((byte[]) msg.obj, 0, msg.arg1));
            else if (msg.what == 4) messages.add("name " + msg.getData().getString("device_name"));
            else messages.add("what " + msg.what);
        }
    };

    @Test
    public void connectsReadsAndStops() throws Exception {
        Phone.prepare();
        BluetoothDevice tester = Phone.tester("ALP-1", "00:11:22:33:44:01");
        BTService service = new BTService(null, handler);
        // Names must match exactly: "ALP" does not find "ALP-1".
        assertSame(tester, service.getPairedDeviceByName("ALP-1"));
        assertNull(service.getPairedDeviceByName("ALP"));

        service.start();
        service.connect(tester);
        // Waits for state 3 and the four messages start and connect produce: state 1, state 2, the
        // name and state 3.
        Phone.waitFor(() -> service.getState() == 3 && messages.size() == 4);
        OutputStream feeder = shadowOf(Phone.socket(tester)).getInputStreamFeeder();
        feeder.write("WAIT\r\n".getBytes());
        feeder.flush();
        Phone.waitFor(() -> messages.size() == 5);
        service.stop();
        // Running the main looper delivers the state message posted by stop before the comparison.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("state 1", "state 2", "name ALP-1", "state 3", "read WAIT\r\n", "state 0"), messages);
        assertEquals(0, service.getState());
    }

    @Test
    public void failedConnectionReportsAndListens() throws Exception {
        Phone.prepare();
        BluetoothDevice tester = Phone.tester("ALP-1", "00:11:22:33:44:01");
        // The socket is closed first, so connect fails: state goes 2, then 1, then message 6 is
        // posted.
        Phone.socket(tester).close();
        BTService service = new BTService(null, handler);
        service.connect(tester);
        Phone.waitFor(() -> messages.contains("what 6"));
        assertEquals(Arrays.asList("state 2", "state 1", "what 6"), messages);
    }
}
