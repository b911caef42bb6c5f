/*
 * Updates the UserInfo already held by GApp in place from the response's data and exposes it as
 * info. No new object is made, so other holders of that UserInfo see the new values. Sex and role
 * default to 0 when their keys are missing.
 */
package com.galnero.network.parser;

import com.galnero.GApp;
import com.galnero.entity.UserInfo;

import org.json.JSONObject;

/**
 * 用户信息解析器
 * 
 */
public class UserInfoParser extends JsonParser {

	public UserInfo info;

	@Override
	public void parser(JSONObject json) throws Exception {
		if(json == null||"".equals(json)){
			return;
		}
		JSONObject jsonData = json.optJSONObject("data");
		if(jsonData!=null){
			// If GApp holds no user, nothing is read and info stays null.
			if(GApp.instance().getUserInfo()!=null){
				info = GApp.instance().getUserInfo();
				info.userId = jsonData.optInt("id");
				info.nickname = jsonData.optString("nickname");
				info.avatar = jsonData.optString("avatar");
				info.thumb_avatar = jsonData.optString("thumb_avatar");
				info.mobile = jsonData.optString("mobileNumber");
				info.sex = jsonData.optInt("sex",0);
				info.role = jsonData.optInt("role",0);
				info.is_wx_bind = jsonData.optInt("is_wx_bind");
			}
		}
	}

}
