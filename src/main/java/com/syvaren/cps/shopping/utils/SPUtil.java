/*
 * Static helpers over one private SharedPreferences file, looked up through the App singleton on
 * every call. They therefore work only after App.onCreate has set that singleton.
 */
package com.syvaren.cps.shopping.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvaren.cps.shopping.view.App;

/**
 * The app's own values (the publish form, the vip flag), in the store "sp_util".
 */
public class SPUtil {

    private static SharedPreferences getSp() {
        return App.getInstance().getSharedPreferences("sp_util", Context.MODE_PRIVATE);
    }

    public static String getSharedStringData(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static void setSharedStringData(String key, String value) {
        // apply makes the value visible to the next get at once and writes it to disk in the
        // background.
        getSp().edit().putString(key, value).apply();
    }

    public static boolean getSharedBooleanData(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static void setSharedBooleanData(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as 0; MainActivity's logout removes "viped" so that it falls back to
     * this default.
     */
    public static int getSharedIntData(String key) {
        return getSp().getInt(key, 0);
    }

    public static void setSharedIntData(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        getSp().edit().remove(key).apply();
    }
}
