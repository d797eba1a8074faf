/*
 * Checks the phrase TimeAgo.getTimeAgo gives for Unix seconds at each boundary: 59 seconds is
 * "just now", 60 "a minute ago", 3599 "59 minutes ago", 3600 "an hour ago", one day "yesterday",
 * two days "2 days ago".
 */
package com.velnetra;

import static org.junit.Assert.assertEquals;

import com.velnetra.util.TimeAgo;

import org.junit.Test;

public class TimeAgoTest {

    @Test
    public void phrasesEachRange() {
        long now = System.currentTimeMillis() / 1000L;
        assertEquals("just now", TimeAgo.getTimeAgo(now - 59));
        assertEquals("a minute ago", TimeAgo.getTimeAgo(now - 60));
        assertEquals("59 minutes ago", TimeAgo.getTimeAgo(now - 3599));
        assertEquals("an hour ago", TimeAgo.getTimeAgo(now - 3600));
        assertEquals("yesterday", TimeAgo.getTimeAgo(now - 86400));
        assertEquals("2 days ago", TimeAgo.getTimeAgo(now - 2 * 86400));
    }
}
