/*
 * Tests the result screen that mails a saved measurement, using a local GreenMail SMTP server on
 * port 587 with an account entered through the settings screen. In mode 0 the mail is sent as soon
 * as the screen opens; in mode 1 it is sent only from the send button after a confirmation.
 * Without mail settings nothing is sent and a toast asks for setup. A successful send renames the
 * ".txt" record to ".snd" and leaves the password out of every log message.
 */
package tornevex.smartac.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;

import jakarta.mail.internet.MimeMessage;
import tornevex.smartac.Phone;
import tornevex.smartac.R;

@RunWith(RobolectricTestRunner.class)
public class Activity3Test {
    /**
     * Created for each test instance and started and stopped around each test, so received
     * messages never carry over.
     */
    private final GreenMail gmail = new GreenMail(new ServerSetup(587, "127.0.0.1", "smtp"));
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Phone.prepare();
        gmail.start();
        // The server account expects the password without spaces, while the typed value has
        // spaces; delivery succeeding shows that the app removes them.
        gmail.setUser("driver@gmail.com", "driver@gmail.com", "secret");
    }

    @After
    public void tearDown() {
        gmail.stop();
    }

    /** A saved measurement of Sato's, with its picture. */
    static AcResult savedResult(Application app, Date when, String value) throws Exception {
        // Shared with ActResultsTest. saveResult must return 0, and a 64x48 JPEG is then written
        // at the picture path, so there is an attachment to send.
        AcResult result = new AcResult();
        result.setAcTime(when);
        result.setAcValue(value);
        result.setUserCode("1001");
        result.setUserName("佐藤");
        result.setDeviceName("ALP-1");
        assertEquals(0, result.saveResult(app));
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(result.getPathPicture()));
        return result;
    }

    private Activity3 open(AcResult result, int mode) {
        return Robolectric.buildActivity(Activity3.class, new Intent(app, Activity3.class)
                .putExtra(Activity3.EXTRA_ACRESULT, result).putExtra(Activity3.EXTRA_MODE, mode)).setup().get();
    }

    private static String message(Activity3 activity) {
        return ((TextView) activity.findViewById(R.id.message)).getText().toString();
    }

    private void type(String password) {
        ActivityController<ActPreference> settings = Robolectric.buildActivity(ActPreference.class).setup();
        // The values are deliberately untidy: surrounding spaces, a space inside an address, a
        // trailing newline and a spaced password.
        String[][] values = {{"mail_address1", " boss@example.com "}, {"mail_address3", "office@exa mple.com"},
                {"smtp_account", "driver@gmail.com\n"}, {"smtp_password", password}};
        for (String[] v : values) ((EditTextPreference) settings.get().findPreference(v[0])).setText(v[1]);
        assertEquals("office@example.com", ((EditTextPreference) settings.get().findPreference("mail_address3")).getSummary());
        // The summary is eight asterisks for both the nine-character and the five-character
        // password, so it does not reveal the length.
        assertEquals("********", ((EditTextPreference) settings.get().findPreference("smtp_password")).getSummary());
        // The settings activity is taken through the rest of its lifecycle before the mail screen
        // reads the preferences.
        settings.pause().stop().destroy();
    }

    @Test
    public void sendsAtOnceWithTheSettingsEvenAfterReportSaved() throws Exception {
        type(" sec ret ");
        // Pausing the report screen writes its own preferences, and the mail settings must survive
        // that. The stored password differs from the spaceless one that is later sent.
        Robolectric.buildActivity(ActReport.class).setup().pause();
        assertNotEquals("secret", PreferenceManager.getDefaultSharedPreferences(app).getString("smtp_password", ""));
        AcResult result = savedResult(app, new Date(), "RESULT:0.000,M");

        Activity3 activity = open(result, 0);
        // The send button becomes enabled again once sending has finished.
        Phone.waitFor(() -> activity.findViewById(R.id.button_send).isEnabled());
        assertTrue(message(activity), message(activity).startsWith("送信しました"));
        MimeMessage[] mails = gmail.getReceivedMessages();
        // GreenMail records one message per recipient, and two addresses are set.
        assertEquals(2, mails.length);
        assertEquals("AC:OK:1001:佐藤", mails[0].getSubject());
        // The subject is B-encoded in ISO-2022-JP, and the body carries the value, that charset
        // and the picture's file name as the attachment name.
        assertTrue(mails[0].getHeader("Subject")[0].startsWith("=?ISO-2022-JP?B?"));
        String body = GreenMailUtil.getBody(mails[0]);
        assertTrue(body, body.contains("0.000mg/L") && body.contains("charset=ISO-2022-JP")
                && body.contains("filename=" + new File(result.getPathPicture()).getName()));
        // After sending, the record exists only under its ".snd" name.
        assertFalse(new File(result.getSelfPath()).exists());
        assertTrue(new File(result.getSelfPath().replace(".txt", ".snd")).exists());
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, log.msg.contains("secret"));
    }

    @Test
    public void withoutMailSettingsNothingIsSent() throws Exception {
        Activity3 activity = open(savedResult(app, new Date(), "RESULT:0.150,M"), 0);
        assertEquals(app.getString(R.string.msg_setup_mail_setting), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.msg_mail_not_sent), message(activity));
        // "RESULT:0.150,M" is shown as "0.150mg/L".
        assertEquals("0.150mg/L", ((TextView) activity.findViewById(R.id.ac_value)).getText().toString());
        assertEquals(0, gmail.getReceivedMessages().length);
    }

    @Test
    public void sendButtonAsksFirstAndShowsTheFailureCode() throws Exception {
        type("wrong");
        Activity3 activity = open(savedResult(app, new Date(), "RESULT:0.150,M"), 1);
        activity.findViewById(R.id.button_send).performClick();
        // The first press is declined, so nothing is sent. The second is accepted, fails on the
        // wrong password and shows the failure message with code 18.
        Phone.answer(DialogInterface.BUTTON_NEGATIVE);
        activity.findViewById(R.id.button_send).performClick();
        Phone.answer(DialogInterface.BUTTON_POSITIVE);
        String failed = app.getString(R.string.msg_send_failed, 18);
        Phone.waitFor(() -> message(activity).equals(failed));
        assertEquals(0, gmail.getReceivedMessages().length);
    }
}
