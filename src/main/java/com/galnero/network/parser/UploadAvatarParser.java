/*
 * Copies the avatar and thumb_avatar strings out of the response's data. If data is absent, both
 * fields keep their previous values, and missing keys become empty strings.
 */
package com.galnero.network.parser;

import org.json.JSONObject;

public class UploadAvatarParser extends JsonParser {

	public String avatar;
	public String thumb_avatar;
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json == null||"".equals(json)){
			return;
		}
		JSONObject jsonData = json.optJSONObject("data");
		if(jsonData!=null){
			avatar = jsonData.optString("avatar");
			thumb_avatar = jsonData.optString("thumb_avatar");
		}
	}

}
