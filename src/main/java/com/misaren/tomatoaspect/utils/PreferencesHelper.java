/*
 * Stores the app's settings and cached data in one private SharedPreferences file, reached through
 * getInstance. Primitive values go straight in. putObject and setDataList turn values into Gson
 * JSON strings, and getObject and getDataList parse them back, so a key must be read with the same
 * type it was written with. All writes use apply, so they return before the data reaches disk.
 */
package com.misaren.tomatoaspect.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misaren.tomatoaspect.MainApp;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one preferences file. Objects and lists are stored as Gson JSON strings. The shared
 * instance belongs to the current application object.
 */
public class PreferencesHelper {

    private static final String PREFERENCES_NAME = "tomato_aspect";
    private static PreferencesHelper mInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    public PreferencesHelper() {
        // Binds to whatever MainApp.getInstance returns at construction; getInstance compares
        // against this later.
        mContext = MainApp.getInstance();
        mPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesHelper getInstance() {
        // A new helper is made when none exists or when the application object has changed since
        // the cached one was built, so getInstance never returns a helper bound to an older
        // application object.
        if (mInstance == null || mInstance.mContext != MainApp.getInstance()) {
            mInstance = new PreferencesHelper();
        }
        return mInstance;
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void putObject(String key, Object object) {
        putString(key, mGson.toJson(object));
    }

    /**
     * null when nothing is stored under key.
     */
    public <T> T getObject(String key, Class<T> cls) {
        return mGson.fromJson(getString(key, null), cls);
    }

    /**
     * A null list clears what is stored under tag.
     */
    public void setDataList(String tag, List<PostsBean> dataList) {
        if (dataList == null) {
            remove(tag);
        } else {
            putString(tag, mGson.toJson(dataList));
        }
    }

    /**
     * An empty list when nothing is stored under tag.
     */
    public List<PostsBean> getDataList(String tag) {
        String json = getString(tag, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass carries the full List<PostsBean> type, which a plain
        // class literal cannot express because of erasure; without it Gson would not know to build
        // PostsBean elements.
        return mGson.fromJson(json, new TypeToken<List<PostsBean>>() {
        }.getType());
    }
}
