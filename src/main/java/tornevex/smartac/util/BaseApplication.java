/*
 * Application subclass that, on start, stores the application context and the display's pixel
 * width and height in static fields for global use. It also offers static helpers for converting
 * dp to pixels and for building confirm dialogs. showDialog and showAlertDialog build the dialog
 * the same way, and only the second returns it. Both report the pressed button through
 * DialogButtonClickListener.
 */
package tornevex.smartac.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class BaseApplication extends Application {
    /**
     * Set once in onCreate; these stay zero until the application has been created.
     */
    public static int mDeviceWidth;        // 스크린 해상도 가져오기
    public static int mDeviceHeight;
    public static Context context = null;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        mDeviceWidth = displaymetrics.widthPixels;
        mDeviceHeight = displaymetrics.heightPixels;
    }

    /**
     * Converts density-independent pixels to pixels using the given context's display metrics and
     * truncates the float; at density 1.5, 15 dp gives 22.5 and returns 22.
     */
    public static int getPxFromDp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // 확인 버튼과, 취소 문구가 있으면 취소 버튼도 함께 보여준다
    public static void showDialog(final Context context, String title, String message, String button1String, String button2String, final DialogButtonClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A non-null second label adds a negative button that reports false; otherwise only the
        // positive button, reporting true, is added. Each handler calls the listener before
        // dismissing, and with a null listener it only dismisses.
        if (button2String != null) {
            // setCancelable(false) means back presses and outside touches do not close the dialog,
            // so the user has to choose a button.
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(button1String, (dialog, id) -> {
                        if (listener != null) {
                            listener.callback(dialog, true);
                        }
                        dialog.dismiss();
                    })
                    .setNegativeButton(button2String, (dialog, id) -> {
                        if (listener != null) {
                            listener.callback(dialog, false);
                        }
                        dialog.dismiss();
                    });

        } else {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(button1String, (dialog, id) -> {
                        if (listener != null) {
                            listener.callback(dialog, true);
                        }
                        dialog.dismiss();
                    });
        }

        AlertDialog alert = builder.create();

        if (title != null)
            alert.setTitle(title);

        // The cast requires an Activity context; when that activity is finishing, the dialog is
        // built but never shown.
        if (((Activity) context).isFinishing() == false) {
            alert.show();
        }

    }

    // 확인 버튼과, 취소 문구가 있으면 취소 버튼도 함께 보여준다
    public static AlertDialog showAlertDialog(final Context context, String title, String message, String button1String, String button2String, final DialogButtonClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (button2String != null) {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(button1String, (dialog, id) -> {
                        if (listener != null) {
                            listener.callback(dialog, true);
                        }
                        dialog.dismiss();
                    })
                    .setNegativeButton(button2String, (dialog, id) -> {
                        if (listener != null) {
                            listener.callback(dialog, false);
                        }
                        dialog.dismiss();
                    });

        } else {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(button1String, (dialog, id) -> {
                        if (listener != null) {
                            listener.callback(dialog, true);
                        }
                        dialog.dismiss();
                    });
        }

        AlertDialog alert = builder.create();

        if (title != null)
            alert.setTitle(title);

        if (((Activity) context).isFinishing() == false) {
            alert.show();
        }
        // The dialog is returned even when it was not shown, so the caller can dismiss or inspect
        // it later.
        return alert;
    }

    public interface DialogButtonClickListener {
        /**
         * 다이얼로그 버튼 클릭 콜백
         *
         * @param dialog     보여지고 있는 dialog
         * @param btnPressed true면 확인(positive) 버튼, false면 취소(negative) 버튼
         */
        void callback(DialogInterface dialog, boolean btnPressed);
    }
}
