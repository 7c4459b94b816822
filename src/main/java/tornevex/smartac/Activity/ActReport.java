/*
 * Lets the user pick three report categories, tenkok, taicho and tenken, with one spinner each,
 * and keeps the picks in MyPreference. initialize restores the stored values. kubunChanged then
 * enables or resets the second and third spinners according to the index of the tenkok value, and
 * runs again whenever the first spinner's selection changes. onPause writes the three selected
 * strings back and saves them.
 */
package tornevex.smartac.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Spinner;

import tornevex.smartac.R;
import tornevex.smartac.util.MyLog;

/*******************************************************
 * 報告書の区分の選択
 *******************************************************/
public class ActReport extends Activity implements
        AdapterView.OnItemSelectedListener {
    private static final String TAG = "ActReport";

    // 制御変数 *****************************************************
    private MyPreference mPref;
    private Spinner mSpinner1;
    private Spinner mSpinner2;
    private Spinner mSpinner3;

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.d("#onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);      //タイトルを隠す
        setContentView(R.layout.report);
        // Nothing in this class sets another result, so callers always receive RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        mPref = new MyPreference(getApplication());
        initialize();
        // The listener is attached only to the first spinner, after initialize has set the
        // selections, so only a tenkok change re-runs kubunChanged.
        mSpinner1.setOnItemSelectedListener(this);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyLog.d("#onResume");
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        MyLog.d("#onPause");
        // Saves on every pause, so leaving the screen or sending it to the background keeps the
        // current picks.
        if (mPref != null) {
            saveValue();
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d("#onDestroy");
    }

    /***********************************************************************
     * 規定値をセット
     ***********************************************************************/
    private void initialize() {
        mSpinner1 = (Spinner) findViewById(R.id.spinner_tenkok);
        mSpinner2 = (Spinner) findViewById(R.id.spinner_taicho);
        mSpinner3 = (Spinner) findViewById(R.id.spinner_tenken);
        // 内容をセット
        String tenkok = mPref.getValue("tenkok");
        String taicho = mPref.getValue("taicho");
        String tenken = mPref.getValue("tenken");
        // The spinner positions come from mPref.getIndex for the stored strings; kubunChanged then
        // applies the dependent spinners.
        mSpinner1.setSelection(mPref.getIndex("tenkok", tenkok));
        kubunChanged(tenkok, taicho, tenken);
    }

    /***********************************************************************
     * 区分変更により、他のスピナー関係なパラメータを修正する
     *
     * @param tenkok tenkok の値
     * @param taicho taicho の値
     * @param tenken tenken の値
     ***********************************************************************/
    private void kubunChanged(String tenkok, String taicho, String tenken) {
        // Both dependent spinners are re-enabled first, so a disabled state left by an earlier
        // call does not carry over. For tenkok index 0 both stored selections are restored; for 1,
        // taicho is restored while tenken is set to position 0 and disabled; for any other index
        // both are set to 0 and disabled.
        int index = mPref.getIndex("tenkok", tenkok);
        if (mSpinner2.isEnabled() == false) {
            mSpinner2.setEnabled(true);
        }
        if (mSpinner3.isEnabled() == false) {
            mSpinner3.setEnabled(true);
        }
        if (index == 0) {
            mSpinner2.setSelection(mPref.getIndex("taicho", taicho));
            mSpinner3.setSelection(mPref.getIndex("tenken", tenken));
        } else if (index == 1) {
            mSpinner2.setSelection(mPref.getIndex("taicho", taicho));
            mSpinner3.setSelection(0);
            mSpinner3.setEnabled(false);
        } else {
            mSpinner2.setSelection(0);
            mSpinner3.setSelection(0);
            mSpinner2.setEnabled(false);
            mSpinner3.setEnabled(false);
        }
    }

    /***********************************************************************
     * スピナーの値をプリファレンスに保存
     ***********************************************************************/
    private void saveValue() {
        // Disabled spinners still report a selected item, so they are saved with the position 0
        // text that kubunChanged left in them. For example, a tenkok at index 1 saves tenken's
        // first entry.
        String tenkok = (String) mSpinner1.getSelectedItem();
        String taicho = (String) mSpinner2.getSelectedItem();
        String tenken = (String) mSpinner3.getSelectedItem();
        mPref.setValue("tenkok", tenkok);
        mPref.setValue("taicho", taicho);
        mPref.setValue("tenken", tenken);
        mPref.save();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android
     * .widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // The three current selections are read again, whichever spinner fired.
        String tenkok = (String) mSpinner1.getSelectedItem();
        // Taicho and tenken come from the spinners' current positions, so kubunChanged keeps them
        // when tenkok's index is 0 or 1.
        String taicho = (String) mSpinner2.getSelectedItem();
        String tenken = (String) mSpinner3.getSelectedItem();
        kubunChanged(tenkok, taicho, tenken);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected
     * (android.widget.AdapterView)
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
