/*
 * Thin wrappers that build explicit intents for a target class and use them to start or stop
 * activities and services. Only startDownloadService adds data: it puts the city code under
 * EXTRA_CODE for the service to read.
 */
package com.galnero.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 页面跳转与服务启停
 */
public class IntentUtils {

    /**
     * Extra under which startDownloadService passes the city code.
     */
    public static final String EXTRA_CODE = "code";

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void startActivityAndFinish(Activity activity, Class<?> cls) {
        // finish runs after the launch, so the current activity leaves the back stack once the new
        // one is started.
        activity.startActivity(new Intent(activity, cls));
        activity.finish();
    }

    /**
     * requestCode comes back in the caller's onActivityResult and tells which launch the result
     * answers.
     */
    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    /**
     * Starts the download service with the city code as the EXTRA_CODE extra.
     */
    public static void startDownloadService(String code, Context context, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_CODE, code);
        context.startService(intent);
    }

    public static void stopService(Context context, Class<?> serviceClass) {
        // An intent for the same class identifies the running service, so no extras are needed to
        // stop it.
        context.stopService(new Intent(context, serviceClass));
    }
}
