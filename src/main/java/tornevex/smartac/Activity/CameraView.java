/*
 * Camera preview surface. The camera chosen by MyCamera is opened when the surface is created,
 * gets its orientation and preview size on each change, and is released when the surface is
 * destroyed. takePicture captures a JPEG, which the callback hands to AcResult.savePicture with
 * the display orientation.
 */
package tornevex.smartac.Activity;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tornevex.smartac.util.MyLog;

/**
 * The camera preview while the driver blows; takePicture saves the shot through the result.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    private final AcResult mResult;
    private final MyCamera mMyCamera;
    private Camera mCamera;

    public CameraView(Context context, AcResult result) {
        super(context);
        mResult = result;
        mMyCamera = new MyCamera(new MyPreference(context));
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open(mMyCamera.getCameraId());
            mCamera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            MyLog.e("CameraView.surfaceCreated " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) return;
        // The preview stops while orientation and size change, then restarts.
        mCamera.stopPreview();
        MyDispSize dispSize = new MyDispSize();
        dispSize.load(getContext());
        mMyCamera.setDisplayOrientation(dispSize.getDegrees(), mCamera);
        mMyCamera.setPreviewSize(dispSize, mCamera, this);
        mCamera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera == null) return;
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /**
     * Focuses first when the camera focuses automatically, then takes the picture.
     */
    public void takePicture() {
        if (mCamera == null) return;
        // The shot is taken whether focusing succeeded or not.
        if (mMyCamera.isAutoFocus(mCamera)) mCamera.autoFocus((success, camera) -> shoot(camera));
        else shoot(mCamera);
    }

    private void shoot(Camera camera) {
        camera.takePicture(null, null, (data, cam) -> {
            int error = mResult.savePicture(data, cam, mMyCamera.getDispOrientation());
            MyLog.d("CameraView.savePicture " + error);
            // Taking a picture stops the preview, so it is restarted for further shots.
            cam.startPreview();
        });
    }

    public void stopPreview() {
        if (mCamera != null) mCamera.stopPreview();
    }
}
