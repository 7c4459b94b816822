/*
 * Tests MyCamera and MyDispSize on a simulated 640x360 dp landscape screen at mdpi. The
 * camera_facing_back preference decides between the front and the back camera, and the facing
 * changes the display orientation. Preview and picture sizes are chosen from the lists the camera
 * reports, the preview view is resized when needed, and autofocus is judged from the focus mode.
 */
package tornevex.smartac.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MyCameraTest {
    /**
     * Registers camera info with ShadowCamera, so the camera lookups and Camera.open see that
     * camera.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Sets the supported size lists through the raw parameter keys and runs setPreviewSize. It
     * returns the chosen preview size, picture size and view layout size, or "none" when
     * setPreviewSize returns false.
     */
    private static String sizes(Camera camera, String preview, String picture, SurfaceView view, MyDispSize disp) {
        Camera.Parameters params = camera.getParameters();
        params.set("preview-size-values", preview);
        params.set("picture-size-values", picture);
        camera.setParameters(params);
        if (!new MyCamera(new MyPreference(view.getContext())).setPreviewSize(disp, camera, view)) return "none";
        Camera.Size p = camera.getParameters().getPreviewSize();
        Camera.Size q = camera.getParameters().getPictureSize();
        return p.width + "x" + p.height + " " + q.width + "x" + q.height + " " + view.getLayoutParams().width
                + "x" + view.getLayoutParams().height;
    }

    @Test
    public void choosesCameraOrientationAndSizes() {
        Application app = RuntimeEnvironment.getApplication();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 90);
        MyCamera front = new MyCamera(new MyPreference(app));
        // Without the preference the front camera, id 1, is chosen.
        assertEquals(1, front.getCameraId());
        Camera camera = Camera.open(1);
        front.setDisplayOrientation(0, camera);
        // Both sensors sit at 90 degrees with rotation 0: the front camera yields 270 and the back
        // camera yields 90.
        assertEquals(270, front.getDispOrientation());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("camera_facing_back", true).commit();
        MyCamera back = new MyCamera(new MyPreference(app));
        assertEquals(0, back.getCameraId());
        back.setDisplayOrientation(0, camera);
        assertEquals(90, back.getDispOrientation());

        MyDispSize disp = new MyDispSize();
        disp.load(app);
        // At mdpi one dp is one pixel, so the landscape size is 640x360.
        assertEquals(640, disp.getLandW());
        assertEquals(360, disp.getLandH());
        assertTrue(disp.isLandscape());
        SurfaceView view = new SurfaceView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        // In the 16:9 case, 1280x720 is chosen for both preview and picture and the view keeps its
        // 1x1 size. In the 4:3 case, 320x240 and 1600x1200 are chosen and the view becomes 480x360
        // (360 times 4/3). A 4:3 preview with only a 16:9 picture gives "none".
        assertEquals("1280x720 1280x720 1x1", sizes(camera, "800x600,1280x720", "1920x1080,640x480,1280x720", view, disp));
        assertEquals("320x240 1600x1200 480x360", sizes(camera, "800x600,320x240", "1600x1200", view, disp));
        assertEquals("none", sizes(camera, "800x600", "1600x900", view, disp));

        Camera.Parameters params = camera.getParameters();
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
        camera.setParameters(params);
        // Macro mode counts as autofocus; infinity mode does not.
        assertTrue(back.isAutoFocus(camera));
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
        camera.setParameters(params);
        assertFalse(back.isAutoFocus(camera));
    }
}
