/*
 * Fills the public hotCityList with one HotCityInfo per city_list entry, copying is_open,
 * page_url, code and name as strings.
 */
package com.galnero.network.parser;

import com.galnero.entity.HotCityInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotCityListParser extends JsonParser {

    public List<HotCityInfo> hotCityList;
    /**
     * Reused across loop passes; each pass assigns a new instance before filling it, so every list
     * entry is a distinct object.
     */
    private HotCityInfo hotCityInfo;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(null != json && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if(null != jsonObject){
                // getJSONArray throws a JSONException when city_list is missing or not an array,
                // ending parser before hotCityList is created; getJSONObject below likewise throws
                // on a non-object element.
                JSONArray cityListJsonArray = jsonObject.getJSONArray("city_list");
                if(cityListJsonArray!=null){
                    hotCityList = new ArrayList<>();
                    int arrayLeng = cityListJsonArray.length();
                    for(int i=0; i<arrayLeng; i++){
                        hotCityInfo = new HotCityInfo();
                        JSONObject cityObject = cityListJsonArray.getJSONObject(i);
                        hotCityInfo.isOpen = cityObject.optString("is_open");
                        hotCityInfo.pageUrl = cityObject.optString("page_url");
                        hotCityInfo.code = cityObject.optString("code");
                        hotCityInfo.name = cityObject.optString("name");
                        hotCityList.add(hotCityInfo);
                    }
                }
            }
        }
    }
}
