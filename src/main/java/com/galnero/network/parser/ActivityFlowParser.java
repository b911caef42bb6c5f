/*
 * Parses one page of the activity feed. It reads data.cur_page_index and turns each data.info_list
 * entry into a RecommendInfo with prices, times, message and image fields, an itemType chosen from
 * obj_type, and an optional list of Labels. The items are gathered in a local list and handed to
 * activityList only after the whole array has been read.
 */
package com.galnero.network.parser;

import com.galnero.entity.Labels;
import com.galnero.entity.RecommendInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:活动请求返回解析
 * <p/>
 */
public class ActivityFlowParser extends JsonParser {

    /**
     * Keeps its previous value, null before any parse, when data is missing or info_list is absent
     * or empty; a page with no items never replaces it with an empty list.
     */
    public List<RecommendInfo> activityList;
    public int curPageIndex;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) return;

        JSONObject data = json.optJSONObject("data");

        if (data != null) {
            // Read with optInt, so a missing cur_page_index gives 0; it is set whenever data
            // exists, even when the item array is empty.
            curPageIndex = data.optInt("cur_page_index");

            JSONArray jsonArray = data.optJSONArray("info_list");

            if (jsonArray != null && jsonArray.length() > 0) {
                List<RecommendInfo> list = new ArrayList<RecommendInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.optJSONObject(i);
                    RecommendInfo info = new RecommendInfo();

                    info.activityId = jsonItem.optInt("id");
                    info.activityAddress = jsonItem.optString("address");
                    info.activityTitle = jsonItem.optString("name");
                    info.activityPrice = jsonItem.optString("org_price");
                    info.activityRealPrice = jsonItem.optString("price");
                    info.visitCount = jsonItem.optInt("visit_count");
                    info.imgUrl = jsonItem.optString("banner");

                    // Start, end and purchase-end times come in as longs, while the date fields
                    // below stay strings.
                    info.activityStartTime = jsonItem.optLong("activity_start_time");
                    info.activityEndTime = jsonItem.optLong("activity_end_time");
                    info.activityBuyEndTime = jsonItem.optLong("buy_end_time");

                    info.multiStartDate = jsonItem.optInt("multi_start_date");
                    info.activityStartDate = jsonItem.optString("activity_start_date");
                    info.activityEndDate = jsonItem.optString("activity_end_date");

                    info.messageType = jsonItem.optInt("message_type");
                    info.message = jsonItem.optString("message");
                    info.targetUrl = jsonItem.optString("target_url");
                    info.adImgUrl = jsonItem.optString("image_url");

                    info.openType = jsonItem.optInt("open_type");
                    info.imgWidth = jsonItem.optInt("width");
                    info.imgHeight = jsonItem.optInt("height");

                    // obj_type 1 maps to itemType 3 and 2 maps to itemType 7; any other value,
                    // including a missing key read as 0, leaves itemType at whatever RecommendInfo
                    // starts with.
                    int objType = jsonItem.optInt("obj_type");
                    if (1 == objType) {
                        info.itemType = 3;
                    } else if (2 == objType) {
                        info.itemType = 7;
                    }

                    // labelsList is assigned only when labels has at least one entry; each label
                    // takes its type from type and its content from name.
                    JSONArray labelsJsonArray = jsonItem.optJSONArray("labels");
                    if (labelsJsonArray != null && labelsJsonArray.length() > 0) {
                        ArrayList<Labels> labelsList = new ArrayList<Labels>();
                        int labelsLength = labelsJsonArray.length();
                        for (int j = 0; j < labelsLength; j++) {
                            Labels labels = new Labels();
                            JSONObject labelsObject = labelsJsonArray.optJSONObject(j);
                            labels.labelType = labelsObject.optString("type");
                            labels.labelContent = labelsObject.optString("name");
                            labelsList.add(labels);
                        }
                        info.labelsList = labelsList;
                    }

                    list.add(info);
                }
                // Assigning after the loop means an exception in any item leaves activityList at
                // its previous value instead of half filled.
                activityList = list;
            }
        }
    }

}
