package com.galnero.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.entity.UserInfo;
import com.galnero.network.HttpContext;

/**
 * Keeps the login state of the process it runs in (":webview") in step with the main process, and
 * rewrites the web cookie from it. Preferences and GApp's fields are per process, so the main
 * process sends token, userId, mobile and isInitTicketZip after a login or logout; refreshCookie
 * (e.g. after a city change) and a start without extras only rebuild the cookie.
 */
public class WebViewService extends Service {

    private static final String COOKIE_URL = "http://www.transit-app.example";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("userId")) {
            String token = intent.getStringExtra("token");
            GApp.instance().setToken(token);
            UserPrefManager.setPrefString(Global.PREF_KEY_LOGIN_TOKEN, token);
            GApp.instance().setIsInitTicketZip(intent.getBooleanExtra("isInitTicketZip", false));

            long userId = intent.getLongExtra("userId", 0L);
            // Drops the cached user, so getUserInfo reads the one the main process stored.
            GApp.instance().saveUserInfo(null);
            if (userId > 0 && GApp.instance().getUserInfo() == null) {
                UserInfo userInfo = new UserInfo();
                userInfo.userId = userId;
                userInfo.mobile = intent.getStringExtra("mobile");
                GApp.instance().saveUserInfo(userInfo);
            }
        }
        HttpContext.setCookie(COOKIE_URL);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
