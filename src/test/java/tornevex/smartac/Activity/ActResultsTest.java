/*
 * Drives the saved-results list screen with three stored results: one already sent, one with a
 * location and no user, and the newest. They must be listed newest first, with a count label.
 * Tapping a row opens Activity3, and the result it returns updates that row. The context menu
 * offers a map or a delete depending on the row, and the options menu deletes in bulk after a list
 * choice and a confirmation. The helpers read the adapter rows, the count label and the menu
 * entries, so that each step can be compared as plain strings.
 */
package tornevex.smartac.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tornevex.smartac.Phone;
import tornevex.smartac.R;

@RunWith(RobolectricTestRunner.class)
public class ActResultsTest {
    private Application app;
    private ActResults activity;
    private ListView list;

    /**
     * Builds a fresh view for every adapter position and joins them as "time / result|", so order
     * and captions can be compared in one string.
     */
    private String rows() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.list_row_time)).getText()).append(" / ")
                    .append(((TextView) row.findViewById(R.id.list_row_result)).getText()).append('|');
        }
        return sb.toString();
    }

    private String count() {
        return ((TextView) activity.findViewById(R.id.list_results_count)).getText().toString();
    }

    /** The entries that the context menu of this row offers. */
    private List<String> contextMenu(int position) {
        // A dynamic proxy stands in for ContextMenu. Each add call puts the string resource from
        // its fourth argument into the list, and every other call returns null.
        List<String> entries = new ArrayList<>();
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ContextMenu.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("add")) entries.add(app.getString((Integer) args[3]));
                    return null;
                });
        // The menu info has no target view and uses the position as both position and id.
        activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, position, position));
        return entries;
    }

    /**
     * Opens the options menu, picks the delete item, clicks the given entry in the list dialog,
     * then confirms with the positive button.
     */
    private void deleteFromOptions(int choice) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.item_delete));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, choice, choice);
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void listsOpensMapsAndDeletes() throws Exception {
        app = Phone.prepare();
        // The results are one hour old (3600000 ms), one minute old (60000 ms) and current, so the
        // expected rows run newest, located, sent.
        long now = System.currentTimeMillis();
        AcResult sent = Activity3Test.savedResult(app, new Date(now - 3600000), "RESULT:0.000,M");
        // Only this result is marked sent, so only its row lacks the unsent caption.
        sent.renameToSent();
        AcResult located = new AcResult();
        located.setAcTime(new Date(now - 60000));
        located.setAcValue("RESULT:0.250,M");
        // This result has no user set, so its row shows just the value with a trailing space, and
        // its time caption carries the provider GPS.
        located.setLocation(now, "2026/01/02", "10:00:00", "35.5", "139.25", "GPS");
        located.saveResult(app);
        AcResult newest = Activity3Test.savedResult(app, new Date(now), "RESULT:0.000,M");
        activity = Robolectric.buildActivity(ActResults.class).setup().get();
        list = activity.findViewById(R.id.list_results_view);

        assertEquals("3", count());
        String unsent = " " + app.getString(R.string.caption_unsent);
        assertEquals(newest.getAcDate() + " " + newest.getAcTime() + unsent + " / 0.000mg/L 1001:佐藤|"
                + located.getAcDate() + " " + located.getAcTime() + " GPS" + unsent + " / 0.250mg/L |"
                + sent.getAcDate() + " " + sent.getAcTime() + " / 0.000mg/L 1001:佐藤|", rows());

        Phone.clickRow(list, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity3.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("mode", 0));
        ((AcResult) open.getSerializableExtra("acresult")).renameToSent();
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, null);
        assertFalse(rows().split("\\|")[0].contains(unsent));

        // Row 1 holds the located result and offers only the map entry; row 2 holds the sent
        // result and offers only delete.
        assertEquals(List.of(app.getString(R.string.ctx_menu_open_map)), contextMenu(1));
        activity.onContextItemSelected(Phone.contextItem(0, 1));
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI is built from the stored latitude and longitude with zoom 18.
        assertEquals("geo:35.5,139.25?z=18", map.getDataString());
        // With activity checking on, Robolectric refuses an intent that no activity resolves, so
        // the second map choice must start nothing.
        shadowOf(app).checkActivities(true);
        activity.onContextItemSelected(Phone.contextItem(0, 1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of(app.getString(R.string.ctx_menu_delete_result)), contextMenu(2));
        // Deleting from the row's context menu drops the count from 3 to 2.
        activity.onContextItemSelected(Phone.contextItem(1, 2));
        assertEquals("2", count());

        // Choice 0 removes one result and shows a toast with count 1; choice 1 then removes the
        // rest.
        deleteFromOptions(0);
        assertEquals(app.getString(R.string.msg_deleted, 1), ShadowToast.getTextOfLatestToast());
        assertEquals("1", count());
        deleteFromOptions(1);
        assertEquals("0", count());
        // A new instance still shows 0, so the deletions reached storage and not only the adapter.
        activity = Robolectric.buildActivity(ActResults.class).setup().get();
        assertEquals("0", count());
    }
}
