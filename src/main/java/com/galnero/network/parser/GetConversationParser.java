/*
 * Stores the data object's group_id as conversationId, giving an empty string when the key is
 * absent.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

public class GetConversationParser extends JsonParser {

    public String conversationId;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(null != json && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if(null != jsonObject){
                conversationId = jsonObject.optString("group_id");
            }
        }
    }
}
