package com.galnero.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galnero.common.utils.LogUtil;
import com.galnero.utils.IntentUtils;

/**
 * Started on WiFi with the city code under IntentUtils.EXTRA_CODE for a city whose offline map is
 * not yet on the device. The map SDK in this build offers no download call, so the request is only
 * logged and the service stops again.
 */
public class OfflineMapService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String code = intent == null ? null : intent.getStringExtra(IntentUtils.EXTRA_CODE);
        LogUtil.show("OfflineMapService", "offline map requested for city " + code);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
