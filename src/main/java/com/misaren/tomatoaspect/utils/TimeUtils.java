/*
 * Formats dates and times as strings in fixed patterns under the China locale. fromToday turns a
 * full timestamp string into a relative phrase and falls back to the plain day once the time is 30
 * days old. IsToday compares a string's prefix with getNowadays.
 */
package com.misaren.tomatoaspect.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final String DAY_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 今天的日期，如 2019-05-20
     */
    public static String getNowadays() {
        // A new SimpleDateFormat is made on every call because that class is not thread-safe to
        // share.
        return new SimpleDateFormat(DAY_PATTERN, Locale.CHINA).format(new Date());
    }

    /**
     * 传入的日期（yyyy-MM-dd 开头）是否是今天
     */
    public static boolean IsToday(String day) {
        // Only the prefix is compared, so a full timestamp that starts with today's date also
        // counts; null gives false.
        return day != null && day.startsWith(getNowadays());
    }

    /**
     * 把 yyyy-MM-dd HH:mm:ss 的时间说成离现在多久：刚刚、N分钟前、N小时前、N天前，更早的给出日期
     */
    public static String fromToday(String time) {
        Date date;
        try {
            date = new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            // Unparseable or null input is returned unchanged, so null in gives null out.
            return time;
        }
        // Minutes are whole numbers: 150 minutes becomes 2 hours and gives 2小时前. A time in the
        // future gives negative minutes and so 刚刚.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return new SimpleDateFormat(DAY_PATTERN, Locale.CHINA).format(date);
    }

    /**
     * 秒级时间戳转成 yyyy-MM-dd HH:mm
     */
    public static String times(String seconds) {
        // Seconds are multiplied by 1000 to make milliseconds for Date; a non-numeric string
        // throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new Date(Long.parseLong(seconds) * 1000L));
    }
}
