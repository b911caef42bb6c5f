/*
 * Converts each element of "data.rows" into a RecommendInfo describing an activity, tagged with
 * itemType 3, along with its labels. The list is built in a local variable and assigned to
 * activityList only after every row is parsed. If an exception is thrown partway through, the
 * previous activityList stays in place.
 */
package com.galnero.network.parser;

import com.galnero.entity.Labels;
import com.galnero.entity.RecommendInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendActivityParser extends JsonParser {
	
	/**
	 * Null unless a response with a non-empty "rows" array has been parsed.
	 */
	public List<RecommendInfo> activityList;
	
	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || "".equals(json)) {
			return;
		}
		JSONObject data = json.optJSONObject("data");
		if(data==null) return;
		
		JSONArray jsonArray = data.optJSONArray("rows");
		if (jsonArray == null || jsonArray.length() <= 0) {
			return;
		}
		
		List<RecommendInfo> list = new ArrayList<RecommendInfo>();
		for (int i = 0; i<jsonArray.length(); i++) {
			JSONObject itemJson = jsonArray.optJSONObject(i);
			RecommendInfo recommendInfo = new RecommendInfo();
			recommendInfo.activityId = itemJson.optInt("id");
			recommendInfo.activityAddress = itemJson.optString("address");
			recommendInfo.activityTitle = itemJson.optString("name");
			// Prices are kept as strings. "org_price" goes to activityPrice and "price" goes to
			// activityRealPrice.
			recommendInfo.activityPrice = itemJson.optString("org_price");
			recommendInfo.activityRealPrice = itemJson.optString("price");
			recommendInfo.visitCount = itemJson.optInt("visit_count");
			recommendInfo.imgUrl = itemJson.optString("banner");
			
			// The times are read with optLong, giving 0 when a key is absent.
			recommendInfo.activityStartTime = itemJson.optLong("activity_start_time");
			recommendInfo.activityEndTime = itemJson.optLong("activity_end_time");
			recommendInfo.activityBuyEndTime = itemJson.optLong("buy_end_time");
			recommendInfo.multiStartDate = itemJson.optInt("multi_start_date");

			recommendInfo.activityStartDate = itemJson.optString("activity_start_date");
			recommendInfo.activityEndDate = itemJson.optString("activity_end_date");

			recommendInfo.messageType = itemJson.optInt("message_type");
			recommendInfo.message = itemJson.optString("message");
			recommendInfo.itemType = 3;

			JSONArray labelsJsonArray = itemJson.optJSONArray("labels");
			if(labelsJsonArray!=null && labelsJsonArray.length()>0){
				ArrayList<Labels> labelsList = new ArrayList<Labels>();
				int labelSize = labelsJsonArray.length();
				for(int j=0;j<labelSize;j++){
					Labels labels = new Labels();
					JSONObject labelsObject = labelsJsonArray.optJSONObject(j);
					// Activity labels use the "type" and "name" keys, mapped into the same Labels
					// fields that the line parsers fill from "label_type" and "label_content".
					labels.labelType = labelsObject.optString("type");
					labels.labelContent = labelsObject.optString("name");
					labelsList.add(labels);
				}
				recommendInfo.labelsList = labelsList;
			}

			list.add(recommendInfo);
		}
		
		// Assigned only once the loop has finished, so a partial list is never exposed.
		activityList = list;
	}

}
