/*
 * Picks a camera by facing and fits its preview and pictures to the screen. The constructor scans
 * the cameras once and keeps the index of the one whose facing matches the preference, and
 * setDisplayOrientation reads that index back to compute the rotation. setPreviewSize first looks
 * for preview and picture sizes sharing the display's aspect ratio, then falls back to a smaller
 * preview and resizes the SurfaceView to it. The other methods log or query an already opened
 * Camera passed in by the caller.
 */
package tornevex.smartac.Activity;

import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tornevex.smartac.util.MyLog;

public class MyCamera {
	@SuppressWarnings("unused")
	private static final String TAG = "MyCamera";
	
	private boolean SHOW_CAMERA_PARAMETERS = true;
	/**
	 * Stays -1 when no camera has the wanted facing.
	 */
	private int mCameraId = -1;
	private int mDispOrientation = 0;

	public MyCamera(MyPreference pref) {
		MyLog.d("MyCamera()");
		
		int waitFacing = pref.isCameraFacingBack()
				? Camera.CameraInfo.CAMERA_FACING_BACK 
				: Camera.CameraInfo.CAMERA_FACING_FRONT;

		Camera.CameraInfo info = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		// The scan does not stop at a match, so with two cameras of the same facing the later
		// index wins; the log marks an index with * only when it was picked on that pass.
		for (int index = 0; index < cameraCount; ++index) {
			Camera.getCameraInfo(index, info);
			if (info.facing == waitFacing) 
				mCameraId = index;
			MyLog.d("\t[" + (mCameraId == index ? "*" : " ") + index + "] CameraInfo.facing=" + info.facing + " orientation=" + info.orientation);
		}
	}

	public int getCameraId() { return mCameraId; }

	private void logSize(String prefix, int width, int height) {
		// Long side over short side, so orientation does not matter: 1280x720 and 720x1280 both
		// log 1.777778.
		float ratio = (float)Math.max(width, height) / Math.min(width, height);
		MyLog.d(String.format("	%s %5d%5d %f", prefix, width, height, ratio));
	}	
	
	public void logCameraParameters(Camera camera) {
		if (!SHOW_CAMERA_PARAMETERS) return;
		
	    Camera.Parameters parameters = camera.getParameters();
		MyLog.d("	SupportedPreviewSizes");
    	for (Camera.Size SupportedPreviewSizes : parameters.getSupportedPreviewSizes())
    		logSize("	", SupportedPreviewSizes.width, SupportedPreviewSizes.height);
		MyLog.d("	SupportedPictureSizes");
    	for (Camera.Size SupportedPictureSizes : parameters.getSupportedPictureSizes())
    		logSize("	", SupportedPictureSizes.width, SupportedPictureSizes.height);
    	
    	Camera.Size size;
    	size = parameters.getPreviewSize();
		MyLog.d("	PreviewSize " + size.width + " " + size.height);
    	size = parameters.getPictureSize();
		MyLog.d("	PictureSize " + size.width + " " + size.height);
		MyLog.d("	JpegQuality=" + parameters.getJpegQuality());
    	
		MyLog.d("	FocusMode=" + parameters.getFocusMode());
		MyLog.d("	FlashMode=" + parameters.getFlashMode());
		MyLog.d("	SceneMode=" + parameters.getSceneMode());
		MyLog.d("	WhiteBalance=" + parameters.getWhiteBalance());
	}
	
    public boolean isAutoFocus(Camera camera) {
		Camera.Parameters param = camera.getParameters();
		String focusMode = param.getFocusMode();
		// True only for the auto and macro modes; any other mode, including the continuous ones,
		// or an empty mode gives false.
		return !TextUtils.isEmpty(focusMode) && 
				(focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) ||
				 focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO));
    }
	
    public int getDispOrientation() { return mDispOrientation; }

	public void setDisplayOrientation(int degrees, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId , info);
		// Front cameras are mirrored, so the angles are summed and then reversed: orientation 270
		// at degrees 90 gives (270+90)%360 = 0, then (360-0)%360 = 0. For back cameras, adding 360
		// keeps the result non-negative: orientation 90 at degrees 270 gives (90-270+360)%360 =
		// 180.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			mDispOrientation = (info.orientation + degrees) % 360;
			mDispOrientation = (360 - mDispOrientation) % 360;
		}
		else
			mDispOrientation = (info.orientation - degrees + 360) % 360;
		
		camera.setDisplayOrientation(mDispOrientation);
		MyLog.d("setDisplayOrientation: degrees=" + degrees + " info.orientation=" + info.orientation + " set orientation=" + mDispOrientation);
	}

	
	
	public boolean setPreviewSize(MyDispSize dispSize, Camera camera, SurfaceView surfaceView) {
		MyLog.d("setPreviewSize: MyDispSize (" + dispSize.getLandW() + ", " + dispSize.getLandH() + ")");
		MyLog.d("setPreviewSize: SurfaceView(" + surfaceView.getWidth() + ", " + surfaceView.getHeight() + ")");
	
	    Camera.Parameters parameters = camera.getParameters();
		
	    List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
	    if (previewSizeList == null) {
			MyLog.e("setPreviewSize: getSupportedPreviewSizes() return NULL");
			return false;
		}
	    List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
	    if (pictureSizeList == null) {
			MyLog.e("setPreviewSize: getSupportedPictureSizes() return NULL");
			return false;
		}
	    // Sorting by width makes the inner loops below take the narrowest picture size of a
	    // matching ratio.
	    Collections.sort(pictureSizeList, new SizeComparator());
	    // Float division is correctly rounded, so sizes with the same reduced ratio, such as
	    // 1920x1080 and 1280x720, give the identical value and the exact != tests below can match
	    // them.
	    float a = (float)dispSize.getLandW() / dispSize.getLandH();

	    // First pass: the first preview size in list order whose ratio equals the display's
	    // exactly and that has a picture size of that same ratio is applied.
	    for (Camera.Size size1 : previewSizeList) {
	        float b = (float)size1.width / size1.height;
	        if (a != b) continue;
		
	        for (Camera.Size size2 : pictureSizeList) {
	            b = (float)size2.width / size2.height;
	            if (a != b) continue;
			
	    		MyLog.d("	setPreviewSize.A: setPreviewSize(" + size1.width + ", " + size1.height + ")");
	            parameters.setPreviewSize(size1.width, size1.height);
	    		MyLog.d("	setPreviewSize.A: setPictureSize(" + size2.width + ", " + size2.height + ")");
	            parameters.setPictureSize(size2.width, size2.height);
	    	    camera.setParameters(parameters);
	            return true;
	        }
	    }
	    
	    // Second pass, reached only when no exact match exists: the first preview size that fits
	    // within the display and has a picture size of the same ratio, after which the SurfaceView
	    // is scaled to it.
	    int reqWidth = dispSize.getLandW();
	    int reqHeight = dispSize.getLandH();
	    for (Camera.Size size1 : previewSizeList) {
	        if (size1.width > reqWidth || size1.height > reqHeight) continue;
	        float a1 = (float)size1.width / (float)size1.height;
		
	        for (Camera.Size size2 : pictureSizeList) {
	            float a2 = (float)size2.width / (float)size2.height;
	            if (a1 != a2) continue;
			
		    	MyLog.d("	setPreviewSize.B: setPreviewSize(" + size1.width + ", " + size1.height + ")");
	            parameters.setPreviewSize(size1.width, size1.height);
		    	MyLog.d("	setPreviewSize.B: setPictureSize(" + size2.width + ", " + size2.height + ")");
	            parameters.setPictureSize(size2.width, size2.height);
	    	    camera.setParameters(parameters);
	    	    
	    	    float w_rate = (float)dispSize.getLandW() / (float)size1.width;
	    	    float h_rate = (float)dispSize.getLandH() / (float)size1.height;
	    	    // The smaller scale keeps the whole preview inside the display: display 1920x1080
	    	    // with preview 1280x960 gives rates 1.5 and 1.125, so 1.125 and a view of
	    	    // 1440x1080.
	    	    float rate = w_rate < h_rate ? w_rate : h_rate;
	            int newW = (int)(size1.width * rate);
	            int newH = (int)(size1.height * rate);
	            ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
	            // newW and newH are in landscape terms, so a portrait display swaps them, giving
	            // 1080x1440 in the example above.
	            if (dispSize.isLandscape()) {
		            params.width = newW;
		            params.height = newH;
	            }
	            else {
		            params.width = newH;
		            params.height = newW;
	            }
	            
		    	MyLog.d("	setPreviewSize.B: setLayoutParams(" + newW + ", " + newH + ")");
	            surfaceView.setLayoutParams(params);
	            return true;
	        }
	    }
	    // No pair matched in either pass, so setParameters was never called.
	    return false;
	}

    /**
     * Orders sizes by width alone; equal widths compare as 0, and Collections.sort is stable, so
     * such sizes keep their list order.
     */
    private class SizeComparator implements Comparator<Camera.Size> {
        public int compare(Camera.Size a, Camera.Size b) {
            if (a.width < b.width) return -1;
            if (a.width > b.width) return 1;
            return 0;
        }
    }
	
}
