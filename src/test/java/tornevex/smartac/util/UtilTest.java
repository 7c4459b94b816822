/*
 * Tests the util package under Robolectric. It covers substring counting without overlaps and with
 * a running total, the outline of the rounded-corner shape, the application object and its dp
 * conversion, BaseActivity's wait dialog and BaseApplication's button dialogs. Dialog tests launch
 * the empty Screen activity and press buttons through Phone.answer, which clicks a button on the
 * latest dialog and then runs the main looper.
 */
package tornevex.smartac.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import tornevex.smartac.Phone;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * An empty subclass that Robolectric can launch, giving BaseActivity's dialog methods a live
     * activity to show on.
     */
    public static class Screen extends BaseActivity {
    }

    @Test
    public void stringCountSkipsOverlapsAndKeepsTheTotal() {
        assertEquals(3, new StringCountUtil("banana").stringCount("a"));
        // Matches do not overlap, so "aaa" holds "aa" once, and an empty pattern counts as zero.
        assertEquals(1, new StringCountUtil("aaa").stringCount("aa"));
        assertEquals(0, new StringCountUtil("abc").stringCount(""));
        StringCountUtil util = new StringCountUtil("abcabc");
        // Counting from index 2 finds only the second "abc". The next call returns 3, the one
        // already found plus two more, so the object keeps a running total across calls.
        assertEquals(1, util.stringCount("abc", 2));
        assertEquals(3, util.stringCount("abc"));
    }

    @Test
    public void roundCornerShapeSpansLeftOfTheStartAndRotates() {
        RectF bounds = new RectF();
        // With these arguments the outline runs 100 to the right of x 100 and 10 above and below y
        // 50.
        new RoundCornerRectShape(1, 100, 50, 0, 100, 20).getPath().computeBounds(bounds, true);
        assertEquals(new RectF(100, 40, 200, 60), bounds);
        // The same size with 90 as the fourth argument turns the bounds to run 100 downward from
        // (100, 50), 10 either side of x 100.
        new RoundCornerRectShape(3, 100, 50, 90, 100, 20).getPath().computeBounds(bounds, true);
        assertEquals(90, bounds.left, 0.01);
        assertEquals(50, bounds.top, 0.01);
        assertEquals(110, bounds.right, 0.01);
        assertEquals(150, bounds.bottom, 0.01);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void applicationIsRegisteredAndConvertsDp() {
        // The application object is a BaseApplication, and the static context field holds that
        // same instance.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.context);
        // hdpi scales by 1.5, so 3 dp is 4.5 px, and the expected 4 shows the result is not
        // rounded up.
        assertEquals(4, BaseApplication.getPxFromDp(BaseApplication.context, 3));
    }

    @Test
    public void waitDialogShowsOnceAndDismisses() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // A second ProgressShow while the dialog is up adds no dialog. After it is dismissed a new
        // one is shown, so the count reaches 2.
        screen.ProgressShow();
        Dialog first = ShadowDialog.getLatestDialog();
        screen.ProgressShow();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(first.isShowing());
        screen.ProgressDissMiss();
        assertFalse(first.isShowing());
        screen.ProgressShow();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dialogsReportWhichButtonWasPressed() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        List<Boolean> pressed = new ArrayList<>();
        // The listener records which kind of button was pressed: false for negative and true for
        // positive.
        BaseApplication.DialogButtonClickListener listener = (dialog, btnPressed) -> pressed.add(btnPressed);
        BaseApplication.showDialog(screen, "t", "m", "OK", "NO", listener);
        Phone.answer(DialogInterface.BUTTON_NEGATIVE);
        // A dialog with a null title and no negative label still shows and answers with its
        // positive button.
        BaseApplication.showDialog(screen, null, "m", "OK", null, listener);
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        // showAlertDialog returns the shown dialog, which closes once a button is pressed.
        AlertDialog alert = BaseApplication.showAlertDialog(screen, null, "m", "OK", "NO", listener);
        assertTrue(alert.isShowing());
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(alert.isShowing());
        // With a null listener, pressing the button records nothing and throws nothing, so the
        // list holds only three answers.
        BaseApplication.showAlertDialog(screen, null, "m", "OK", null, null);
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(false, true, true), pressed);
    }
}
