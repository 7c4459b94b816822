/*
 * Reads the default display's pixel size and rotation and exposes them in landscape terms, as long
 * and short side, for sizing the camera preview. load must run first; until then every getter
 * returns 0 or false. load also logs the display metrics and configuration.
 */
package tornevex.smartac.Activity;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import tornevex.smartac.util.MyLog;

public class MyDispSize {

	private static final boolean D = true;
	@SuppressWarnings("unused")
	private static final String TAG = "MyDispSize";

	private int mDegrees = 0;
	private int mDispW = 0;
	private int mDispH = 0;

    public void load(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
		// widthPixels and heightPixels follow the current orientation, so they swap when the
		// screen rotates; getLandW and getLandH undo that swap.
		mDispW = metrics.widthPixels;
		mDispH = metrics.heightPixels;

		int degrees = display.getRotation();
		mDegrees = 0;
		// Maps the Surface rotation constants to degrees; any other value leaves 0.
		switch (degrees) {
		case Surface.ROTATION_0: 	mDegrees =   0; break;
		case Surface.ROTATION_90: 	mDegrees =  90; break;
		case Surface.ROTATION_180:	mDegrees = 180; break;
		case Surface.ROTATION_270:	mDegrees = 270; break;
		}

		if (D) MyLog.d("load Width=" + mDispW + " Height=" + mDispH + " mDegrees=" + mDegrees);
        showDisplayMetrics(display);
        showConfiguration(context);
    }

	private void showDisplayMetrics(Display display) {
        DisplayMetrics met = new DisplayMetrics();
        display.getMetrics(met);

        MyLog.d("DisplayMetrics.widthPixels="  + met.widthPixels +
                              " heightPixels=" + met.heightPixels);
        MyLog.d("DisplayMetrics.xdpi=" + met.xdpi +
                              " ydpi=" + met.ydpi);
        MyLog.d("DisplayMetrics.density=" + met.density +
                              " scaledDensity=" + met.scaledDensity +
                              " densityDpi=" + met.densityDpi);
    }

	private void showConfiguration(Context context) {
    	Configuration config = context.getResources().getConfiguration();

        String ori = String.valueOf(config.orientation);
        switch (config.orientation) {
        case Configuration.ORIENTATION_LANDSCAPE: ori = "ORIENTATION_LANDSCAPE"; break;
        case Configuration.ORIENTATION_PORTRAIT:  ori = "ORIENTATION_PORTRAIT"; break;
        case Configuration.ORIENTATION_UNDEFINED: ori = "ORIENTATION_UNDEFINED"; break;
        }
        MyLog.d("	Configuration.orientation=" + ori);
    	MyLog.d("	Configuration.locale=" + config.locale.toString());
    }


	public int getDegrees() { return mDegrees; }

	/**
	 * Long side whatever the orientation: a 1080x1920 portrait display gives 1920 here and 1080
	 * from getLandH, with isLandscape false.
	 */
	public int getLandW() { return mDispW > mDispH ? mDispW : mDispH; }
	public int getLandH() { return mDispW > mDispH ? mDispH : mDispW; }

	/**
	 * A square display counts as not landscape.
	 */
	public boolean isLandscape() { return mDispW > mDispH; }


}
