package com.galnero.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galnero.GApp;
import com.galnero.common.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 通用工具
 */
public class Utils {

    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * versionName of the installed package, "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The version of the installed APK, which hot patches do not change; it is the same as
     * getVersionName.
     */
    public static String getBaseAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 设备ID (Settings.Secure.ANDROID_ID).
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId() {
        return getDeviceId(GApp.instance());
    }

    /**
     * Name of the process this code runs in, e.g. the package name or "package:webview"; null
     * when it is not among the running processes.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * Whether the app's main process is the foreground process.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether an activity of this class is at the top of one of the app's tasks.
     */
    @SuppressWarnings("deprecation")
    public static boolean isActivityActive(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.topActivity != null && className.equals(task.topActivity.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showSoftInputMethod(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInputMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * System screen brightness, 0 to 255.
     */
    public static int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL or SCREEN_BRIGHTNESS_MODE_AUTOMATIC.
     */
    public static int getScreenMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * Writes the system brightness setting (needs the WRITE_SETTINGS permission).
     */
    public static void saveScreenBrightness(Context context, int brightness) {
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Opens an installed map app at the point through a geo: URI, labelled with name. Without
     * any map app a toast says so.
     */
    public static void gotoOtherNavi(Context context, String name, double lat, double lng) {
        Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(name) + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShort("未找到可用的地图导航应用");
        }
    }

    /**
     * Decodes the image at uri, or null when it cannot be read.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scales the bitmap down to fit within width x height, keeping its proportions. A bitmap that
     * already fits is returned as it is.
     */
    public static Bitmap extractMiniThumb(Bitmap source, int width, int height) {
        if (source == null) {
            return null;
        }
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        if (scale >= 1) {
            return source;
        }
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, w, h, true);
    }

    /**
     * Saves the bitmap as a JPEG in GApp.CHAT_PATH under a new name and returns its path.
     */
    public static String saveDrawableReturnPath(Bitmap bitmap) {
        String path = GApp.CHAT_PATH + File.separator + "thumb_" + System.currentTimeMillis() + ".jpg";
        FileUtil.saveDrawableToCache(bitmap, path);
        return path;
    }

    /**
     * PNG bytes of the bitmap, recycling it afterwards when needRecycle is set.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The image cut to the outline of the bubble background bg: only pixels where bg is opaque
     * are kept. The result has the image's size.
     */
    public static Bitmap getRoundCornerImage(Bitmap bg, Bitmap image) {
        return getRoundCornerImage(bg, image, image.getWidth(), image.getHeight());
    }

    /**
     * As getRoundCornerImage(Bitmap, Bitmap), with the image scaled to width x height.
     */
    public static Bitmap getRoundCornerImage(Bitmap bg, Bitmap image, int width, int height) {
        return drawOnBackground(bg, image, width, height, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The bubble background bg with the image drawn over it, clipped to the bubble, so the
     * bubble's shading stays where the image is transparent. The result has the image's size.
     */
    public static Bitmap getShardImage(Bitmap bg, Bitmap image) {
        return getShardImage(bg, image, image.getWidth(), image.getHeight());
    }

    /**
     * As getShardImage(Bitmap, Bitmap), with the image scaled to width x height.
     */
    public static Bitmap getShardImage(Bitmap bg, Bitmap image, int width, int height) {
        return drawOnBackground(bg, image, width, height, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Draws bg stretched to width x height (as a nine-patch when it has the chunk), then the
     * image over it with the given transfer mode.
     */
    private static Bitmap drawOnBackground(Bitmap bg, Bitmap image, int width, int height, PorterDuff.Mode mode) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect target = new Rect(0, 0, width, height);
        byte[] chunk = bg.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            new NinePatch(bg, chunk, null).draw(canvas, target);
        } else {
            canvas.drawBitmap(bg, null, target, null);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(mode));
        canvas.drawBitmap(image, null, target, paint);
        return result;
    }
}
