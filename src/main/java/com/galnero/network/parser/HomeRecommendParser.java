/*
 * Builds a HomeRecommendInfo from the response data: a title with its image URL, colour and aspect
 * ratio, then the recommendation rows, each with a name, image URL and target URL. Rows are
 * collected into a local list that is attached only after the loop. The whole result is exposed
 * through the public homeRecommendInfo field.
 */
package com.galnero.network.parser;

import com.galnero.entity.HomeRecommendInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeRecommendParser extends JsonParser {

    public HomeRecommendInfo homeRecommendInfo;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(null != json && !"".equals(json)){
            JSONObject jsonObject = json.optJSONObject("data");
            if(null != jsonObject){
                homeRecommendInfo = new HomeRecommendInfo();
                homeRecommendInfo.title = jsonObject.optString("title");
                homeRecommendInfo.titleImageUrl = jsonObject.optString("title_image_url");
                homeRecommendInfo.titleColor = jsonObject.optString("title_color");
                // optDouble without a fallback gives NaN when aspect_ratio is missing or not
                // numeric.
                homeRecommendInfo.aspectRatio = jsonObject.optDouble("aspect_ratio");

                JSONArray jsonArray = jsonObject.optJSONArray("rows");
                // An empty rows array is treated like a missing one, so recommendInfos is not
                // assigned rather than being set to an empty list.
                if(null != jsonArray && jsonArray.length() > 0){
                    List<HomeRecommendInfo.RecommendInfo> list = new ArrayList<>();
                    for(int i=0;i<jsonArray.length();i++) {
                        JSONObject recommendObject = jsonArray.optJSONObject(i);
                        // Elements that are not objects come back null from optJSONObject and are
                        // skipped, so the list can be shorter than rows; e.g. three elements with
                        // one string among them give two entries.
                        if(null != recommendObject){
                            HomeRecommendInfo.RecommendInfo recommendInfo = new HomeRecommendInfo.RecommendInfo();
                            recommendInfo.name = recommendObject.optString("name");
                            recommendInfo.imageUrl = recommendObject.optString("image_url");
                            recommendInfo.targetUrl = recommendObject.optString("target_url");
                            list.add(recommendInfo);
                        }
                    }
                    homeRecommendInfo.recommendInfos = list;
                }
            }
        }
    }
}
