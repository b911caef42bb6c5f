/*
 * Turns "data.item_list" into PageDetailInfo objects carrying title, action type, target, name and
 * icon, one per element and in order. The list is created only when the array has at least one
 * element. An empty or absent array therefore leaves pageDetailInfoList null on a new instance
 * rather than empty, so callers need to check for null.
 */
package com.galnero.network.parser;

import com.galnero.entity.PageDetailInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageDetailParser extends JsonParser {


    /**
     * A later call that finds a non-empty item_list replaces this list instead of appending to it.
     */
    public List<PageDetailInfo> pageDetailInfoList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject != null){
                JSONArray msgListArr = jsonObject.optJSONArray("item_list");
                if (msgListArr != null && msgListArr.length() > 0){
                    pageDetailInfoList = new ArrayList<PageDetailInfo>();
                    for(int i=0; i < msgListArr.length(); i++) {
                        JSONObject messageJson = msgListArr.optJSONObject(i);
                        String title = messageJson.optString("title");
                        // An absent action_type parses as 0, and absent text fields come through
                        // as "".
                        int action_type = messageJson.optInt("action_type");
                        String target = messageJson.optString("target");
                        String name = messageJson.optString("name");
                        String icon = messageJson.optString("icon");

                        PageDetailInfo pageDetailInfo = new PageDetailInfo();
                        pageDetailInfo.title = title;
                        pageDetailInfo.actionType = action_type;
                        pageDetailInfo.target = target;
                        pageDetailInfo.name = name;
                        pageDetailInfo.icon = icon;

                        pageDetailInfoList.add(pageDetailInfo);
                    }
                }
            }
        }
    }
}
