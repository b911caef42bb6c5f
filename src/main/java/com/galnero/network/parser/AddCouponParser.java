/*
 * Reads data.coupon_list into CouponInfo objects in couponList. Ids, code, title, price, condition
 * and status are taken directly, while the start, end and claim time strings are turned into dates
 * with TimeUtil.parseStringToDate.
 */
package com.galnero.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.CouponInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCouponParser extends JsonParser {
    /**
     * Holds the loop's current coupon; a new instance is made for each entry, so list elements are
     * distinct, and after parsing it refers to the last coupon.
     */
    private CouponInfo couponInfo;

    /**
     * Created only when coupon_list exists; otherwise it stays null.
     */
    public ArrayList<CouponInfo> couponList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) return;

        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null) {

            JSONArray couponListArray = jsonObject.optJSONArray("coupon_list");
            if (couponListArray != null) {
                couponList = new ArrayList<CouponInfo>();
                int couponSize = couponListArray.length();

                for (int i = 0; i < couponSize; i++) {
                    couponInfo = new CouponInfo();
                    JSONObject couponObject = couponListArray.optJSONObject(i);

                    couponInfo.couponId = couponObject.optLong("coupon_id");
                    couponInfo.couponCode = couponObject.optString("coupon_code");
                    couponInfo.couponTitle = couponObject.optString("coupon_title");
                    // optDouble yields NaN, not 0, when price is absent.
                    couponInfo.price = couponObject.optDouble("price");
                    couponInfo.startTime = TimeUtil.parseStringToDate(couponObject.optString("start_time"));
                    couponInfo.endTime = TimeUtil.parseStringToDate(couponObject.optString("end_time"));
                    couponInfo.claimTime = TimeUtil.parseStringToDate(couponObject.optString("claim_time"));
                    couponInfo.useCondition = couponObject.optString("use_condition");
                    couponInfo.status = couponObject.optInt("status");

                    couponList.add(couponInfo);
                }
            }
        }
    }
}
