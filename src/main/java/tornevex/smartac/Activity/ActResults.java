/*
 * Shows the result files saved in the document directory as a list, newest first, and lets the
 * user open, map or delete them. onCreate loads every file whose name matches myFilter into
 * mListAcResult, sorts it and binds it through ResultsAdapter, which holds that same list object,
 * so removals from mListAcResult followed by notifyDataSetChanged update the screen. Tapping a row
 * starts Activity3 for a result and remembers the row in mPosition; onActivityResult then calls
 * updateView to re-check that row's sent state. Single rows are mapped or deleted from the context
 * menu, and many rows at once from the options menu.
 */
package tornevex.smartac.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tornevex.smartac.R;
import tornevex.smartac.util.MyLog;

//=====================================================================================================================
@SuppressWarnings("WeakerAccess")
public class ActResults extends Activity implements AdapterView.OnItemClickListener {
	//-----------------------------------------------------------------------------------------------------------------
	// Constant Definitions
	//-----------------------------------------------------------------------------------------------------------------
	private static final String TAG = "ActResults";

    /**
     * Request code passed to startActivityForResult in onItemClick and matched in
     * onActivityResult, so only returns from that launch trigger a row refresh.
     */
    private static final int REQ_CODE_SHOW_RESULT = 1;

	// Context menu
	private static final int CTX_MENU_OPEN_MAP = 0;
	/**
	 * Used both as the item id in menu.add and as the case label in onContextItemSelected, so the
	 * two places must stay in step.
	 */
	private static final int CTX_MENU_DELETE_RESULT = 1;

    //-----------------------------------------------------------------------------------------------------------------
	// Attribute(Member) Definitions
    //-----------------------------------------------------------------------------------------------------------------
	private ListView mViewList = null;
	private TextView mViewCount = null;

	/**
	 * Filled only once, in onCreate; it is not reloaded on resume, so files added while this
	 * screen is open appear only after it is recreated.
	 */
	private List<AcResult> mListAcResult = null;
	private ResultsAdapter mAdapter = null;

    /**
     * Index of the row opened in Activity3, or -1 when no return is pending; set in onItemClick
     * and consumed and cleared in onActivityResult.
     */
    private int mPosition = -1;

	// Index of selected item in delete menu item
	private int mCheckedItemOnDelete;

	//-----------------------------------------------------------------------------------------------------------------
	// Activity Routines
	//-----------------------------------------------------------------------------------------------------------------
    @Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MyLog.d("onCreate()");

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The caller sees RESULT_CANCELED, as no other result is set in this class.
        setResult(RESULT_CANCELED);
		setContentView(R.layout.list_results);

		// Setup controls
        mViewList = findViewById(R.id.list_results_view);
        mViewCount = findViewById(R.id.list_results_count);

        // Setup listview and adapter
		mListAcResult = new ArrayList<>();
        setupListView(mViewCount, mViewList, mListAcResult);

		// Setup callback for context menu on listview
	    registerForContextMenu(mViewList);
    }

	@Override
	protected void onResume() {
		super.onResume();
        MyLog.d("onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();
        MyLog.d("onPause()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        MyLog.d("onDestroy()");
	}

	@Override
	public void onBackPressed() {
        super.onBackPressed();
        MyLog.d("onBackPressed()");
	}

	/**
	 * 다른 Activity 로 부터 넘어온 데이터처리 한다.(전송결과 성공유무) 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLog.d("onActivityResult: request=" + requestCode + " result=" + resultCode);

		// The resultCode is not examined; the row is re-checked from the file system whatever
		// Activity3 returned, and mPosition is cleared so a later return cannot refresh a stale
		// row.
		if( requestCode == REQ_CODE_SHOW_RESULT ) {
		    if( mPosition >= 0 ) {
                updateView(mPosition);
            }
            mPosition = -1;
        }
	}

    /**
     * Treats the disappearance of a row's file as proof that it was sent: if the item is unsent
     * and its file still exists nothing changes, and if the file is gone the item is switched to
     * sent. Items already sent are left alone.
     */
    private void updateView(int pos) {
        AcResult ar = mAdapter.getItem(pos);

        MyLog.d("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                + "] updateView: prev.selfPath=" + ar.getSelfPath());
        if( !ar.isSent() ) {
            String path = ar.getSelfPath();
            File file = new File(path);
            if( file.exists() ) {
                return; // Still not sent
            }

            // Marks the item sent and redraws so its row loses the unsent caption;
            // onCreateContextMenu also reads isSent to decide whether to offer delete.
            ar.updateToSent();
            mAdapter.notifyDataSetChanged();
        }
    }

	//-----------------------------------------------------------------------------------------------------------------
	// Listview Routines
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * 저장된 결과파일정보를 리스트에 보여준다.
	 * 
     * @param viewCount View for the count
	 * @param viewList View for the list
	 * @param list List object to append AcResult objects
	 */
	private void setupListView(final TextView viewCount, final ListView viewList, List<AcResult> list) {
		Resources r = getResources();

		// listFiles returns null when the directory is missing or cannot be read; the null check
		// below then leaves the list empty and the count shows 0.
		File dir = new File(Storage.getDocuDir());
		File[] files = dir.listFiles(new myFilter());
        MyLog.d("\tsetupListView: " + dir.getPath());
		if( files != null ) {
			for(File file : files) {
                MyLog.d("\tsetupListView: " + file.getName());
				AcResult ar = new AcResult();
				ar.loadFromFile(r, file.getPath());
				list.add(ar);
			}
		}

		// Sort by date desc.
		if( list.size() > 1 ) {
			// ComparatorAcResult puts later dates first, so the newest result is at the top.
			Collections.sort(list, new ComparatorAcResult());
		}

        mAdapter = new ResultsAdapter(this,
                R.layout.list_row, list);

        viewCount.setText(String.valueOf(list.size()));
		viewList.setAdapter(mAdapter);
		viewList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyLog.d("onItemClick: view=" + view.getId() + " position=" + position + " id=" + id);

		String path;

        ListView lv = (ListView)parent;
        // The item comes from the adapter, which shares mListAcResult, so position refers to the
        // same object in both.
        AcResult ar = (AcResult)lv.getItemAtPosition(position);
		path = ar.getSelfPath();
		// An empty path or a missing file shows an error toast and returns before mPosition is
		// set, so no refresh happens on return.
		if( TextUtils.isEmpty(path) ) {
            showToast(getString(R.string.err_assertion, "ActResults.onItemClick"));
			return;
		}
        File fp = new File(path);
        if( !fp.exists() ) {
            showToast(getString(R.string.err_assertion, "ActResults.onItemClick"));
			return;
		}

        // Intent 객체생성
        mPosition = position;
        // mPosition is set before the launch so onActivityResult knows which row to re-check; the
        // whole AcResult is passed as an extra with mode 1.
        Intent intent = new Intent(this, Activity3.class);
        intent.putExtra("acresult", ar);
        intent.putExtra("mode", 1);
        startActivityForResult(intent, REQ_CODE_SHOW_RESULT);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Context Menu Routines
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);

	    int viewId = v.getId();
	    switch( viewId ) {
            // Only the results list is registered for a context menu in onCreate, so other views
            // add no items.
            case R.id.list_results_view: {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                AcResult ar = mListAcResult.get(info.position);

                menu.setHeaderTitle(ar.getAcDate() + " " + ar.getAcTime());
                // Map is offered only for results that carry a location.
                if( ar.isLocation() ) {
                    menu.add(0,CTX_MENU_OPEN_MAP,0, R.string.ctx_menu_open_map);
                }
                // Delete is offered only for sent results; unsent ones can be removed only through
                // the options menu with unsent included.
                if (ar.isSent()) {
                    menu.add(0, CTX_MENU_DELETE_RESULT, 1, R.string.ctx_menu_delete_result);
                }
                break;
	        }
	    }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    boolean rtn = true;

        // info.position indexes mListAcResult directly, which is valid because the adapter
        // displays that same list in the same order.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        AcResult ar = mListAcResult.get(info.position);

        int menuItemIndex = item.getItemId();
        MyLog.d("onContextItemSelected: " + menuItemIndex);

        switch(menuItemIndex) {
            case CTX_MENU_OPEN_MAP: {
                // Load map program, if it exists
                String uri = ar.getGeoUriString();
                // An empty geo URI makes this item do nothing.
                if( !uri.isEmpty() ) {
                    MyLog.d("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber()
                            + "] uri[" + uri + "]");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    try {
                        // If no app can handle the geo URI, the exception is only logged and the
                        // user sees no message.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        MyLog.e("[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] " + e);
                    }
                }
                break;
            }
            case CTX_MENU_DELETE_RESULT: {
                // The row is removed from the list and the count updated only after the file
                // delete succeeds; on failure the row stays and a toast is shown.
                boolean rc = ar.delete();
                if( rc ) {
                    mListAcResult.remove(info.position);
                    mAdapter.notifyDataSetChanged();
                    mViewCount.setText(String.valueOf(mListAcResult.size()));
                } else {
                    showToast(R.string.msg_delete_failed);
                }
                break;
            }
            default:
                break;
        }

        // Always true, so the selection is consumed here whichever item was chosen.
        return rtn;
    }

	//-----------------------------------------------------------------------------------------------------------------
	// Menu Option Routines
	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The delete menu is added only if the list has entries at the moment the menu is built.
		if( !mListAcResult.isEmpty() ) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.option_menu3, menu);
        }
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()) {
			case R.id.item_delete:
				confirmDelete();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void confirmDelete() {
		// Reset on every dialog so index 0 is preselected; the selection is kept in a field
		// because the positive button reads it later.
		mCheckedItemOnDelete = 0;
		String[] options = getResources().getStringArray(R.array.delete_items);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_item_delete);
		builder.setSingleChoiceItems(options, mCheckedItemOnDelete,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    mCheckedItemOnDelete = which;
				}
			}
		);
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {	// Delete
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // Choice index 1 deletes unsent results too; any other index deletes only sent
                // ones.
                deleteAcResult(mCheckedItemOnDelete == 1);
			}
		});
		builder.setNegativeButton(R.string.cancel, null);		// Cancel
		builder.show();
	}

	/**
	 * 전송된 결과들을 삭제한다. includeUnsent 이면 전송하지 않은 결과도 삭제한다.
	 */
	private void deleteAcResult(boolean includeUnsent) {
        // Walks from the last index down so remove(i) only shifts entries already visited; with
        // [A,B,C], removing C at 2 and then B at 1 leaves A still at index 0.
        int size = mListAcResult.size() - 1;
        int counter = 0;
        for(int i = size; i >= 0; --i ) {
            AcResult ar = mListAcResult.get(i);
            if( !includeUnsent && !ar.isSent() ) {
                continue;
            }
            boolean rc = ar.delete();
            if( rc ) {
                // Only successful deletes are counted and removed; a result whose delete fails
                // stays in the list.
                ++counter;
                mListAcResult.remove(i);
            }
        }

        mAdapter.notifyDataSetChanged();
        mViewCount.setText(String.valueOf(mListAcResult.size()));
        // Reports how many results were actually deleted, not how many were selected.
        showToast(getString(R.string.msg_deleted, counter));
	}

    //-----------------------------------------------------------------------------------------------------------------
    // Utility Routines
    //-----------------------------------------------------------------------------------------------------------------
    private void showToast(int id) {
        Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT).show();
    }

    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

	//-----------------------------------------------------------------------------------------------------------------
	// Classes
	//-----------------------------------------------------------------------------------------------------------------
	@SuppressWarnings("WeakerAccess")
	private static class ComparatorAcResult implements Comparator<AcResult> {
		@Override
		public int compare(AcResult ar1, AcResult ar2) {
			// If reading either date throws, the error is logged and the pair compares as equal
			// (0).
			int rtn = 0;

			try {
				long d1 = ar1.getAcDateTime();
				long d2 = ar2.getAcDateTime();
				// The later time sorts first: with d1 = 200 and d2 = 100 this returns -1, so ar1
				// is placed before ar2.
				if( d1 > d2 ) {
					rtn = -1;
				} else if( d1 < d2 ) {
					rtn = 1;
				} else {
					rtn = 0;
				}
			} catch(Exception e) {
                String pos = "[" + getClass().getName() + ":" + new Exception().getStackTrace()[0].getLineNumber() + "] ";
                MyLog.e(pos + "ComparatorAcResult: " + e.getMessage());
			}

			return rtn;
		}
	}

	/**
	 * Keeps the list passed to it as items, which is mListAcResult, so getView always reads the
	 * activity's current list.
	 */
	private class ResultsAdapter extends ArrayAdapter<AcResult> {
		private final List<AcResult> items;
		private final LayoutInflater inflater;

		public ResultsAdapter(Context context, int layoutResourceId, List<AcResult> objects) {
            super(context, layoutResourceId, objects);
            items = objects;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;

			// Reuses a recycled row when the list offers one and inflates a new row otherwise;
			// every field is set again below, so no old values carry over.
			if( convertView == null ) {
				row = inflater.inflate(R.layout.list_row, null);
			} else {
				row = convertView;
			}

			AcResult ar = items.get(position);

			TextView tve;
			tve = row.findViewById(R.id.list_row_time);
			tve.setSingleLine();
			tve.setText(ar.getAcDate() + " " + ar.getAcTime());
			// The location provider is appended only when it is non-empty, and the unsent caption
			// only for unsent results, all on one line.
			if( ar.getLocProvider().length() > 0 ) {
				tve.append(" "); tve.append(ar.getLocProvider());
			}
			if( !ar.isSent() ) {
                tve.append(" "); tve.append(getString(R.string.caption_unsent));
            }

			tve = row.findViewById(R.id.list_row_result);
			tve.setSingleLine();
			tve.setText(ar.getAcValue() + " " + ar.getUserText());

			ImageView iv = row.findViewById(R.id.list_row_image);
			// A gray icon marks a zero value and a red icon any other value.
			if( ar.isValueZero() ) {
                iv.setImageResource(R.drawable.ic_information4_gray);
            } else {
                iv.setImageResource(R.drawable.ic_information4_red);
            }

            return row;
		}
	}

	private class myFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String filename) {
			// Accepts names of 8 digits, an underscore, 6 digits and a .txt or .snd extension,
			// such as 12345678_123456.snd; String.matches needs the whole name to match.
			return filename.matches("^[0-9]{8}_[0-9]{6}\\.(txt|snd)");
		}
	}
}
//=====================================================================================================================
// End of Class ActResults
//=====================================================================================================================
