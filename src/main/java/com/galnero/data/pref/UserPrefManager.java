/*
 * Reads and writes string and boolean user settings in a private "user_pref" SharedPreferences
 * file. The file is looked up through GApp.instance() on every call, so there is no setup step.
 */
package com.galnero.data.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnero.GApp;

/**
 * 用户偏好设置，单独保存在 user_pref 文件中，与 PrefManager 的全局设置分开。
 * 不需要 init：GApp.onCreate 在 PrefManager.init 之前就会读取登录 token。
 */
public class UserPrefManager {

    private static final String PREF_NAME = "user_pref";

    private static SharedPreferences getPrefs() {
        return GApp.instance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void setPrefString(String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        getPrefs().edit().putString(key, value).apply();
    }

    public static boolean getPrefBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void setPrefBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }
}
