/*
 * Keeps the latest device location and decides which new fix replaces it. Until one is known, any
 * fix is taken; after that, GPS fixes always replace it, a stored network fix is always replaced,
 * and otherwise a newer fix must be more than five minutes later. After each update it stores a
 * local-time copy of the fix time, and that copy marks the location as known. Text getters return
 * empty strings until then, and elapsed time is measured from that copy.
 */
package tornevex.smartac.Activity;

import android.location.Location;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tornevex.smartac.util.MyLog;

public class AcLocation extends Location {
    private Date mLocalTime = null;

    public AcLocation(String provider) {
        super(provider);
    }

    public void reset() {
        super.reset();
        this.mLocalTime = null;
    }

    public void update(Location newer) {
        // 300000 ms is five minutes. It only matters when the stored fix exists, is not from the
        // network, and the newer one is not GPS.
        int minInterval = 300000;
        if (this.mLocalTime == null || newer.getProvider().equals("gps")) {
            this.set(newer);
        } else if (this.getProvider().equals("network")) {
            this.set(newer);
        } else {
            long replaceAfter = this.getTime() + minInterval;
            long location_time = newer.getTime();
            if (location_time > replaceAfter) {
                this.set(newer);
            }
        }

        // This is set even when the newer fix was rejected, so the first update always makes
        // known() true.
        this.mLocalTime = this.toLocalTime();
    }

    public boolean known() {
        return this.mLocalTime != null;
    }

    public String getProviderText() {
        String name = this.getProvider();
        // Takes the first three letters, so "gps" gives "GPS" and "network" gives "NET". A name
        // under three characters would make substring throw.
        if (TextUtils.isEmpty(name))
            return "";
        else
            return name.substring(0,3).toUpperCase(Locale.ROOT);
    }

    private Date toLocalTime() {
        Date date = new Date(this.getTime());
        Calendar caltime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        caltime.setTime(date);
        caltime.setTimeZone(TimeZone.getDefault());
        return caltime.getTime();
    }

    public String getLat() {
        return this.mLocalTime == null?"":String.valueOf(this.getLatitude());
    }

    public String getLng() {
        return this.mLocalTime == null?"":String.valueOf(this.getLongitude());
    }

    public String getLocalDate() {
        return this.mLocalTime == null?"": MyDate.toDateString(this.mLocalTime);
    }

    public String getLocalTime() {
        return this.mLocalTime == null?"":MyDate.toTimeString(this.mLocalTime);
    }

    public long getElapsed() {
        // Returns -1 when there is no fix. A fix time later than now gives 0 through
        // getElapsedTime.
        return this.mLocalTime == null?-1L:this.getElapsedTime(this.mLocalTime, new Date());
    }

    private long getElapsedTime(Date got, Date now) {
        long got_time = got.getTime();
        long now_time = now.getTime();
        MyLog.d("getElapsedTime.got " + got_time + ", " + MyDate.toDateTimeString(got));
        MyLog.d("getElapsedTime.now " + now_time + ", " + MyDate.toDateTimeString(now));
        return got_time >= now_time?0L:now_time - got_time;
    }

    public String getElapsedString(long got_time) {
        String elapsedTime = "";
        if(got_time <= 0)
            return elapsedTime;
        MyLog.d("getElapsedString "+got_time + " " + MyDate.toDateTimeString(new Date(got_time)) + " " + MyDate.getTimeZoneOffset());

        // The thresholds are a day, an hour and a minute in milliseconds. Anything under a minute
        // returns an empty string, and from one hour up only a fixed label is shown.
        if(got_time >= 86400000L) {
            elapsedTime = "1日以上前";
        } else if(got_time >= 3600000L) {
            elapsedTime = "1時間以上前";
        } else if(got_time >= 60000) {
            // Shift the duration so its time-of-day text shows the elapsed minutes
            long time = got_time - MyDate.getTimeZoneOffset();

            String min = MyDate.toTimeString(new Date(time));
            MyLog.d("getElapsedTime.text="+min);
            // Characters 3 to 5 of the time text are taken as the minutes figure.
            elapsedTime = String.format("%s分前", min.substring(3,5));
        }

        return elapsedTime;
    }
}
