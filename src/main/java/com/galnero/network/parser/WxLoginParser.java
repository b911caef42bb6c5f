/*
 * Fills a new WXLoginInfo from the response's data with mobile, token, user id, avatar, sex,
 * nickname, role and bind state. It is built only when data exists. Missing numbers read as 0 and
 * missing strings as empty.
 */
package com.galnero.network.parser;

import com.galnero.entity.WXLoginInfo;

import org.json.JSONObject;

/**
 * 微信登录解析器
 * 
 */
public class WxLoginParser extends JsonParser {

	public WXLoginInfo wxLoginInfo;
	@Override
	public void parser(JSONObject json) throws Exception {
		if(json == null||"".equals(json)){
			return;
		}
		JSONObject jsonData = json.optJSONObject("data");
		if(jsonData!=null){
			// A new object is made on each parse with data, so earlier results are not changed.
			wxLoginInfo = new WXLoginInfo();
			wxLoginInfo.mobile = jsonData.optString("mobile");
			wxLoginInfo.token = jsonData.optString("token");
			wxLoginInfo.user_id = jsonData.optString("user_id");
			wxLoginInfo.avatar = jsonData.optString("avatar");
			wxLoginInfo.sex = jsonData.optInt("sex");
			wxLoginInfo.nickname = jsonData.optString("nickname");
			wxLoginInfo.role = jsonData.optInt("role");
			wxLoginInfo.is_wx_bind = jsonData.optInt("is_wx_bind");
		}
	}

}
