/*
 * An activity that edits a person's code and name, taking the AcPerson and the mode from intent
 * extras. OK validates and normalizes the input, then writes it through DBPerson. On success it
 * returns the updated AcPerson with RESULT_OK; on failure it shows a toast and stays open. Cancel
 * or back returns RESULT_CANCELED.
 */
package tornevex.smartac.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import tornevex.smartac.R;
import tornevex.smartac.util.MyLog;

public class ActPerson extends Activity implements View.OnClickListener {
	// Debugging
	private static final String TAG = ActPerson.class.getSimpleName();
	private static final boolean D = true;
	public static final String EXTRA_ACPERSON = "acperson";
	public static final String EXTRA_MODE = "mode";

	/*
	 * Modes
	 */
	public static final int MODE_INSERT = 1; // 新規入力モード
	public static final int MODE_UPDATE = 2; // 更新モード

	private Button buttonOk;
	private Button buttonCancel;
	private AcPerson mAcPerson;
	private EditText viewCode;
	private EditText viewName;

	private int mMode;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.d("#onCreate");

		// Set result CANCELED in case the user backs out
		setResult(Activity.RESULT_CANCELED);

		// Setup the window
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person);
		Intent intent = getIntent();
		// 引数の取得
		mAcPerson = (AcPerson) intent.getSerializableExtra(EXTRA_ACPERSON);
		// A missing mode gives 0, which matches neither mode. No title text is set, the code field
		// is locked, and processOk takes the update path.
		mMode = intent.getIntExtra(EXTRA_MODE, 0);
		if (D)
			MyLog.d("onCreate: mMode=" + mMode);
		TextView title = (TextView) findViewById(R.id.person_title);
		if (mMode == MODE_INSERT) {
			title.setText(R.string.caption_person_insert);
		} else if (mMode == MODE_UPDATE) {
			title.setText(R.string.caption_person_update);
		}
		viewCode = (EditText) findViewById(R.id.person_code);
		// The AcPerson extra must be present; a null here stops onCreate.
		viewCode.setText(mAcPerson.getUserCode());

		viewName = (EditText) findViewById(R.id.person_name);
		viewName.setText(mAcPerson.getUserName());

		if (mMode != MODE_INSERT) {
			// Outside insert mode the code cannot take focus, so the typed code stays the existing
			// key passed to dbPerson.update.
			viewCode.setFocusable(false);
		}

		// Initialize the 0K button and set its listener
		buttonOk = (Button) findViewById(R.id.button_ok);
		buttonOk.setOnClickListener(this);
		// Initialize the Cancel button and set its listener
		buttonCancel = (Button) findViewById(R.id.button_cancel);
		buttonCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			DBPerson dbPerson = new DBPerson(ActPerson.this);
			// processOk reports problems as return codes, so the database is closed after both
			// success and validation failures.
			dbPerson.open();
			int errormsg = processOk(dbPerson);
			dbPerson.close();
			// 0 means saved; anything else is a string resource id to show.
			if (errormsg == 0) {
				// Create the result Intent and include the person
				Intent intent = new Intent();
				intent.putExtra(EXTRA_ACPERSON, mAcPerson);
				// Set result and finish this Activity
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else { // エラーの表示
				showToast(errormsg);
			}
			break;
		case R.id.button_cancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	private int processOk(DBPerson dbPerson) {
		// 終端の全角スペース除去
		String code = Tools.TrimJP(viewCode.getText().toString());
		String name = Tools.TrimJP(viewName.getText().toString());

		if (D)
			MyLog.d("processOk: code=[" + code + "] name=[" + name + "]");
		// The code is required only for inserts; in update mode an empty code passes on to update.
		if (mMode == MODE_INSERT && code.isEmpty()) {
			return R.string.msg_need_person_code;
		}
		if (name.isEmpty()) {
			return R.string.msg_need_person_name;
		}
		String work = Moji.NFKC(name);
		// When Moji.NFKC changes the name, the changed form is the one stored and returned.
		if (!work.equals(name)) {
			if (D) {
				MyLog.d("processOk: [" + name + "]");
				MyLog.d("processOk: [" + work + "] normalized");
			}
			name = work; // 正規化チェック
		}
		if (mMode == MODE_INSERT) {
			// The fields are set before the duplicate check, so on a duplicate the in-memory
			// object already holds the new values, but it is not returned.
			mAcPerson.setUserCode(code);
			mAcPerson.setUserName(name);
			// A code that already exists is rejected before any insert is made.
			if (dbPerson.isExists(code)) {
				return R.string.msg_duplicate_code;
			}
			dbPerson.insert(code, name);
		} else {
			// An update changes only the name and uses the shown code as the key.
			mAcPerson.setUserName(name);
			dbPerson.update(code, name);
		}

		return 0;
	}

	private void showToast(int errormsg) {
		// The overload that takes a resource id resolves the message text from errormsg.
		Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.d("#onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.d("#onPause");
	}

	public void onDestroy() {
		super.onDestroy();
		if (D)
			MyLog.d("#onDestroy");
	}

}
