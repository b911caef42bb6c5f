/*
 * Copies a payment confirmation's "data" fields into a new PayResultInfo: award and activity
 * flags, titles, line and share type, order number, success URL and status. The status text is
 * also kept privately, so isPaySuccess can answer after parsing.
 */
package com.galnero.network.parser;

import com.galnero.entity.PayResultInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class PayConfirmParser extends JsonParser implements Serializable {

    public PayResultInfo payResultInfo;
    private String status;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)){
            payResultInfo = new PayResultInfo();

            JSONObject jsonObject = json.optJSONObject("data");
            payResultInfo.showAward = jsonObject.optInt("show_award");
            payResultInfo.awardTitle = jsonObject.optString("award_title");
            payResultInfo.awardMsg = jsonObject.optString("award_msg");
            payResultInfo.lineType = jsonObject.optInt("line_type");
            payResultInfo.showActive = jsonObject.optInt("show_active");
            payResultInfo.activeTitle = jsonObject.optString("active_title");
            payResultInfo.shareType = jsonObject.optInt("share_type");
            payResultInfo.shareType = jsonObject.optInt("share_type");
            payResultInfo.orderNumber = jsonObject.optString("order_number");
            payResultInfo.successUrl = jsonObject.optString("success_url");
            status = jsonObject.optString("status");
            payResultInfo.status = status;

        }
    }

    /**
     * True only when the parsed status is exactly "success". Before parser runs, status is null,
     * so this returns false.
     */
    public boolean isPaySuccess() {
        return "success".equals(status);
    }
}
