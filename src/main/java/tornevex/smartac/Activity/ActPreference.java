/*
 * Settings screen loaded from the preference XML, holding three mail addresses, an SMTP account
 * and a password. onCreate looks up the five fields, puts an input filter from Tools on the
 * address and account editors, and shows each value as its summary. While the screen is resumed, a
 * change listener strips spaces and line breaks from those values, writes them back and refreshes
 * the summaries. onPause unregisters that listener.
 */
package tornevex.smartac.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.TextUtils;

import tornevex.smartac.R;

/****************************************************************************
 * プリファレンスアクティビティ
 ****************************************************************************/
public class ActPreference extends PreferenceActivity {

    // 制御変数 **************************************************************
    private PreferenceScreen	mPs;			/*!< プリファレンス画面	*/
    // 編集フィルタ
    private InputFilter[]		mFilters		= new InputFilter[] {
            new Tools.FilterMailAddress()
    };
    /**
     * The five fields are looked up once in onCreate, then read by the filters and by
     * setValueToSummary.
     */
    private EditTextPreference	mAddress1;		/*!< 送付先アドレス1	*/
    private EditTextPreference	mAddress2;		/*!< 送付先アドレス2	*/
    private EditTextPreference	mAddress3;		/*!< 送付先アドレス3	*/
    private EditTextPreference	mAccount;			/*!< アカウント名		*/
    private EditTextPreference	mPassword;		/*!< パスワード			*/


    /*******************************************************************************
     * プリファレンスが操作された場合に呼び出されるリスナー
     *
     * @param prefs	シェアードプリファレンス
     * @param key		プリファレンス変更されたキー
     *******************************************************************************/
    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // For these five keys, half-width and full-width spaces, CR and LF are removed anywhere in
        // the text, the result is trimmed and stored back with setText; for example " a b@c\n"
        // becomes "ab@c". Every change, matched key or not, then refreshes all summaries.
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // 文字列チェック
            if (key.equals("mail_address1") || key.equals("mail_address2") || key.equals("mail_address3")) {
                EditTextPreference pE = (EditTextPreference)mPs.findPreference(key);
                String S = pE.getText();
                S = S.replaceAll("[ 　\r\n]","").trim();
                pE.setText(S);
            } else if (key.equals("smtp_account") || key.equals("smtp_password")) {
                EditTextPreference	pE = (EditTextPreference)mPs.findPreference(key);
                String S = pE.getText();
                S = S.replaceAll("[ 　\r\n]","").trim();
                pE.setText(S);
            }
            setValueToSummary();		// サマリー表示画面の更新
        }
    };


    /********************************************************************************
     * オーバーライドメソッド
     *
     * @param savedInstanceState
     ********************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // リソースファイルから PreferenceScreen をロード
        addPreferencesFromResource(R.xml.preference);

        // 大元のPreferenceScreenを取得
        mPs = this.getPreferenceScreen();

        // 制御変数の設定
        mAddress1 = (EditTextPreference)mPs.findPreference("mail_address1");
        mAddress2 = (EditTextPreference)mPs.findPreference("mail_address2");
        mAddress3 = (EditTextPreference)mPs.findPreference("mail_address3");
        mAccount  = (EditTextPreference)mPs.findPreference("smtp_account");
        mPassword = (EditTextPreference)mPs.findPreference("smtp_password");
        // The password editor gets no filter; only the three addresses and the account do.
        mAddress1.getEditText().setFilters(mFilters);
        mAddress2.getEditText().setFilters(mFilters);
        mAddress3.getEditText().setFilters(mFilters);
        mAccount.getEditText().setFilters(mFilters);

        // サマリーへの値反映
        setValueToSummary();
    }

    /************************************************************************
     * リスナーの登録
     ************************************************************************/
    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so values are cleaned only while the screen is
        // showing.
        mPs.getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    /************************************************************************
     * リスナーの解除
     ************************************************************************/
    @Override
    protected void onPause() {
        super.onPause();
        mPs.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    /************************************************************************
     * サマリーへの値反映
     *************************************************************************/
    private void setValueToSummary() {
        // Each summary shows the stored text, except the password, which shows eight asterisks
        // when set and its empty or null value when not, so its text is never displayed.
        String S = "";
        S = mAddress1.getText();
        mAddress1.setSummary(S);
        S = mAddress2.getText();
        mAddress2.setSummary(S);
        S = mAddress3.getText();
        mAddress3.setSummary(S);
        S = mAccount.getText();
        mAccount.setSummary(S);
        S = mPassword.getText();
        S = TextUtils.isEmpty(S) ? S : "********";
        mPassword.setSummary(S);
    }
}
