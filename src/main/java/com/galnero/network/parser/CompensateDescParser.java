/*
 * Reads title, content and detail from "data" into a new CompensateDesc, available both through
 * the public field and through getCompensateDesc.
 */
package com.galnero.network.parser;

import com.galnero.entity.CompensateDesc;

import org.json.JSONObject;

public class CompensateDescParser extends JsonParser{
    public CompensateDesc compensateDesc;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json != null && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if(jsonObject != null){
                this.compensateDesc = new  CompensateDesc();
                // getString throws JSONException when a key is missing, so all three keys are
                // required. A failure leaves compensateDesc holding a new object with only the
                // earlier setters applied.
                compensateDesc.setTitle(jsonObject.getString("title"));
                compensateDesc.setContent(jsonObject.getString("content"));
                compensateDesc.setDetail(jsonObject.getString("detail"));
            }
        }
    }

    public CompensateDesc getCompensateDesc() {
        return compensateDesc;
    }
}
