/*
 * Posts notifications through the system NotificationManager on one channel. The constructor must
 * run first: it fetches the manager and, from Android O on, registers the high-importance channel
 * that every builder here names. Both send methods build through getNotification, and the
 * PendingIntent variant only adds what opens when the notification is tapped.
 */
package com.misaren.tomatoaspect.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.misaren.tomatoaspect.R;

/**
 * Posts push messages as notifications on the app's own channel.
 */
public class NotificationUtils extends ContextWrapper {

    private static final String CHANNEL_ID = "push";
    private static final String CHANNEL_NAME = "消息推送";

    private NotificationManager mManager;

    public NotificationUtils(Context context) {
        super(context);
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering an existing channel id again does not create a second channel, so each
            // construction can register it without piling up channels.
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    private NotificationCompat.Builder getNotification(String title, String content) {
        return new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
    }

    public void sendNotification(String title, String content) {
        // The id is the current time cut down to an int, so notifications posted in different
        // milliseconds get different ids and stack rather than replace one another.
        mManager.notify((int) System.currentTimeMillis(), getNotification(title, content).build());
    }

    public void sendNotificationPendingIntent(String title, String content, PendingIntent pendingIntent) {
        mManager.notify((int) System.currentTimeMillis(),
                getNotification(title, content).setContentIntent(pendingIntent).build());
    }
}
