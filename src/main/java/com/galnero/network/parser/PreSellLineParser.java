/*
 * Builds a MemberPreSellLineInfo from the response's "data" object, and leaves all field mapping
 * to MemberPreSellInfoParser.getInfo.
 */
package com.galnero.network.parser;

import com.galnero.entity.MemberPreSellLineInfo;

import org.json.JSONObject;

public class PreSellLineParser extends JsonParser {

    public MemberPreSellLineInfo memberPreSellLineInfo;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) {
            return;
        }
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject == null) {
            return;
        }

        // The object is created only when "data" is present, so a null field means the response
        // carried no data.
        memberPreSellLineInfo = new MemberPreSellLineInfo();
        MemberPreSellInfoParser.getInfo(memberPreSellLineInfo, jsonObject);

    }


}
