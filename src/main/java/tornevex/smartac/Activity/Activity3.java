/*
 * Shows one saved measurement, the serialized AcResult passed in the intent, together with its
 * picture, and mails it as a report. onCreate reads the result and a mode, fills the views, and
 * fills a SendMail with recipients and account settings from preferences and the subject, body and
 * picture from the result. In mode 0 it sends at once when mail is set up and the network is
 * connected; otherwise the send button starts a confirmed send. Sending runs in a SendTask behind
 * a progress dialog, and isSending keeps a second send from starting until onPostExecute or
 * onCancelled clears it.
 */
package tornevex.smartac.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import tornevex.smartac.R;
import tornevex.smartac.util.MyLog;

/**
 * 사진과 입력이 완료한 보고서를 표시
 */
public class Activity3 extends Activity implements View.OnClickListener {

    private static final String TAG = "A3";
    private static final boolean D = true;

    /**
     * Keys Activity2 uses when it launches this screen with a saved result.
     */
    public static final String EXTRA_ACRESULT = "acresult";
    public static final String EXTRA_MODE = "mode";

    private AcResult mAcResult;
    private SendMail mSendMail;
    private MyPreference mPref;

    private TextView viewReport;
    private TextView viewDate;
    private TextView viewTime;
    private TextView viewValue;
    private TextView viewDriver;
    private TextView viewGpsTime;
    private TextView viewGpsLat;
    private TextView viewGpsLng;
    private TextView viewDevice;
    private TextView viewMessage;
    private ImageView viewImage;
    private Button buttonSend;
    private Button buttonBack;

    /**
     * Mode 0 sends the mail as soon as the screen opens; other values wait for the send button.
     */
    private int mMode;
    /**
     * Set in sendMail and cleared only in the task's onPostExecute or onCancelled; onClick checks
     * it to block a second send.
     */
    private boolean isSending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (D) MyLog.d("#onCreate");
        // 디폴트 리턴값은 Cancel로 설정(back key)
        setResult(Activity.RESULT_CANCELED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.result);
        // The picture layout is laid over the result layout, and findViewById below finds views in
        // both.
        addContentView(getLayoutInflater().inflate(R.layout.picture, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // 계측결과와 호출모드를 전달받고 화면 구성
        Intent intent = getIntent();
        mAcResult = (AcResult)intent.getSerializableExtra(EXTRA_ACRESULT);
        mMode = intent.getIntExtra(EXTRA_MODE, 0);
        initializeView(mAcResult, getResources());
        // 메일용 데이터 설정
        mPref = new MyPreference(this);
        mSendMail = new SendMail(false);
        setupMail(mSendMail, mPref, mAcResult, getResources());
        // 조작 버튼 설정
        buttonBack = (Button)findViewById(R.id.button_back);
        buttonBack.setOnClickListener(this);
        buttonSend = (Button)findViewById(R.id.button_send);
        buttonSend.setOnClickListener(this);
        // 모드별로 즉시 전송할 지 여부 결정(모드 0: 즉시 전송)
        if (mMode == 0) {
            if (!mSendMail.isReady()) {
                showToast(R.string.msg_setup_mail_setting);
            } else if (!Tools.isConnected(getApplicationContext())) {
                showToast(R.string.msg_network_connectivity_not_exists);
            } else {
                // Both buttons stay disabled during an automatic send and are re-enabled by the
                // task's onPostExecute or onCancelled.
                buttonBack.setEnabled(false);
                buttonSend.setEnabled(false);
                sendMail();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        if (D) MyLog.d("#onResume");
    }

    protected void onPause() {
        super.onPause();
        if (D) MyLog.d("#onPause");
    }

    public void onDestroy() {
        super.onDestroy();
        if (D) MyLog.d("#onDestroy");
        // Clearing the drawable stops the view from keeping a reference to the decoded bitmap.
        viewImage.setImageDrawable(null);
    }

    /**
     * 뷰를 구성
     * @param result AcResult계측결과
     * @param resources Resources리소스
     */
    private void initializeView(AcResult result, Resources resources) {

        String pathPicture;
        // 이미지
        viewImage = (ImageView)findViewById(R.id.picture);
        pathPicture = result.getPathPicture();
        try {
            Bitmap bmp;
            // A missing picture file falls back to the no_image drawable so the layout still shows
            // an image.
            if (new File(pathPicture).exists()) bmp = BitmapFactory.decodeFile(pathPicture);
            else {
                showToast(R.string.msg_notfound_picture_file);
                MyLog.e("intializeView: not found " + pathPicture);
                bmp = BitmapFactory.decodeResource(resources, R.drawable.no_image);
            }
            // BitmapFactory returns null when the data cannot be decoded; then only a toast is
            // shown and no size or drag handler is set.
            if (bmp != null) {
                viewImage.setImageBitmap(bmp);
                setImageViewSize(viewImage, bmp);
                DragViewListener listener = new DragViewListener(viewImage);
                viewImage.setOnTouchListener(listener);
            } else {
                showToast(R.string.err_image_could_not_be_decode);
                if (D) MyLog.d("intializeView: image could not be decode");
            }
        } catch (Exception e) {
            // An exception here is only logged; the text fields below are still filled.
            MyLog.e("intializeView: " + e.getMessage());
        }
        // 날짜
        viewDate = (TextView)findViewById(R.id.ac_date);
        viewDate.setText(result.getAcDate());
        // 시간
        viewTime = (TextView)findViewById(R.id.ac_time);
        viewTime.setText(result.getAcTime());
        // 채취값
        viewValue = (TextView)findViewById(R.id.ac_value);
        viewValue.setText(result.getAcValue());
        viewValue.setTextColor(result.getAcValueTextColor(resources));
        // 운전자
        viewDriver = (TextView)findViewById(R.id.driver);
        viewDriver.setText(result.getUserText());
        // 보고서
        viewReport = (TextView)findViewById(R.id.report);
        viewReport.setText(result.getReportText(resources));
        // GPS
        viewGpsTime = (TextView)findViewById(R.id.result_gps_time);
        // The GPS time line is filled only when the result holds a location, while latitude and
        // longitude are always set.
        if (result.isLocation()) {
            viewGpsTime.setText(result.getGpsDate());
            viewGpsTime.append(" ");
            viewGpsTime.append(result.getGpsTime());
            viewGpsTime.append(" ");
            viewGpsTime.append(result.getLocProvider());
        }
        viewGpsLat = (TextView)findViewById(R.id.result_gps_latitude);
        viewGpsLat.setText(result.getGpsLat());
        viewGpsLng = (TextView)findViewById(R.id.result_gps_longitude);
        viewGpsLng.setText(result.getGpsLng());
        // 디바이스명
        viewDevice = (TextView)findViewById(R.id.device_name);
        viewDevice.setText(result.getDeviceName());
        // 보내기 결과 메시지
        viewMessage = (TextView)findViewById(R.id.message);
        // Shows whether the result was already mailed before this screen opened; sendMail replaces
        // this text with the outcome.
        viewMessage.setText(result.isSent() ? R.string.msg_mail_sent : R.string.msg_mail_not_sent);
    }

    /**
     * 비트맵의 가로세로 비율을 유지하면서 화면 크기를 기준으로 리사이즈
     * @param view ImageView대상 이미지 뷰
     * @param bmp Bitmap대상 비트맵
     */
    private void setImageViewSize(ImageView view, Bitmap bmp) {

        int outwidth;
        int outheight;
        // 실제 사진의 사이즈 취득
        int srcwidth = bmp.getWidth();
        int srcheight = bmp.getHeight();
        // 화면 사이즈를 얻기 위한 디바이스 정보
        Display disp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);
        int dispwidth = metrics.widthPixels;
        int dispheight = metrics.heightPixels;
        // 세로길이가 가로길이보다 긴 경우는 뷰의 세로길이를 디바이스 높이의 1/3.5로 설정
        if (srcwidth < srcheight) {
            outheight = (int)(dispheight / 3.5);
            outwidth = outheight * srcwidth / srcheight;
        // 가로가 긴 경우는 뷰의 가로를 디바이스 가로폭의 절반으로 설정
        } else {
            // Landscape or square pictures get half the display width, for example 640x480 on a
            // 1080-wide display gives 540x405, keeping the picture's aspect ratio.
            outwidth = dispwidth / 2;
            outheight = outwidth * srcheight / srcwidth;
        }

        if (D) MyLog.d("setImageViewSize source  " + srcwidth + " " + srcheight);
        if (D) MyLog.d("setImageViewSize display " + dispwidth + " " + dispheight);
        if (D) MyLog.d("setImageViewSize result  " + outwidth + " " + outheight);

        // The sized picture is pinned to the top-right corner of the frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(outwidth, outheight, Gravity.TOP | Gravity.RIGHT);
        view.setLayoutParams(lp);
    }

    /**
     * 메일링 준비
     * @param send SendMail메일용 오브젝트
     * @param pref MyPreference설정
     * @param result AcResult계측결과
     * @param resources Resources리소스
     */
    private void setupMail(SendMail send, MyPreference pref, AcResult result, Resources resources) {

        // Up to three recipients come from the mail_address1..3 preferences.
        send.addAddress(pref.getValue("mail_address1"));
        send.addAddress(pref.getValue("mail_address2"));
        send.addAddress(pref.getValue("mail_address3"));
        send.setSmtpAccount(pref.getValue("smtp_account"));
        send.setSmtpPassword(pref.getValue("smtp_password"));
        send.setSubject(result.getMailSubject(resources));
        send.setBody(result.getMailBody(resources));
        // The picture is attached only when its file exists, matching the fallback in
        // initializeView.
        if (new File(result.getPathPicture()).exists()) send.setPicturePath(result.getPathPicture());
    }

    /**
     * 메일송신. 내부에서 ProgressDialog
     */
    private void sendMail() {

        isSending = true;
        // 송신용.다이얼로그
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.dlg_send_title);
        dialog.setMessage(getString(R.string.msg_wait_a_minute));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        // 송신처리 시작
        SendTask task = new SendTask(dialog, mSendMail) {
            // Set in onPreExecute so the elapsed time covers the whole send.
            private long startTime;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startTime = System.currentTimeMillis();
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                long endTime = System.currentTimeMillis();
                if (D) MyLog.d("onPostExecute(" + result + ")");
                // A result of 0 means success: the saved result is marked as sent and the elapsed
                // whole seconds are shown, for example 3500 ms shows as 3.
                if (result == 0) {
                    mAcResult.renameToSent();
                    viewMessage.setText(getString(R.string.msg_send_success, (int)((endTime - startTime) / 1000)));
                } else {
                    // Any other value is a failure code inserted into the failure message.
                    viewMessage.setText(getString(R.string.msg_send_failed, result));
                }
                buttonBack.setEnabled(true);
                buttonSend.setEnabled(true);
                isSending = false;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (D) MyLog.d("onCancelled");
                viewMessage.setText(R.string.msg_send_cancelled);
                buttonBack.setEnabled(true);
                buttonSend.setEnabled(true);
                isSending = false;
            }
        };
        task.execute("not use");
    }

    public void onClick(View src) {
        switch (src.getId()) {
        case R.id.button_back:
            // Only this button returns RESULT_OK; Activity2 finishes whatever result it receives.
            setResult(Activity.RESULT_OK);
            finish();
            break;
        case R.id.button_send:
            // A send in progress is refused with a toast, and the network is checked again before
            // asking for confirmation.
            if (isSending) {
                showToast(R.string.msg_just_transmitting);
            } else {
                if (!Tools.isConnected(getApplicationContext())) showToast(R.string.msg_network_connectivity_not_exists);
                else confirmSend();
            }
            break;
        }
    }

    private void confirmSend() {
        AlertDialog.Builder dg = new AlertDialog.Builder(this);
        dg.setMessage(R.string.msg_do_you_send_a_mail);
        // Cancelable, so tapping outside or pressing back dismisses it without sending; Yes calls
        // sendMail.
        dg.setCancelable(true);

        dg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                sendMail();
            }
        });
        dg.setNegativeButton(R.string.no, null);
        dg.show();
    }

    /**
     * 토스트 출력
     */
    private void showToast(int msgid) {
        Toast.makeText(getApplicationContext(), msgid, Toast.LENGTH_SHORT).show();
    }

    /**
     * 터치 드래그로 뷰를 이동
     */
    private class DragViewListener implements View.OnTouchListener {
        /**
         * Last raw touch position; screen coordinates are used so moving the view does not shift
         * the reference point.
         */
        private int oldx, oldy;
        private ImageView view;
        public DragViewListener(ImageView view){
            this.view = view;
        }

        public boolean onTouch(View v, MotionEvent event) {
            int newx = (int) event.getRawX();
            int newy = (int) event.getRawY();
            switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Each move shifts the view by the finger's delta since the last event, for
                // example oldx 100 and newx 130 moves its left edge 30 pixels right.
                int l = view.getLeft() + (newx - oldx);
                int t = view.getTop() + (newy - oldy);
                int r = l + view.getWidth();
                int b = t + view.getHeight();
                view.layout(l, t, r, b);
                oldx = newx;
                oldy = newy;
                break;
            case MotionEvent.ACTION_DOWN:
                oldx = newx;
                oldy = newy;
                break;
            case MotionEvent.ACTION_UP:
                break;
            }
            return true; // 연속 move event를 받기 위해 true반환
        }
    }
}
