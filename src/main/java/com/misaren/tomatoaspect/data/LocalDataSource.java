/*
 * getInstance keeps one instance per application context and opens the database through LiteOrm.
 * The public constructor copies that shared instance's fields, so any new LocalDataSource() uses
 * the same database.
 */
package com.misaren.tomatoaspect.data;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.misaren.tomatoaspect.MainApp;

/**
 * The app's local database (search history), one per application.
 */
public class LocalDataSource {
    private static final String DB_NAME = "tomatoaspect.db";
    private static LocalDataSource sInstance;

    private final Context mContext;
    private final LiteOrm mLiteOrm;

    public LocalDataSource() {
        LocalDataSource instance = getInstance();
        mContext = instance.mContext;
        mLiteOrm = instance.mLiteOrm;
    }

    private LocalDataSource(Context context) {
        mContext = context;
        mLiteOrm = LiteOrm.newSingleInstance(context, DB_NAME);
    }

    public static synchronized LocalDataSource getInstance() {
        Context context = MainApp.getInstance();
        // Rebuilt when the application object differs from the one the current instance was made
        // with.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new LocalDataSource(context);
        }
        return sInstance;
    }

    /**
     * Callers query and save through this LiteOrm handle.
     */
    public LiteOrm getmLiteOrm() {
        return mLiteOrm;
    }
}
