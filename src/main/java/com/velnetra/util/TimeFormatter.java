package com.velnetra.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeFormatter {

    public String getTimeString() {
        Calendar c = Calendar.getInstance();
        String time = new SimpleDateFormat("HH:mm:ss").format(c.getTime());
        return time;
    }

    public String getDateString() {
        Calendar c = Calendar.getInstance();
        String time = new SimpleDateFormat("MMM dd, yyyy").format(c.getTime());
        return time;
    }

    public long getUnixTime() {
        long time = System.currentTimeMillis() / 1000L;
        return time;
    }
}
