/*
 * One shared instance adds each activity on creation and drops it on destruction, giving a list in
 * creation order; the other lifecycle callbacks do nothing. backTo walks that list from newest to
 * oldest.
 */
package com.misaren.tomatoaspect.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities in start order, fed by the lifecycle callbacks MainApp registers.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityManager mInstance = new ActivityManager();

    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return mInstance;
    }

    /**
     * 回到 cls 那个页面：关闭它之上的所有页面
     */
    public void backTo(Class<? extends Activity> cls) {
        // Example: with A, B, C, D and cls = B, D and C are finished and the loop stops at B; if
        // no exact class match exists, every activity is finished. finish leaves entries in place
        // until onActivityDestroyed, so indices stay valid.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (activity.getClass() == cls) {
                return;
            }
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
