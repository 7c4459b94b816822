/*
 * Checks the framing of the BLE request packets. Each frame is 20 bytes with STX first and ETX
 * last, carries a command, and has a 14-byte body from index 4 padded with '#'. A checksum makes
 * bytes 1 to 18 add up to a multiple of 256. The parsers are also checked against frames built
 * here, along with their handling of arrays too short to be a frame.
 */
package tornevex.smartac.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BLEProtocolTest {
    /**
     * ISO-8859-1 maps each byte to one character, so the 14 body bytes compare exactly, zero bytes
     * included.
     */
    private static String body(byte[] frame) {
        return new String(frame, 4, 14, StandardCharsets.ISO_8859_1);
    }

    private static void assertFrame(String command, byte[] frame) {
        assertEquals(20, frame.length);
        assertEquals(BLEProtocol.STX, frame[0]);
        assertEquals(BLEProtocol.ETX, frame[19]);
        assertEquals(command, BLEProtocol.parseCommand(frame));
        int sum = 0;
        // The bytes are summed as signed values, and masking the low eight bits gives the same
        // result an unsigned sum would.
        for (int i = 1; i <= 18; i++) sum += frame[i];
        assertEquals(0, sum & 0xff);
    }

    @Test
    public void buildsFramesWithPaddingAndChecksum() {
        String[][] cases = {{"A01", "INFORMATION###"}, {"A02", "CAL,UNLOCK####"}, {"A06", "CAL,CHECK#####"},
                {"A18", "DATA,READ#####"}, {"A19", "R#############"}, {"A20", "TEST,START####"},
                {"A22", "SOFT,RESET####"}, {"A99", "DFU###########"}};
        for (String[] c : cases) {
            byte[] frame = BLEProtocol.requestData(c[0]);
            assertFrame(c[0], frame);
            assertEquals(c[0], c[1], body(frame));
        }
        // Given a number, some commands put it in the body: A19 with 7 writes 7, while A03 with 12
        // writes 1.
        assertEquals("1#############", body(BLEProtocol.requestData("A03", 12)));
        assertEquals("7#############", body(BLEProtocol.requestData("A19", 7)));
        // A04 carries no text, so its body stays 14 zero bytes rather than '#'.
        byte[] empty = BLEProtocol.requestData("A04");
        assertFrame("A04", empty);
        assertEquals(new String(new byte[14], StandardCharsets.ISO_8859_1), body(empty));
        byte[] sync = BLEProtocol.requestData("A21");
        assertFrame("A21", sync);
        // A21's body is twelve digits, and A13's is four, two and two digits joined by commas,
        // each padded with '#'. Both bodies are built at call time, so only their shape is
        // checked.
        assertTrue(body(sync), body(sync).matches("\\d{12}##"));
        assertTrue(body(BLEProtocol.requestData("A13")).matches("\\d{4},\\d\\d,\\d\\d####"));
    }

    @Test
    public void parsesFramesAndRefusesShortOnes() {
        byte[] frame = BLEProtocol.requestData("A01");
        // parseData drops the '#' padding, and parseBattery returns one padding character for this
        // request.
        assertEquals("INFORMATION", BLEProtocol.parseData(frame));
        assertEquals("#", BLEProtocol.parseBattery(frame));
        // A 3-byte array gives an empty command and a 16-byte one a null body.
        assertEquals("", BLEProtocol.parseCommand(new byte[3]));
        assertNull(BLEProtocol.parseData(new byte[16]));
        // Hex is lowercase with two digits per byte, so -1 becomes ff and (byte) 0x80 becomes 80.
        assertEquals("00ff1a80", BLEProtocol.bytesToHex(new byte[]{0, -1, 0x1a, (byte) 0x80}));
    }
}
