/*
 * Reads title and action from the response's option object; a missing key leaves an empty string.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

/**
 * 导航栏左侧按钮选项
 */
public class NavLeftButtonParser extends JsonParser {
	public String title;
	public String action;
	
	@Override
	public void parser(JSONObject json) throws Exception {

		if (json == null || "".equals(json)) {
			return;
		}
		JSONObject optJson = json.optJSONObject("option");
		title = optJson.optString("title");
		action = optJson.optString("action");
	}
}
