/*
 * Returns true when the WeChat app is installed, asking a new IWXAPI created for
 * Constants.NEW_APP_ID; no version check is made.
 */
package com.galnero.third.pay.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class Util {

    public static boolean isWXAppInstalledAndSupported(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.NEW_APP_ID);
        return api.isWXAppInstalled();
    }
}
