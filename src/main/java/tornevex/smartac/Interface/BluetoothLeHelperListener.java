/*
 * Abstract adapter that gives both scan callbacks empty bodies, so subclasses override only the
 * events they need.
 */
package tornevex.smartac.Interface;

import android.bluetooth.le.ScanResult;

import java.util.ArrayList;

public abstract class BluetoothLeHelperListener implements IBluetoothLeHeperListner {
    @Override
    public void onStartScanningResult(ArrayList<ScanResult> mScanResults) {

    }

    @Override
    public void onStopScanningResult() {

    }
}
