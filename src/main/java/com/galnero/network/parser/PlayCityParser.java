/*
 * Unlike the other parsers, this one reads "data" directly as an array. Each element's "name" and
 * "code" become a PlayCityInfo's cityName and cityCode, in order. The list is made only when the
 * array is non-empty, so a reply with no cities leaves playCityList null on a new instance.
 */
package com.galnero.network.parser;

import com.galnero.entity.PlayCityInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayCityParser extends JsonParser {

    public List<PlayCityInfo> playCityList;

    @Override
    public void parser(JSONObject json) throws Exception {

        if (json != null && !"".equals(json)){
            JSONArray jsonArray = json.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0){
                playCityList = new ArrayList<>();
                for (int i=0;i<jsonArray.length();i++){
                    PlayCityInfo playCityInfo = new PlayCityInfo();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    playCityInfo.cityName = jsonObject.optString("name");
                    playCityInfo.cityCode = jsonObject.optString("code");
                    playCityList.add(playCityInfo);
                }
            }

        }
    }
}
