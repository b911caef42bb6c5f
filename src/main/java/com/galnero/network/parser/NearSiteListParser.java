/*
 * Builds a list of NearSiteInfo from "data.site_list", copying each site's id, name, coordinates
 * and count in array order. siteList is created fresh only when the array exists.
 */
package com.galnero.network.parser;

import com.galnero.entity.NearSiteInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearSiteListParser extends JsonParser {
    public ArrayList<NearSiteInfo> siteList;


    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)){
            JSONObject obj = json.optJSONObject("data");
            JSONArray jsonArray = obj.optJSONArray("site_list");

            if (jsonArray != null){
                siteList = new ArrayList<>();
                for(int i=0; i < jsonArray.length(); i++){
                    NearSiteInfo info = new NearSiteInfo();
                    JSONObject adItemJson = jsonArray.optJSONObject(i);
                    info.siteId = adItemJson.optLong("site_id");
                    info.siteName = adItemJson.optString("site_name");
                    // Longitude comes from site_lng and latitude from site_lat; a missing
                    // coordinate becomes NaN.
                    info.lng = adItemJson.optDouble("site_lng");
                    info.lat = adItemJson.optDouble("site_lat");
                    // An absent count parses as 0.
                    info.count = adItemJson.optInt("count");

                    siteList.add(info);
                }
            }

        }

    }
}
