/*
 * Copies the wallet summary from the reply's "data" object into public fields: invitation code,
 * balance, income, coupon count and description text. If "data" is absent, every field keeps its
 * previous value.
 */
package com.galnero.network.parser;

import java.io.Serializable;

import org.json.JSONObject;

/***
 *
 * 钱包首页
 */
public class MyWalletParser extends JsonParser implements Serializable {
    public String invitationCode;
    /**
     * 账号余额
     */
    public int balance;
    public int income;
    /**
     * 优惠券个数
     */
    public int coupon;
    /**
     * 文案说明
     */
    public String description;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            JSONObject jsonObject = json.optJSONObject("data");

            if (jsonObject != null) {
                invitationCode = jsonObject.optString("invitation_code");
                // An absent numeric key parses as 0.
                balance = jsonObject.optInt("balance");
                income = jsonObject.optInt("income");
                coupon = jsonObject.optInt("coupon");
                description = jsonObject.optString("description");
            }
        }
    }
}
