/*
 * Reads a recommended-coupon response: the "type" and "desc" strings from "data", plus an optional
 * "coupon_data" object mapped into a CouponInfo. The coupon's start, end and claim time strings
 * are converted through TimeUtil.parseStringToDate.
 */
package com.galnero.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.CouponInfo;

import org.json.JSONObject;

public class RecommendCouponParser extends JsonParser {

    public String type;

    public String desc;

    /**
     * Stays null when the response has no "coupon_data" object.
     */
    public CouponInfo couponInfo;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) {
            return;
        }

        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject == null) {
            return;
        }

        type = jsonObject.optString("type");
        desc = jsonObject.optString("desc");
        JSONObject couponData = jsonObject.optJSONObject("coupon_data");
        if (couponData != null) {
            couponInfo = new CouponInfo();
            couponInfo.couponId = couponData.optLong("coupon_id");
            couponInfo.couponCode = couponData.optString("coupon_code");
            couponInfo.couponTitle = couponData.optString("coupon_title");
            // Falls back to 0 when "price" is missing or not numeric.
            couponInfo.price = couponData.optDouble("price", 0);
            couponInfo.startTime = TimeUtil.parseStringToDate(couponData.optString("start_time"));
            couponInfo.endTime = TimeUtil.parseStringToDate(couponData.optString("end_time"));
            couponInfo.claimTime = TimeUtil.parseStringToDate(couponData.optString("claim_time"));
            couponInfo.useCondition = couponData.optString("use_condition");
            couponInfo.status = couponData.optInt("status");
            couponInfo.lineType = couponData.optString("line_type");
            // No default is given here, so optDouble yields NaN when "order_real_money" is missing
            // or not numeric. The price above falls back to 0 instead.
            couponInfo.orderRealMoney = couponData.optDouble("order_real_money");
        }
    }
}
