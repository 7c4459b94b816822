/*
 * Runs one measurement session: it connects over Bluetooth to the measuring device, shows
 * connection and progress status over a camera preview, takes a picture when the device signals
 * it, and saves the final value together with the GPS data it was launched with. onCreate builds
 * the AcResult, onStart makes sure Bluetooth is on and creates the BTService, and onResume starts
 * the service and connects. mHandler turns service messages into status text, a retry dialog or
 * dataReceived calls. A saved result is handed to Activity3 or ActPersons, while connection,
 * device-error and save failures finish with RESULT_CANCELED and an "errm" message extra.
 */
package tornevex.smartac.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import tornevex.smartac.R;
import tornevex.smartac.util.MyLog;

/**
 * 블루투스 디바이스로 채취하고 사진을 찍는 액티비티
 */
public class Activity2 extends Activity {

    private static final String TAG = "A2";
    /**
     * Gates every debug log call in this class.
     */
    private static final boolean D = true;

    // 인텐트 엑스트라 키
    public static final String EXTRA_GPS_DATE = "gps_date";
    /**
     * Read once in onCreate and passed to mResult.setLocation; the timestamp defaults to 0 when
     * the extra is absent.
     */
    public static final String EXTRA_GPS_LAT = "gps_lat";
    public static final String EXTRA_GPS_LNG = "gps_lng";
    public static final String EXTRA_GPS_TIME = "gps_time";
    public static final String EXTRA_GPS_TIMESTAMP = "gps_timestamp";
    public static final String EXTRA_LOC_PROVIDER = "provider";

    // 요청 코드
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * These codes tell onActivityResult which launched screen is returning.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CONFIRM_RESULT = 5;
    private static final int REQUEST_CHOICE_PERSON = 6;
    // 디바이스이름
    private String mConnectedDeviceName = null;
    // BT 어댑터
    private BluetoothAdapter mBTAdapter = null;
    // BT 서비스
    private BTService mBTService = null;
    // 채취 및 결과 관련
    private Ac015 mAc015;
    /**
     * True while a connection attempt is pending; dispatchKeyEvent swallows the back key while it
     * is set, and it is cleared on connect, on failure and on resume.
     */
    private boolean mConnecting = false;
    private AcResult mResult;
    private MyPreference mPref;
    private TextView viewStatus;
    private TextView viewProgress;
    private CameraView mCameraView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (D) MyLog.d("#onCreate");

        // 기본 속성 설정(full screen, display always on)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Android requires requestWindowFeature before setContentView, which is why this precedes
        // the view setup further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Default result, so any finish without an explicit setResult (for example the back-key
        // confirmation) reports a cancel to the caller.
        setResult(Activity.RESULT_CANCELED);

        // Android skips onStart and onResume when finish is called inside onCreate, so the null
        // adapter and service are never used on these early exits.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            showToast(R.string.msg_donot_have_bluetooth);
            finish();
            return;
        }
        // 디바이스 어댑터 얻기
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBTAdapter == null) {
            showToast(R.string.msg_donot_have_bluetooth);
            finish();
            return;
        }
        // 사전 데이터
        mPref = new MyPreference(this);
        // 디바이스 모듈 생성
        mAc015 = new Ac015();
        // 채취 결과용
        mResult = new AcResult();
        // Preference values are applied first; setPersonFromDB then overwrites the user code and
        // name.
        mResult.setFromPreference(mPref);
        // DB의 사람 정보를 result에 설정
        setPersonFromDB(mResult);
        // 인텐트로 받은 GPS 설정
        Intent intent = getIntent();
        if (intent != null) {
            // When the extras are missing the string getters return null and the timestamp is 0,
            // and these values are passed on unchanged.
            mResult.setLocation(
                    intent.getLongExtra(EXTRA_GPS_TIMESTAMP, 0),
                    intent.getStringExtra(EXTRA_GPS_DATE),
                    intent.getStringExtra(EXTRA_GPS_TIME),
                    intent.getStringExtra(EXTRA_GPS_LAT),
                    intent.getStringExtra(EXTRA_GPS_LNG),
                    intent.getStringExtra(EXTRA_LOC_PROVIDER));
        }
        // 카메라 뷰를 setContentView에 설정하고,
        // outer 레이아웃은 addContentView로 겹쳐서 함께 출력
        mCameraView = new CameraView(this, mResult);
        // The camera preview is the content view, and the outer layout is laid over it; the status
        // TextViews exist only after that overlay is added.
        setContentView(mCameraView);
        addContentView(getLayoutInflater().inflate(R.layout.outer, null),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // 상태창
        viewStatus = (TextView)findViewById(R.id.bth_status);
        viewProgress = (TextView)findViewById(R.id.bth_progress);
    }

    /**
     * 실제 매칭할 사람 정보 결정(1명만 있다는 가정)
     */
    private void setPersonFromDB(AcResult result) {
        // The database is opened and closed around this single lookup.
        DBPerson db = new DBPerson(this);
        db.open();
        // Any user taken from preferences is cleared first; an empty user text later makes
        // dataReceived open ActPersons instead of Activity3.
        result.setUserCode("");
        result.setUserName("");
        db.getPersonWhenOnly(result);
        if (D) MyLog.d("setPersonFromDB[" + result.getUserText() + "]");
        db.close();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (D) MyLog.d("#onStart");

        // 블루투스를 활성화
        if (!mBTAdapter.isEnabled()) {
            // The enable request returns through onActivityResult, which Android calls before
            // onResume, so the service created there is started by the following onResume.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_ENABLE_BT);
            // 다른 설정은 [activityResult]로 넘어가서 이어진다
        } else {
            // The null check keeps one service for the life of the activity across stop and
            // restart cycles.
            if (mBTService == null) setupBluetooth();
        }
    }

    private void setupBluetooth() {
        if (D) MyLog.d("setupBluetooth");
        // BT를 위한 서비스 초기화
        mBTService = new BTService(this, mHandler);
        // 연결 상태
        setViewStatus(R.string.bth_sts_none, null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (D) MyLog.d("#onRestart");
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        if (D) MyLog.d("#onResume");
        // 연결을 완료하기 전에 멈출 수도 있으므로
        mConnecting = false;
        // BT를 위한 서비스 시작(상태 0: 미접속)
        if (mBTService != null) {
            // Only when not connected is the service started and the fixed device name looked
            // up, so resuming while connected does not reconnect.
            if (mBTService.getState() == BTService.STATE_NONE) {
                // Called only from the STATE_NONE branch above, so a fresh start is always
                // followed by a connection to the fixed device name.
                mBTService.start();
                // 여기서 디바이스에 접속한다.
                connectPairedDevice("ALP-1");
            }
        }
    }

    private void connectPairedDevice(String name) {
        // 이름을 지정해서 페어링된 디바이스를 찾는다
        BluetoothDevice device = mBTService.getPairedDeviceByName(name);
        // When no paired device has that name, the user picks one from ActDeviceList; an OK result
        // comes back to connectDevice through onActivityResult.
        if (device == null) {
            showToast(R.string.msg_notfound_paired_device);
            startActivityForResult(new Intent(this, ActDeviceList.class), REQUEST_CONNECT_DEVICE);
        } else {
            MyLog.d("==================================================");
            mResult.setDeviceName(device.getName());
            mConnecting = true;
            // Remembering the device in mAc015 lets the status updates and the retry dialog reuse
            // it through mAc015.device().
            mAc015.setConnectStart(device);
            setViewStatus(R.string.bth_sts_connecting, device);
            mBTService.connect(device);
        }
    }

    @Override
    protected synchronized void onPause() {
        if (D) MyLog.d("#onPause");
        // BT 서비스 종료
        if (mBTService != null) mBTService.stop();
        // 다이얼로그 정리
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (D) MyLog.d("#onStop");
    }

    @Override
    public void onDestroy() {
        if (D) MyLog.d("#onDestroy");

        // BT 서비스 종료
        if (mBTService != null) mBTService.stop();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Consuming the key down event means neither the default back handling nor
                    // onBackPressed runs while a connection is pending.
                    if (mConnecting) return true;
                    // else은 onBackPressed 호출
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder dg = new AlertDialog.Builder(this);
        dg.setMessage(R.string.msg_do_you_cancel_a_test);
        // Not cancelable, so only the two buttons close the dialog; No keeps the session, Yes
        // finishes with the canceled result set in onCreate.
        dg.setCancelable(false);

        dg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (D) MyLog.d("onBackPressed.yes");
                Activity2.this.finish();
            }
        });
        dg.setNegativeButton(R.string.no, null);
        dg.show();
    }

    /**
     * 연결상태 표시
     * @param resid 상태 메시지의 리소스 ID
     */
    private void setViewStatus(int resid, BluetoothDevice device) {
        // Shows the status message followed by ":" and the device name when one is given, and
        // records that name in mResult as well.
        viewStatus.setText(resid);
        if (device != null) {
            viewStatus.append(":");
            viewStatus.append(device.getName());
            mResult.setDeviceName(device.getName());
        }
    }

    /**
     * 진행상태 표시
     * @param resid 상태 메시지의 리소스 ID
     */
    private void setViewProgress(Date date, int resid) {
        // Produces text of the form time>message, using MyDate for the time part.
        viewProgress.setText(MyDate.toTimeString(date));
        viewProgress.append(">");
        viewProgress.append(getString(resid));
    }
    private void setViewProgress(Date date, String str) {
        viewProgress.setText(MyDate.toTimeString(date));
        viewProgress.append(">");
        viewProgress.append(str);
    }

    /**
     * 컨넥션 실패(디바이스 접속 실패)
     */
    private AlertDialog mDialog = null;
    /**
     * mDialog is shared with onPause, which dismisses it if it is still open.
     */
    private void connectionFailed() {
        // 접속중임을 클리어
        mConnecting = false;

        // 대화창 구성
        AlertDialog.Builder dg = new AlertDialog.Builder(this);
        // The title is the name of the device last passed to mAc015.setConnectStart.
        dg.setTitle(mAc015.device().getName());
        dg.setMessage(R.string.msg_confirm_power);
        dg.setCancelable(false);

        // 버튼 추가
        dg.setPositiveButton(R.string.connect, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (D) MyLog.d("connectionFailed.onClick-YES");
                // 접속중으로 변경
                mConnecting = true;
                // 접속 재시작
                mBTService.connect(mAc015.device());
                dialog.dismiss();
                mDialog = null;
            }
        });
        // 취소
        dg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                if (D) MyLog.d("connectionFailed.onClick-NO");
                // 회수값 지정(취소)
                Intent i = new Intent();
                // The caller reads the reason for the cancel from the "errm" extra.
                i.putExtra("errm", getString(R.string.msg_test_was_canceled));
                setResult(Activity.RESULT_CANCELED, i);
                dialog.dismiss();
                mDialog = null;
                // 종료
                finish();
            }
        });
        mDialog = dg.show();
    }

    /**
     * 커넥션 로스트
     */
    private void connectionLost() {
        // 회수값 지정(취소)
        Intent i = new Intent();
        // A lost connection always ends the session; no reconnect is attempted.
        i.putExtra("errm", getString(R.string.msg_connection_lost));
        setResult(Activity.RESULT_CANCELED, i);
        // 종료
        finish();
    }

    /**
     * BT로부터의 수신한 데이터 해석
     * @param received 수신한 데이터
     */
    private void dataReceived(String received) {
        // CR and LF are replaced with visible markers so each received chunk stays on one log
        // line.
        if (D) MyLog.d("MESSAGE_READ[" + received.replaceAll("\r", "x0D").replaceAll("\n", "x0A") + "]");
        Date now = new Date();
        // 수신한 문자열에서 분석대상 문자열 부분을 산출
        String acvalue = mAc015.receive(received);
        if (acvalue.length() < 1) return;
        // acvalue를 분석해서 상태 메시지 ID를 얻는다
        int messageId = mAc015.analyze(acvalue);
        // 수신 결과 및 상태를 결과창에 출력
        if (messageId == R.string.ac_result) setViewProgress(now, acvalue);
        else setViewProgress(now, messageId);

        // Checked in this order, so a chunk that allows a picture is never treated as a result or
        // an error in the same call.
        if (mAc015.isChanceToTakePicture()) {
            mCameraView.takePicture();
        } else if (mAc015.isResultReceived()) {
            // 디바이스와 접속 해제 및 미리보기 정지
            mBTService.stop();
            mCameraView.stopPreview();
            // 결과 시각과 값 설정
            mResult.setAcTime(now);
            mResult.setAcValue(acvalue);
            // 결과 저장
            int messageId2 = mResult.saveResult(this);
            if (messageId2 == 0) {
                showToast(R.string.msg_save_result_success);
                // 사용자가 정해져 있으면 결과창, 없으면 사용자 선택창
                if (mResult.getUserText().length() > 0) {
                    Intent i = new Intent(getApplication(), Activity3.class);
                    i.putExtra(Activity3.EXTRA_ACRESULT, mResult);
                    i.putExtra(Activity3.EXTRA_MODE, 0);
                    startActivityForResult(i, REQUEST_CONFIRM_RESULT);
                } else {
                    Intent i = new Intent(getApplication(), ActPersons.class);
                    i.putExtra(Activity3.EXTRA_ACRESULT, mResult);
                    startActivityForResult(i, REQUEST_CHOICE_PERSON);
                }
            } else {
                // 회수값 지정(취소)
                Intent i = new Intent();
                i.putExtra("errm", getString(R.string.msg_save_result_failed)
                                                    + "\n" + getString(messageId2));
                setResult(Activity.RESULT_CANCELED, i);
                // 종료
                finish();
            }
        } else if (mAc015.isErrorReceived()) {
            // 디바이스와 접속 해제
            mBTService.stop();
            // 회수값 지정(취소)
            Intent i = new Intent();
            // The error text is the message that mAc015.analyze chose for this chunk.
            i.putExtra("errm", getString(messageId));
            setResult(Activity.RESULT_CANCELED, i);
            // 종료
            finish();
        }

    }

    /**
     * BT로부터 수신 데이터 핸들러
     */
    private final Handler mHandler = new Handler() {
        // The handler is created on the main thread, so these branches can update views directly;
        // msg.what selects the event and, for state changes, msg.arg1 holds the new state.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: // 상태 변경
                switch (msg.arg1) {
                case BTService.STATE_CONNECTED: // 연결됨
                    if (D) MyLog.d("MESSAGE_STATE_CHANGE/connected");
                    setViewStatus(R.string.bth_sts_connected, mAc015.device());
                    // The device buffer is reset on every new connection, so leftover data from an
                    // earlier attempt is not analysed.
                    mAc015.initializeBuffer();
                    mConnecting = false;
                    break;
                case BTService.STATE_CONNECTING: // 연결중
                    if (D) MyLog.d("MESSAGE_STATE_CHANGE/connecting");
                    setViewStatus(R.string.bth_sts_connecting, mAc015.device());
                    break;
                case BTService.STATE_LISTEN: // 대기
                    if (D) MyLog.d("MESSAGE_STATE_CHANGE/listen");
                    setViewStatus(R.string.bth_sts_listen, null);
                    break;
                case BTService.STATE_NONE: // 미접속
                    if (D) MyLog.d("MESSAGE_STATE_CHANGE/none");
                    setViewStatus(R.string.bth_sts_none, null);
                    break;
                }
                break;
            case 4: // 디바이스 이름
                // In this class the name is only written to the log.
                mConnectedDeviceName = msg.getData().getString("device_name");
                if (D) MyLog.d("MESSAGE_DEVICE_NAME[" + mConnectedDeviceName + "]");
                break;
            case 5: // 토스트
                Bundle data = msg.getData();
                // A missing toast id reads as 0, which showToast ignores.
                if (data != null) showToast(data.getInt("toast", 0));
                break;
            case 2: // 데이터 수신
                // msg.arg1 is the number of valid bytes in the buffer, and they are decoded with
                // the platform default charset.
                dataReceived(new String((byte[]) msg.obj, 0, msg.arg1));
                break;
            case 6: // 연결 실패
                if (D) MyLog.d("MESSAGE_CONNECTION_FAILED sts=" + mBTService.getState());
                connectionFailed();
                break;
            case 7: // 연결 끊김
                if (D) MyLog.d("MESSAGE_CONNECTION_LOST sts=" + mBTService.getState());
                connectionLost();
                break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (D) MyLog.d("onActivityResult: request=" + requestCode + " result=" + resultCode);
        switch (requestCode) {

        case REQUEST_ENABLE_BT:                 // onStart (활성화 성공)
            // Refusing to enable Bluetooth ends the activity, because nothing here works without
            // it.
            if (resultCode == Activity.RESULT_OK) setupBluetooth();
            else {
                // 활성화 실패
                if (D) MyLog.d("Bluetooth not enabled");
                showToast(R.string.msg_bluetooth_was_not_enabled);
                finish();
            }
            break;

        case REQUEST_CONNECT_DEVICE:
            // 디바이스 선택에서 돌아옴(OK의 경우만 접속, 그 외는 종료)
            if (resultCode == Activity.RESULT_OK) connectDevice(data);
            else finish();
            break;

        case REQUEST_CONFIRM_RESULT:
            // Activity3에서 돌아옴(항상 종료)
            finish();
            break;

        case REQUEST_CHOICE_PERSON:
            // #ActPersons에서 돌아옴(OK와 CANCEL 모두 그대로 종료)
            finish();
            break;
        }
    }

    /**
     * 장치로의 연결
     */
    private void connectDevice(Intent data) {
        // 디바이스 MAC 주소(사용자 선택)
        String address = data.getExtras().getString(ActDeviceList.EXTRA_DEVICE_ADDRESS);
        // 디바이스 객체 얻기
        BluetoothDevice device = mBTAdapter.getRemoteDevice(address);
        // 접속 시작 처리
        MyLog.d("==================================================");
        // The chosen device is stored in mAc015 before connecting, so the status and retry dialog
        // show its name.
        mAc015.setConnectStart(device);
        // 접속
        mBTService.connect(device);
    }

    /**
     * 토스트 출력
     */
    private void showToast(int msgid) {
        // Ids of 0 or below are ignored, for example the default from the toast message case.
        if (msgid > 0) Toast.makeText(getApplicationContext(), msgid, Toast.LENGTH_SHORT).show();
    }
}
