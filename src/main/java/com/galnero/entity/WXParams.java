/*
 * Holds the parameters of a payment request as strings: app and partner ids, prepay id, nonce,
 * timestamp, sign type and signature.
 */
package com.galnero.entity;

public class WXParams {
    public String appId;
    public String partnerId;
    public String prePayID;
    public String nonce;
    public String timeStamp;
    public String signType;
    public String sign;
}
