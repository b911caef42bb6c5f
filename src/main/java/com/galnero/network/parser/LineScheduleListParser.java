/*
 * Parses a line-schedule response into three separate views: per-day schedules, per-month
 * schedules and an optional season ticket that holds its own month list and month schedules.
 * resultCode comes from the top-level ret before data is checked, so it is set even when data is
 * missing. Each list is created only when its JSON array is present. Otherwise the field keeps its
 * previous value, which is null on first use.
 */
package com.galnero.network.parser;

import com.galnero.entity.LineMonthScheduleInfo;
import com.galnero.entity.LineScheduleInfo;
import com.galnero.entity.LineSeasonScheduleInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className: LineScheduleListParser
 */
public class LineScheduleListParser extends JsonParser
{
    public ArrayList<LineScheduleInfo> scheduleList;
    public ArrayList<LineMonthScheduleInfo> monthScheduleList;

    public int resultCode;
    public LineSeasonScheduleInfo seasonScheduleInfo;

    @Override
    public void parser(JSONObject json) throws Exception
    {
        if (json == null || "".equals(json))
        {
            return;
        }
        JSONObject jsonObject = json.optJSONObject("data");
        // Read from the response root rather than from data, and before the data check, so a
        // response without data still yields its ret value (0 when absent).
        resultCode = json.optInt("ret");
        if (jsonObject != null)
        {
            JSONArray scheduleListArr = jsonObject.optJSONArray("schedule_list");
            if (scheduleListArr != null)
            {
                scheduleList = new ArrayList<LineScheduleInfo>();

                int scheduleSize = scheduleListArr.length();
                for (int i = 0; i < scheduleSize; i++)
                {
                    LineScheduleInfo schedule = new LineScheduleInfo();
                    JSONObject scheduleobj = scheduleListArr.optJSONObject(i);
                    schedule.date = scheduleobj.optString("date");
                    // Per-day seat counts and prices are kept as strings, while the month entries
                    // below read the same kinds of values as numbers.
                    schedule.totalSeat = scheduleobj.optString("total_seat");
                    schedule.validSeat = scheduleobj.optString("valid_seat");
                    schedule.status = scheduleobj.optString("status");
                    schedule.originalPrice = scheduleobj.optString("original_price");
                    schedule.datePrice = scheduleobj.optString("date_price");
                    // ticket_status is the only per-day field read as an int; a missing value
                    // gives 0.
                    schedule.ticketStatus = scheduleobj.optInt("ticket_status");
                    scheduleList.add(schedule);
                }
            }

            JSONArray monthScheduleArr = jsonObject.optJSONArray("month_schedule_list");
            if (monthScheduleArr != null)
            {
                monthScheduleList = new ArrayList<LineMonthScheduleInfo>();
                LineMonthScheduleInfo info;
                JSONObject monthObj;
                for (int i = 0, size = monthScheduleArr.length(); i < size; i++)
                {
                    info = new LineMonthScheduleInfo();
                    monthObj = monthScheduleArr.optJSONObject(i);
                    info.month = monthObj.optString("month");
                    info.startDate = monthObj.optString("start_date");
                    info.endDate = monthObj.optString("end_date");
                    info.dayCount = monthObj.optInt("day_count");
                    // optDouble without a fallback gives NaN, not 0, for a missing or non-numeric
                    // price, so code comparing these prices must allow for NaN.
                    info.originalPrice = monthObj.optDouble("original_price");
                    info.monthPrice = monthObj.optDouble("month_price");
                    info.totalSeat = monthObj.optInt("total_seat");
                    info.validSeat = monthObj.optInt("valid_seat");
                    info.status = monthObj.optInt("status");
                    info.ticketStatus = monthObj.optInt("ticket_status");
                    // The top-level month entries take discount_message here; the season's month
                    // entries below do not, so their discountMsg keeps its default.
                    info.discountMsg = monthObj.optString("discount_message");
                    monthScheduleList.add(info);
                }
            }

            //季度票数据
            JSONObject seasonObject = jsonObject.optJSONObject("season_ticket");
            if (seasonObject != null)
            {
                // Created whenever season_ticket exists, even if its arrays are missing, so months
                // and monthScheduleList inside it can still be null.
                seasonScheduleInfo = new LineSeasonScheduleInfo();
                JSONArray monthArray = seasonObject.optJSONArray("month");
                if (monthArray != null)
                {
                    seasonScheduleInfo.months = new ArrayList<String>();
                    for (int i = 0; i < monthArray.length(); i++)
                    {
                        // optString turns a non-string element into its text, so a month sent as 4
                        // is stored as "4".
                        String month = monthArray.optString(i);
                        seasonScheduleInfo.months.add(month);
                    }
                }
                seasonScheduleInfo.priceFee = seasonObject.optString("price_fee");
                seasonScheduleInfo.originPriceFee = seasonObject.optString("original_price_fee");
                seasonScheduleInfo.datePriceFee = seasonObject.optString("date_price_fee");
                // The season's own discount_message goes to discountMsgSeason, not to its month
                // entries.
                seasonScheduleInfo.discountMsgSeason = seasonObject.optString("discount_message");

                JSONArray monthScheduleArray = seasonObject.optJSONArray("month_schedule_list");
                if (monthScheduleArray != null)
                {
                    // Parsed the same way as the top-level month list, including NaN for missing
                    // prices, but kept as a separate list.
                    seasonScheduleInfo.monthScheduleList = new ArrayList<LineMonthScheduleInfo>();
                    for (int i = 0; i < monthScheduleArray.length(); i++)
                    {
                        LineMonthScheduleInfo info = new LineMonthScheduleInfo();
                        JSONObject monthObj = monthScheduleArray.optJSONObject(i);
                        info.month = monthObj.optString("month");
                        info.startDate = monthObj.optString("start_date");
                        info.endDate = monthObj.optString("end_date");
                        info.dayCount = monthObj.optInt("day_count");
                        info.originalPrice = monthObj.optDouble("original_price");
                        info.monthPrice = monthObj.optDouble("month_price");
                        info.totalSeat = monthObj.optInt("total_seat");
                        info.validSeat = monthObj.optInt("valid_seat");
                        info.status = monthObj.optInt("status");
                        info.ticketStatus = monthObj.optInt("ticket_status");
                        seasonScheduleInfo.monthScheduleList.add(info);
                    }
                }
            }
        }
    }
}
