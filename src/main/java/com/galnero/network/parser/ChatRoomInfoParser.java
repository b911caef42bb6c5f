/*
 * Reads a group chat's details from a server response: group id and name, line, driver and system
 * ids, start date, end time, and members keyed by user id. Along the way it stores the response's
 * version string in preferences, under a key built from the group id. The class is Serializable,
 * so the parsed result can be passed on as a whole.
 */
package com.galnero.network.parser;

import com.galnero.Global;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.ChatMember;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomInfoParser extends JsonParser implements Serializable{
    public String conversationId;
    public String conversationName;
    public String driverId;
    public String driverName;
    public long lineId;
    public String lineName;
    public String systemId;
    public String endTime;
    public Date startDate;

    /**
     * Created once per instance and never cleared, so parsing twice on one instance merges the
     * members; a repeated user_id keeps the last entry read.
     */
    public HashMap<String,ChatMember> memberMap = new HashMap<>();

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json == null || "".equals(json)){
            return;
        }
        JSONObject jsonObject = json.optJSONObject("data");

        if(jsonObject == null){
            return;
        }

        conversationId = jsonObject.optString("group_id");
        conversationName = jsonObject.optString("group_name");
        lineId = jsonObject.optLong("tog_line_id");
        lineName = jsonObject.optString("line_name");
        // Date handling sits in a try block so a bad date only prints a stack trace; if
        // getServerDate throws, endTime is not set either.
        try {
            String startDateStr = jsonObject.optString("start_date");
            String startTimeStr = jsonObject.optString("start_time");
            // Date and time are joined with one space, so start_date D and start_time T give "D T"
            // for getServerDate.
            String dateStr = startDateStr+" "+startTimeStr;
            this.startDate = TimeUtil.getServerDate(dateStr);
            String endTimeStr = jsonObject.optString("end_time");
            // Seconds are cut off only when the value is longer than five characters and contains
            // a colon, so "18:30:00" becomes "18:30" while "18:30" stays as is.
            if(endTimeStr.length() > 5 && endTimeStr.contains(":")){
                endTimeStr = endTimeStr.substring(0,5);
            }
            endTime = endTimeStr;
        }catch (Exception e){
            e.printStackTrace();
        }
        systemId = jsonObject.optString("system_id");
        driverId = jsonObject.optString("driver_id");
        driverName = jsonObject.optString("driver_name");

        // The key is the sync version constant, an underscore and the group id, so each group
        // keeps its own stored version; a missing version stores "".
        PrefManager.setPrefString(Global.PREF_KEY_SYNC_RONG_CLOUD_VERSION+"_"+conversationId,jsonObject.optString("version"));

        JSONArray memberListArray = jsonObject.optJSONArray("member_list");
        if(memberListArray != null) {
            for(int i=0 ; i < memberListArray.length() ; i ++){
                ChatMember chatMember = new ChatMember();
                JSONObject memberJson = memberListArray.optJSONObject(i);
                // Non-object entries are skipped and add nothing to memberMap.
                if(memberJson != null) {
                    chatMember.userId = memberJson.optString("user_id");
                    chatMember.nickname = memberJson.optString("nickname");
                    chatMember.avatar = memberJson.optString("avatar");
                    chatMember.mobile = memberJson.optString("mobile");
                    chatMember.onSiteId = memberJson.optString("on_site_id");
                    chatMember.onSiteName = memberJson.optString("on_site_name");
                    chatMember.offSiteId = memberJson.optString("off_site_id");
                    chatMember.offSiteName = memberJson.optString("off_site_name");
                    chatMember.role = memberJson.optInt("role");
                    chatMember.label = memberJson.optString("label");

                    memberMap.put(chatMember.userId,chatMember);
                }
            }

        }
    }
}
