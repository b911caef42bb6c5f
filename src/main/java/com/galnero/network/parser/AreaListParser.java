/*
 * Parses separate start and end area pickers from data.start_condition and data.end_condition,
 * each carrying a show_type and a city_list. Both conditions must be present, or nothing is set.
 * getParserList turns a city_list into one inner list per city, with every area stamped with its
 * city's code and name.
 */
package com.galnero.network.parser;

import com.galnero.entity.CityAreaInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:城市区域框请求返回解析
 * <p/>
 */
public class AreaListParser extends JsonParser {

    public int startShowType;
    public int endShowType;
    public ArrayList<ArrayList<CityAreaInfo>> startList;
    public ArrayList<ArrayList<CityAreaInfo>> endList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) return;

        JSONObject dataJson = json.optJSONObject("data");
        JSONObject startJson = dataJson.optJSONObject("start_condition");
        JSONObject endJson = dataJson.optJSONObject("end_condition");

        if (startJson != null && endJson != null) {
            // show_type falls back to 1 when the key is missing.
            startShowType = startJson.optInt("show_type", 1);
            endShowType = endJson.optInt("show_type", 1);

            JSONArray startArray = startJson.optJSONArray("city_list");

            startList = getParserList(startArray);

            JSONArray endArray = endJson.optJSONArray("city_list");
            endList = getParserList(endArray);
        }
    }

    /**
     * Expects a non-null array whose entries each have an area_list. Example: city A with areas x
     * and y and city B with none give [[A/x, A/y]], since cities without areas are dropped.
     */
    private ArrayList<ArrayList<CityAreaInfo>> getParserList(JSONArray jsonArray) {
        ArrayList<ArrayList<CityAreaInfo>> cityAreaList = new ArrayList<ArrayList<CityAreaInfo>>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject cityItemJson = jsonArray.optJSONObject(i);
            String cityCode = cityItemJson.optString("city_code");
            String cityName = cityItemJson.optString("city_name");

            JSONArray areaArray = cityItemJson.optJSONArray("area_list");
            ArrayList<CityAreaInfo> areaList = new ArrayList<CityAreaInfo>();
            for (int j = 0; j < areaArray.length(); j++) {
                JSONObject areaItemJson = areaArray.optJSONObject(j);
                CityAreaInfo info = new CityAreaInfo();
                info.cityCode = cityCode;
                info.cityName = cityName;
                info.areaId = areaItemJson.optLong("id");
                info.areaName = areaItemJson.optString("area_name");
                areaList.add(info);
            }
            // Skipping empty cities means element 0 of each inner list always exists and carries
            // that city's code and name.
            if (areaList.size() > 0) {
                cityAreaList.add(areaList);
            }
        }
        return cityAreaList;
    }
}
