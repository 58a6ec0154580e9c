/*
 * Shows an inflated layout as a toast and cancels it after a chosen delay on the main looper.
 */
package com.misaren.tomatoaspect.utils.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.Toast;

/**
 * A toast that shows the given layout for a chosen number of milliseconds.
 */
public class MyToastUtils {

    private final Toast mToast;

    public MyToastUtils(Context context, int layoutId) {
        // The application context keeps the toast from holding on to the caller's Activity.
        mToast = new Toast(context.getApplicationContext());
        mToast.setView(LayoutInflater.from(context).inflate(layoutId, null));
    }

    public void show(int durationMillis) {
        // LENGTH_LONG is the upper bound: cancel can end the toast earlier, but a durationMillis
        // longer than the long duration does not keep it on screen longer.
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mToast.cancel();
            }
        }, durationMillis);
    }
}
