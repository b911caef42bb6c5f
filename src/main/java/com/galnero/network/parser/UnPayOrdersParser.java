/*
 * Collects the order numbers under data.order_list into UnPayOrderInfo objects, one per array
 * entry, keeping array order. If data or the array is missing, orderList stays null.
 */
package com.galnero.network.parser;

import com.galnero.entity.UnPayOrderInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 未支付订单的解析器
 * 
 */
public class UnPayOrdersParser extends JsonParser {

	public ArrayList<UnPayOrderInfo> orderList;
	/**
	 * Holds the entry built most recently. Each loop pass assigns a new object, so entries already
	 * added to orderList are not changed.
	 */
	private UnPayOrderInfo info;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json == null || "".equals(json)) {
			return;
		}
		JSONObject jsonData = json.optJSONObject("data");
		if (jsonData != null) {
			JSONArray orderListJSON = jsonData.optJSONArray("order_list");
			if (orderListJSON != null) {
				orderList = new ArrayList<UnPayOrderInfo>();
				int size = orderListJSON.length();
				JSONObject tempJSON;
				for (int i = 0; i < size; i++) {
					tempJSON = orderListJSON.optJSONObject(i);
					info = new UnPayOrderInfo();
					info.orderNumber = tempJSON.optString("order_number");
					orderList.add(info);
				}
			}
		}

	}

}
