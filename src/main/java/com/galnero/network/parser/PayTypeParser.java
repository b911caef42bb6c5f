/*
 * Builds the list of payment options from "data.pay_type_list", copying each entry's type code,
 * name, recommend, selected and status integers, and description, in order. payTypeInfoList starts
 * null and is assigned only when the array has at least one element, so a reply with no options
 * leaves it null.
 */
package com.galnero.network.parser;

import com.galnero.entity.PayTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayTypeParser extends JsonParser {
    public List<PayTypeInfo> payTypeInfoList = null;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            final JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject != null) {
                JSONArray payTypeArray = jsonObject.optJSONArray("pay_type_list");
                if (payTypeArray != null && payTypeArray.length() > 0) {
                    payTypeInfoList = new ArrayList<>();
                    for (int i = 0; i < payTypeArray.length(); i++) {
                        JSONObject itemObject = payTypeArray.optJSONObject(i);
                        PayTypeInfo payTypeInfo = new PayTypeInfo();
                        payTypeInfo.payType = itemObject.optInt("pay_type");
                        payTypeInfo.name = itemObject.optString("name");
                        // recommend, selected and status are kept as raw integers, and absent keys
                        // become 0.
                        payTypeInfo.recommend = itemObject.optInt("recommend");
                        payTypeInfo.selected = itemObject.optInt("selected");
                        payTypeInfo.status = itemObject.optInt("status");
                        payTypeInfo.desc = itemObject.optString("desc");
                        payTypeInfoList.add(payTypeInfo);
                    }
                }
            }
        }
    }
}
