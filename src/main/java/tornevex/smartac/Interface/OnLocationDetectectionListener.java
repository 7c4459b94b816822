/*
 * Single-method callback that hands an android.location.Location to its implementer.
 */
package tornevex.smartac.Interface;

import android.location.Location;

public interface OnLocationDetectectionListener {

    void onLocationDetected(Location location);
}
