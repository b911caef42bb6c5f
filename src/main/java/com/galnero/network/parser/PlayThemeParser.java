/*
 * Turns each element of "data.rows" into a PlayThemeInfo that keeps only the id and banner,
 * collected in row order into themeInfoList.
 */
package com.galnero.network.parser;

import com.galnero.entity.PlayThemeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayThemeParser extends JsonParser {

    /**
     * Left unchanged when "data" is absent or "rows" is missing or empty; otherwise replaced by a
     * new list.
     */
    public List<PlayThemeInfo> themeInfoList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) {
            return;
        }
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject == null) {
            return;
        }
        JSONArray jsonArray = jsonObject.optJSONArray("rows");
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        themeInfoList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            PlayThemeInfo info = new PlayThemeInfo();
            // A missing id gives 0 and a missing banner gives "".
            info.themeId = item.optInt("id");
            info.themeBanner = item.optString("banner");
            themeInfoList.add(info);
        }
    }
}
