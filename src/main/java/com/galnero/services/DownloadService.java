/*
 * startDownloadService packs url, target folder and type into Intent extras, and onStartCommand
 * reads them back and starts an HttpContext download whose listener acts once the file arrives.
 * Each start stops itself by its own startId in onSuccess or onFailure, so while a later start is
 * still downloading the service keeps running. The listener captures url, type and startId, which
 * is why they are final.
 */
package com.galnero.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.galnero.Global;
import com.galnero.common.data.PrefManager;
import com.galnero.common.network.DownlaodListener;
import com.galnero.common.utils.LogUtil;
import com.galnero.network.HttpContext;
import com.galnero.utils.Utils;
import com.zhy.changeskin.SkinManager;

import java.io.File;

/**
 * Downloads one file per start into the given folder, under the last segment of the URL. Type
 * TYPE_APK then opens the installer for it; type TYPE_SKIN records the app version the skin was
 * fetched for (MainActivity only applies a skin whose version matches) and applies it.
 */
public class DownloadService extends Service {

    public static final int TYPE_APK = 2;
    public static final int TYPE_SKIN = 3;

    /**
     * Extra keys shared by startDownloadService and onStartCommand; both sides must use the same
     * names.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TARGET = "target";
    private static final String EXTRA_TYPE = "type";

    public static void startDownloadService(Context context, String url, String target, int type) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TARGET, target);
        intent.putExtra(EXTRA_TYPE, type);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // With no intent there is nothing to download, so this start is stopped at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra(EXTRA_URL);
        String target = intent.getStringExtra(EXTRA_TARGET);
        // A missing type reads as 0, which matches neither TYPE_APK nor TYPE_SKIN, so the file is
        // only downloaded.
        final int type = intent.getIntExtra(EXTRA_TYPE, 0);

        new HttpContext().download(url, target, true, new DownlaodListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(File file) {
                if (type == TYPE_APK) {
                    installApk(file);
                } else if (type == TYPE_SKIN) {
                    PrefManager.setPrefString(Global.PREF_KEY_CHANGE_SKIN_VERSION,
                            Utils.getBaseAppVersionName(DownloadService.this));
                    SkinManager.getInstance().changeSkin(file.getAbsolutePath(), Global.skinPackageName, null);
                }
                // stopSelf(startId) stops the service only if startId is the latest start, so an
                // earlier download finishing does not end a newer one.
                stopSelf(startId);
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.show("DownloadService", url + " download failed: " + msg);
                stopSelf(startId);
            }
        });
        // If the process is killed mid-download, the system does not restart the service to redo
        // it.
        return START_NOT_STICKY;
    }

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because startActivity is called from a Service context rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.galnero.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }
}
