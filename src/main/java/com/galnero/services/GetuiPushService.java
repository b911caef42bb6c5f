package com.galnero.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's own push service class, handed to PushManager.initialize so that the push SDK runs
 * inside it (declared in its own process, ":pushservice" by the SDK's convention).
 */
public class GetuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
