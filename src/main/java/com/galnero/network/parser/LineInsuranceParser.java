/*
 * Reads a line's insurance offer: whether to show it, its name, integer price, price text,
 * required and preselected flags, and a description URL. Each flag is stored as a boolean by
 * comparing its code with 1.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

public class LineInsuranceParser extends JsonParser {

    public boolean isShow = false;
    public String name;
    public int price;
    public String priceDesc;
    public boolean isMust = false;
    public boolean isDefaultSelected = false;

    public String descUrl;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(null != json && !"".equals(json)){
            JSONObject dataJson = json.optJSONObject("data");
            // insurance_flag 1:显示  2：不显示
            JSONObject insuranceJsonObj = dataJson.optJSONObject("insurance_info");
            // The fallback of 2 makes isShow false whenever insurance_flag is missing, so only an
            // explicit 1 shows it.
            isShow = dataJson.optInt("insurance_flag",2) == 1;
            name = insuranceJsonObj.optString("name");
            price = insuranceJsonObj.optInt("price");
            priceDesc = insuranceJsonObj.optString("price_desc");
            // The fallbacks differ: a missing is_required reads 2 and so not required, while a
            // missing is_selected below reads 1 and so leaves the insurance preselected.
            isMust = insuranceJsonObj.optInt("is_required",2) == 1;
            isDefaultSelected = insuranceJsonObj.optInt("is_selected",1) == 1;
            descUrl = insuranceJsonObj.optString("url");

        }
    }
}
