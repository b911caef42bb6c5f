/*
 * Maps data.date_list to AreaLineCalenderInfo entries, each holding a day's date string and
 * integer status, in response order.
 */
package com.galnero.network.parser;

import com.galnero.entity.AreaLineCalenderInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaLineCalenderParser extends JsonParser {

    public ArrayList<AreaLineCalenderInfo> areaList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) return;
        // data is dereferenced directly, so a response without it stops parsing with an exception;
        // a missing date_list just leaves areaList null.
        JSONArray jsonArray = json.optJSONObject("data").optJSONArray("date_list");
        if (jsonArray != null) {
            areaList = new ArrayList<AreaLineCalenderInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject areaItemJson = jsonArray.optJSONObject(i);
                AreaLineCalenderInfo onInfo = new AreaLineCalenderInfo();
                onInfo.date = areaItemJson.optString("date");
                onInfo.status = areaItemJson.optInt("status");
                areaList.add(onInfo);
            }
        }
    }
}
