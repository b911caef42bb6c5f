/*
 * Turns a line-search response into public fields: the line list with each entry's labels, the
 * total count, the custom-button settings and the time-range filter options. parser reads
 * everything under the data object. Each element of line_list is filled by parserLineInfo and then
 * given its own label list, and time_range is copied after a fixed unrestricted entry. A section
 * missing from the response leaves its field unchanged, so on first use list and timeRangeList
 * stay null and the numbers stay 0.
 */
package com.galnero.network.parser;

import android.text.TextUtils;

import com.galnero.entity.Labels;
import com.galnero.entity.LineInfo;
import com.galnero.entity.LineTimeRangeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className: LineListParser
 */
public class LineListParser extends JsonParser
{
    public ArrayList<LineInfo> list;//查询结果
    public int totalCount;//总数量
    public ArrayList<LineTimeRangeInfo> timeRangeList;//时间区间数据
    public int showCustomButton;//是否显示自定义定制
    public String buttonText;//显示的文字

    @Override
    public void parser(JSONObject json) throws Exception
    {
        // Returns with every field untouched when no response object is given.
        if (json == null || "".equals(json))
        {
            return;
        }
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null)
        {
            // optInt yields 0 for a missing key, so a response without these keys reads as a total
            // of 0 and a showCustomButton of 0.
            totalCount = jsonObject.optInt("total_count");
            showCustomButton = jsonObject.optInt("show_custom_button");
            buttonText = jsonObject.optString("button_text");
            JSONArray listJson = jsonObject.optJSONArray("line_list");
            if (listJson != null)
            {
                // When line_list is present a new list replaces any earlier one; when it is absent
                // the previous value, null on first use, is kept.
                list = new ArrayList<LineInfo>();
                JSONObject itemJson;
                for (int i = 0, size = listJson.length(); i < size; i++)
                {
                    itemJson = listJson.optJSONObject(i);
                    LineInfo info = new LineInfo();
                    // The scalar fields come from the static helper below; labels are read here
                    // because parserLineInfo does not touch them.
                    parserLineInfo(info, itemJson);
                    JSONArray labelsJsonArray = itemJson.optJSONArray("labels");
                    if(labelsJsonArray != null){
                        // A new list per item keeps entries from sharing one label list even
                        // though the holder is a field; an item without a labels array keeps
                        // whatever labelsList a new LineInfo starts with.
                        labelsList = new ArrayList<Labels>();
                        for (int j = 0, siz = labelsJsonArray.length(); j < siz; j++){
                            labels = new Labels();
                            JSONObject labelsObject = labelsJsonArray.optJSONObject(j);
                            labels.labelType = labelsObject.optString("label_type");
                            labels.labelContent = labelsObject.optString("label_content");
                            labelsList.add(labels);
                        }
                        info.labelsList = labelsList;
                    }
                    list.add(info);
                }
            }
            JSONArray timeListJson = jsonObject.optJSONArray("time_range");
            if (timeListJson != null)
            {
                // Rebuilt only when time_range is present, so an absent array leaves the earlier
                // list in place.
                timeRangeList = new ArrayList<LineTimeRangeInfo>();
                //默认一个不限
                LineTimeRangeInfo timeInfo = new LineTimeRangeInfo();
                // Index 0 is always this unrestricted choice (不限) with empty bounds, so the list
                // holds one more entry than time_range: three server ranges give four entries.
                timeInfo.name = "不限";
                timeInfo.minTime = "";
                timeInfo.maxTime = "";
                timeRangeList.add(timeInfo);

                for (int i = 0; i < timeListJson.length(); i++)
                {
                    JSONObject objJson = timeListJson.optJSONObject(i);
                    LineTimeRangeInfo timeInfo1 = new LineTimeRangeInfo();
                    timeInfo1.name = objJson.optString("name");
                    timeInfo1.minTime = objJson.optString("min_time");
                    timeInfo1.maxTime = objJson.optString("max_time");
                    timeRangeList.add(timeInfo1);
                }
            }
        }
    }

    /**
     * Scratch holders reused while looping in parser; no caller reads them.
     */
    private Labels labels;
    private ArrayList<Labels> labelsList;

    /**
     * Copies one line object into lineInfo. Each time string keeps only its first five characters
     * when it is longer than five: "07:45:00" becomes "07:45", and a missing key falls back to
     * "00:00:00", giving "00:00". A string of five characters or fewer, including an empty one, is
     * kept as it is.
     */
    public static void parserLineInfo(LineInfo lineInfo, JSONObject itemJson)
    {
        lineInfo.lineId = itemJson.optLong("tog_line_id");
        lineInfo.lineCode = itemJson.optString("line_code");
        String lineStartTime = itemJson.optString("line_start_time", "00:00:00");
        boolean isTrueLineStartTime = !TextUtils.isEmpty(lineStartTime) && lineStartTime.length() > 5;
        if (isTrueLineStartTime) {
            lineStartTime = lineStartTime.substring(0, 5);
        }
        lineInfo.lineStartTimeStr = lineStartTime;

        String startTime = itemJson.optString("start_time", "00:00:00");
        boolean isTrueStartTime = !TextUtils.isEmpty(startTime) && startTime.length() > 5;
        if (isTrueStartTime) {
            startTime = startTime.substring(0, 5);
        }
        lineInfo.startTimeStr = startTime;

        String endTime = itemJson.optString("end_time", "00:00:00");
        boolean isTrueEndTime = !TextUtils.isEmpty(endTime) && endTime.length() > 5;
        if (isTrueEndTime) {
            endTime = endTime.substring(0, 5);
        }
        lineInfo.endTimeStr = endTime;

        // optDouble with a fallback gives 0 when the key is missing or not numeric.
        lineInfo.distance = itemJson.optDouble("distance", 0);
        lineInfo.takeTime = itemJson.optDouble("take_time", 0);
        lineInfo.price = itemJson.optDouble("price", 0);
        lineInfo.discountPrice = itemJson.optDouble("discount_price", 0);
        // Site ids read as 0 when missing, since optLong has no fallback here.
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
        // joinLineId reads line_id, while lineId above reads tog_line_id; the two keys fill
        // different fields.
        lineInfo.joinLineId = itemJson.optString("line_id");
        lineInfo.lineType = itemJson.optInt("line_type");
        lineInfo.mainLineType = itemJson.optInt("main_line_type");
        lineInfo.preSaleFlag = itemJson.optInt("pre_sale_flag");
        lineInfo.preSaleTip = itemJson.optString("pre_sale_tip");
        lineInfo.lineTypeName = itemJson.optString("line_type_name");
        lineInfo.lineCard = itemJson.optString("line_card");
    }
}
