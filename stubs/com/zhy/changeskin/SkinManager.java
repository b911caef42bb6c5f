/*
 * Stand-in for ChangeSkin's com.zhy.changeskin.SkinManager (small working replacement).
 * It keeps the current skin (plugin path and package) in SharedPreferences and notes the
 * registered activities. Loading a skin's resources from its APK is beyond this stand-in, so no
 * view changes its look: a skin whose file does not exist is not taken, and a taken one is only
 * recorded.
 */
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.zhy.changeskin.callback.ISkinChangingCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinManager {

    private static final String PREF_NAME = "skin_plugin_pref";
    private static final String KEY_PLUGIN_PATH = "key_plugin_path";
    private static final String KEY_PLUGIN_PKG = "key_plugin_pkg";

    private static final SkinManager INSTANCE = new SkinManager();

    private SharedPreferences prefs;
    private final List<Activity> activities = new ArrayList<Activity>();

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // a saved skin whose file has gone is dropped
        String path = prefs.getString(KEY_PLUGIN_PATH, null);
        if (path != null && !new File(path).exists()) {
            removeAnySkin();
        }
    }

    public void register(Activity activity) {
        activities.add(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    /** Would apply the current skin to the view tree; without loaded skin resources it has nothing to apply. */
    public void injectSkin(View view) {
    }

    public void removeAnySkin() {
        prefs.edit().remove(KEY_PLUGIN_PATH).remove(KEY_PLUGIN_PKG).apply();
    }

    public void changeSkin(String skinPluginPath, String skinPluginPkg, ISkinChangingCallback callback) {
        if (skinPluginPath == null || !new File(skinPluginPath).exists()) {
            return;
        }
        prefs.edit().putString(KEY_PLUGIN_PATH, skinPluginPath).putString(KEY_PLUGIN_PKG, skinPluginPkg).apply();
    }
}
