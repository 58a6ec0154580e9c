package com.misaren.tomatoaspect.utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TimeUtilsTest {

    @Test
    public void isTodayComparesWithTheSavedDay() {
        assertTrue(TimeUtils.IsToday(TimeUtils.getNowadays()));
        assertFalse(TimeUtils.IsToday("2017-04-14"));
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        assertFalse(TimeUtils.IsToday(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(yesterday))));
    }

    @Test
    public void fromTodaySaysHowLongAgo() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeUtils.fromToday(format.format(new Date(now))));
        assertEquals("5分钟前", TimeUtils.fromToday(format.format(new Date(now - 5 * 60000L - 1000))));
        assertEquals("3小时前", TimeUtils.fromToday(format.format(new Date(now - 3 * 3600000L - 1000))));
        assertEquals("2天前", TimeUtils.fromToday(format.format(new Date(now - 2 * 86400000L - 1000))));
        assertEquals("2017-04-14", TimeUtils.fromToday("2017-04-14 08:00:00"));
    }
}
