/*
 * Parses strings to numbers without throwing and returns a fixed fallback for empty or invalid
 * input.
 */
package com.galnero.utils;

import android.text.TextUtils;

public class DoubleAgent {
    /**
     * 当传人的字符串是空字符串或者转化double出现异常将会返回9999
     */
    public static double parseDouble(String sStr) {
        // Null, empty or unparsable input gives 9999, so a caller cannot tell it from a real
        // "9999".
        double dStr = 9999;
        if (!TextUtils.isEmpty(sStr)) {
            try {
                dStr = Double.parseDouble(sStr);
            } catch (Exception e) {
            }
        }
        return dStr;
    }

    /**
     * 当传人的字符串是空字符串或者转化int出现异常将会返回值为-1
     */
    public static int parseInt(String sStr) {
        // The -1 fallback also covers values outside int range and looks like a real "-1".
        int iStr = -1;
        if (!TextUtils.isEmpty(sStr)) {
            try {
                iStr = Integer.parseInt(sStr);
            } catch (Exception e) {
            }
        }
        return iStr;
    }

    /**
     * 当传人的字符串是空字符串或者转化long出现异常将会返回值为-1
     */
    public static long parseLong(String sStr) {
        long dStr = -1;
        if (!TextUtils.isEmpty(sStr)) {
            try {
                dStr = Long.parseLong(sStr);
            } catch (Exception e) {
            }
        }
        return dStr;
    }

}
