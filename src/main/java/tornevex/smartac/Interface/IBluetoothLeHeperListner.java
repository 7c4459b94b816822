/*
 * Callback pair for BLE scanning: one method receives a list of ScanResult objects, the other
 * takes no arguments.
 */
package tornevex.smartac.Interface;

import android.bluetooth.le.ScanResult;

import java.util.ArrayList;

public interface IBluetoothLeHeperListner {

    void onStartScanningResult(ArrayList<ScanResult> mScanResults);
    void onStopScanningResult();
}
