/*
 * Parses a line search response: paging counters, custom-button settings, the "line_list" array as
 * RecommendInfo items, and the "time_range" array as filter options. The static parserLineInfo
 * holds the per-line field mapping and is public, so other code can apply it to a single line
 * object. Every line item is tagged with itemType 1. The time range list starts with a built-in
 * entry that has empty bounds, placed ahead of the server's ranges.
 */
package com.galnero.network.parser;

import com.galnero.entity.Labels;
import com.galnero.entity.LineTimeRangeInfo;
import com.galnero.entity.RecommendInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryLineListParser extends JsonParser {

    public int curPageIndex;
    public int curPageSize;
    public int totalCount;
    public int showCustomButton;
    public String buttonText;
    public ArrayList<RecommendInfo> list;
    public ArrayList<LineTimeRangeInfo> timeRangeList;
    /**
     * Working fields reused across iterations. Each line is assigned its own freshly built label
     * list, so items never share one.
     */
    private ArrayList<Labels> labelsList;
    private Labels labels;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json))
            return;

        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject == null)
            return;

        // Read with optInt and optString, so missing keys yield 0 or "".
        curPageIndex = jsonObject.optInt("cur_page_index");
        curPageSize = jsonObject.optInt("cur_page_size");
        totalCount = jsonObject.optInt("total_count");
        showCustomButton = jsonObject.optInt("show_custom_button");
        buttonText = jsonObject.optString("button_text");
        JSONArray listJson = jsonObject.optJSONArray("line_list");
        // A present but empty "line_list" still produces an empty list. A null list means the key
        // was missing or was not an array.
        if (listJson != null) {
            list = new ArrayList<RecommendInfo>();
            int size = listJson.length();
            for (int i = 0; i < size; i++) {
                JSONObject itemJson = listJson.optJSONObject(i);
                RecommendInfo info = new RecommendInfo();
                // Copies the flat line fields first. Labels are handled below because
                // parserLineInfo does not read them.
                parserLineInfo(info, itemJson);
                JSONArray labelsJsonArray = itemJson.optJSONArray("labels");
                if (labelsJsonArray != null) {
                    labelsList = new ArrayList<Labels>();
                    int labelSize = labelsJsonArray.length();
                    for (int j = 0; j < labelSize; j++) {
                        labels = new Labels();
                        JSONObject labelsObject = labelsJsonArray.optJSONObject(j);
                        // Line labels come from the "label_type" and "label_content" keys.
                        labels.labelType = labelsObject.optString("label_type");
                        labels.labelContent = labelsObject.optString("label_content");
                        labelsList.add(labels);
                    }
                    info.labelsList = labelsList;
                }
                // Every item from "line_list" gets itemType 1. The activity and school parsers in
                // this package set 3 and 0 instead.
                info.itemType = 1;
                list.add(info);
            }
        }

        JSONArray timeListJson = jsonObject.optJSONArray("time_range");
        if (timeListJson != null) {
            timeRangeList = new ArrayList<>();
            // A fixed first entry named "不限" with empty min and max bounds, so the server's ranges
            // start at index 1. For example, two ranges from the server give a list of three.
            LineTimeRangeInfo timeInfo = new LineTimeRangeInfo();
            timeInfo.name = "不限";
            timeInfo.minTime = "";
            timeInfo.maxTime = "";
            timeRangeList.add(timeInfo);
            for (int i = 0; i < timeListJson.length(); i++) {
                JSONObject objJson = timeListJson.optJSONObject(i);
                LineTimeRangeInfo timeInfo1 = new LineTimeRangeInfo();
                timeInfo1.name = objJson.optString("name");
                timeInfo1.minTime = objJson.optString("min_time");
                timeInfo1.maxTime = objJson.optString("max_time");
                timeRangeList.add(timeInfo1);
            }
        }
    }

    /**
     * Copies one line's scalar fields from itemJson onto the given RecommendInfo by mutating the
     * argument; nothing is returned. Missing ids become 0 through optLong, missing strings become
     * "", and missing doubles become 0 through the explicit defaults.
     */
    public static void parserLineInfo(RecommendInfo lineInfo, JSONObject itemJson) {
        lineInfo.lineId = itemJson.optLong("tog_line_id");
        lineInfo.lineCode = itemJson.optString("line_code");
        lineInfo.startTime = itemJson.optString("start_time");
        lineInfo.endTime = itemJson.optString("end_time");
        // The explicit 0 default matters because optDouble without one returns NaN for a missing
        // or non-numeric key.
        lineInfo.distance = itemJson.optDouble("distance", 0);
        lineInfo.takeTime = itemJson.optDouble("take_time", 0);
        lineInfo.price = itemJson.optDouble("price", 0d);
        lineInfo.discountPrice = itemJson.optDouble("discount_price", 0d);
        lineInfo.onSiteId = itemJson.optLong("on_site_id");
        lineInfo.onSiteName = itemJson.optString("on_site_name");
        lineInfo.onSiteLng = itemJson.optDouble("on_site_lng", 0);
        lineInfo.onSiteLat = itemJson.optDouble("on_site_lat", 0);
        lineInfo.offSiteId = itemJson.optLong("off_site_id");
        lineInfo.offSiteName = itemJson.optString("off_site_name");
        lineInfo.offSiteLng = itemJson.optDouble("off_site_lng", 0);
        lineInfo.offSiteLat = itemJson.optDouble("off_site_lat", 0);
        lineInfo.onSiteType = itemJson.optInt("on_site_type");
        lineInfo.offSiteType = itemJson.optInt("off_site_type");
        lineInfo.lineType = itemJson.optInt("line_type");
        lineInfo.mainLineType = itemJson.optInt("main_line_type");
        lineInfo.preSaleFlag = itemJson.optString("pre_sale_flag");
        lineInfo.preSaleTip = itemJson.optString("pre_sale_tip");
        lineInfo.lineTypeName = itemJson.optString("line_type_name");
        lineInfo.lineCard = itemJson.optString("line_card");
    }
}
