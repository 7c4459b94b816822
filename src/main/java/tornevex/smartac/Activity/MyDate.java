package tornevex.smartac.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time texts in the default time zone.
 */
public final class MyDate {
    public static String toDateString(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date);
    }

    public static String toTimeString(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }

    public static String toDateTimeString(Date date) {
        return toDateString(date) + " " + toTimeString(date);
    }

    /**
     * Offset of the default time zone from UTC now, in milliseconds.
     */
    public static long getTimeZoneOffset() {
        // The offset includes daylight saving at the current instant. For example, UTC+9 gives
        // 32400000.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }
}
