/*
 * Reads a coupon page: the total count, whether any invalid coupons exist, and the "coupon_list"
 * entries as CouponInfo records. Each record's start, end and claim times are converted with
 * TimeUtil.parseStringToDate.
 */
package com.galnero.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.CouponInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListParser extends JsonParser {
    public ArrayList<CouponInfo> list;

    /**
     * Taken from "total_count"; 0 before any parse and when the key is missing.
     */
    public int count = 0;

    /**
     * True only when "unvalid_coupons_count" is above 0; a missing key reads as 0 and gives false.
     */
    public boolean hasUnvalidCouponsCount;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            JSONObject jsonObject = json.optJSONObject("data");

            if (jsonObject != null) {
                count = jsonObject.optInt("total_count");

                int unvaildCount = jsonObject.optInt("unvalid_coupons_count",0);

                hasUnvalidCouponsCount = unvaildCount>0?true:false;

                JSONArray listJson = jsonObject.optJSONArray("coupon_list");
                // Any present array, even an empty one, yields a fresh list, so an empty page
                // clears the earlier results.
                if (listJson != null) {
                    list = new ArrayList<CouponInfo>();

                    JSONObject itemJson = null;
                    CouponInfo info = null;
                    for (int i = 0, size = listJson.length(); i < size; i++) {
                        itemJson = listJson.optJSONObject(i);
                        info = new CouponInfo();
                        info.couponId = itemJson.optLong("coupon_id");
                        info.couponCode = itemJson.optString("coupon_code");
                        info.couponTitle = itemJson.optString("coupon_title");
                        // optDouble without a fallback returns NaN for a missing key. So price,
                        // orderRealMoney and maxDeductionPrice become NaN, not 0, when absent.
                        info.price = itemJson.optDouble("price");
                        // A missing time key passes "" to parseStringToDate.
                        info.startTime = TimeUtil.parseStringToDate(itemJson.optString("start_time"));
                        info.endTime = TimeUtil.parseStringToDate(itemJson.optString("end_time"));
                        info.claimTime = TimeUtil.parseStringToDate(itemJson.optString("claim_time"));
                        info.useCondition = itemJson.optString("use_condition");
                        info.status = itemJson.optInt("status");
                        info.lineType = itemJson.optString("line_type");
                        info.orderRealMoney = itemJson.optDouble("order_real_money");
                        info.isValid = itemJson.optString("is_valid");
                        info.mainType = itemJson.optInt("main_type");
                        info.discount = itemJson.optString("discount");
                        info.sponsorDesc = itemJson.optString("sponsor_desc");
                        info.couponTypeDes = itemJson.optString("coupon_type_des");
                        info.maxDeductionPrice = itemJson.optDouble("max_deduction_price");
                        list.add(info);
                    }

                }
            }
        }
    }
}
