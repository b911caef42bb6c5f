/*
 * Converts data.ad_list from an ad-list response into AdvertiseInfo objects held in imgList. Each
 * entry's thirteen fields are first read into locals with optInt or optString and then copied
 * through the matching setters.
 */
package com.galnero.network.parser;

import com.galnero.entity.AdvertiseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdListParser extends JsonParser {

    /**
     * Null until a response containing ad_list is parsed; an empty ad_list gives an empty list.
     */
    public ArrayList<AdvertiseInfo> imgList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) return;
        JSONObject dataJson = json.optJSONObject("data");
        // dataJson is used without a null check, so the response has to carry a data object for
        // parsing to go on.
        JSONArray jsonArray = dataJson.optJSONArray("ad_list");
        if (jsonArray != null) {
            imgList = new ArrayList<AdvertiseInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject adItemJson = jsonArray.optJSONObject(i);
                // Missing numeric keys read as 0 and missing string keys as an empty string, so an
                // ad lacking width or height reports 0 for them.
                int id = adItemJson.optInt("id");
                String name = adItemJson.optString("name");
                String imageUrl = adItemJson.optString("image_url");
                String targetUrl = adItemJson.optString("target_url");
                int openType = adItemJson.optInt("open_type");
                int width = adItemJson.optInt("width");
                int height = adItemJson.optInt("height");
                int channelId = adItemJson.optInt("channel_id");
                int cityId = adItemJson.optInt("city_id");
                String adDesc = adItemJson.optString("ad_desc");
                String startTime = adItemJson.optString("start_time");
                String endTime = adItemJson.optString("end_time");
                int priority = adItemJson.optInt("priority");
                AdvertiseInfo advertiseInfo = new AdvertiseInfo();
                advertiseInfo.setId(id);
                advertiseInfo.setName(name);
                advertiseInfo.setImageUrl(imageUrl);
                advertiseInfo.setTargetUrl(targetUrl);
                advertiseInfo.setOpenType(openType);
                advertiseInfo.setWidth(width);
                advertiseInfo.setHeight(height);
                advertiseInfo.setChannelId(channelId);
                advertiseInfo.setCityId(cityId);
                advertiseInfo.setAdDesc(adDesc);
                advertiseInfo.setStartTime(startTime);
                advertiseInfo.setEndTime(endTime);
                advertiseInfo.setPriority(priority);
                imgList.add(advertiseInfo);
            }
        }
    }

}
