/*
 * Turns the data object of the member's order reply into a new MyOrderInfo holding the paging
 * values and one Order per entry of order_list, in reply order. Every field is read with an opt
 * call, so a missing key gives an empty string or 0 instead of throwing.
 */
package com.galnero.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.MyOrderInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the member's order list (order/get_member_orders).
 */
public class MyOrderParser extends JsonParser {

	public MyOrderInfo myOrderInfo;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
			JSONObject jsonObject = json.optJSONObject("data");
			if (jsonObject != null) {
				// A reply without a data object leaves myOrderInfo as an earlier parse left it, or
				// null.
				myOrderInfo = new MyOrderInfo();
				ArrayList<MyOrderInfo.Order> orderList = new ArrayList<MyOrderInfo.Order>();
				myOrderInfo.totalCount = jsonObject.optString("total_count");
				myOrderInfo.curPageIndex = jsonObject.optString("cur_page_index");
				myOrderInfo.curPageSize = jsonObject.optString("cur_page_size");
				JSONArray orderListArr = jsonObject.optJSONArray("order_list");
				int orderListSize = orderListArr.length();
				for (int i = 0; i < orderListSize; i++) {
					JSONObject orderObj = orderListArr.optJSONObject(i);
					// Each Order is an inner-class instance tied to this myOrderInfo, not to any
					// earlier one.
					MyOrderInfo.Order order = myOrderInfo.new Order();
					order.orderNumber = orderObj.optString("order_number");
					// create_time is the only value converted here; all other fields keep the
					// reply's string or int.
					order.createTime = TimeUtil.parseStringToDate(orderObj.optString("create_time"));
					order.lineCode = orderObj.optString("line_code");
					order.togLineId = orderObj.optString("tog_line_id");
					order.takeTime = orderObj.optString("take_time");
					order.mileage = orderObj.optString("mileage");
					order.price = orderObj.optString("price");
					order.realPrice = orderObj.optString("real_price");
					order.couponUsed = orderObj.optString("coupon_used");
					order.couponPrice = orderObj.optString("coupon_price");
					order.originalPrice = orderObj.optString("original_price");
					order.status = orderObj.optString("status");
					order.isRefund = orderObj.optString("is_refund");
					order.onSiteName = orderObj.optString("on_site_name");
					order.offSiteName = orderObj.optString("off_site_name");
					// optInt yields 0 when the key is absent or its value cannot be read as a
					// number.
					order.onSiteType = orderObj.optInt("on_site_type");
					order.offSiteType = orderObj.optInt("off_site_type");
					order.lineCard = orderObj.optString("line_card");
					order.buyCount = orderObj.optString("buy_count");
					order.startTime = orderObj.optString("start_time");
					order.payEndTime = orderObj.optString("pay_end_time");
					order.ticketType = orderObj.optString("ticket_type");
					order.totalAmount = orderObj.optInt("total_amount");
					order.payType = orderObj.optString("pay_type");
					order.isTipTicket = orderObj.optString("is_tip_ticket");
					order.lineTypeName = orderObj.optString("line_type_name");
					order.mainLineType = orderObj.optInt("main_line_type");
					order.refundTimes = orderObj.optInt("refund_times");
					order.preSaleFlag = orderObj.optInt("pre_sale_flag");
					order.descript = orderObj.optString("descript");
					orderList.add(order);
				}
				// The list is attached only after the loop, so orderList is never seen half
				// filled.
				myOrderInfo.orderList = orderList;
			}
		}
	}
}
