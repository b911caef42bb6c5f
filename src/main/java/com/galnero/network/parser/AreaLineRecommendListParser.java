/*
 * Builds recommended routes from data.set_list. In each entry, the city code, city name, area id
 * and area name with a start_ prefix and those with an end_ prefix fill two CityAreaInfo objects,
 * which are paired into one LineAreaSetInfo with the start side first.
 */
package com.galnero.network.parser;

import com.galnero.entity.CityAreaInfo;
import com.galnero.entity.LineAreaSetInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:得到推荐区域线路
 */
public class AreaLineRecommendListParser extends JsonParser {

    /**
     * Holds one LineAreaSetInfo per set_list entry, in the same order; null if set_list is absent.
     */
    public ArrayList<LineAreaSetInfo> areaList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) return;
        JSONArray jsonArray = json.optJSONObject("data").optJSONArray("set_list");
        if (jsonArray != null) {
            areaList = new ArrayList<LineAreaSetInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject areaItemJson = jsonArray.optJSONObject(i);
                // onInfo takes the start_ fields and offInfo the end_ fields; the constructor
                // receives them in that order, so swapping the arguments would reverse every
                // route.
                CityAreaInfo onInfo = new CityAreaInfo();
                onInfo.cityCode = areaItemJson.optString("start_city_code");
                onInfo.cityName = areaItemJson.optString("start_city_name");
                onInfo.areaId = areaItemJson.optLong("start_area_id");
                onInfo.areaName = areaItemJson.optString("start_area_name");

                CityAreaInfo offInfo = new CityAreaInfo();
                offInfo.cityCode = areaItemJson.optString("end_city_code");
                offInfo.cityName = areaItemJson.optString("end_city_name");
                offInfo.areaId = areaItemJson.optLong("end_area_id");
                offInfo.areaName = areaItemJson.optString("end_area_name");
                areaList.add(new LineAreaSetInfo(onInfo, offInfo));
            }
        }
    }
}
