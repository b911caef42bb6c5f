/*
 * Maps the "log_list" entries under "data" into CouponEarningsInfo records, taking each
 * description from the "message" key. The list is created only for a non-empty array, so an empty
 * or missing log leaves the earlier list, or null, in place.
 */
package com.galnero.network.parser;

import com.galnero.entity.CouponEarningsInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponEarningsParser extends JsonParser {
    public int totalCount;
    public List<CouponEarningsInfo> couponEarningsInfoList;


    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject != null) {
                JSONArray logArray = jsonObject.optJSONArray("log_list");
                if (logArray != null && logArray.length() > 0) {
                    couponEarningsInfoList=new ArrayList<>();
                    for (int i = 0; i < logArray.length(); i++) {
                        JSONObject item = logArray.optJSONObject(i);
                        CouponEarningsInfo couponEarningsInfo=new CouponEarningsInfo();
                        // id falls back to 0 and the strings to "". create_time is kept as a raw
                        // string, not parsed into a date.
                        couponEarningsInfo.id = item.optInt("id");
                        couponEarningsInfo.type = item.optString("type");
                        couponEarningsInfo.description = item.optString("message");
                        couponEarningsInfo.createTime = item.optString("create_time");
                        couponEarningsInfoList.add(couponEarningsInfo);
                    }
                }
            }
        }
    }
}
