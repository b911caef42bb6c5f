/*
 * Keeps the response's data object as raw JSON text in data. The field is left unchanged when the
 * response or its data object is absent.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

public class TicketConfigParser extends JsonParser {

	public String data;

	@Override
	public void parser(JSONObject json) throws Exception {

		if (json == null||"".equals(json)) {
			return;
		}
		JSONObject json_data = json.optJSONObject("data");
		if(json_data!=null){
			data = json_data.toString();
		}
		
	}
}
