/*
 * Extracts share settings from "data": title, subtitle, event id, URL, detail text and a list of
 * per-channel ShareInfo entries. The mapping lives in the public parserSharelJson, so it can be
 * applied directly to a share object found elsewhere. parser only hands it the "data" object.
 */
package com.galnero.network.parser;

import com.galnero.entity.ShareInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取分享数据
 */
public class ShareDataParser extends JsonParser {

    public String shareTitle;
    public String shareSubTitle;
    public int shareEventID;
    public List<ShareInfo> shareChannelList;
    public String shareUrl;
    public String shareDetail;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) {
            return;
        }
        JSONObject jsonObject = json.optJSONObject("data");
        // No null check is needed here because parserSharelJson skips a null object, leaving every
        // field unchanged.
        parserSharelJson(jsonObject);
    }

    public void parserSharelJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            shareTitle = jsonObject.optString("share_title");
            shareEventID = jsonObject.optInt("share_event_id");
            shareUrl = jsonObject.optString("share_url");
            shareDetail = jsonObject.optString("share_detail");
            // Thanks to the has() guard, a missing "share_sub_title" keeps the previous value,
            // which is null on a fresh parser, instead of becoming "".
            if (jsonObject.has("share_sub_title")) {
                shareSubTitle = jsonObject.optString("share_sub_title");
            }
            JSONArray listObject = jsonObject.optJSONArray("share_channel_list");
            // The channel list is created only when the key holds an array. Each channel's fields
            // default to "" or 0 when missing.
            if (listObject != null) {
                shareChannelList = new ArrayList<>();
                for (int i = 0; i < listObject.length(); i++) {
                    ShareInfo shareInfo = new ShareInfo();
                    JSONObject shareChannelObject = listObject.optJSONObject(i);
                    shareInfo.shareChannelId = shareChannelObject.optString("share_channel_id");
                    shareInfo.shareIcon = shareChannelObject.optString("share_icon");
                    shareInfo.shareTitle = shareChannelObject.optString("share_title");
                    shareInfo.shareDetail = shareChannelObject.optString("share_detail");
                    shareInfo.shareContentType = shareChannelObject.optInt("share_content_type");
                    shareInfo.shareContent = shareChannelObject.optString("share_content");
                    shareChannelList.add(shareInfo);
                }
            }
        }
    }
}
