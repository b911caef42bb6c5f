/*
 * Reads a page of school shuttle lines. Each element of "data.rows" becomes a SchoolRecommendInfo
 * with itemType 0, carrying labels read from "label_type" and "label_content". The "is_more" flag
 * is turned into the boolean isHaveMore.
 */
package com.galnero.network.parser;

import com.galnero.entity.Labels;
import com.galnero.entity.SchoolRecommendInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学校接送班推荐列表   解析类
 */
public class SchoolLineRecommendParser extends JsonParser {

    public List<SchoolRecommendInfo> lineList;
    /**
     * True only when "is_more" equals 1; a missing key gives 0 and therefore false.
     */
    public boolean isHaveMore;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json))
            return;
        JSONObject data = json.optJSONObject("data");
        if (data == null)
            return;

        JSONArray rowsJsonArray = data.optJSONArray("rows");
        // Read before the rows check, so an empty page still reports whether more pages follow.
        isHaveMore = data.optInt("is_more") == 1;
        if (rowsJsonArray == null || rowsJsonArray.length() <= 0)
            return;

        lineList = new ArrayList<>();
        for (int i = 0; i < rowsJsonArray.length(); i++) {
            JSONObject itemJson = rowsJsonArray.optJSONObject(i);
            SchoolRecommendInfo info = new SchoolRecommendInfo();
            // Ids, distance and take time are kept as strings here. QueryLineListParser reads the
            // same line keys as numbers.
            info.togLineId = itemJson.optString("tog_line_id");
            info.lineCode = itemJson.optString("line_code");
            info.startTime = itemJson.optString("start_time");
            info.endTime = itemJson.optString("end_time");
            info.onSiteName = itemJson.optString("on_site_name");
            info.offSiteName = itemJson.optString("off_site_name");
            // The explicit 0 defaults stop a missing price from becoming NaN.
            info.price = itemJson.optDouble("price", 0);
            info.discountPrice = itemJson.optDouble("discount_price", 0);
            info.distance = itemJson.optString("distance");
            info.takeTime = itemJson.optString("take_time");
            info.onSiteId = itemJson.optString("on_site_id");
            info.offSiteId = itemJson.optString("off_site_id");
            // Every entry this parser creates gets itemType 0.
            info.itemType = 0;

            JSONArray labelsJsonArray = itemJson.optJSONArray("labels");
            if (labelsJsonArray != null && labelsJsonArray.length() > 0) {
                ArrayList<Labels> labelsList = new ArrayList<Labels>();
                int labelSize = labelsJsonArray.length();
                for (int j = 0; j < labelSize; j++) {
                    Labels labels = new Labels();
                    JSONObject labelsObject = labelsJsonArray.optJSONObject(j);
                    labels.labelType = labelsObject.optString("label_type");
                    labels.labelContent = labelsObject.optString("label_content");
                    labelsList.add(labels);
                }
                info.labelsList = labelsList;
            }
            lineList.add(info);
        }

    }
}
