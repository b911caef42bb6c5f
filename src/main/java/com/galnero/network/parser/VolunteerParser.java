/*
 * Sets isVolunteer from data.is_volunteer.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

public class VolunteerParser extends JsonParser {

	public boolean isVolunteer;
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json == null||"".equals(json)){
			return;
		}
		JSONObject jsonData = json.optJSONObject("data");
		// A missing key reads as 2, so only an explicit 1 marks a volunteer.
		int is_volunteer = jsonData.optInt("is_volunteer",2);
		isVolunteer = is_volunteer == 1;
	}

}
