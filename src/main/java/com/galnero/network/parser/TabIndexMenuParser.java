/*
 * Turns the response's data array into a list of TabIndexInfo, one entry per JSON object in it,
 * each with a numeric type and a name. Array order is kept.
 */
package com.galnero.network.parser;

import com.galnero.entity.TabIndexInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页tab分类列表
 * 
 */
public class TabIndexMenuParser extends JsonParser {

	public List<TabIndexInfo> tabIndexInfoList;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || "".equals(json)) {
			return;
		}

		JSONArray data_list = json.optJSONArray("data");

		// A missing or empty array returns before the list is created, so callers see null rather
		// than an empty list.
		if (data_list == null || data_list.length() <= 0) {
			return;
		}

		tabIndexInfoList = new ArrayList<>();

		for (int i = 0; i < data_list.length(); i++) {
			JSONObject jsonObject = data_list.optJSONObject(i);
			// Entries that are not JSON objects are skipped, so the list can be shorter than the
			// array.
			if (jsonObject != null) {
				TabIndexInfo tabIndexInfo = new TabIndexInfo();
				tabIndexInfo.tabType = jsonObject.optInt("type");
				tabIndexInfo.tabName = jsonObject.optString("name");
				tabIndexInfoList.add(tabIndexInfo);
			}
		}
	}
}
