/*
 * Tints drawables through the support library; the drawable-resource and color-resource overloads
 * resolve their inputs with ContextCompat and then go through the drawable-and-color-int version.
 */
package com.misaren.tomatoaspect.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    public static Drawable setTint(@NonNull Drawable drawable, @ColorInt int color) {
        // mutate after wrapping keeps the tint off other drawables from the same resource that
        // share constant state; the returned wrapper, not the argument, carries the tint.
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        wrapDrawable.mutate();
        DrawableCompat.setTint(wrapDrawable, color);
        return wrapDrawable;
    }

    public static Drawable setTint(Context context, @DrawableRes int drawableRes, @ColorInt int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        return setTint(drawable, color);
    }

    public static Drawable setTint(Context context, @NonNull Drawable drawable, @ColorRes int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        return setTint(drawable, color);
    }
}
