/*
 * Reads update info from data: isNeedUpdate is true only when update equals 1, and name and url
 * are null when those keys are absent.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

/**
 * Description:更新包请求返回解析
 */
public class ApkPatchParser extends JsonParser {

    /**
     * Stays false when data is missing or update is absent, since optInt falls back to 0.
     */
    public boolean isNeedUpdate = false;
    public String name;
    public String url;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) return;

        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null) {
            isNeedUpdate = jsonObject.optInt("update", 0) == 1 ? true : false;
            name = jsonObject.optString("name", null);
            url = jsonObject.optString("url", null);
        }

    }
}
