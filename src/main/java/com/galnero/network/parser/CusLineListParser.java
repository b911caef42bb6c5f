/*
 * Builds a LineInfo list from "line_list" under "data". The fields shared with other line lists
 * are filled by LineListParser.parserLineInfo, and join data specific to this list is added on
 * top. A present but empty array still yields a fresh empty list.
 */
package com.galnero.network.parser;

import com.galnero.entity.LineInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CusLineListParser extends JsonParser{

    public ArrayList<LineInfo> list;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json != null && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if(jsonObject != null){
                JSONArray listJson = jsonObject.optJSONArray("line_list");
                if(listJson != null) {
                    list = new ArrayList<LineInfo>();

                    JSONObject itemJson = null;
                    LineInfo lineInfo = null;
                    for(int i = 0, size = listJson.length(); i < size; ++i){
                        itemJson = listJson.optJSONObject(i);
                        lineInfo = new LineInfo();
                        // lineId is set before calling parserLineInfo, which then fills the shared
                        // fields from the same item.
                        lineInfo.lineId = itemJson.optLong("line_id");

                        LineListParser.parserLineInfo(lineInfo, itemJson);

                        // These three join fields are written after the shared call, so these
                        // values are the ones kept for them.
                        lineInfo.joinCount = itemJson.optInt("join_count");
                        lineInfo.joinStatus = itemJson.optInt("join_status");
                        lineInfo.lineOpenedNumber = itemJson.optInt("line_opened_number");
                        // infoType is always 0 for entries built here.
                        lineInfo.infoType = 0;
                        list.add(lineInfo);
                    }
                }
            }
        }
    }

}
