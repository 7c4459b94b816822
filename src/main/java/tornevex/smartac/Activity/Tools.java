/*
 * Static helpers for the app's screens: trimming both ASCII and full-width spaces, registering a
 * saved JPEG in the media store, logging a photo's EXIF data, checking network connectivity, two
 * input filters for text fields, and reading the app's version name. The trim helpers are private
 * and reached only through TrimJP; the other helpers are independent of each other.
 */
package tornevex.smartac.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import tornevex.smartac.util.MyLog;

public final class Tools {
    private static final char SPACE_AS = ' ';
    /**
     * The ideographic full-width space, which String.trim does not remove.
     */
    private static final char SPACE_JP = '\u3000';

    /**
     * rtrim runs first, then ltrim; null or empty input yields "".
     */
    @SuppressWarnings("unused")
    public static String TrimJP(String str) { return ltrim(rtrim(str));	}

    private static String ltrim(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        int st = 0;
        while (st < str.length()) {
            char ss = str.charAt(st);
            if ((ss == SPACE_AS) || (ss == SPACE_JP))
                st+=1;
            else
                break;		// ループを抜ける
        }
        return (st > 0) ? str.substring(st) : str;
    }

    private static String rtrim(String str) {
        if (TextUtils.isEmpty(str))
            return "";
        int end = str.length() - 1;
        int cut = 0;   // 末尾の空白が始まる位置
        // Walks back from the last char, recording in cut the index where the trailing run starts;
        // e.g. "ab  " sets cut to 3, then 2, stops at 'b' and returns "ab".
        while (0 <= end) {
            char ss = str.charAt(end);
            if ((ss == SPACE_AS) || (ss == SPACE_JP)) {
                cut = end;
                end-=1;
            }
            else
                break;		// ループを抜ける
        }
        return (cut > 0) ? str.substring(0, cut) : str;
    }

    public static void registImageContent(Context context, String fPath) {
        File file = new File( fPath );
        long timeNow = System.currentTimeMillis();
        ContentValues cValues = new ContentValues();
        cValues.put("mime_type","image/jpeg");
        cValues.put("_data",fPath);
        // File.length gives 0 if the file is missing, so the row is still inserted with size 0.
        cValues.put("_size",file.length());
        cValues.put("title", file.getName());
        // All three timestamps share one System.currentTimeMillis value.
        cValues.put("date_added", timeNow);
        cValues.put("datetaken", timeNow);
        cValues.put("date_modified", timeNow);
        // The row points at the file through the _data path column and is typed as JPEG whatever
        // the file holds.
        context.getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cValues );
    }
    public static void showExif(String fPath) {
        try {
            ExifInterface exif = new ExifInterface(fPath);
            float[] outLatLong = new float[2];
            // When the image has no GPS position, 0.0 0.0 is logged in its place.
            if (!exif.getLatLong(outLatLong)) {
                outLatLong[0] = outLatLong[1] = 0.0f;
            }
            MyLog.d("LATLONG: "+outLatLong[0]+" "+outLatLong[1]);
            MyLog.d("DATETIME: "+exif.getAttribute(ExifInterface.TAG_DATETIME));
            MyLog.d("GPS_DATESTAMP: "+exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
            MyLog.d("GPS_LATITUDE: "+exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
            MyLog.d("GPS_LONGITUDE: "+exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
            MyLog.d("MAKE: " + exif.getAttribute(ExifInterface.TAG_MAKE));
            MyLog.d("MODEL: " + exif.getAttribute(ExifInterface.TAG_MODEL));
            String str="?";
            int nExif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Unlisted orientation values leave str as "?".
            switch (nExif) {
                case ExifInterface.ORIENTATION_NORMAL:
                    str="NORMAL";
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                    str="UNDEFINED";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    str="ROTATE_270";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    str="ROTATE_180";
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    str="ROTATE_90";
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    str="FLIP_HORIZONTAL";
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    str="FLIP_VERTICAL";
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    str="TRANSPOSE";
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    str="TRANSVERSE";
                    break;
            }
            MyLog.d("ORIENTATION: "+str);
        } catch (IOException e) {
            // A missing or unreadable file only produces this error log.
            MyLog.e("showExif:"+e.getMessage());
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives false rather than a call on a null info.
        if( connManager.getActiveNetworkInfo() != null )
            return connManager.getActiveNetworkInfo().isConnected();
        return false;
    }

    /**
     * Android replaces the typed or pasted range with the returned text, so returning source keeps
     * it and "" drops the whole chunk; e.g. pasting "ab-c" inserts nothing, not "abc". A deletion
     * has an empty source, which fails the regex and yields "", so deleting still works.
     */
    public static class FilterUserCode implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //半角英数字
            String regex1 = "^[0-9a-zA-Z]+$";   // 半角英数字のみ
            if (source.toString().matches(regex1))
                return source;
            return "";
        }
    }
    public static class FilterMailAddress implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //半角英数＋記号
            String regex1 = "^[0-9a-zA-Z@_\\.\\-]+$";   // 半角英数字と @ _ . -
            // Same all-or-nothing rule with @, underscore, dot and hyphen allowed: "a.b@c" passes,
            // while "a b" is dropped entirely.
            if (source.toString().matches(regex1))
                return source;
            return "";
        }
    }

    public static String getVersionName(Context context) {
        // Stays "" when the package lookup fails; the stack trace is printed and no exception
        // reaches the caller.
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_INSTRUMENTATION);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
