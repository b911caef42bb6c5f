/*
 * Reads an image URL and its key from the response data into imgUrl and imgKey, each an empty
 * string when its key is missing.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

public class ImageCodeParser extends JsonParser {

    public String imgUrl;
    public String imgKey;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(null != json && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if(null != jsonObject){
                imgUrl = jsonObject.optString("image_url");
                imgKey = jsonObject.optString("key");
            }
        }
    }
}
