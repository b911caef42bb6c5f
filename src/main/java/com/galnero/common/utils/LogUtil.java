/*
 * Sends debug logs through one switch: both show overloads write with Log.d only while the mutable
 * LOGON flag is true, and a null message is logged as the text "null".
 */
package com.galnero.common.utils;

import android.util.Log;

/**
 * 日志开关工具，LOGON 为 false 时不输出
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static boolean LOGON = true;

    public static void show(String msg) {
        show(TAG, msg);
    }

    public static void show(String tag, String msg) {
        if (LOGON) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
