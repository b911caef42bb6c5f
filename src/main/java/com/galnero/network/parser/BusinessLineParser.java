/*
 * Collects business line entries from data.business_list into businessLineInfoList, copying the
 * name, url, background and icon strings from each item.
 */
package com.galnero.network.parser;

import com.galnero.entity.BusinessLineInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:得到业务线数据
 * <p/>
 */
public class BusinessLineParser extends JsonParser {

    /**
     * Created only when business_list has at least one element, so an empty or missing list leaves
     * it null rather than empty.
     */
    public List<BusinessLineInfo> businessLineInfoList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) return;
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null) {
            JSONArray businessArray = jsonObject.optJSONArray("business_list");
            if (businessArray != null && businessArray.length() > 0) {
                businessLineInfoList = new ArrayList<BusinessLineInfo>();

                for (int i = 0; i < businessArray.length(); i++) {
                    JSONObject itemObject = businessArray.optJSONObject(i);
                    BusinessLineInfo businessLineInfo = new BusinessLineInfo();
                    // Missing keys read as empty strings through optString.
                    businessLineInfo.name = itemObject.optString("name");
                    businessLineInfo.url = itemObject.optString("url");
                    businessLineInfo.background = itemObject.optString("background");
                    businessLineInfo.icon = itemObject.optString("icon");
                    businessLineInfoList.add(businessLineInfo);
                }
            }
        }

    }
}
