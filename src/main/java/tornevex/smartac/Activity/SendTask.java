package tornevex.smartac.Activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import tornevex.smartac.util.MyLog;

/**
 * To send an email in Asynchronous processing
 *   Progress bar is not used, so no onProgressUpdate
 */
public class SendTask extends AsyncTask<String, Void, Integer> {
    private static final String TAG = "SendTask";

    private ProgressDialog dialog;
    private SendMail sendMail;

    /**
     * 初期化
     *
     * @param dlg			ダイアログ
     * @param sm			メール送信
     */
    public SendTask(ProgressDialog dlg, SendMail sm) {
        this.dialog = dlg;
        this.sendMail = sm;
    }

    /* (非 Javadoc)
     * AsyncTaskの処理本体
     * ここでメール送信
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Integer doInBackground(String... address) {
        // execute() needs at least one argument, because this line runs outside the try.
        MyLog.d("doInBackground("+address[0]+")");
        // returns the result code
        try {
            // Returns the send() result code (0 for success, 1 to 18 for failures).
            return sendMail.send();		// ここでメール送信
        } catch (Exception e) {
            MyLog.e("doInBackground.Exception:"+e.getMessage());
        }
        // -1 is returned only when send() throws, which keeps it apart from the codes send()
        // returns.
        return -1;
    }

    /** 
     * doInBackground()が実行される直前に実行する
     * 
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        MyLog.d("onPreExecute");
        // The dialog is optional, so every use checks for null.
        if (dialog != null)
            dialog.show();
    }

    /* (非 Javadoc)
     * doInBackground()がキャンセルされた直後に実行する
     * 
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled() {
        MyLog.d("onCancelled");
        // When the task is cancelled, onPostExecute does not run, so the dialog must also be
        // dismissed here.
        if (dialog != null)
            dialog.dismiss();
    }

    /* (非 Javadoc)
     * doInBackground()が終了した直後に実行する
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Integer result) {
        MyLog.d(String.format("onPostExecute(%d)",result));
        if (dialog != null)
            dialog.dismiss();
    }

}
