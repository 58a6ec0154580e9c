/*
 * Builds log tags and writes log lines for the app. makeLogTag adds the prefix and trims the
 * result to the tag limit. v, i and e only choose a level and pass everything to log, which joins
 * the message parts with no separator and adds a stack trace when one part is a Throwable.
 */
package com.misaren.tomatoaspect.utils;

import android.util.Log;

/**
 * Logging for the whole app. Messages are joined into one line; a Throwable among them is logged
 * with its stack trace.
 */
public class LogHelper {

    private static final String LOG_PREFIX = "tomato_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        String tag = LOG_PREFIX + str;
        // For example, the prefix plus a 20-character class name is 27 characters, so only the
        // first 23 are kept.
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void v(String tag, Object... messages) {
        log(tag, Log.VERBOSE, messages);
    }

    public static void i(String tag, Object... messages) {
        log(tag, Log.INFO, messages);
    }

    public static void e(String tag, Object... messages) {
        log(tag, Log.ERROR, messages);
    }

    private static void log(String tag, int level, Object... messages) {
        Throwable t = null;
        StringBuilder sb = new StringBuilder();
        for (Object m : messages) {
            if (m instanceof Throwable) {
                // With several Throwables the last one wins, and earlier ones are dropped rather
                // than appended.
                t = (Throwable) m;
            } else {
                sb.append(m);
            }
        }
        String message = sb.toString();
        if (t != null) {
            message = message + '\n' + Log.getStackTraceString(t);
        }
        Log.println(level, tag, message);
    }
}
