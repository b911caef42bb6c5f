package com.galnero.third.pay.paychannel;

import android.app.Activity;

import com.galnero.entity.WXParams;
import com.galnero.third.pay.wxapi.Constants;
import com.galnero.third.pay.wxapi.Util;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands the server's WeChat order parameters to the WeChat app. Only a missing WeChat app or a
 * request WeChat refuses is reported here; the payment itself is checked with the server
 * afterwards.
 */
public class WXPayStrategy implements PayStrategy {

    private Activity activity;
    private WXParams wxParams;
    private PayResultListener resultListener;

    public WXPayStrategy(Activity activity, WXParams wxParams, PayResultListener resultListener) {
        this.activity = activity;
        this.wxParams = wxParams;
        this.resultListener = resultListener;
    }

    @Override
    public void pay() {
        if (!Util.isWXAppInstalledAndSupported(activity)) {
            resultListener.payResultFailure("未安装微信");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.NEW_APP_ID);
        api.registerApp(Constants.NEW_APP_ID);

        PayReq req = new PayReq();
        req.appId = wxParams.appId;
        req.partnerId = wxParams.partnerId;
        req.prepayId = wxParams.prePayID;
        req.nonceStr = wxParams.nonce;
        req.timeStamp = wxParams.timeStamp;
        req.packageValue = "Sign=WXPay";
        req.signType = wxParams.signType;
        req.sign = wxParams.sign;
        if (!api.sendReq(req)) {
            resultListener.payResultFailure("微信支付请求失败");
        }
    }
}
