/*
 * Start screen. onCreate wires the five buttons, prepares the storage directories or shows why
 * storage is not ready, and asks for any runtime permissions not yet granted. Between onResume and
 * onPause it listens for location fixes, storing each in mLocation and showing it on the location
 * label. The test button starts Activity2 for a result and attaches the fix only while it is fresh
 * enough for the settings. An "errm" text that comes back is shown in a dialog.
 */
package tornevex.smartac.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tornevex.smartac.R;
import tornevex.smartac.util.BaseApplication;
import tornevex.smartac.util.MyLog;

/**
 * The start screen: opens a test and the other screens, and keeps the latest location fix.
 */
public class Activity1 extends Activity implements View.OnClickListener, LocationListener {
    private static final int REQUEST_TEST = 1;
    /**
     * Checked one by one in onCreate; only the ones not granted are requested, all together in one
     * call with request code 0.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The latest fix, written only by onLocationChanged and read by showLocation and the test
     * button.
     */
    private final AcLocation mLocation = new AcLocation("");
    private LocationManager mLocationManager;
    /**
     * Rebuilt on every onResume, so values changed on the settings screen apply on return; onClick
     * reads it after onResume has set it.
     */
    private MyPreference mPref;
    private TextView viewLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        for (int id : new int[]{R.id.button_test, R.id.button_results, R.id.button_persons,
                R.id.button_report, R.id.button_settings}) {
            findViewById(id).setOnClickListener(this);
        }
        viewLocation = (TextView) findViewById(R.id.location);
        ((TextView) findViewById(R.id.version)).setText(Tools.getVersionName(this));
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Zero means storage is usable; any other value is a string resource id and becomes the
        // dialog text.
        int state = Storage.getState();
        if (state == 0) {
            Storage.setHomeDir(this);
            Storage.setDocuDir(this);
        } else {
            BaseApplication.showDialog(this, null, getString(state), getString(R.string.ok), null, null);
        }
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (!missing.isEmpty()) requestPermissions(missing.toArray(new String[0]), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPref = new MyPreference(this);
        // The GPS time setting is in minutes, since onClick multiplies it by 60000. Zero or less
        // turns location updates off, and so does a denied fine-location permission.
        if (mPref.getGpsElapsedTime() > 0
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Only providers the device has are requested; a minimum time and distance of 0
                // ask for every update.
                if (mLocationManager.getAllProviders().contains(provider)) {
                    mLocationManager.requestLocationUpdates(provider, 0, 0, this);
                }
            }
        }
        showLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, so the listener is registered only while the screen is in front.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation.update(location);
        showLocation();
    }

    private void showLocation() {
        // Until the first fix arrives, the label keeps its layout text.
        if (!mLocation.known()) return;
        viewLocation.setText(mLocation.getLocalDate() + " " + mLocation.getLocalTime() + " "
                + mLocation.getProviderText() + " " + mLocation.getLat() + "," + mLocation.getLng()
                + " " + mLocation.getElapsedString(mLocation.getElapsed()));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_test) {
            Intent intent = new Intent(this, Activity2.class);
            // Fresh means the elapsed milliseconds are at most the setting in minutes times 60000.
            // With a setting of 5, a fix 240000 ms old is sent and one 360000 ms old is not. The L
            // suffix keeps the product in long arithmetic, and without these extras Activity2
            // receives no location.
            if (mLocation.known() && mLocation.getElapsed() <= mPref.getGpsElapsedTime() * 60000L) {
                intent.putExtra(Activity2.EXTRA_GPS_TIMESTAMP, mLocation.getTime());
                intent.putExtra(Activity2.EXTRA_GPS_DATE, mLocation.getLocalDate());
                intent.putExtra(Activity2.EXTRA_GPS_TIME, mLocation.getLocalTime());
                intent.putExtra(Activity2.EXTRA_GPS_LAT, mLocation.getLat());
                intent.putExtra(Activity2.EXTRA_GPS_LNG, mLocation.getLng());
                intent.putExtra(Activity2.EXTRA_LOC_PROVIDER, mLocation.getProviderText());
            }
            startActivityForResult(intent, REQUEST_TEST);
        } else if (id == R.id.button_results) {
            startActivity(new Intent(this, ActResults.class));
        } else if (id == R.id.button_persons) {
            startActivity(new Intent(this, ActPersons.class));
        } else if (id == R.id.button_report) {
            startActivity(new Intent(this, ActReport.class));
        } else if (id == R.id.button_settings) {
            startActivity(new Intent(this, ActPreference.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLog.d("Activity1.onActivityResult " + requestCode + " " + resultCode);
        // Every returning activity is handled the same, whatever its requestCode; data is null
        // when the child set no result intent.
        String errm = data == null ? null : data.getStringExtra("errm");
        if (errm != null) BaseApplication.showDialog(this, null, errm, getString(R.string.ok), null, null);
    }
}
