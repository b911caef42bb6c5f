/*
 * Reads one page of "rows" under "data" into CustomBusinessInfo records, along with a flag telling
 * whether more pages exist.
 */
package com.galnero.network.parser;

import com.galnero.entity.CustomBusinessInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomBusinessListParser extends JsonParser{

    public List<CustomBusinessInfo> list;
    public boolean isHaveMore;

    @Override
    public void parser(JSONObject json) throws Exception {
        if (json != null && !"".equals(json)) {
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("rows");
                // True only when "is_more" equals 1. It is read before the rows check, so it
                // updates even when the page is empty.
                isHaveMore = jsonObject.optInt("is_more")==1;
                // The list is replaced only for non-empty rows, so an empty page leaves the
                // earlier list, or null, in place.
                if(jsonArray!=null&&jsonArray.length()>0){
                    list=new ArrayList<>();
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject item=jsonArray.optJSONObject(i);
                        CustomBusinessInfo info=new CustomBusinessInfo();
                        info.businessId=item.optInt("id");
                        info.businessName=item.optString("name");
                        info.sellingPoints=item.optString("selling_points");
                        info.imageUrl=item.optString("image_url");
                        info.targetUrl=item.optString("target_url");
                        list.add(info);
                    }
                }
            }
        }
    }
}
