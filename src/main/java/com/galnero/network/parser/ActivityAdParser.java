/*
 * Turns the array data.activity_list in a response into ActivityAdInfo objects stored in dataList.
 * Each item's string fields are copied one to one, and createDate is derived from create_time
 * through TimeUtil.getServerDate.
 */
package com.galnero.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.ActivityAdInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:活动广告请求返回解析
 * <p/>
 */
public class ActivityAdParser extends JsonParser {

    /**
     * Stays null until a response with an activity_list array is parsed; an empty array yields an
     * empty list rather than null.
     */
    public List<ActivityAdInfo> dataList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) return;

        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("activity_list");
            if (jsonArray != null) {
                dataList = new ArrayList<ActivityAdInfo>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    ActivityAdInfo info = new ActivityAdInfo();
                    JSONObject object = jsonArray.optJSONObject(i);
                    info.id = object.optString("id");
                    info.title = object.optString("title");
                    info.adDesc = object.optString("ad_desc");
                    info.imageUrl = object.optString("image_url");
                    info.targetUrl = object.optString("target_url");
                    info.createTime = object.optString("create_time");
                    // Derived from the raw create_time string read just above, so that assignment
                    // has to come first.
                    info.createDate = TimeUtil.getServerDate(info.createTime);
                    dataList.add(info);
                }
            }
        }

    }
}
