/*
 * Accepts a submit response; it reads "data" but discards it, so no result is stored.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

public class CompensateSubmitParser extends JsonParser{

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json != null && !"".equals(json)){
            json.optJSONObject("data");
        }
    }
}
