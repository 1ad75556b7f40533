/*
 * Wraps the default SharedPreferences in static getters and setters that share one static
 * preferences object and one editor.
 */
package com.syvaren.cps.shopping.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePreferenceUtils {
    public static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Creating an instance is what fills both static fields, so one must be constructed before any
     * static method runs or they are still null. Each new instance replaces both fields.
     */
    public SharePreferenceUtils(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = mSharedPreferences.edit();
    }

    public static String getSharePreference(String key, String defValues) {
        return mSharedPreferences.getString(key, defValues);
    }

    public static int getSharePreference(String key, int defValues) {
        return mSharedPreferences.getInt(key, defValues);
    }

    public static boolean getSharePreference(String key, boolean defValues) {
        return mSharedPreferences.getBoolean(key, defValues);
    }



    public static void putSharePreference(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background; all put
        // methods use the same shared editor.
        editor.putBoolean(key, value).apply();
    }

    public static void putSharePreference(String key, String value) {
        editor.putString(key, value).apply();
    }

    public static void putSharePreference(String key, int value) {
        editor.putInt(key, value).apply();
    }
}
