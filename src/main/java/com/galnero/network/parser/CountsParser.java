/*
 * Copies "type" and "count" from "data", each 0 when missing; without "data" both keep their
 * earlier values.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

public class CountsParser extends JsonParser{

    public int count;
    public int type;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject != null) {
                type = jsonObject.optInt("type");
                count = jsonObject.optInt("count",0);
            }
        }
    }
}
