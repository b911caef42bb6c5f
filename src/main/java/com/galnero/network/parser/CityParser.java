/*
 * Reads from the data object whether a city is open and its page url.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

public class CityParser extends JsonParser {

    public boolean isOpen;
    public String pageUrl;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json == null || "".equals(json)){
            return;
        }

        JSONObject jsonObject = json.optJSONObject("data");
        if(jsonObject != null) {
            // Only the value 1 counts as open; a missing key reads as 0 and gives false.
            isOpen = jsonObject.optInt("is_open") == 1;
            pageUrl = jsonObject.optString("page_url");
        }
    }
}
