// Stand-in for the Xiaomi push SDK's log settings, which no registry serves.
// The logger set here receives the stand-in's own log lines (see MiPushClient).
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
    }

    public static void disablePushFileLog(Context context) {
        // The stand-in writes no log file, so there is nothing to turn off.
    }

    static void log(String content) {
        if (sLogger != null) {
            sLogger.log(content);
        }
    }
}
