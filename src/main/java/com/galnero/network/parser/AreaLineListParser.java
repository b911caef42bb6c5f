/*
 * Turns the data.set_list array of a JSON response into areaList, one LineAreaSetInfo per entry.
 * Each entry pairs a CityAreaInfo built from the start_* fields with one built from the end_*
 * fields.
 */
package com.galnero.network.parser;

import com.galnero.entity.CityAreaInfo;
import com.galnero.entity.LineAreaSetInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 线路站点集合
 */
public class AreaLineListParser extends JsonParser {
	public ArrayList<LineAreaSetInfo> areaList;
	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || "".equals(json)) {
			return;
		}
		JSONArray array = json.optJSONObject("data").optJSONArray("set_list");
		// Without set_list, areaList is left unassigned, which is null on a new parser.
		if (array != null) {
			areaList = new ArrayList<LineAreaSetInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject areaItemJson = array.optJSONObject(i);
				CityAreaInfo onInfo = new CityAreaInfo();
				// optString gives an empty string and optLong gives 0 for a missing key, so absent
				// fields don't throw.
				onInfo.cityCode = areaItemJson.optString("start_city_code");
				onInfo.cityName = areaItemJson.optString("start_city_name");
				onInfo.areaId = areaItemJson.optLong("start_area_id");
				onInfo.areaName = areaItemJson.optString("start_area_name");
				
				CityAreaInfo offInfo = new CityAreaInfo();
				offInfo.cityCode = areaItemJson.optString("end_city_code");
				offInfo.cityName = areaItemJson.optString("end_city_name");
				offInfo.areaId = areaItemJson.optLong("end_area_id");
				offInfo.areaName = areaItemJson.optString("end_area_name");
				
				areaList.add(new LineAreaSetInfo(onInfo,offInfo));
			}
		}
	}
}
