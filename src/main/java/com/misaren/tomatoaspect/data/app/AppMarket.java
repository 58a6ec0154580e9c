/*
 * Fields are public and set directly, with no accessors or checks.
 */
package com.misaren.tomatoaspect.data.app;

import android.graphics.drawable.Drawable;

/**
 * 一个能打开本应用详情页的应用市场
 */
public class AppMarket {

    public String name;
    public Drawable icon;
    public String packageName;
    public String className;
}
