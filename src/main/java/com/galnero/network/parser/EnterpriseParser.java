/*
 * Reads pay_auth_status and an optional enterprise_info object (id, name, pay_valid) from the
 * response data into the public payAuthStatus and info fields.
 */
package com.galnero.network.parser;

import com.galnero.entity.EnterpriseInfo;

import org.json.JSONObject;

public class EnterpriseParser extends JsonParser {

    public EnterpriseInfo info;
    public int payAuthStatus;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(null != json && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if(null != jsonObject){
                JSONObject infoObject = jsonObject.optJSONObject("enterprise_info");
                // Read before the enterprise_info check, so payAuthStatus is set even when that
                // object is missing, in which case info keeps its previous value.
                payAuthStatus = jsonObject.optInt("pay_auth_status");
                if(null != infoObject){
                    info = new EnterpriseInfo();
                    info.id = infoObject.optString("id");
                    info.name = infoObject.optString("name");
                    info.payValid = infoObject.optInt("pay_valid");
                }
            }
        }
    }

}
