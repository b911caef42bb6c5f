/*
 * Decodes a bus position message from the socket layer into CurrentGPSInfo objects. It is a static
 * helper rather than a JsonParser and always returns a list. The list is empty when the header,
 * command or ret check fails, and partial if reading stops partway.
 */
package com.galnero.network.parser;

import android.text.TextUtils;

import com.galnero.entity.CurrentGPSInfo;
import com.galnero.network.socket.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusLocationParser {

    public static ArrayList<CurrentGPSInfo> onSocketResponse(String code, String txt) {
        ArrayList<CurrentGPSInfo> currentGPSInfoList = new ArrayList<CurrentGPSInfo>();
        // code must be exactly 16 characters; characters 10 to 15 form the command compared with
        // Packet.GET_LINE_GPS.
        if (!TextUtils.isEmpty(code) && code.length() == 16 && !TextUtils.isEmpty(txt)) {
            String cmdStr = code.substring(10, 16);
            if (cmdStr.equals(Packet.GET_LINE_GPS)) {
                // The first 16 characters of txt are skipped and the rest is parsed as JSON; a txt
                // shorter than 16 characters throws here, before the try is reached.
                String json = txt.substring(16, txt.length());
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int ret = jsonObject.optInt("ret");
                    if (ret == 0) {
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject adItemJson = dataArray.optJSONObject(i);
                                CurrentGPSInfo currentGPSInfo = new CurrentGPSInfo();
                                currentGPSInfo.togetherLineId = adItemJson.optString("together_line_id");
                                currentGPSInfo.lat = adItemJson.optDouble("lat");
                                currentGPSInfo.lng = adItemJson.optDouble("lng");
                                // bearing falls back to 0, while missing lat, lng or speed read as
                                // NaN from optDouble.
                                currentGPSInfo.bearing = adItemJson.optDouble("bearing", 0);
                                currentGPSInfo.speed = adItemJson.optDouble("speed");
                                long updateTime = adItemJson.optLong("update_time");
                                // update_time is in seconds; multiplying by 1000 gives
                                // milliseconds, so 120 becomes 120000.
                                currentGPSInfo.updateTime = updateTime * 1000; //转为毫秒
                                currentGPSInfoList.add(currentGPSInfo);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        // Any exception inside the try is swallowed, so the caller gets whatever entries were
        // built before it.
        return currentGPSInfoList;
    }


}
