/*
 * Reads the channel name from the manifest meta-data under UMENG_CHANNEL and falls back to the
 * given default.
 */
package com.galnero.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 渠道号工具：渠道号写在 AndroidManifest 的 meta-data UMENG_CHANNEL 中
 */
public class ChannelUtil {

    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /**
     * Returns defaultChannel when the meta-data is missing or empty.
     */
    public static String getChannel(Context context, String defaultChannel) {
        try {
            // GET_META_DATA is required here. Without it, metaData comes back null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Reads with get and toString so that a numeric value, which the Bundle holds as
                // an Integer, is still returned as text.
                Object channel = info.metaData.get(CHANNEL_KEY);
                if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultChannel;
    }
}
