/*
 * Reads the latest GPS fix from "data"."gps_info" into a new CurrentGPSInfo. The "last_time"
 * string is also converted with TimeUtil.getServerDate into lastUpdateTime.
 */
package com.galnero.network.parser;

import android.text.TextUtils;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.CurrentGPSInfo;

import org.json.JSONObject;

public class CurrentGPSParser extends JsonParser {

    public CurrentGPSInfo currentGPSInfo;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json != null && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            JSONObject gpsinfo = jsonObject.optJSONObject("gps_info");
            if(gpsinfo != null){
                currentGPSInfo = new CurrentGPSInfo();
                currentGPSInfo.togetherLineId = gpsinfo.optString("together_line_id");
                // Coordinates and bearing fall back to 0; bearing is narrowed from double to
                // float.
                currentGPSInfo.lng = gpsinfo.optDouble("lng",0);
                currentGPSInfo.lat = gpsinfo.optDouble("lat",0);
                currentGPSInfo.bearing = (float)gpsinfo.optDouble("bearing",0);
                // getString throws when "last_time" is missing, which aborts the parse with
                // currentGPSInfo already replaced and partly filled.
                currentGPSInfo.lastTime = gpsinfo.getString("last_time");

                // An empty time string skips the conversion, leaving lastUpdateTime at its
                // default.
                if (!TextUtils.isEmpty(currentGPSInfo.lastTime)){
                    currentGPSInfo.lastUpdateTime = TimeUtil.getServerDate(currentGPSInfo.lastTime);
                }
            }
        }
    }
}
