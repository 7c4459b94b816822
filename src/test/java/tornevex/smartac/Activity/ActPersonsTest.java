/*
 * Robolectric tests of the person screens. They cover the list (ActPersons) and its edit screen
 * (ActPerson), stored through DBPerson, and the list's choice mode, which attaches a driver to a
 * test result and opens Activity3. They also cover the AcPerson file store. Each test starts from
 * Phone.prepare, and the edit helper hands the person screen's result back to the list by hand
 * with receiveResult.
 */
package tornevex.smartac.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tornevex.smartac.Phone;
import tornevex.smartac.R;

@RunWith(RobolectricTestRunner.class)
public class ActPersonsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Phone.prepare();
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row shows as code:name, for example 3:Sato.
            sb.append(((AcPerson) list.getAdapter().getItem(i)).getUserText()).append('|');
        }
        return sb.toString();
    }

    /** Fills in the person screen that the list opened and hands its answer back. */
    private ActPerson edit(ActPersons list, String code, String name) {
        // Takes the intent from the latest start, so call this right after the click that opened
        // the person screen.
        Intent open = shadowOf(list).getNextStartedActivity();
        ActPerson person = Robolectric.buildActivity(ActPerson.class, open).setup().get();
        // A null code leaves the field as the person screen filled it, as when editing.
        if (code != null) ((EditText) person.findViewById(R.id.person_code)).setText(code);
        ((EditText) person.findViewById(R.id.person_name)).setText(name);
        person.findViewById(R.id.button_ok).performClick();
        // The screen finishes only when it accepts the input; rejected input delivers no result,
        // so the list stays unchanged.
        if (person.isFinishing()) {
            shadowOf(list).receiveResult(open, shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
        }
        return person;
    }

    @Test
    public void registersEditsAndDeletesPersons() {
        ActPersons list = Robolectric.buildActivity(ActPersons.class).setup().get();
        ListView view = list.findViewById(R.id.list_persons_view);
        // Entered in this order but listed numerically as 3, 20, 100; the full-width Ｓａｔｏ comes
        // back as half-width Sato.
        for (String[] p : new String[][]{{"20", "Tanaka"}, {"3", "Ｓａｔｏ"}, {"100", "Ito"}}) {
            list.findViewById(R.id.list_persons_button_insert).performClick();
            edit(list, p[0], p[1]);
        }
        assertEquals("3:Sato|20:Tanaka|100:Ito|", rows(view));

        Phone.clickRow(view, 1);
        // Row 1 is 20:Tanaka. The name's half-width leading space and full-width trailing space
        // are removed, and the code field cannot take focus while editing.
        ActPerson person = edit(list, null, " Suzuki　");
        assertFalse(person.findViewById(R.id.person_code).isFocusable());
        assertEquals("3:Sato|20:Suzuki|100:Ito|", rows(view));

        // The context item from Phone.contextItem(0, 0) removes the first row, 3:Sato.
        list.onContextItemSelected(Phone.contextItem(0, 0));
        assertEquals("20:Suzuki|100:Ito|", rows(view));
        // A fresh list reads the database, so the deletion was stored.
        ActPersons reopened = Robolectric.buildActivity(ActPersons.class).setup().get();
        assertEquals("20:Suzuki|100:Ito|", rows(reopened.findViewById(R.id.list_persons_view)));

        RoboMenu menu = new RoboMenu(reopened);
        assertTrue(reopened.onCreateOptionsMenu(menu));
        reopened.onOptionsItemSelected(menu.findItem(R.id.opt_menu_item_delete_person));
        // Confirming delete-all removes both persons and the toast shows the count 2; with the
        // list empty, the options menu is no longer offered.
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.msg_deleted_person, 2), ShadowToast.getTextOfLatestToast());
        assertEquals("", rows(Robolectric.buildActivity(ActPersons.class).setup().get().findViewById(R.id.list_persons_view)));
        assertFalse(reopened.onCreateOptionsMenu(new RoboMenu(reopened)));
    }

    @Test
    public void personScreenRefusesMissingAndDuplicateValues() {
        // Seeded directly and closed before the screen opens, so code 7 already exists.
        DBPerson db = new DBPerson(app);
        db.open();
        db.insert("7", "Kato");
        db.close();
        ActPersons list = Robolectric.buildActivity(ActPersons.class).setup().get();
        // Each case is refused with its toast: an empty code, a name of one full-width space, and
        // the existing code 7. The message name is looked up as its resource id.
        String[][] cases = {{"", "Name", "msg_need_person_code"}, {"8", "　", "msg_need_person_name"},
                {"7", "Other", "msg_duplicate_code"}};
        for (String[] c : cases) {
            list.findViewById(R.id.list_persons_button_insert).performClick();
            ActPerson person = edit(list, c[0], c[1]);
            assertFalse(person.isFinishing());
            assertEquals(app.getString(app.getResources().getIdentifier(c[2], "string", app.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        // None of the refused entries was stored.
        assertEquals("7:Kato|", rows(list.findViewById(R.id.list_persons_view)));
    }

    @Test
    public void choiceModeSetsTheDriverSavesAndOpensTheResult() {
        DBPerson db = new DBPerson(app);
        db.open();
        db.insert("5", "Mori");
        db.close();
        AcResult result = new AcResult();
        result.setAcTime(new java.util.Date());
        result.setAcValue("RESULT:0.000,M");
        // Passing a result puts the list in choice mode: no insert button, no options menu, and
        // back is refused with a toast until a person is chosen.
        ActivityController<ActPersons> controller = Robolectric.buildActivity(ActPersons.class,
                new Intent(app, ActPersons.class).putExtra(ActPersons.EXTRA_ACRESULT, result)).setup();
        ActPersons list = controller.get();
        assertEquals(View.INVISIBLE, list.findViewById(R.id.list_persons_button_insert).getVisibility());
        assertFalse(list.onCreateOptionsMenu(new RoboMenu(list)));
        list.onBackPressed();
        assertFalse(list.isFinishing());
        assertEquals(app.getString(R.string.msg_choice_person), ShadowToast.getTextOfLatestToast());

        ListView view = list.findViewById(R.id.list_persons_view);
        Phone.clickRow(view, 0);
        // The click opens a confirmation and starts nothing until it is answered.
        assertNull(shadowOf(list).getNextStartedActivity());
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(Activity3.class.getName(), next.getComponent().getClassName());
        AcResult chosen = (AcResult) next.getSerializableExtra(Activity3.EXTRA_ACRESULT);
        assertEquals("5:Mori", chosen.getUserText());
        AcResult saved = new AcResult();
        // The chosen person was also written into the result's file at its own path.
        assertTrue(saved.loadFromFile(app.getResources(), chosen.getSelfPath()));
        assertEquals("5:Mori", saved.getUserText());
        // Activity3 returning RESULT_OK closes the list as well.
        shadowOf(list).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void personFilesRoundTripAndCount() {
        AcPerson person = new AcPerson();
        person.setUserCode("1234");
        person.setUserName("Abe:Jr");
        // savePerson gives 0 here, and each saved person adds one to getCount.
        assertEquals(0, person.savePerson(app));
        AcPerson other = new AcPerson();
        other.setUserCode("56789");
        other.setUserName("Ono");
        other.savePerson(app);
        assertEquals(2, person.getCount());

        AcPerson loaded = new AcPerson();
        assertTrue(loaded.loadFromFile(app.getResources(), person.getSelfPath()));
        // A colon inside the name survives the round trip.
        assertEquals("1234:Abe:Jr", loaded.getUserText());
        assertTrue(loaded.isExists());
        assertTrue(loaded.delete());
        assertFalse(new File(person.getSelfPath()).exists());
        assertEquals(1, person.getCount());
        // Loading a deleted file fails.
        assertFalse(new AcPerson().loadFromFile(app.getResources(), person.getSelfPath()));
        // A directory can be deleted only when empty, so this also shows the documents directory
        // held nothing else.
        assertTrue(new File(other.getSelfPath()).delete() && new File(Storage.getDocuDir()).delete());
        assertEquals(0, person.getCount());
    }
}
