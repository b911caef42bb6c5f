/*
 * Parses a paged order list. The data fields total_count, cur_page_index and cur_page_size are
 * stored as strings on a new MyPlayAroundOrderInfo. Each element of data.order_list becomes a
 * PlayAroundOrder, and the full list is attached after the loop.
 */
package com.galnero.network.parser;

import com.galnero.common.utils.MathUtil;
import com.galnero.entity.MyPlayAroundOrderInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * ClassName: MyPlayAroundOrderParser
 * @description 我的蹭吧订单txt解析
 */
public class MyPlayAroundOrderParser extends JsonParser {

	public MyPlayAroundOrderInfo myOrderInfo;
	private ArrayList<MyPlayAroundOrderInfo.PlayAroundOrder> orderList;
	/**
	 * orderObj and order are reused on each pass of the loop and hold the last element once
	 * parsing ends.
	 */
	private JSONObject orderObj;
	private MyPlayAroundOrderInfo.PlayAroundOrder order;

	@Override
	public void parser(JSONObject json) throws Exception {
		if(json != null && !"".equals(json)){
			JSONObject jsonObject = json.optJSONObject("data");
			if(jsonObject != null){
				myOrderInfo = new MyPlayAroundOrderInfo();
				// A new list on every call, so orders from an earlier parse are not carried over.
				orderList = new ArrayList<MyPlayAroundOrderInfo.PlayAroundOrder>();
				myOrderInfo.totalCount = jsonObject.optString("total_count");
				myOrderInfo.curPageIndex = jsonObject.optString("cur_page_index");
				myOrderInfo.curPageSize = jsonObject.optString("cur_page_size");
				JSONArray orderListArr = jsonObject.optJSONArray("order_list");
				int orderListSize = orderListArr.length();
				for (int i = 0; i < orderListSize; i++) {
					orderObj = orderListArr.optJSONObject(i);
					order = new MyPlayAroundOrderInfo().new PlayAroundOrder();
					order.orderNumber = orderObj.optString("order_number");
					order.status = orderObj.optString("status");
					order.togLineId = orderObj.optString("tog_line_id");
					order.tourismName = orderObj.optString("tourism_name");
					order.startDate = orderObj.optString("start_date");
					order.startTime = orderObj.optString("start_time");
					order.payEndTime = orderObj.optString("pay_end_time");
					order.ticketCount = orderObj.optString("ticket_count");
					order.refundFlag = orderObj.optInt("refund_flag");
					// pay_amount is read as an int, 0 when absent, and stored as the string
					// MathUtil.fenToYuanString returns; refund_flag is the only other field kept
					// as an int.
					order.payAmount = MathUtil.fenToYuanString(orderObj.optInt("pay_amount"));
					orderList.add(order);
				}
				myOrderInfo.orderList = orderList;
			}
		}
	}

}
