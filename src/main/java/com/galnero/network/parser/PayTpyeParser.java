/*
 * Reads the payment options from a JSON response and turns each entry of data.pay_type_list into a
 * PayTypeInfo, leaving the result in the public payTypeInfoList field for the caller to read after
 * parser returns.
 */
package com.galnero.network.parser;

import com.galnero.entity.PayTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayTpyeParser extends JsonParser {

	/**
	 * Stays null when the response has no data object or the list is missing or empty, so callers
	 * must check for null rather than for an empty list.
	 */
	public List<PayTypeInfo> payTypeInfoList = null;

	@Override
	public void parser(JSONObject rootObj) throws Exception {
		if(rootObj == null || "".equals(rootObj)) {
			return;
		}
		
		JSONObject dataObj = rootObj.optJSONObject("data");
		if(dataObj != null) {
			JSONArray itemArray = dataObj.optJSONArray("pay_type_list");
			if(itemArray != null && itemArray.length() > 0) {
				payTypeInfoList = new ArrayList<PayTypeInfo>();
				
				for(int i = 0; i < itemArray.length(); i++) {
					JSONObject itemObj = itemArray.optJSONObject(i);
					
					PayTypeInfo obj = new PayTypeInfo();
					// The opt getters do not throw on a missing key; a missing int field becomes
					// 0.
					obj.payType = itemObj.optInt("pay_type");
					obj.name = itemObj.optString("name");
					obj.recommend = itemObj.optInt("recommend");
					obj.selected = itemObj.optInt("selected");
					obj.status = itemObj.optInt("status");
					obj.desc = itemObj.optString("desc");
					
					payTypeInfoList.add(obj);
				}
			}
		}
		
	}

}
