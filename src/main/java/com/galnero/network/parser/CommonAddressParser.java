/*
 * Reads the user's saved home and company addresses, plus the has_customed flag, from the data
 * object. Each address is built through the shared static getCommonAddress, which also derives a
 * 12-hour display time from the start time.
 */
package com.galnero.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.AddressInfo;

import org.json.JSONObject;

public class CommonAddressParser extends JsonParser {

    /**
     * homeInfo and companyInfo stay null when the response lacks the matching object.
     */
    public AddressInfo homeInfo;
    public AddressInfo companyInfo;
    public int hasCustomed;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json == null || "".equals(json)) {
            return;
        }
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null) {

            hasCustomed = jsonObject.optInt("has_customed");

            JSONObject homeObject = jsonObject.optJSONObject("home");
            if (homeObject != null) {
                homeInfo = getCommonAddress(homeObject);
            }

            JSONObject companyObject = jsonObject.optJSONObject("company");
            if (companyObject != null) {
                companyInfo = getCommonAddress(companyObject);
            }
        }

    }

    /**
     * Serves both the home and company objects despite the parameter name; lat and lng default to
     * NaN when absent.
     */
    public static AddressInfo getCommonAddress(JSONObject companyObject) {
        AddressInfo companyInfo = new AddressInfo();
        companyInfo.mainAddress = companyObject.optString("title");
        companyInfo.descAddress = companyObject.optString("address");
        companyInfo.latitude = companyObject.optDouble("lat");
        companyInfo.longitude = companyObject.optDouble("lng");
        companyInfo.cityCode = companyObject.optString("city_code");
        String startTime = "";
        try {
            // Keeps the first five characters, so "08:30:00" becomes "08:30". A value shorter than
            // five throws, and the catch keeps the whole string, so "" stays "".
            startTime = companyObject.optString("start_time").substring(0, 5);
        } catch (Exception e) {
            startTime = companyObject.optString("start_time");
        }

        companyInfo.startTime = startTime;
        // Reparses the HH:mm text and reformats it with the pattern a hh:mm, a 12-hour clock with
        // an am/pm marker.
        companyInfo.amPmTime = TimeUtil.dateFormatToString(TimeUtil.converToDate(startTime,"HH:mm"),"a hh:mm");
        return companyInfo;
    }
}
