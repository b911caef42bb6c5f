/*
 * Reads the data object of a day-tickets response into a DayTicketsInfo. It takes the two counts,
 * then builds one ValidLineInfo for each ticket_list entry with its ids, site names and
 * coordinates, site types, distance, duration, status, company and order fields. Each ticket's
 * start date and start time are joined and passed to TimeUtil.getServerDate. The line start, start
 * and end times are also kept as short display strings. The result is left in the public
 * dayTicketsInfo field for the caller to read after parser returns, and a call with no data object
 * does not touch it.
 */
package com.galnero.network.parser;

import android.text.TextUtils;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.DayTicketsInfo;
import com.galnero.entity.ValidLineInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DayTicketsParser extends JsonParser {

    /**
     * Assigned a new instance on each call that finds a data object, and left as it was otherwise.
     */
    public DayTicketsInfo dayTicketsInfo;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(null != json && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if(null != jsonObject){
                dayTicketsInfo = new DayTicketsInfo();
                // optInt gives 0 when a key is missing or not numeric, so an absent count reads as
                // zero.
                dayTicketsInfo.totalCount = jsonObject.optInt("total_count");
                dayTicketsInfo.totalDay = jsonObject.optInt("total_day");

                JSONArray ticketListJson = jsonObject.optJSONArray("ticket_list");
                if(null!=ticketListJson){
                    ArrayList<ValidLineInfo> validLineList = new ArrayList<>();
                    for (int i = 0; i < ticketListJson.length(); i++) {
                        JSONObject itemJson = ticketListJson.optJSONObject(i);

                        ValidLineInfo validLineInfo = new ValidLineInfo();
                        validLineInfo.lineId = itemJson.optLong("tog_line_id");
                        validLineInfo.lineCode = itemJson.optString("line_code");
                        validLineInfo.carNumber = itemJson.optString("car_number");
                        // 时间处理
                        String dateStr = itemJson.optString("start_date") + " " +itemJson.optString("start_time");
                        // optString gives an empty string for a missing key, so the text passed on
                        // is always a date part and a time part with one space between, and is a
                        // lone space when both keys are missing.
                        validLineInfo.startTime = TimeUtil.getServerDate(dateStr);

                        validLineInfo.onSiteId = itemJson.optLong("on_site_id");
                        validLineInfo.offSiteId = itemJson.optLong("off_site_id");

                        validLineInfo.onSiteName = itemJson.optString("on_site_name");
                        validLineInfo.offSiteName = itemJson.optString("off_site_name");

                        // optDouble without a fallback gives NaN for a missing or unparsable key,
                        // whereas HistoryLinesParser passes 0 as the fallback for its coordinates.
                        validLineInfo.onSiteLat = itemJson.optDouble("on_site_lat");
                        validLineInfo.onSiteLng = itemJson.optDouble("on_site_lng");

                        validLineInfo.offSiteLat = itemJson.optDouble("off_site_lat");
                        validLineInfo.offSiteLng = itemJson.optDouble("off_site_lng");

                        validLineInfo.onSiteType = itemJson.optInt("on_site_type");
                        validLineInfo.offSiteType = itemJson.optInt("off_site_type");

                        validLineInfo.distance = itemJson.optDouble("distance");
                        validLineInfo.takeTime = itemJson.optDouble("take_time");

                        validLineInfo.isTipTicket = itemJson.optInt("Is_tip_ticket");
                        validLineInfo.status = itemJson.optInt("status");

                        // The "00:00:00" fallback applies when the key is missing. Text longer
                        // than five characters is cut to its first five, e.g. "07:45:00" becomes
                        // "07:45", while "7:45" or an empty string is kept unchanged.
                        String lineStartTime = itemJson.optString("line_start_time","00:00:00");
                        boolean isTrueLineStartTime = false;
                        if(!TextUtils.isEmpty(lineStartTime)&&lineStartTime.length()>5){
                            isTrueLineStartTime = true;
                        }
                        if(isTrueLineStartTime){
                            lineStartTime = lineStartTime.substring(0,5);
                        }
                        validLineInfo.lineStartTimeStr = lineStartTime;

                        // start_time was already read raw into dateStr above; here it gets the
                        // same five-character cut for display.
                        String startTime = itemJson.optString("start_time","00:00:00");
                        boolean isTrueStartTime = false;
                        if(!TextUtils.isEmpty(startTime)&&startTime.length()>5){
                            isTrueStartTime = true;
                        }
                        if(isTrueStartTime){
                            startTime = startTime.substring(0,5);
                        }
                        validLineInfo.startTimeStr = startTime;

                        // With end_time absent this yields "00:00", the first five characters of
                        // the fallback.
                        String endTime = itemJson.optString("end_time","00:00:00");
                        boolean isTrueEndTime = false;
                        if(!TextUtils.isEmpty(endTime)&&endTime.length()>5){
                            isTrueEndTime = true;
                        }
                        if(isTrueEndTime){
                            endTime = endTime.substring(0,5);
                        }
                        validLineInfo.endTimeStr = endTime;

                        validLineInfo.lineType = itemJson.optInt("line_type");
                        validLineInfo.mainLineType = itemJson.optInt("main_line_type");

                        validLineInfo.companyId = itemJson.optLong("company_id");
                        validLineInfo.companyName = itemJson.optString("company_name");

                        validLineInfo.orderNumber = itemJson.optString("order_number");
                        validLineInfo.ticketCode = itemJson.optString("ticket_code");

                        validLineList.add(validLineInfo);
                    }
                    // The list is attached only after the loop, so ticketList is not assigned when
                    // ticket_list is absent and becomes an empty list when the array is empty.
                    dayTicketsInfo.ticketList = validLineList;
                }

            }
        }
    }
}
