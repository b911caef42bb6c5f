/*
 * Builds a list of UserGuideInfo from data.msg_list, one per array entry. Each entry takes an id,
 * type, text and fadeaway value, plus an optional condition. The condition may hold a position
 * (lat, lng, radius), a start and end time, a together_line_id and a start_date. The nested
 * objects are built as inner-class instances tied to their UserGuideInfo.
 */
package com.galnero.network.parser;

import com.galnero.entity.UserGuideInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新手引导页解析
 * 
 */
public class UserGuideParser extends JsonParser {

	public List<UserGuideInfo> userGuideInfoList;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || "".equals(json)) {
			return;
		}
		JSONObject json_data = json.optJSONObject("data");

		if(json_data == null){
			return;
		}
		JSONArray json_msg_list = json_data.optJSONArray("msg_list");

		if(json_msg_list == null){
			return;
		}
		// The list is created even for an empty array, so an empty result differs from a missing
		// one, which stays null.
		userGuideInfoList = new ArrayList<UserGuideInfo>();
		for (int i = 0; i < json_msg_list.length(); i++) {
			JSONObject json_msg = json_msg_list.optJSONObject(i);
			UserGuideInfo userGuideInfo = new UserGuideInfo();
			userGuideInfo.id = json_msg.optString("id");
			userGuideInfo.type = json_msg.optInt("type");
			userGuideInfo.text = json_msg.optString("text");
			userGuideInfo.fadeAway = json_msg.optInt("fadeaway");
			JSONObject json_condition = json_msg.optJSONObject("condition");
			// Without a condition object, userGuideInfo.condition is left unset. Position and
			// time_zone are set only when each object is present.
			if(json_condition!=null){
				// Condition, Position and TimeZone are inner classes, so each needs the enclosing
				// userGuideInfo to be created.
				UserGuideInfo.Condition condition = userGuideInfo.new Condition();
				JSONObject json_position = json_condition.optJSONObject("position");
				if(json_position!=null){
					UserGuideInfo.Position positon = userGuideInfo.new Position();
					positon.lat = json_position.optDouble("lat");
					positon.lng = json_position.optDouble("lng");
					positon.radius = json_position.optInt("radius");
					condition.positon = positon;
				}
				
				JSONObject json_time_zone = json_condition.optJSONObject("time_zone");
				if(json_time_zone!=null){
					UserGuideInfo.TimeZone timeZone = userGuideInfo.new TimeZone();
					timeZone.startTime = json_time_zone.optLong("start_time");
					timeZone.endTime = json_time_zone.optLong("end_time");
					condition.timeZone = timeZone;
				}
				
				// These two strings become empty when their keys are missing.
				condition.togetherLineID = json_condition.optString("together_line_id");
				condition.startDate = json_condition.optString("start_date");
				userGuideInfo.condition = condition;
			}
			userGuideInfoList.add(userGuideInfo);
		}
	}
}
