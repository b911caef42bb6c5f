/*
 * Parses the reply's "data" object into a virtual-map flag and two lists of OnAndOffSiteInfo: site
 * entries from "site_info_list" and path points from "path_info_list". Both lists are created in
 * the constructor and only appended to, so calling parser twice on one instance accumulates
 * entries. Site entries get coordinates cut to nine characters before parsing, five-character time
 * strings and details of their first image. Path points get only id, name, raw double coordinates
 * and type.
 */
package com.galnero.network.parser;

import com.galnero.entity.OnAndOffSiteInfo;
import com.galnero.utils.DoubleAgent;
import com.galnero.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnAndOffSiteListParser extends JsonParser {
    /**
     * True only when virtual_map is 1; an absent key falls back to 2, which gives false.
     */
    public boolean isShowVirtualMap;
    public ArrayList<OnAndOffSiteInfo> onAndOffList ;
    public ArrayList<OnAndOffSiteInfo> pathList ;

    /**
     * The lists are allocated here, so callers can read them even when parsing finds nothing; they
     * start empty rather than null.
     */
    public OnAndOffSiteListParser(){
        onAndOffList = new ArrayList<OnAndOffSiteInfo>();
        pathList = new ArrayList<OnAndOffSiteInfo>();
    }

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject != null){
                isShowVirtualMap = jsonObject.optInt("virtual_map", 2) == 1;

                JSONArray onListJson = jsonObject.optJSONArray("site_info_list");
                if (onListJson != null){
                    int size = onListJson.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject itemJson = onListJson.optJSONObject(i);
                        OnAndOffSiteInfo item = new OnAndOffSiteInfo();
                        item.id = itemJson.optLong("id");
                        item.name = itemJson.optString("name");

                        // Coordinates are read as text and cut to their first nine characters
                        // before DoubleAgent.parseDouble. For example, "113.9412345" becomes
                        // "113.94123", and "22.543096" already fits. An absent key gives an empty
                        // string.
                        String latStr = itemJson.optString("lat");
                        String lngStr = itemJson.optString("lng");
                        if (latStr != null) {
                            if (latStr.length() > 9) {
                                latStr = latStr.substring(0, 9);
                            }
                            item.lat = DoubleAgent.parseDouble(latStr);
                        }
                        if (lngStr != null) {
                            if (lngStr.length() > 9) {
                                lngStr = lngStr.substring(0, 9);
                            }
                            item.lng = DoubleAgent.parseDouble(lngStr);
                        }

                        item.type = itemJson.optInt("type");

                        // Each time is cut to its first five characters only when it is at least
                        // five long. Shorter or missing values leave timeStr or siteTimeStr unset.
                        // The catch logs any exception and still adds the item, so one bad entry
                        // does not stop the loop.
                        String time = null;
                        try {
                            time = itemJson.optString("start_time", null);
                            if (!StringUtil.isEmptyString(time) && time.length() >= 5) {
                                item.timeStr = time.substring(0, 5);
                            }
                            time = itemJson.optString("site_time", null);
                            if (!StringUtil.isEmptyString(time) && time.length() >= 5) {
                                item.siteTimeStr = time.substring(0, 5);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only the first element of image_list is used. An empty or missing list
                        // leaves imageUrl and imageDetail unset.
                        JSONArray imageListJson = itemJson.optJSONArray("image_list");
                        if (imageListJson != null && imageListJson.length() > 0) {
                            JSONObject imageJson = imageListJson.optJSONObject(0);
                            item.imageUrl = imageJson.optString("image_url");
                            item.imageDetail = imageJson.optString("detail");
                        }

                        onAndOffList.add(item);
                    }
                }
                JSONArray offListJson = jsonObject.optJSONArray("path_info_list");
                if (offListJson != null){

                    int size = offListJson.length();
                    for (int i = 0; i < size; i++) {
                        final JSONObject itemJson = offListJson.optJSONObject(i);
                        OnAndOffSiteInfo item = new OnAndOffSiteInfo();
                        item.id = itemJson.optLong("id");
                        item.name = itemJson.optString("name");
                        // Path points take their coordinates as doubles directly, with no
                        // truncation; missing ones become NaN.
                        item.lat = itemJson.optDouble("lat");
                        item.lng = itemJson.optDouble("lng");
                        item.type = itemJson.optInt("type");
                        pathList.add(item);

                    }
                }
            }


        }

    }
}
