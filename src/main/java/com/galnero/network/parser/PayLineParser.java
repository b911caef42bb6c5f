/*
 * Builds on the PayParser step: after super fills payOrderInfo, it reads the award display fields
 * and success URL from "data". It builds a LineOrderInfo from "data.order_info" when that object
 * is present, and stores the "charge_info" text as token. Each call overwrites the fields it
 * reads.
 */
package com.galnero.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.LineOrderInfo;

import org.json.JSONObject;

public class PayLineParser extends PayParser {

    public int showAward;
    public String awardTitle;
    public String awardMsg;
    public LineOrderInfo orderInfo;
    public String token;
    public String paySuccessUrl;

    @Override
    public void parser(JSONObject json) throws Exception {
        // Runs first, so payOrderInfo comes from the same reply before the line-specific fields
        // are read.
        super.parser(json);
        if (json != null && !"".equals(json)){
            final JSONObject jsonObject = json.optJSONObject("data");
            showAward = jsonObject.optInt("show_award");
            awardTitle = jsonObject.optString("award_title");
            awardMsg = jsonObject.optString("award_msg");
            paySuccessUrl = jsonObject.optString("success_url");
            if (jsonObject != null){
                JSONObject orderInfoJson = jsonObject.optJSONObject("order_info");

                if (orderInfoJson != null){
                    orderInfo = new LineOrderInfo();
                    orderInfo.orderNumber = orderInfoJson.optString("order_number");
                    // create_time is turned into a date through TimeUtil.getServerDate, while
                    // start_time is kept as raw text in startTimeStr.
                    orderInfo.createTime = TimeUtil.getServerDate(orderInfoJson.optString("create_time"));
                    orderInfo.price = orderInfoJson.optDouble("price");
                    orderInfo.realPrice = orderInfoJson.optDouble("real_price");
                    orderInfo.couponPrice = orderInfoJson.optDouble("coupon_price");
                    orderInfo.couponUsed = orderInfoJson.optDouble("coupon_used");
                    orderInfo.onSiteName = orderInfoJson.optString("on_site_name");
                    orderInfo.offSiteName = orderInfoJson.optString("off_site_name");
                    orderInfo.status = orderInfoJson.optInt("status");
                    // True only when is_refund is the integer 1.
                    orderInfo.isRefund = orderInfoJson.optInt("is_refund") == 1;
                    orderInfo.payType = orderInfoJson.optInt("pay_type");
                    orderInfo.startTimeStr = orderInfoJson.optString("start_time");

                }

                // token holds charge_info as plain text; an absent key yields "".
                token = jsonObject.optString("charge_info");

            }
        }
    }


}
