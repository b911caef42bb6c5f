/*
 * Reads the live state of one trip from data.trip_info into tripInfo: car and boarding status, car
 * number, position and bearing, driver id, and start, end and last-update times converted by
 * TimeUtil.getServerDate. tripInfo stays null when trip_info is missing.
 */
package com.galnero.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.LineTripInfo;
import com.galnero.utils.StringUtil;

import org.json.JSONObject;

/**
 * @className: LineTripParser
 */
public class LineTripParser extends JsonParser
{
    public LineTripInfo tripInfo;

    @Override
    public void parser(JSONObject json) throws Exception
    {
        if (json == null || "".equals(json))
        {
            return;
        }
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null)
        {
            JSONObject tripJson = jsonObject.optJSONObject("trip_info");
            if (tripJson != null)
            {
                tripInfo = new LineTripInfo();
                tripInfo.lineCode = tripJson.optString("line_code");
                tripInfo.carStatus = tripJson.optInt("car_status");
                tripInfo.carNumber = tripJson.optString("car_number");
                tripInfo.boardStatus = tripJson.optInt("board_status");
                // isNull is true both for an absent key and for a JSON null, and the empty check
                // after it skips blank strings, so startTime is set only from a non-blank value.
                if (!tripJson.isNull("start_time"))
                {
                    String startTime = tripJson.optString("start_time");
                    if(!StringUtil.isEmptyString(startTime)){
                        tripInfo.startTime = TimeUtil.getServerDate(startTime);
                    }

                }
                if (!tripJson.isNull("end_time"))
                {
                    String endTime = tripJson.optString("end_time");
                    if(!StringUtil.isEmptyString(endTime)){
                        tripInfo.endTime = TimeUtil.getServerDate(endTime);
                    }
                }
                tripInfo.lat = tripJson.optDouble("lat", 0);
                tripInfo.lng = tripJson.optDouble("lng", 0);
                // Read as a double and narrowed to float; a missing bearing gives 0.
                tripInfo.bearing = (float) tripJson.optDouble("bearing", 0);
                tripInfo.driverId = tripJson.optLong("driver_id");
                // Guarded by has rather than isNull, and read with getString, which throws when
                // the key is absent; the has check ensures the key exists first.
                if (tripJson.has("last_time"))
                {
                    String lastTime = tripJson.getString("last_time");
                    if(!StringUtil.isEmptyString(lastTime)){
                        tripInfo.lastUpdateTime = TimeUtil.getServerDate(lastTime);
                    }
                }
            }
        }
    }
}
