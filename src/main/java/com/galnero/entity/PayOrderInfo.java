/*
 * Holds the payment parameters for an order, one set per pay channel. wxParams is kept as a
 * WXParams object beside its prepay id.
 */
package com.galnero.entity;

public class PayOrderInfo {
    public String aliPayParams;
    public String fenqileUrl;
    public String aliNotifyUrl;

    public WXParams wxParams;
    public String wxPrepayId;

}
