/*
 * Pulls a chat token and its expiry time from the response data as strings, an empty string for a
 * missing key; with no data object both fields stay as they were.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

public class GetChatTokenParser extends JsonParser {

    public String token;
    public String expireTime;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(null != json && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if(null != jsonObject){
                token = jsonObject.optString("token");
                expireTime = jsonObject.optString("expire_time");
            }
        }
    }
}
