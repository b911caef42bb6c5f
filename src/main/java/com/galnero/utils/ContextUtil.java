/*
 * Returns the application context held by the GApp singleton.
 */
package com.galnero.utils;

import android.content.Context;

import com.galnero.GApp;

public class ContextUtil {

    public static Context getContext() {
        return GApp.instance().getApplicationContext();
    }
}
