/*
 * Reads "data.passenger_list" into PassengerInfo objects, each built through its constructor with
 * id, name, card and mobile, in array order. A present but empty array yields an empty list.
 */
package com.galnero.network.parser;

import com.galnero.entity.PassengerInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassengerListParser extends JsonParser {


    public ArrayList<PassengerInfo> passengerList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)){
            JSONObject obj = json.optJSONObject("data");
            JSONArray jsonArray = obj.optJSONArray("passenger_list");
            if (jsonArray != null){
                passengerList = new ArrayList<>();
                for(int i=0; i < jsonArray.length(); i++) {
                    JSONObject adItemJson = jsonArray.optJSONObject(i);

                    // A missing id becomes 0, and missing text fields come through as empty
                    // strings.
                    int id = adItemJson.optInt("id");
                    String name =  adItemJson.optString("name");
                    String card =  adItemJson.optString("card");
                    String mobile =  adItemJson.optString("mobile");

                    PassengerInfo passengerInfo = new PassengerInfo(id ,name, card, mobile);
                    passengerList.add(passengerInfo);
                }
            }
        }

    }
}
