/*
 * Parses a history-lines response into several public results: total_count, one HistoryLineInfo
 * per line_list entry, the boarding and alighting area lists, a time-range filter list, and two
 * show-type values. Each line entry gets site names, coordinates, prices, distance, duration, seat
 * and sale fields, and a nested label list. Its line start, start and end times are also stored as
 * display strings of at most five characters. The time-range list gets one extra entry ahead of
 * the server's ranges. Each result is filled only when its key is present in data, so a result
 * whose key is missing keeps the value it held before the call.
 */
package com.galnero.network.parser;

import android.text.TextUtils;

import com.galnero.entity.AreaInfo;
import com.galnero.entity.HistoryLineInfo;
import com.galnero.entity.Labels;
import com.galnero.entity.LineTimeRangeInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryLinesParser extends JsonParser {

    /**
     * Reads 0 when total_count is missing.
     */
    public int totalCount;
    /**
     * Left unassigned when line_list is absent; otherwise it holds one entry per array element, in
     * the server's order.
     */
    public ArrayList<HistoryLineInfo> list;
    public ArrayList<AreaInfo> onAreaList;
    public ArrayList<AreaInfo> offAreaList;
    public ArrayList<LineTimeRangeInfo> timeRangeList;
    public int startShowType;
    public int endShowType;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(null != json && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if(null != jsonObject){
                totalCount = jsonObject.optInt("total_count");
                JSONArray listJson = jsonObject.optJSONArray("line_list");
                if(null!= listJson){
                    list = new ArrayList<>();
                    for (int i = 0;i<listJson.length();i++){
                        JSONObject itemJson = listJson.optJSONObject(i);
                        HistoryLineInfo info = new HistoryLineInfo();
                        info.lineId = itemJson.optLong("tog_line_id");
                        info.lineCode = itemJson.optString("line_code");
                        // startTime keeps the raw start_time text; startTimeStr below holds the
                        // same value cut for display.
                        info.startTime = itemJson.optString("start_time");
                        info.onSiteName = itemJson.optString("on_site_name");
                        info.offSiteName = itemJson.optString("off_site_name");
                        // The explicit 0 fallback makes a missing or non-numeric coordinate read
                        // as 0.0 instead of NaN.
                        info.onSiteLat = itemJson.optDouble("on_site_lat",0);
                        info.onSiteLng = itemJson.optDouble("on_site_lng",0);
                        info.offSiteLat = itemJson.optDouble("off_site_lat",0);
                        info.offSiteLng = itemJson.optDouble("off_site_lng",0);
                        info.onSiteType = itemJson.optInt("on_site_type");
                        info.offSiteType = itemJson.optInt("off_site_type");
                        // Prices, distance and duration also fall back to 0 when missing or not
                        // numeric.
                        info.price = itemJson.optDouble("price",0);
                        info.discountPrice = itemJson.optDouble("discount_price",0);
                        info.distance = itemJson.optDouble("distance",0);
                        info.takeTime = itemJson.optDouble("take_time",0);
                        info.lineCard = itemJson.optString("line_card");

                        // Cut to the first five characters only when longer than five, e.g.
                        // "18:30:00" becomes "18:30"; a missing key gives "00:00".
                        String lineStartTime = itemJson.optString("line_start_time","00:00:00");
                        boolean isTrueLineStartTime = false;
                        if(!TextUtils.isEmpty(lineStartTime)&&lineStartTime.length()>5){
                            isTrueLineStartTime = true;
                        }
                        if(isTrueLineStartTime){
                            lineStartTime = lineStartTime.substring(0,5);
                        }
                        info.lineStartTimeStr = lineStartTime;

                        // The same cut again, so startTimeStr differs from startTime only when the
                        // raw text is longer than five characters.
                        String startTime = itemJson.optString("start_time","00:00:00");
                        boolean isTrueStartTime = false;
                        if(!TextUtils.isEmpty(startTime)&&startTime.length()>5){
                            isTrueStartTime = true;
                        }
                        if(isTrueStartTime){
                            startTime = startTime.substring(0,5);
                        }
                        info.startTimeStr =startTime;

                        String endTime = itemJson.optString("end_time","00:00:00");
                        boolean isTrueEndTime = false;
                        if(!TextUtils.isEmpty(endTime)&&endTime.length()>5){
                            isTrueEndTime = true;
                        }
                        if(isTrueEndTime){
                            endTime = endTime.substring(0,5);
                        }
                        info.endTimeStr = endTime;

                        // Seat, ticket status and pre-sale values are kept as strings here,
                        // whereas LineBaseParser reads valid_seat and ticket_status as ints from a
                        // nested seat_number object.
                        info.validSeat = itemJson.optString("valid_seat");
                        info.ticketStatus = itemJson.optString("ticket_status");
                        info.preSaleFlag = itemJson.optString("pre_sale_flag");
                        info.preSaleTip = itemJson.optString("pre_sale_tip");
                        info.lineTypeName= itemJson.optString("line_type_name");
                        info.mainLineType = itemJson.optInt("main_line_type");
                        info.lineType = itemJson.optInt("line_type");
                        // labelsList is left unassigned when a line has no labels array, and
                        // becomes an empty list when the array is empty.
                        JSONArray labelsJsonArray = itemJson.optJSONArray("labels");
                        if (labelsJsonArray != null) {
                            ArrayList<Labels> labelsList = new ArrayList<>();
                            int labelSize = labelsJsonArray.length();
                            for (int j=0; j<labelSize; j++) {
                                Labels labels = new Labels();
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

                // The boarding and alighting area lists use the same element shape, id and
                // area_name, and each is left unassigned when its key is absent.
                JSONArray onAreaListJson = jsonObject.optJSONArray("on_area_list");
                if(null!= onAreaListJson){
                    onAreaList = new ArrayList<>();
                    for(int i=0;i<onAreaListJson.length();i++){
                        JSONObject objJson = onAreaListJson.optJSONObject(i);
                        AreaInfo areaInfo = new AreaInfo();
                        // optLong gives 0 when an area has no id.
                        areaInfo.areaId = objJson.optLong("id");
                        areaInfo.areaName = objJson.optString("area_name");
                        onAreaList.add(areaInfo);
                    }
                }

                JSONArray offAreaListJson = jsonObject.optJSONArray("off_area_list");
                if(null!=offAreaListJson){
                    offAreaList = new ArrayList<>();
                    for(int i=0;i<offAreaListJson.length();i++){
                        JSONObject objJson = offAreaListJson.optJSONObject(i);
                        AreaInfo areaInfo = new AreaInfo();
                        areaInfo.areaId = objJson.optLong("id");
                        areaInfo.areaName = objJson.optString("area_name");
                        offAreaList.add(areaInfo);
                    }
                }

                // 加一个不限
                JSONArray timeListJson = jsonObject.optJSONArray("time_range");
                // The name-only entry is added before the server's ranges, so n server ranges give
                // n + 1 entries with the extra one at index 0, e.g. two ranges give three entries.
                // That entry never gets minTime or maxTime set, and it is not added at all when
                // time_range is absent.
                if(null != timeListJson){
                    timeRangeList = new ArrayList<>();
                    LineTimeRangeInfo timeInfo = new LineTimeRangeInfo();
                    timeInfo.name = "不限";
                    timeRangeList.add(timeInfo);
                    for(int i=0;i<timeListJson.length();i++){
                        JSONObject objJson = timeListJson.optJSONObject(i);
                        LineTimeRangeInfo timeInfo1 = new LineTimeRangeInfo();
                        timeInfo1.name = objJson.optString("name");
                        timeInfo1.minTime = objJson.optString("min_time");
                        timeInfo1.maxTime = objJson.optString("max_time");
                        timeRangeList.add(timeInfo1);
                    }
                }

                // When line_type is missing, both fields keep their previous values; when it is
                // present, a missing key inside it reads as 0.
                JSONObject lineTypeJson = jsonObject.optJSONObject("line_type");
                if(null != lineTypeJson){
                    startShowType = lineTypeJson.optInt("start_show_type",0);
                    endShowType = lineTypeJson.optInt("end_show_type",0);
                }
            }
        }
    }
}
