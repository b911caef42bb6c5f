/*
 * Static helpers read and write single values in the app's default SharedPreferences, using the
 * application context stored by init. Each setter saves with apply, so later reads in this process
 * see the new value at once while the disk write happens in the background.
 */
package com.galnero.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galnero.GApp;

/**
 * 全局偏好设置（应用默认 SharedPreferences）。init 必须先于其他方法调用。
 * 用户相关的设置在 data.pref.UserPrefManager。
 */
public class PrefManager {

    /**
     * Stays null until init runs, and every getter and setter reaches it through getPrefs.
     */
    private static Context mContext;

    public static void init(GApp app) {
        // The application context lives as long as the process, so holding it statically keeps no
        // screen alive.
        mContext = app.getApplicationContext();
    }

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static String getPrefString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void setPrefString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static boolean getPrefBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void setPrefBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static long getPrefLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static void setPrefLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public static void setPrefInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }
}
