/*
 * Turns each search_list entry into a LineAreaSetInfo pairing two CityAreaInfo objects. One is
 * built from the on_site_ fields and one from the off_site_ fields, each taking a city code, area
 * id, area name and city name. The pairs go into the public areaList in array order, and areaList
 * stays as it was when search_list is absent.
 */
package com.galnero.network.parser;

import com.galnero.entity.CityAreaInfo;
import com.galnero.entity.LineAreaSetInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistorySearchParser extends JsonParser {

    public ArrayList<LineAreaSetInfo> areaList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(null != json && !"".equals(json)){
            JSONObject jsonData = json.optJSONObject("data");
            JSONArray jsonArray = jsonData.optJSONArray("search_list");
            if(null !=jsonArray){
                areaList = new ArrayList<>();
                for(int i=0;i<jsonArray.length();i++) {
                    JSONObject areaItemJson = jsonArray.optJSONObject(i);

                    CityAreaInfo onHistorySearchInfo = new CityAreaInfo();
                    onHistorySearchInfo.cityCode = areaItemJson.optString("on_site_city_code");
                    // Area ids are read with optInt and give 0 when missing, while
                    // HistoryLinesParser reads its area ids with optLong.
                    onHistorySearchInfo.areaId = areaItemJson.optInt("on_site_area_id");
                    onHistorySearchInfo.areaName = areaItemJson.optString("on_site_area_name");
                    onHistorySearchInfo.cityName = areaItemJson.optString("on_site_city_name");

                    CityAreaInfo offHistorySearchInfo = new CityAreaInfo();
                    offHistorySearchInfo.cityCode = areaItemJson.optString("off_site_city_code");
                    offHistorySearchInfo.areaId = areaItemJson.optInt("off_site_area_id");
                    offHistorySearchInfo.areaName = areaItemJson.optString("off_site_area_name");
                    offHistorySearchInfo.cityName = areaItemJson.optString("off_site_city_name");

                    // Both sides are complete before the pair is built, and the constructor
                    // receives the boarding side first.
                    LineAreaSetInfo lineAreaSetInfo = new LineAreaSetInfo(onHistorySearchInfo,offHistorySearchInfo);
                    areaList.add(lineAreaSetInfo);
                }
            }
        }
    }
}
