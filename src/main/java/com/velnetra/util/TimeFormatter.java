/*
 * Gives the current moment as formatted time, as a formatted date, or as whole Unix seconds, using
 * the device's default time zone and locale.
 */
package com.velnetra.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeFormatter {

    public String getTimeString() {
        Calendar c = Calendar.getInstance();
        return new SimpleDateFormat("HH:mm:ss").format(c.getTime());
    }

    public String getDateString() {
        Calendar c = Calendar.getInstance();
        return new SimpleDateFormat("MMM dd, yyyy").format(c.getTime());
    }

    public long getUnixTime() {
        // Integer division drops the milliseconds, so 1500 ms becomes 1.
        return System.currentTimeMillis() / 1000L;
    }
}
