/*
 * Turns the "commuter_time" array under "data" into a list of CommuterTimeInfo, keeping each
 * entry's type and a start time cut to its first five characters. The list is rebuilt whenever the
 * array is present, even if it is empty; otherwise commuterTimeList keeps its earlier value or
 * stays null.
 */
package com.galnero.network.parser;

import com.galnero.entity.CommuterTimeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommuterTimeParser extends JsonParser{
    public List<CommuterTimeInfo> commuterTimeList;

    /**
     * Working reference to the entry being built; it is reassigned on each loop pass and only
     * matters inside parser.
     */
    private CommuterTimeInfo info;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json != null && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if(jsonObject != null) {
                JSONArray commuterTimeJsonArray = jsonObject.optJSONArray("commuter_time");
                if(commuterTimeJsonArray != null) {
                    commuterTimeList = new ArrayList<>();

                    int commuterTimeSize = commuterTimeJsonArray.length();
                    for (int i = 0; i < commuterTimeSize; i++) {
                        info = new CommuterTimeInfo();
                        JSONObject object = commuterTimeJsonArray.optJSONObject(i);
                        info.type = object.optInt("type");
                        try {
                            // For example, "07:30:00" becomes "07:30". A value shorter than five
                            // characters makes substring throw, and the catch then keeps the whole
                            // string: "7:30" stays "7:30" and a missing key stays "".
                            info.startTime = object.optString("start_time").substring(0, 5);
                        } catch (Exception e) {
                            info.startTime = object.optString("start_time");
                        }

                        commuterTimeList.add(info);
                    }
                }
            }
        }
    }
}
