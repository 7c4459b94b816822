/*
 * Builds and parses the fixed 20-byte frames exchanged with the BLE device: byte 0 is STX, bytes
 * 1–3 a three-character command, bytes 4–17 a command-specific ASCII field padded with '#', byte
 * 18 a checksum and byte 19 ETX. requestData fills a frame from a command and an optional integer
 * and calls getBcc for the checksum over bytes 1–17. parseCommand, parseData and parseBattery read
 * those same positions back from a received frame. bytesToHex renders any byte array as lowercase
 * hex, and the class also holds GATT UUID strings and command and key constants. It keeps no
 * state; every member is static.
 */
package tornevex.smartac.Model;

import java.text.SimpleDateFormat;
import java.util.Date;

import tornevex.smartac.util.MyLog;

public class BLEProtocol {

    private static final String TAG = "BLEProtocol";

    public static final String DEVICE_NAME = "W10";

    /**
     * Full 128-bit UUID strings built on the Bluetooth base UUID; 1800 and 2a00 are the standard
     * Generic Access service and its Device Name characteristic, and fff0, fff1 and fff2 are short
     * values in the same base.
     */
    public static final String BLE_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String READ_NOTI_CHARACTERISTIC = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_CHARACTERISTIC = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String SERVICE_UUID = "00001800-0000-1000-8000-00805f9b34fb";
    public static final String SERVICE_DEVICE_NAME = "00002a00-0000-1000-8000-00805f9b34fb";

    /**
     * Frame delimiters that requestData writes at index 0 and index 19; getBcc skips both
     * positions when summing.
     */
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;


    public static final String PROTOCOL_BROADCAST = "PROTOCOL_BROADCAST";
    public static final String PROTOCOL_BROADCAST_COMMAND = "PROTOCOL_BROADCAST_COMMAND";
    public static final String PROTOCOL_BROADCAST_DATA = "PROTOCOL_BROADCAST_DATA";
    public static final String PROTOCOL_BATTERY = "PROTOCOL_BATTERY";
    public static final String CONNECT_STATUS_BROADCAST = "CONNECT_STATUS_BROADCAST";
    public static final String CONNECT_STATUS = "CONNECT_STATUS";
    public static final String DEVICE_OFF = "DEVICE_OFF";

    public static final String COMMAND_A01 = "A01"; //INFORMATION
    public static final String COMMAND_A02 = "A02"; //CAL,UNLOCK
    public static final String COMMAND_A03 = "A03";
    public static final String COMMAND_A04 = "A04";
    public static final String COMMAND_A05 = "A05";
    public static final String COMMAND_A06 = "A06"; //CAL,CHECK

    public static final String COMMAND_A07 = "A07";
    public static final String COMMAND_A08 = "A08";
    public static final String COMMAND_A09 = "A09";
    public static final String COMMAND_A10 = "A10";
    public static final String COMMAND_A11 = "A11";
    public static final String COMMAND_A12 = "A12";
    public static final String COMMAND_A13 = "A13";
    public static final String COMMAND_A14 = "A14";
    public static final String COMMAND_A15 = "A15";
    public static final String COMMAND_A16 = "A16";
    public static final String COMMAND_A17 = "A17";
    public static final String COMMAND_A18 = "A18";
    public static final String COMMAND_A19 = "A19";
    public static final String COMMAND_A20 = "A20"; // TEST,START
    public static final String COMMAND_A21 = "A21"; // TIME,SYNC
    public static final String COMMAND_A22 = "A22"; // SOFT,RESET

    public static final String COMMAND_A99 = "A99";

    public static final String COMMAND_B00 = "B##";
    public static final String COMMAND_B01 = "B01"; //A01
    public static final String COMMAND_B02 = "B02"; //A02
    public static final String COMMAND_B03 = "B03"; //A03
    public static final String COMMAND_B04 = "B04"; //A04
    public static final String COMMAND_B05 = "B05"; //A05
    public static final String COMMAND_B06 = "B06"; //A06

    public static final String COMMAND_B07 = "B07"; //A07
    public static final String COMMAND_B08 = "B08"; //A08
    public static final String COMMAND_B09 = "B09"; //A09
    public static final String COMMAND_B10 = "B10"; //A10
    public static final String COMMAND_B11 = "B11"; //A11
    public static final String COMMAND_B12 = "B12"; //A12

    public static final String COMMAND_B13 = "B13"; //A13
    public static final String COMMAND_B14 = "B14"; //A14
    public static final String COMMAND_B15 = "B15"; //A15
    public static final String COMMAND_B16 = "B16"; //A16
    public static final String COMMAND_B17 = "B17"; //A17
    public static final String COMMAND_B18 = "B18"; //A18

    public static final String COMMAND_B19 = "B19"; //A19
    public static final String COMMAND_B20 = "B20"; //A20
    public static final String COMMAND_B21 = "B21"; //A21
    public static final String COMMAND_B22 = "B22"; //A22

    public static final String COMMAND_B99 = "B99"; //A99
    public static final String COMMAND_B_READ_DATA = "0";

    //Test
    public static final String COMMAND_T01 = "T01"; //A01
    public static final String COMMAND_T02 = "T02"; //A02
    public static final String COMMAND_T03 = "T03"; //A03
    public static final String COMMAND_T04 = "T04"; //A04
    public static final String COMMAND_T05 = "T05"; //A05
    public static final String COMMAND_T06 = "T06"; //A06

    public static final String COMMAND_T07 = "T07"; //A07
    public static final String COMMAND_T08 = "T08"; //A08
    public static final String COMMAND_T09 = "T09"; //A09
    public static final String COMMAND_T10 = "T10"; //A10
    public static final String COMMAND_T11 = "T11"; //A11
    public static final String COMMAND_T12 = "T12"; //A12

    public static final String COMMAND_T13 = "T13"; //A13
    public static final String COMMAND_T14 = "T14"; //A14
    public static final String COMMAND_T15 = "T15"; //A15
    public static final String COMMAND_T16 = "T16"; //A16
    public static final String COMMAND_T17 = "T17"; //A17
    public static final String COMMAND_T18 = "T18"; //A18

    public static final String COMMAND_T19 = "T19"; //A19
    public static final String COMMAND_T20 = "T20"; //A20

    /**
     * Passes -1 as the no-value marker, so A19 sends 'R', while A03 and A04 leave bytes 4–17 as
     * zeros because their branches require data != -1.
     */
    public static byte[] requestData(String cmd) {
        return requestData(cmd, -1);
    }

    /**
     * cmd must encode to at least three bytes, or the command copy below throws
     * IndexOutOfBoundsException; COMMAND_B_READ_DATA, one character long, is such a case. A
     * command with no branch, such as A05, a B code or a T code, leaves bytes 4–17 at zero but
     * still gets the checksum and ETX.
     */
    public static byte[] requestData(String cmd, int data) {
        // A new byte array starts zeroed, so any position that a branch does not write stays 0x00
        // and adds nothing to the checksum.
        byte[] payload = new byte[20];
        payload[0] = STX;
        payload[19] = ETX;
        byte[] cmdBytes = cmd.getBytes();

        System.arraycopy(cmdBytes, 0, payload, 1, 3);

        // Each text branch writes its field from index 4 and pads with '#' up to index 17, so text
        // length plus padding is always 14: here 11 + 3.
        if (cmd.equals(COMMAND_A01)) {
            byte[] aBytes = "INFORMATION".getBytes();
            System.arraycopy(aBytes, 0, payload, 4, 11);

            byte[] bBytes = "###".getBytes();
            System.arraycopy(bBytes, 0, payload, 15, 3);
        } else if (cmd.equals(COMMAND_A02)) {
            byte[] aBytes = "CAL,UNLOCK".getBytes();
            System.arraycopy(aBytes, 0, payload, 4, 10);

            byte[] bBytes = "####".getBytes();
            System.arraycopy(bBytes, 0, payload, 14, 4);
        } else if (cmd.equals(COMMAND_A03) && data != -1) {
            // Only the first byte of the decimal text is copied, so data should be 0–9: data = 3
            // puts '3' at index 4, but data = 12 sends just '1', and a negative value sends '-'.
            byte[] aBytes = String.valueOf(data).getBytes();
            System.arraycopy(aBytes, 0, payload, 4, 1);

            byte[] bBytes = "#############".getBytes();
            System.arraycopy(bBytes, 0, payload, 5, 13);
        } else if (cmd.equals(COMMAND_A04) && data != -1) {
            // Same single-character rule as A03: only the first digit of data reaches the frame.
            byte[] aBytes = String.valueOf(data).getBytes();
            System.arraycopy(aBytes, 0, payload, 4, 1);

            byte[] bBytes = "#############".getBytes();
            System.arraycopy(bBytes, 0, payload, 5, 13);
        } else if (cmd.equals(COMMAND_A06)) {
            byte[] aBytes = "CAL,CHECK".getBytes();
            System.arraycopy(aBytes, 0, payload, 4, 9);

            byte[] bBytes = "#####".getBytes();
            System.arraycopy(bBytes, 0, payload, 13, 5);
        } else if (cmd.equals(COMMAND_A18)) {
            byte[] aBytes = "DATA,READ".getBytes();
            System.arraycopy(aBytes, 0, payload, 4, 9);

            byte[] bBytes = "#####".getBytes();
            System.arraycopy(bBytes, 0, payload, 13, 5);
        } else if (cmd.equals(COMMAND_A19)) {
            // Without a value this branch sends the letter 'R' in place of a digit; with a value
            // it keeps only its first character.
            if (data == -1) {
                byte[] aBytes = "R".getBytes();
                System.arraycopy(aBytes, 0, payload, 4, 1);
            } else {
                byte[] aBytes = String.valueOf(data).getBytes();
                System.arraycopy(aBytes, 0, payload, 4, 1);
            }

            byte[] bBytes = "#############".getBytes();
            System.arraycopy(bBytes, 0, payload, 5, 13);
        } else if (cmd.equals(COMMAND_A20)) {
            byte[] aBytes = "TEST,START".getBytes();
            System.arraycopy(aBytes, 0, payload, 4, 10);

            byte[] bBytes = "####".getBytes();
            System.arraycopy(bBytes, 0, payload, 14, 4);
        } else if (cmd.equals(COMMAND_A21)) {
            // yyMMddHHmmss always gives 12 characters, filling indices 4–15 and leaving two '#'
            // for 16–17; SimpleDateFormat uses the default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
            Date date = new Date();
            String preDateStr = formatter.format(date);
            MyLog.log(TAG, "preDateStr: " + preDateStr);

            // round to the nearest second
            long milliSec = date.getTime() % 1000;
            // Example: at 10:00:00.750, milliSec is 750, so 750 is subtracted and 1000 added,
            // giving 10:00:01.000. At .499 the time is left unchanged and formatting truncates it
            // to 10:00:00. preDateStr logs the unrounded value.
            if(milliSec >= 500) {
                long newDateTime = date.getTime() - milliSec + 1000;
                date.setTime(newDateTime);
            }
            String dateStr = formatter.format(date);
            MyLog.log(TAG, "dateStr: " + dateStr);
            byte[] aBytes = dateStr.getBytes();
            System.arraycopy(aBytes, 0, payload, 4, 12);

            byte[] bBytes = "##".getBytes();
            System.arraycopy(bBytes, 0, payload, 16, 2);
        } else if (cmd.equals(COMMAND_A22)) {
            byte[] aBytes = "SOFT,RESET".getBytes();
            System.arraycopy(aBytes, 0, payload, 4, 10);

            byte[] bBytes = "####".getBytes();
            System.arraycopy(bBytes, 0, payload, 14, 4);
        } else if (cmd.equals(COMMAND_A99)) {
            byte[] aBytes = "DFU".getBytes();
            System.arraycopy(aBytes, 0, payload, 4, 3);

            byte[] bBytes = "###########".getBytes();
            System.arraycopy(bBytes, 0, payload, 7, 11);
        } else if (cmd.equals(COMMAND_A13)) {
            // yyyy,MM,dd is 10 characters at indices 4–13, with four '#' after. If anything
            // throws, the frame keeps whatever was written so far and still gets its checksum.
            try {
                Date currentTime = new Date();
                // current date & time
                SimpleDateFormat df = new SimpleDateFormat("yyyy,MM,dd");
                String formattedDate = df.format(currentTime);

                byte[] aBytes = formattedDate.getBytes();
                System.arraycopy(aBytes, 0, payload, 4, 10);

                byte[] bBytes = "####".getBytes();
                System.arraycopy(bBytes, 0, payload, 14, 4);
            } catch (Exception e) {
            }
        }

        // The checksum has to be computed after every field is written; getBcc skips index 18, so
        // the zero placeholder there does not affect it.
        byte bcc = getBcc(payload);
        payload[18] = bcc;

        return payload;
    }


    /**
     * Reads bytes 1–3 as characters. A null array or one shorter than four bytes throws inside the
     * try, so the initial empty string is returned.
     */
    public static String parseCommand(byte[] data) {
        String command = "";
        try {
            command = String.format("%c%c%c", data[1], data[2], data[3]);
        } catch (Exception e) {
        }
        return command;
    }

    /**
     * Covers bytes 4–16 only, leaving byte 17 to parseBattery, and strips every '#', so
     * 'INFORMATION##' becomes 'INFORMATION'. Zero bytes stay as NUL characters. Unlike
     * parseCommand, a short or null array returns null.
     */
    public static String parseData(byte[] data) {
        String parse = "";
        try {
            parse = String.format("%c%c%c%c%c%c%c%c%c%c%c%c%c", data[4], data[5], data[6], data[7], data[8], data[9], data[10], data[11], data[12], data[13], data[14], data[15], data[16]).replace("#", "");
        } catch (Exception e) {
            parse = null;
        }
        return parse;
    }

    /**
     * Has no exception handling, so an array shorter than 18 bytes throws
     * ArrayIndexOutOfBoundsException to the caller.
     */
    public static String parseBattery(byte[] data) {
        return String.format("%c", data[17]);
    }


    // checksum over all bytes except STX, the checksum byte itself and ETX
    public static byte getBcc(byte[] data) {

        // Sums signed byte values at indices 1–17 of a 20-byte frame. Positions 0, 18 and 19 are
        // skipped by index, whatever they hold.
        int sum = 0;
        for(int i = 0; i < data.length; i++) {
            if(i == 0 || i == 18 || i == 19) {
                continue;
            }
            sum += data[i];
        }

        // (0xffff - sum + 1) % 256 is (65536 - sum) mod 256, the two's complement of the sum's low
        // byte, so bytes 1–17 plus the checksum add to a multiple of 256. Example: the A01 frame
        // sums to 1105; 65536 - 1105 = 64431, and 64431 % 256 = 175 (0xAF), which is stored as
        // byte -81.
        int result = (0xffff - sum + 0x01) % 256;

        return (byte) (result & 0xff);
    }

    protected static final char[] hexArray = "0123456789abcdef".toCharArray();
    /**
     * Masks each byte with 0xFF so negative bytes are not sign-extended: byte -81 becomes 175,
     * whose high nibble 10 and low nibble 15 give "af". The output is lowercase and twice the
     * input length.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
