/*
 * Unit tests under Robolectric for the activity package's helper classes: unit text by code, the
 * choice and age of location fixes, saving and reloading a measurement result, text trimming,
 * input filters and media registration, storage folders and states, and report text driven by
 * preferences. Tests that touch files or resources first call Phone.prepare, which mounts storage,
 * sets the app's folders and grants permissions. The location test changes the default time zone
 * and the result test writes a file, and both put that state back before finishing.
 */
package tornevex.smartac.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.TimeZone;

import tornevex.smartac.Phone;
import tornevex.smartac.R;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * Builds a fix whose latitude is its time in seconds, so a later getLat shows which fix was
     * kept; time 1300000 gives latitude 1300.0.
     */
    private static Location fix(String provider, long time) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setLatitude(time / 1000.0);
        return location;
    }

    @Test
    public void unitsByCode() {
        AcUnit unit = new AcUnit();
        // An empty code gives mg/L, while " M" with a leading space is not matched and gives "?".
        assertEquals("mg/L", unit.getUnit(""));
        assertEquals("%BAC", unit.getUnit("R"));
        assertEquals("µg/100mL", unit.getUnit("Z"));
        assertEquals("?", unit.getUnit(" M"));
    }

    @Test
    public void locationKeepsTheRightFixAndTellsItsAge() {
        AcLocation location = new AcLocation("");
        assertFalse(location.known());
        // The fixes arrive out of time order. A network fix 200 seconds after gps does not replace
        // it, but one 400 seconds after does. An older network fix still replaces the current
        // network one, and a gps fix with time 1000 takes over again.
        location.update(fix("gps", 1000000));
        location.update(fix("network", 1200000));
        assertEquals("gps", location.getProvider());
        location.update(fix("network", 1400000));
        assertEquals("NET", location.getProviderText());
        location.update(fix("network", 1300000));
        assertEquals("1300.0", location.getLat());
        location.update(fix("gps", 1000));
        assertEquals("GPS", location.getProviderText());
        assertTrue(location.known());

        // The default zone is swapped for a fixed one and restored in finally, so other tests in
        // the same JVM keep their zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // The argument is an age in milliseconds, checked at each boundary. Ages under a
            // minute and negative ages give empty text. 60000 gives a two-digit minute count,
            // 3600000 the one-hour form and 86400000 the one-day form.
            assertEquals("", location.getElapsedString(59999));
            assertEquals("01分前", location.getElapsedString(60000));
            assertEquals("59分前", location.getElapsedString(3599999));
            assertEquals("1時間以上前", location.getElapsedString(3600000));
            assertEquals("1日以上前", location.getElapsedString(86400000));
            assertEquals("", location.getElapsedString(-1));
            // The kept fix has time 1000 ms after the epoch, which at UTC+9 is 09:00:01 on
            // 1970/01/01.
            assertEquals("1970/01/01", location.getLocalDate());
            assertEquals("09:00:01", location.getLocalTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void resultRoundTripsAndJudgesItsValue() throws Exception {
        Application app = Phone.prepare();
        Resources res = app.getResources();
        AcResult result = new AcResult();
        // The deprecated constructor counts years from 1900 and months from 0, so this is
        // 2020-01-02 13:45:06, which becomes the file name checked below.
        result.setAcTime(new Date(120, 0, 2, 13, 45, 6));
        // The value has a channel prefix and unit code U. After a reload the test expects
        // 10000.000µg/L on screen and ug/L in the mail body.
        result.setAcValue("Ch1:10000.000,U");
        result.setUserCode("1");
        result.setUserName("A:B");
        result.setLocation(5, "2020/01/02", "13:40:00", "35.1", "139.2", "NET");
        // saveResult returns 0 on success, and the file goes under the folders that Phone.prepare
        // set.
        assertEquals(0, result.saveResult(app));
        assertTrue(result.getSelfPath().endsWith("20200102_134506.txt"));
        AcResult loaded = new AcResult();
        assertTrue(loaded.loadFromFile(res, result.getSelfPath()));
        assertEquals("10000.000µg/L", loaded.getAcValue());
        assertEquals("1:A:B", loaded.getUserText());
        assertEquals("geo:35.1,139.2?z=18", loaded.getGeoUriString());
        // The timestamp reads back as one long with the digits in year, month, day, hour, minute,
        // second order.
        assertEquals(20200102134506L, loaded.getAcDateTime());
        assertEquals(result.getMailBody(res), loaded.getMailBody(res));
        assertTrue(loaded.getMailBody(res).contains("10000.000ug/L"));
        // The test expects this value to be shown in red and an empty report text.
        assertEquals(res.getColor(R.color.red), loaded.getAcValueTextColor(res));
        assertEquals("", loaded.getReportText(res));
        // Both objects point at the same path, so deleting through the loaded one removes the file
        // the first one saved.
        assertTrue(loaded.delete());
        assertFalse(new File(result.getSelfPath()).exists());

        // isValueZero reads the number after the colon: 0.000 counts as zero and 0.150 does not.
        result.setAcValue("RESULT:0.000,M");
        assertTrue(result.isValueZero());
        result.setAcValue("RESULT:0.150,M");
        assertFalse(result.isValueZero());
        // A bare number with no prefix or unit code leaves the earlier 0.150 and its M unit in
        // place, so the value still reads 0.150mg/L.
        result.setAcValue("0.000");
        assertEquals("0.150mg/L", result.getAcValue());
        // A result with no value set is not treated as zero.
        assertFalse(new AcResult().isValueZero());
    }

    @Test
    public void toolsTrimFilterAndRegister() throws Exception {
        Application app = Phone.prepare();
        // TrimJP strips both ideographic and ASCII spaces at the ends but keeps the ideographic
        // space between a and b, and input of spaces only becomes empty.
        assertEquals("a　b", Tools.TrimJP("　 a　b 　"));
        assertEquals("", Tools.TrimJP("　 "));
        SpannedString none = new SpannedString("");
        // The filters are called as an InputFilter is for typed text. The test expects accepted
        // text back unchanged, and "" when text holds a disallowed character, such as '-' in a
        // user code or a space in an address.
        assertEquals("ab12", new Tools.FilterUserCode().filter("ab12", 0, 4, none, 0, 0));
        assertEquals("", new Tools.FilterUserCode().filter("ab-1", 0, 4, none, 0, 0));
        assertEquals("a.b@c-d_e", new Tools.FilterMailAddress().filter("a.b@c-d_e", 0, 9, none, 0, 0));
        assertEquals("", new Tools.FilterMailAddress().filter("a b", 0, 3, none, 0, 0));

        // Robolectric starts with an active network, and clearing it makes isConnected return
        // false.
        assertTrue(Tools.isConnected(app));
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Tools.isConnected(app));

        List<Object> inserted = new ArrayList<>();
        // A fake media provider records each insert's URI and the mime type, path, size and title
        // it was given, so the registration below can be checked without a media store.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri uri) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
            public Uri insert(Uri uri, ContentValues values) {
                inserted.add(uri);
                inserted.add(values.getAsString("mime_type") + " " + values.getAsString("_data") + " "
                        + values.getAsLong("_size") + " " + values.getAsString("title"));
                return uri;
            }
        });
        File picture = new File(Storage.getHomeDir(), "x.jpg");
        // The file holds three zero bytes, so the recorded size must be 3 and the title the file
        // name.
        Files.write(picture.toPath(), new byte[3]);
        Tools.registImageContent(app, picture.getPath());
        assertEquals(List.of(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg " + picture + " 3 x.jpg"), inserted);
    }

    @Test
    public void storageFoldersAndStates() throws Exception {
        Phone.prepare();
        // The home folder sits under the shared pictures directory. getState gives 0 while storage
        // is mounted, and otherwise the string id of the message to show.
        assertTrue(Storage.getHomeDir().endsWith(Environment.DIRECTORY_PICTURES + "/SmartAC"));
        assertTrue(new File(Storage.getDocuDir()).isDirectory());
        assertEquals(0, Storage.getState());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertEquals(R.string.err_external_storage_read_only, Storage.getState());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(R.string.err_external_storage_not_mounted, Storage.getState());
    }

    @Test
    public void preferenceIndexesAndReportText() throws Exception {
        Application app = Phone.prepare();
        String[] kinds = app.getResources().getStringArray(R.array.rep_tenkok_items);
        MyPreference pref = new MyPreference(app);
        // getIndex finds a value's position in the tenkok item array, and an unknown value or a
        // key other than tenkok gives 0.
        assertEquals(2, pref.getIndex("tenkok", kinds[2]));
        assertEquals(0, pref.getIndex("tenkok", "none"));
        assertEquals(0, pref.getIndex("other", kinds[2]));
        // Report text stays empty until must_report is turned on.
        assertEquals("", pref.getReportText());

        // commit writes synchronously, so each MyPreference built after this line sees the flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("must_report", true).commit();
        // Each of the three kinds gives its own report lines. Index 0 adds condition and daily
        // check, 1 adds condition only, and 2 gives the kind alone.
        String[] expected = {"点呼区分:乗務前\n体調:良好\n日常点検:異常なし", "点呼区分:乗務後\n体調:良好", "点呼区分:中間"};
        for (int i = 0; i < 3; i++) {
            pref = new MyPreference(app);
            pref.setValue("tenkok", kinds[i]);
            assertEquals(expected[i], pref.getReportText());
        }
    }
}
