/*
 * Reads category rows from "data.rows" into PlayCategoryInfo objects with id, name, icon and
 * icon_big, in array order. The list is created only for a non-empty array; otherwise
 * categoryInfoList keeps its prior value, which is null on a new instance.
 */
package com.galnero.network.parser;

import com.galnero.entity.PlayCategoryInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayCategoryParser extends JsonParser {

    public List<PlayCategoryInfo> categoryInfoList;

    @Override
    public void parser(JSONObject json) throws Exception {

        if (json != null && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject != null){
                JSONArray jsonArray = jsonObject.optJSONArray("rows");
                if (jsonArray != null && jsonArray.length() > 0){
                    categoryInfoList = new ArrayList<>();
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject item = jsonArray.optJSONObject(i);
                        PlayCategoryInfo playCategoryInfo = new PlayCategoryInfo();
                        // An absent id parses as 0.
                        playCategoryInfo.id = item.optInt("id");
                        playCategoryInfo.name = item.optString("name");
                        playCategoryInfo.icon = item.optString("icon");
                        // icon_big is stored separately in iconBig, alongside icon; an absent key
                        // gives "".
                        playCategoryInfo.iconBig = item.optString("icon_big");
                        categoryInfoList.add(playCategoryInfo);
                    }
                }
            }

        }

    }
}
