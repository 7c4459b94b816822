/*
 * Shows the people stored by DBPerson as a list, in one of two modes chosen in onCreate by whether
 * the starting intent carries an AcResult under EXTRA_ACRESULT. Without one it is a registry: the
 * insert button or a row tap opens ActPerson, and the returned person is added to mListPerson or
 * replaces a row in it. In the registry, a context menu deletes one person and an options menu
 * deletes all of them from both the database and the list. With an AcResult it is a chooser: a
 * confirmed row tap stores that person in the report, saves it and opens Activity3, whose return
 * closes this screen.
 */
package tornevex.smartac.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tornevex.smartac.R;
import tornevex.smartac.util.MyLog;

/**
 * 担当者一覧クラス
 */
public class ActPersons extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Gates most debug logging; the MyLog calls in loadListView and deletePersonAll log regardless
     * of it.
     */
    private static final boolean D			 	 = true;	/*!< デバッグモード true:ON/false:OFF	*/
    private static final String TAG		 		 = "ActPersons"; /*!< ログタグ		*/
    /**
     * Item id of the only context menu entry; onContextItemSelected compares the chosen item
     * against it.
     */
    private static final int CTX_MENU_DELETE_PERSON = 0;		/*!< コンテキストメニューID( 担当者の削除 ) */

    // インテントのパラメータを示す文字列定数 *********************************************
    /** 結果データ	*/
    public static final String EXTRA_ACRESULT	= "acresult";		/*!< インテントのキー				*/
    /** 動作モード	*/
    public static final String EXTRA_MODE		= "mode";			/*!< インテントのキー				*/

    // Activity Result ID				 *******************************************
    private static final int REQ_CODE_SHOW_PERSON	= 1;	/*!< ActPersonを起動する場合			*/
    /**
     * Together with REQ_CODE_SHOW_PERSON, lets onActivityResult tell an ActPerson return, which
     * updates the list, from an Activity3 return, which closes this screen.
     */
    private static final int REQ_CODE_SHOW_RESULT	= 2;	/*!< Activity3を起動する場合			*/

    // 制御変数 **************************************************************
    private ListView mListView					  			= null;	/*!< 表示リストビュー			*/
    /**
     * Built in loadListView over mListPerson itself, so in-place changes to that list appear after
     * notifyDataSetChanged.
     */
    private PersonsAdapter mAdapter;								/*!< リスト表示用のAdapter		*/
    private Button 	buttonIns;											/*!< ボタン						*/
    /**
     * Row i of the list view shows element i, which the context menu handlers and mPosition rely
     * on when they index this list.
     */
    private List<AcPerson>  	mListPerson			= null;		/*!< 担当者の一覧		*/
    /**
     * Null in registry mode; otherwise the report passed in, which receives the chosen person's
     * code and name and is saved.
     */
    private AcResult			mResult;								/*!< 報告書作成モードの場合使う	*/
    /**
     * Row opened in ActPerson for editing, or -1 when the pending ActPerson call inserts a new
     * person; onActivityResult reads it and then resets it to -1.
     */
    private int				mPosition  				= -1;			/*!< 選択した行位置				*/
    private DBPerson			mDB;									/*!< データベースハンドラ			*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (D) MyLog.d("onCreate()");
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);			// タイトルを隠すために必要
        // Default result, so leaving before a successful choice reports cancellation to the
        // caller.
        setResult(Activity.RESULT_CANCELED);
        setContentView(R.layout.list_persons);
        buttonIns = (Button)findViewById(R.id.list_persons_button_insert);
        buttonIns.setOnClickListener(this);
        mListView  = (ListView)findViewById(R.id.list_persons_view);
        mListPerson = new ArrayList<AcPerson>();
        mDB = new DBPerson(this);
        // The list is filled and the adapter attached before the mode is read, so both modes show
        // the same people.
        loadListView(mListView,mListPerson);
        // インテントデータの読み出し
        mResult = (AcResult) getIntent().getSerializableExtra(EXTRA_ACRESULT);
        // Long-press delete is registered only in registry mode; in chooser mode the insert button
        // is hidden instead, so only people already stored can be picked.
        if (mResult == null) {
            registerForContextMenu(mListView);
        } else {
            //担当者の選択
            buttonIns.setVisibility(View.INVISIBLE);      // ボタン消去
        }
        if (D) MyLog.d("onCreate: " + (mResult == null ? "REGIST" : "CHOICE"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (D) MyLog.d("onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (D) MyLog.d("onPause()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (D) MyLog.d("onDestroy()");
    }

    @Override
    public void onBackPressed() {
        if (D) MyLog.d("onBackPressed()");
        // In chooser mode Back is refused with a toast, so the screen can only close through a
        // confirmed choice, a save error or Activity3's return.
        if (mResult != null) {
            showToast(R.string.msg_choice_person);
        } else {
            super.onBackPressed();
        }
    }

    /********************************************************************************
     * データベースから読み出し、リストを初期化する
     *
     * @param listView リストビュー
     * @param listPerson 配列
     ********************************************************************************/
    private void loadListView(ListView listView,List<AcPerson> listPerson) {
        // The database stays open only while reading. The cursor is walked from moveToFirst until
        // moveToNext returns false, so an empty table leaves the list empty and a null cursor
        // skips reading. The cursor is closed before the database.
        mDB.open();
        AcPerson      key;
        Cursor cursor = mDB.selectAll();
        if ( cursor != null ) {
            boolean isEof = cursor.moveToFirst();
            while( isEof == true ) {
                key = new AcPerson();
                key.setUserCode(mDB.getCode(cursor));
                key.setUserName(mDB.getName(cursor));
                MyLog.d("loadListView " + mDB.getCode(cursor) + " " + mDB.getName(cursor));
                listPerson.add(key);
                isEof = cursor.moveToNext();
            }
            cursor.close();
        }
        mDB.close();
        //担当者を表示する
        mAdapter = new PersonsAdapter(this, R.layout.list_person, listPerson);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }
    // ***************************************************************** リストビューをクリック
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (D) MyLog.d("onItemClick: view=" + view.getId() + " position=" + position + " id=" + id);
        ListView listView = (ListView) parent;
        AcPerson person = (AcPerson) listView.getItemAtPosition(position);
        // Cleared first, so only registry mode leaves a row index here for onActivityResult.
        mPosition = -1;
        if (mResult == null) {
            // 担当者登録
            mPosition = position;      // 選択行の保存
            // ActPerson起動( 担当者詳細の表示 )
            Intent intent = new Intent(this, ActPerson.class);
            intent.putExtra("acperson", person);
            // MODE_UPDATE opens an existing person for editing. The insert button passes
            // MODE_INSERT for a new one.
            intent.putExtra(EXTRA_MODE, ActPerson.MODE_UPDATE);
            startActivityForResult(intent, REQ_CODE_SHOW_PERSON);
        } else {
            // 担当者選択
            person_choiced(person);
        }
    }

    /*********************************************************
     * 担当者の選択実行
     *
     * @param person 担当者
     *********************************************************/
    private void person_choiced(final AcPerson person){
        // No only closes the dialog. On Yes the person's code and name are copied into mResult and
        // saveResult stores it; a return of 0 opens Activity3 with the report and mode 0, and any
        // other value ends this screen through errorReturn.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.dlg_choice_person_title);
        dialog.setMessage(getString(R.string.dlg_choice_person_i_am, person.getUserCode()));
        dialog.setNegativeButton(R.string.no,null);
        dialog.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //報告書データの書き込み
                        mResult.setUserCode(person.getUserCode());
                        mResult.setUserName(person.getUserName());
                        int errCode = mResult.saveResult(getApplication());
                        if (errCode == 0) {
                            // Activity3起動( 報告書の表示 )
                            Intent intent = new Intent(getApplication(), Activity3.class);
                            intent.putExtra(EXTRA_ACRESULT, mResult);
                            intent.putExtra(EXTRA_MODE, 0);
                            startActivityForResult(intent, REQ_CODE_SHOW_RESULT);
                        } else {
                            errorReturn(errCode);
                        }
                    }
                }
        );
        dialog.show();
    }

    /**
     * 中断する
     * @param errCode	エラーコード
     */
    private void errorReturn(int errCode) {
        // The error code is used as a string resource id; its text is appended after a newline to
        // the save-failure message and returned under "errm" with RESULT_CANCELED before the
        // activity finishes.
        Intent intent = new Intent();
        intent.putExtra("errm",getString(R.string.msg_save_result_failed) + "\n" + getString(errCode));
        setResult(RESULT_CANCELED,intent);
        finish();
    }

    // ********************************************************************* コンテキストメニューの表示
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // リストビューか
        if (view.getId() == R.id.list_persons_view) {
            // info.position indexes mListPerson directly, which holds because the adapter shows
            // that list in order; the header shows the long-pressed person's text.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(mListPerson.get(info.position).getUserText());
            menu.add(0, CTX_MENU_DELETE_PERSON, 0, R.string.ctx_menu_delete_person);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row is deleted from the database by user code, then the same index is removed from
        // the list and the view refreshed. invalidateOptionsMenu lets onCreateOptionsMenu drop the
        // delete-all menu once the list is empty. True is returned for every item, so none reaches
        // the base class.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        AcPerson    person            = mListPerson.get(info.position);
        int itemId = item.getItemId();
        if (itemId == CTX_MENU_DELETE_PERSON) {               // 担当者の削除
            if (D) MyLog.d("onContextItemSelected itemId=" + itemId + " position=" + info.position + " [" + person.getUserText() + "]");
            mDB.open();
            mDB.delete(person.getUserCode());
            mDB.close();
            mListPerson.remove(info.position);
            mAdapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
        return true;
    }

    // ********************************************************************* オプションメニューの表示
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu exists only in registry mode and only while at least one person is listed;
        // returning false shows no menu. Because invalidateOptionsMenu rebuilds it, adding or
        // deleting people turns it on or off.
        boolean ret = false;
        if (mResult == null) {
            if (mListPerson.size() > 0) {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.option_menu4, menu);
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int itemId = item.getItemId();
        // Delete-all goes through a confirmation dialog first; any other item is handed to the
        // base class.
        if (itemId == R.id.opt_menu_item_delete_person) {
            // 全削除
            deleteAfterConfirm();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /** 担当者の全削除を確認後に実行　*/
    private void deleteAfterConfirm(){
        // Only the Delete button runs deletePersonAll; Cancel just closes the dialog.
        AlertDialog.Builder dialog	= new AlertDialog.Builder(this);
        dialog.setTitle(R.string.confirm);
        dialog.setMessage(R.string.msg_do_you_delete_all_persons);
        dialog.setPositiveButton(R.string.delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deletePersonAll();
                    }
                }
        );
        dialog.setNegativeButton(R.string.cancel,null);
        dialog.show();
    }

    /** 担当者の全削除を実行　*/
    private void deletePersonAll() {
        mDB.open();
        int cnt = 0;

        AcPerson person;
        // Walks from the last index down, so removing an index does not shift the entries still to
        // be visited. For 3 people it removes indexes 2, 1 and 0, and cnt ends at 3.
        for (int index = mListPerson.size() - 1; index >= 0; index--) {
            person = mListPerson.get(index);
            MyLog.d("deletePersonAll " + person.getUserText());
            mDB.delete(person.getUserCode());
            mListPerson.remove(index);
            cnt++;
        }
        // The list is now empty, so the toast reports the number removed and the rebuilt options
        // menu no longer shows delete-all.
        mDB.close();
        mAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
        showToast(getString(R.string.msg_deleted_person, cnt));
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


    /********************************************************************************
     * リスト表示用のAdapterクラス
     ********************************************************************************/
    private class PersonsAdapter extends ArrayAdapter<AcPerson> {
        /**
         * The same list object as mListPerson, so getView sees the activity's additions and
         * removals.
         */
        private List<AcPerson>    items;
        private LayoutInflater inflater;

        /**
         * コンストラクタ
         * @param  context	コンテクスト
         * @param textViewResourceId レイアウトファイル
         * @param items		担当者一覧
         */
        public PersonsAdapter(Context context, int textViewResourceId,List<AcPerson> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // A recycled row is reused when given; otherwise list_person is inflated with no
            // parent. Each row shows the code and the name, each on a single line.
            View view = convertView;
            // 以前の表示内容の再利用がなければ、新しく生成する
            if (view == null) {
                view = inflater.inflate(R.layout.list_person, null);
            }
            AcPerson	person = items.get(position);		// リストの位置から担当者
            TextView xV;
            xV = (TextView)view.findViewById(R.id.list_person_code);
            xV.setSingleLine();
            xV.setText(person.getUserCode());
            xV = (TextView)view.findViewById(R.id.list_person_name);
            xV.setSingleLine();
            xV.setText(person.getUserName());
            return view;
        }
    }

    /****************************************************************
     * 担当者の比較クラス
     ****************************************************************/
    private class ComparatorAcPerson implements Comparator<AcPerson>{
        /***
         * コード数値の大小で判定する
         * @param p1 担当者1
         * @param p2 担当者２
         * @return	1:p1>p2/0:p1=p2/-1:p1<p2
         */
        @Override
        public int compare(AcPerson p1, AcPerson p2) {
            // Orders by user code read as integers, so "9" sorts before "10", unlike text order.
            // If either code fails to parse, the exception is logged and 0 is returned, so that
            // pair counts as equal.
            int ret = 0;
            try {
                int c1 = Integer.valueOf(p1.getUserCode());
                int c2 = Integer.valueOf(p2.getUserCode());
                if (c1 > c2) {
                    ret = 1;
                } else if (c1 < c2) {
                    ret = -1;
                } else {
                    ret = 0;
                }
            } catch (Exception e) {
                MyLog.e("ComparatorAcPerson: " + e);
            }
            return ret;
        }
    }

    /*****************************************************
     * 登録ボタンがクリックされた
     *
     * @param view ボタン
     *****************************************************/
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.list_persons_button_insert) {  // 担当者の登録
            // -1 tells onActivityResult to append the returned person instead of replacing a row.
            mPosition = -1;      // 新規登録
            // ActPerson起動( 担当者詳細の表示 )
            AcPerson	person = new AcPerson();
            Intent intent = new Intent(getApplication(), ActPerson.class);
            intent.putExtra("acperson", person);
            intent.putExtra(EXTRA_MODE, ActPerson.MODE_INSERT);
            startActivityForResult(intent, REQ_CODE_SHOW_PERSON);
        }
    }


    /********************************************************
     * アクティビティの返却
     *
     * @param requestCode	要求コード
     * @param resultCode	結果コード
     * @param data			返却データ
     ********************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (D) MyLog.d("onActivityResult: request=" + requestCode + " result=" + resultCode);
        // An Activity3 return closes this screen whatever its result. From ActPerson, only
        // RESULT_OK with a non-null person changes the list; a cancel leaves it as it was.
        if (requestCode == REQ_CODE_SHOW_PERSON) {
            // ActPerson から
            if (resultCode == Activity.RESULT_OK) {
                AcPerson person = (AcPerson) data.getSerializableExtra("acperson");
                if (person != null) {              // 返却された担当者
                    if (D) MyLog.d("onActivityResult: position=" + mPosition + " " + person.getUserText());
                    // A new person is appended and the list re-sorted by numeric code; an edited
                    // one replaces its row in place, keeping its position.
                    if (mPosition < 0) {
                        mListPerson.add(person);
                        Collections.sort(mListPerson, new ComparatorAcPerson());
                    } else {
                        mListPerson.set(mPosition, person);
                    }
                    mAdapter.notifyDataSetChanged();
                    invalidateOptionsMenu();
                }
            }
            // Cleared after every ActPerson return, so a stale row is never reused.
            mPosition = -1;
        } else if (requestCode == REQ_CODE_SHOW_RESULT) {
            // Activity3 から
            finish();
        }
    }
}
