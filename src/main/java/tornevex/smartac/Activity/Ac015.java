package tornevex.smartac.Activity;

import android.bluetooth.BluetoothDevice;

import tornevex.smartac.R;

/**
 * The breath tester's line protocol: ASCII lines ending in CR LF, such as WAIT, READY, BLOW,
 * RESULT:0.150,M and ERROR:3. A Bluetooth read may carry part of a line or several lines.
 */
public class Ac015 {
    private static final String EOL = "\r\n";

    private BluetoothDevice mDevice;
    private final StringBuilder mBuffer = new StringBuilder();
    private boolean mPicture;
    private boolean mResult;
    private boolean mError;

    public void setConnectStart(BluetoothDevice device) {
        mDevice = device;
        initializeBuffer();
        mPicture = mResult = mError = false;
    }

    public BluetoothDevice device() {
        return mDevice;
    }

    public void initializeBuffer() {
        mBuffer.setLength(0);
    }

    /**
     * Appends the chunk and returns the first whole line without CR LF, the rest staying in the
     * buffer; "" while no line is whole.
     */
    public String receive(String chunk) {
        mBuffer.append(chunk);
        // CR and LF are searched for together, so a CR at the end of one chunk waits for its LF in
        // the next chunk instead of ending the line early.
        int end = mBuffer.indexOf(EOL);
        if (end < 0) return "";
        String line = mBuffer.substring(0, end);
        // Only one line leaves the buffer per call. Call receive("") again until it returns "" to
        // take the lines that are already buffered.
        mBuffer.delete(0, end + EOL.length());
        return line;
    }

    /**
     * Returns the string id of the line's state and sets the flags for it until the next line.
     */
    public int analyze(String line) {
        // All flags are cleared first, so they describe only the latest line. An unknown line
        // leaves every flag false.
        mPicture = mResult = mError = false;
        if (line.equals("WAIT")) return R.string.ac_wait;
        if (line.equals("READY")) return R.string.ac_ready;
        if (line.equals("BLOW")) {
            mPicture = true;
            return R.string.ac_blow;
        }
        // These are case-sensitive prefix matches: "RESULT" without the colon, or "result:",
        // counts as unknown.
        if (line.startsWith("RESULT:")) {
            mResult = true;
            return R.string.ac_result;
        }
        if (line.startsWith("ERROR:")) {
            mError = true;
            return R.string.ac_error;
        }
        return R.string.ac_unknown;
    }

    public boolean isChanceToTakePicture() {
        return mPicture;
    }

    public boolean isResultReceived() {
        return mResult;
    }

    public boolean isErrorReceived() {
        return mError;
    }
}
