/*
 * Turns data.log_list into WalletFlowInfo entries in array order. Each entry holds an id, flow id,
 * money amount, type, description and creation time. When data or the list is missing or empty,
 * walletFlowInfoList stays null. Missing numbers read as 0 and missing strings as empty.
 */
package com.galnero.network.parser;

import com.galnero.entity.WalletFlowInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 钱包流水解析器
 * 
 */
public class WalletFlowParser extends JsonParser {

	public List<WalletFlowInfo> walletFlowInfoList;
	public int curPageIndex;
	public int curPageSize;
	public int totalCount;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || "".equals(json)) {
			return;
		}
		JSONObject json_data = json.optJSONObject("data");
		if (json_data != null) {
			JSONArray json_list = json_data.optJSONArray("log_list");
			// The return only ends this method, so an empty log leaves the list null, not empty.
			if (json_list == null || json_list.length() <= 0) {
				return;
			}
			walletFlowInfoList = new ArrayList<>();
			for (int i = 0; i < json_list.length(); i++) {
				JSONObject jsonObject = json_list.optJSONObject(i);
				WalletFlowInfo walletFlowInfo = new WalletFlowInfo();
				walletFlowInfo.id = jsonObject.optInt("id");
				walletFlowInfo.flowId = jsonObject.optString("flow_id");
				// Money is read as an integer, so a fractional value in the JSON is truncated by
				// optInt.
				walletFlowInfo.money = jsonObject.optInt("money");
				walletFlowInfo.type = jsonObject.optInt("type");
				walletFlowInfo.description = jsonObject.optString("description");
				walletFlowInfo.createTime = jsonObject.optString("create_time");
				walletFlowInfoList.add(walletFlowInfo);
			}
		}
	}
}
