/*
 * Thin wrapper over android.util.Log that writes under the LOGBLE tag only while isDevMode is
 * true.
 */
package tornevex.smartac.util;

import android.util.Log;

public class MyLog {
    public static final boolean isDevMode = true;        // Dev, Release 모드

    public final static String LOGTAG = "LOGBLE";        // 보통은 앱이름

    public static void e(String msg) {
        if (isDevMode) {
            Log.e(LOGTAG, msg);
        }
    }

    /**
     * The tag argument is not used; the message goes under LOGTAG at error level, the same as e.
     */
    public static void log(String tag, String msg) {
        if (isDevMode) {
            Log.e(LOGTAG, msg);
        }
    }

    public static void d(String msg) {
        if (isDevMode) {
            Log.d(LOGTAG, msg);
        }
    }
}
