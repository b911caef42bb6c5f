/*
 * Copies the two evaluation flags from the response data into public int fields, each reading 0
 * when its key is missing; with no data object both keep their prior values.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

public class EvaluateDetailParser extends JsonParser {

    public int isOpenEvaluate;//是否开启了评价功能
    public int isEvaluated;//是否已评价

    @Override
    public void parser(JSONObject json) throws Exception {
        if(null != json && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if(null != jsonObject){
                isOpenEvaluate = jsonObject.optInt("is_open_evaluate");
                isEvaluated = jsonObject.optInt("is_evaluated");
            }
        }
    }
}
