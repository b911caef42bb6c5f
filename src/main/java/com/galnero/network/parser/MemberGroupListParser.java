/*
 * Builds dataList from data.group_list, one MemberGroupInfo per element, with its id, name, tag
 * and icon all read as strings.
 */
package com.galnero.network.parser;

import com.galnero.entity.MemberGroupInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className: MemberGroupListParser
 */
public class MemberGroupListParser extends JsonParser
{
    /**
     * Null unless group_list is present; an empty array gives an empty list.
     */
    public List<MemberGroupInfo> dataList;

    @Override
    public void parser(JSONObject json) throws Exception
    {
        if (json == null || "".equals(json))
        {
            return;
        }

        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null)
        {
            JSONArray jsonArray = jsonObject.optJSONArray("group_list");
            if (jsonArray != null)
            {
                dataList = new ArrayList<MemberGroupInfo>();
                MemberGroupInfo info;
                JSONObject object;
                int length = jsonArray.length();
                for (int i = 0; i < length; i++)
                {
                    info = new MemberGroupInfo();
                    object = jsonArray.optJSONObject(i);
                    // Read as a string, so a numeric group_id arrives as its text, and a missing
                    // one as empty.
                    info.groupId = object.optString("group_id");
                    info.groupName = object.optString("group_name");
                    info.groupTag = object.optString("group_tag");
                    info.groupIcon = object.optString("group_icon");
                    dataList.add(info);
                }
            }
        }
    }
}
