/*
 * Activity base that keeps at most one referenced, non-cancelable wait dialog per activity, shown
 * by ProgressShow and hidden by ProgressDissMiss; any exception in either is logged through MyLog,
 * not thrown.
 */
package tornevex.smartac.util;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

import tornevex.smartac.R;

public class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    public void ProgressDissMiss() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            // The prefix records the class name and the line of this catch block, read from the
            // top frame of a fresh exception.
            String sLineNum = "[" + this.getClass().getName() + ":" + (new Exception()).getStackTrace()[0].getLineNumber() + "]";
            MyLog.e(sLineNum + " " + e.toString());
        }
    }

    public void ProgressShow() {
        try {
            if (progressDialog == null)
                progressDialog = ProgressDialog.show(this, "", this.getString(R.string.wait_msg), false, false);
            // Dismissing leaves the reference non-null but hidden, so this branch shows and stores
            // a new dialog instead of reusing the old one.
            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog = ProgressDialog.show(this, "", this.getString(R.string.wait_msg), false, false);
                }
            }
        } catch (Exception e) {
            String sLineNum = "[" + this.getClass().getName() + ":" + (new Exception()).getStackTrace()[0].getLineNumber() + "]";
            MyLog.e(sLineNum + " " + e.toString());
        }
    }
}
