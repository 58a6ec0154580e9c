/*
 * Shows toasts; every overload ends in show(Context, CharSequence, int), defaulting to the
 * application context from MainApp and to LENGTH_SHORT.
 */
package com.misaren.tomatoaspect.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.utils.app.ExceptionUtils;

public class ToastUtils {

    static Toast mToast = null;
    public static void show(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence msg, int duration) {
        show(MainApp.getInstance().getApplicationContext(), msg, duration);
    }

    /**
     * A new Toast is made on each call, so rapid calls queue up rather than replace one another.
     */
    public static void show(Context context, CharSequence msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    public static void show(Object msg) {
        show(String.valueOf(msg));
    }

    /**
     * A throwable is shown as the text ExceptionUtils.getDescription builds for it.
     */
    public static void show(Throwable throwable) {
        show(ExceptionUtils.getDescription(throwable));
    }

    public static void show(@StringRes int resId) {
        show(MainApp.getInstance().getString(resId));
    }

    /**
     * The given context only resolves the string; the toast itself uses the application context at
     * short duration.
     */
    public static void show(Context context, @StringRes int resId) {
        show(context.getString(resId));
    }

    public static void show(Context context, @StringRes int resId, int duration) {
        show(context, context.getString(resId), duration);
    }
}
