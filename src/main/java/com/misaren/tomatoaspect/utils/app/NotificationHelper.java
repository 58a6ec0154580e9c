/*
 * Keeps one lazily created helper tied to the application context's notification service. Callers
 * stage a builder with add, then call show to post it under an id, optionally with a tag. Cancel
 * removes the notification posted under the same id and tag.
 */
package com.misaren.tomatoaspect.utils.app;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.misaren.tomatoaspect.MainApp;

public class NotificationHelper {
    private static NotificationHelper mHelper;
    private NotificationManager mManager;
    private NotificationCompat.Builder mBuilder;

    public static NotificationHelper getInstance() {
        if (mHelper == null) {
            mHelper = new NotificationHelper(MainApp.getInstance().getApplicationContext());
        }
        return mHelper;
    }

    private NotificationHelper(Context context) {
        mManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationHelper add(NotificationCompat.Builder builder) {
        mBuilder = builder;
        return this;
    }

    public void show(int notifyId) {
        // Builds from the most recently added builder, so add must be called first.
        mManager.notify(notifyId, mBuilder.build());
    }

    public void show(String tag, int notifyId) {
        mManager.notify(tag, notifyId, mBuilder.build());
    }

    public void cancel(int notifyId) {
        mManager.cancel(notifyId);
    }

    /**
     * Both the tag and the id must match those given to show.
     */
    public void cancel(String tag, int notifyId) {
        mManager.cancel(tag, notifyId);
    }
}
