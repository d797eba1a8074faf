/*
 * Converts the elapsed seconds to whole minutes by integer division, then derives hours and days
 * from them and returns the first phrase whose limit fits.
 */
package com.velnetra.util;

/**
 * A short phrase for how long ago a Unix time (seconds) was, such as "5 minutes ago".
 */
public class TimeAgo {

    public static String getTimeAgo(long time) {
        long minutes = (new TimeFormatter().getUnixTime() - time) / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        if (minutes < 1) {
            return "just now";
        } else if (minutes < 60) {
            return minutes == 1 ? "a minute ago" : minutes + " minutes ago";
        } else if (hours < 24) {
            return hours == 1 ? "an hour ago" : hours + " hours ago";
        } else if (days == 1) {
            return "yesterday";
        }
        return days + " days ago";
    }
}
