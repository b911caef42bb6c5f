/*
 * Reads the reply's "data.line_list" array into a list of ValidLineInfo records, one per element
 * and in array order. For each element it copies ids, names, coordinates, site types, company,
 * status and like fields, and cuts three clock strings to their first five characters for display.
 * It joins start_date with the raw start_time and end_time to build dates through
 * TimeUtil.getServerDate. Nested "notice" and "game_config" objects become child objects only when
 * they are present. Each call that finds the array replaces the list with a new one.
 */
package com.galnero.network.parser;

import android.text.TextUtils;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.NoticeMsgInfo;
import com.galnero.entity.ValidLineInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的 有效线路列表解析
 */
public class MyValidLineListParser extends JsonParser {
    /**
     * Null until a reply containing data.line_list is parsed, and empty when that array has no
     * elements.
     */
    public ArrayList<ValidLineInfo> list;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject != null) {
                JSONArray listJson = jsonObject.optJSONArray("line_list");
                if (listJson != null) {
                    list = new ArrayList();
                    for (int i = 0; i < listJson.length(); i++) {
                        JSONObject itemJson = listJson.optJSONObject(i);
                        ValidLineInfo item = new ValidLineInfo();

                        item.lineId = itemJson.optLong("tog_line_id");
                        item.lineCode = itemJson.optString("line_code");
                        item.carNumber = itemJson.optString("car_number");

                        // An absent key falls back to "00:00:00", which is cut to "00:00". A value
                        // of "08:30:00" becomes "08:30", while a value of five characters or
                        // fewer, such as "8:30", is kept as it is.
                        String lineStartTime = itemJson.optString("line_start_time", "00:00:00");
                        boolean isTrueLineStartTime = !TextUtils.isEmpty(lineStartTime) && lineStartTime.length() > 5;
                        if (isTrueLineStartTime) {
                            lineStartTime = lineStartTime.substring(0, 5);
                        }
                        item.lineStartTimeStr = lineStartTime;


                        // Follows the same rule as line_start_time, so start_time "07:15:00" gives
                        // a startTimeStr of "07:15".
                        String startTime = itemJson.optString("start_time", "00:00:00");
                        boolean isTrueStartTime = !TextUtils.isEmpty(startTime) && startTime.length() > 5;
                        if (isTrueStartTime) {
                            startTime = startTime.substring(0, 5);
                        }
                        item.startTimeStr = startTime;

                        String endTime = itemJson.optString("end_time", "00:00:00");
                        boolean isTrueEndTime = !TextUtils.isEmpty(endTime) && endTime.length() > 5;
                        if (isTrueEndTime) {
                            endTime = endTime.substring(0, 5);
                        }
                        item.endTimeStr = endTime;


                        // The date is built from the untrimmed start_time placed after start_date
                        // with a space, so start_date D and start_time "08:30:00" give "D
                        // 08:30:00". An absent start_time yields "", which leaves a trailing
                        // space.
                        String startDate = itemJson.optString("start_date");
                        String dateStartStr = startDate + " " + itemJson.optString("start_time");
                        item.startTime = TimeUtil.getServerDate(dateStartStr);
                        // The end date is built only for a non-empty end_time, and it reuses
                        // start_date, so both dates fall on the same day. Otherwise endTime keeps
                        // the value ValidLineInfo starts with.
                        String rawEndTime = itemJson.optString("end_time");
                        if (!TextUtils.isEmpty(rawEndTime)) {
                            String dateEndStr = startDate + " " + rawEndTime;
                            item.endTime = TimeUtil.getServerDate(dateEndStr);
                        }


                        item.onSiteId = itemJson.optLong("on_site_id");
                        item.offSiteId = itemJson.optLong("off_site_id");
                        item.onSiteName = itemJson.optString("on_site_name");
                        item.offSiteName = itemJson.optString("off_site_name");
                        item.onSiteLat = itemJson.optDouble("on_site_lat");
                        item.onSiteLng = itemJson.optDouble("on_site_lng");
                        item.offSiteLat = itemJson.optDouble("off_site_lat");
                        item.offSiteLng = itemJson.optDouble("off_site_lng");

                        item.onSiteType = itemJson.optInt("on_site_type");
                        item.offSiteType = itemJson.optInt("off_site_type");

                        item.companyId = itemJson.optLong("company_id");
                        item.companyName = itemJson.optString("company_name");

                        // The chat open and close times are parsed from their own full strings,
                        // with no date joined to them.
                        item.chatOpenTime = TimeUtil.getServerDate(itemJson.optString("chat_open_time"));
                        item.chatCloseTime = TimeUtil.getServerDate(itemJson.optString("chat_close_time"));

                        // noticeMsgInfo holds whatever NoticeMsgInfo.parse returns, and it is set
                        // only when a "notice" object exists.
                        JSONObject noticeObject = itemJson.optJSONObject("notice");
                        if (noticeObject != null) {
                            NoticeMsgInfo noticeMsgInfo = new NoticeMsgInfo();
                            item.noticeMsgInfo = noticeMsgInfo.parse(noticeObject);
                        }

                        item.distance = itemJson.optDouble("mileage");
                        // take_time falls back to 0, while mileage uses optDouble without a
                        // fallback, so an absent mileage becomes NaN.
                        item.takeTime = itemJson.optDouble("take_time", 0);
                        item.orderNumber = itemJson.optString("order_number");
                        item.lineStatus = itemJson.optString("line_status");
                        item.lineStatusDesc = itemJson.optString("line_status_desc");
                        item.lineStatusExt = itemJson.optString("line_status_ext");
                        item.driverMobile = itemJson.optString("driver_mobile");
                        item.lineType = itemJson.optInt("line_type");
                        item.likeCount = itemJson.optInt("like_number");
                        // True only when "like" is the integer 1; any other value, or an absent
                        // key, gives false.
                        item.isLike = itemJson.optInt("like") == 1;


                        JSONObject gameConfigObject = itemJson.optJSONObject("game_config");
                        if (gameConfigObject != null) {
                            // GameConfig is an inner class, so it is created through item.new and
                            // tied to this item.
                            item.gameConfig = item.new GameConfig();
                            item.gameConfig.url = gameConfigObject.optString("url");
                        }


                        item.lineTypeName = itemJson.optString("line_type_name");
                        list.add(item);
                    }
                }
            }
        }
    }
}
