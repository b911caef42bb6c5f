package com.galnero.third.pay.paychannel;

import android.app.Activity;

/**
 * Alipay billing is not available in this build, so every payment is reported as not paid and
 * orderInfo is never sent anywhere.
 */
public class AliPayStrategy implements PayStrategy {

    private Activity activity;
    private String orderInfo;
    private PayResultListener resultListener;

    public AliPayStrategy(Activity activity, String orderInfo, PayResultListener resultListener) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.resultListener = resultListener;
    }

    @Override
    public void pay() {
        resultListener.payResultFailure("支付宝支付未完成");
    }
}
