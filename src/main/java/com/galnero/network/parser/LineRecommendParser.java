/*
 * Parses a recommended-lines response into lineList, building one RecommendInfo per element of
 * data.rows with its route, time, price and site fields and an optional label list. Unlike
 * parserLineInfo in the line-list parser, the start and end times are stored without shortening
 * and pre_sale_flag is read as a string.
 */
package com.galnero.network.parser;

import com.galnero.entity.ActivityRecommendInfo;
import com.galnero.entity.Labels;
import com.galnero.entity.RecommendInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className: LineRecommendParser
 */
public class LineRecommendParser extends JsonParser
{
    /**
     * Stays null, not empty, when data or rows is missing or rows is empty, so callers need a null
     * check as well as a size check.
     */
    public List<RecommendInfo> lineList;

    public ActivityRecommendInfo activityRecommendInfo;

    @Override
    public void parser(JSONObject json) throws Exception
    {
        if (json == null || "".equals(json))
        {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data != null)
        {
            JSONArray rowsJsonArray = data.optJSONArray("rows");
            // An empty rows array leaves lineList untouched instead of creating an empty list.
            if (rowsJsonArray != null && rowsJsonArray.length() > 0)
            {
                lineList = new ArrayList<RecommendInfo>();
                for (int i = 0; i < rowsJsonArray.length(); i++)
                {
                    JSONObject itemJson = rowsJsonArray.optJSONObject(i);
                    RecommendInfo info = new RecommendInfo();
                    info.lineId = itemJson.optLong("tog_line_id");
                    info.lineCode = itemJson.optString("line_code");
                    // Times are copied as received, with no trimming to hours and minutes.
                    info.startTime = itemJson.optString("start_time");
                    info.endTime = itemJson.optString("end_time");
                    info.onSiteName = itemJson.optString("on_site_name");
                    info.offSiteName = itemJson.optString("off_site_name");
                    info.onSiteLat = itemJson.optDouble("on_site_lat", 0);
                    info.onSiteLng = itemJson.optDouble("on_site_lng", 0);
                    info.offSiteLat = itemJson.optDouble("off_site_lat", 0);
                    info.offSiteLng = itemJson.optDouble("off_site_lng", 0);
                    info.onSiteType = itemJson.optInt("on_site_type");
                    info.offSiteType = itemJson.optInt("off_site_type");
                    info.price = itemJson.optDouble("price", 0);
                    info.discountPrice = itemJson.optDouble("discount_price", 0);
                    info.distance = itemJson.optDouble("distance", 0);
                    info.takeTime = itemJson.optDouble("take_time", 0);
                    info.lineCard = itemJson.optString("line_card");
                    // Read as a string here, so a numeric 1 in the JSON arrives as "1".
                    info.preSaleFlag = itemJson.optString("pre_sale_flag");
                    info.preSaleTip = itemJson.optString("pre_sale_tip");
                    // Fixed at 1 for every row parsed here, so all entries in lineList share this
                    // item type.
                    info.itemType = 1;
                    info.mainLineType = itemJson.optInt("main_line_type");
                    info.lineType = itemJson.optInt("line_type");
                    JSONArray labelsJsonArray = itemJson.optJSONArray("labels");
                    // An empty labels array is treated like a missing one and leaves
                    // info.labelsList unset.
                    if(labelsJsonArray != null && labelsJsonArray.length() > 0){
                        ArrayList<Labels> labelsList = new ArrayList<Labels>();
                        for(int j = 0 ; j < labelsJsonArray.length(); j++){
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
    }
}
