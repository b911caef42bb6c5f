/*
 * Parses a page of member messages. last_msg_id goes to lastMsgId, and each element of
 * data.msg_list becomes a MemberMessageInfo appended to memberMessageInfoList. Every message keeps
 * its time both as the string received and as the value TimeUtil.getServerDate makes from it.
 */
package com.galnero.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.MemberMessageInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className: MemberMessageParser
 */
public class MemberMessageParser extends JsonParser
{
    /**
     * Created with the parser and only appended to, so a second parse adds its messages after the
     * existing ones.
     */
    public ArrayList<MemberMessageInfo> memberMessageInfoList = new ArrayList<MemberMessageInfo>();
    public int lastMsgId;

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
            // A missing last_msg_id reads as 0.
            lastMsgId = jsonObject.optInt("last_msg_id");

            JSONArray msgListArr = jsonObject.optJSONArray("msg_list");
            // An empty or missing msg_list leaves the list as it was.
            if (msgListArr != null && msgListArr.length() > 0)
            {
                for (int i = 0; i < msgListArr.length(); i++)
                {
                    JSONObject messageJson = msgListArr.optJSONObject(i);
                    MemberMessageInfo memberMessageInfo = new MemberMessageInfo();
                    int msg_id = messageJson.optInt("msg_id");
                    String title = messageJson.optString("title");
                    String content = messageJson.optString("content");
                    String msg_time = messageJson.optString("msg_time");
                    int msg_type = messageJson.optInt("msg_type");
                    String url = messageJson.optString("url");

                    memberMessageInfo.setContent(content);
                    memberMessageInfo.setMessageId(msg_id);
                    memberMessageInfo.setTitle(title);
                    memberMessageInfo.setMessageTime(msg_time);
                    memberMessageInfo.setMsgType(msg_type);
                    memberMessageInfo.setUrl(url);
                    // msg_time is stored twice: the raw string above and this converted value.
                    memberMessageInfo.setMessageDate(TimeUtil.getServerDate(msg_time));
                    memberMessageInfoList.add(memberMessageInfo);
                }
            }
        }
    }
}
