/*
 * Parses an order detail response. When data.order_info exists, its fields are copied into a
 * MyOrderDetailInfo.OrderInfo. Three optional arrays under it, sub_order_list, schedule_list and
 * passenger_list, then fill their own lists of inner-class records. The finished OrderInfo is
 * attached to the public myOrderDetailInfo at the end, and the caller reads it from there after
 * parser returns.
 */
package com.galnero.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.MyOrderDetailInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * ClassName: MyOrderDetailParser
 * @description 我的订单详情txt
 */
public class MyOrderDetailParser extends JsonParser {

	public MyOrderDetailInfo myOrderDetailInfo;
	/**
	 * Scratch list and element fields, reassigned while parsing; once parsing ends, each list
	 * field is the same list attached to orderInfo.
	 */
	private List<MyOrderDetailInfo.MyOrderSchedule> scheduleList;
	private MyOrderDetailInfo.MyOrderSchedule schedule;
	private List<MyOrderDetailInfo.SubOrder> subOrderList;
	private MyOrderDetailInfo.SubOrder subOrder;

	@Override
	public void parser(JSONObject json) throws Exception {
		if (json != null && !"".equals(json)) {
			JSONObject jsonObject = json.optJSONObject("data");
			if (jsonObject != null) {
				JSONObject infoObject = jsonObject.optJSONObject("order_info");
				if (infoObject != null) {
					// myOrderDetailInfo is created only when order_info is present; otherwise it
					// keeps its previous value, null on a fresh parser.
					myOrderDetailInfo = new MyOrderDetailInfo();
					// This OrderInfo is created through a separate MyOrderDetailInfo instance,
					// while the sub-order, schedule and passenger records below are created
					// through myOrderDetailInfo.
					MyOrderDetailInfo.OrderInfo orderInfo = new MyOrderDetailInfo().new OrderInfo();
					orderInfo.togLineId = infoObject.optLong("tog_line_id");
					orderInfo.orderNumber = infoObject.optString("order_number");
					// createTime becomes a Date through TimeUtil.parseStringToDate, whereas
					// startTime and payEndTime stay as raw strings.
					orderInfo.createTime = TimeUtil.parseStringToDate(infoObject.optString("create_time"));
					orderInfo.price = infoObject.optString("price");
					orderInfo.realPrice = infoObject.optString("real_price");
					orderInfo.couponPrice = infoObject.optString("coupon_price");
					orderInfo.couponUsed = infoObject.optString("coupon_used");
					orderInfo.onSiteName = infoObject.optString("on_site_name");
					orderInfo.offSiteName = infoObject.optString("off_site_name");
					orderInfo.status = infoObject.optInt("status");
					orderInfo.isRefund = infoObject.optString("is_refund");
					orderInfo.payType = infoObject.optInt("pay_type");
					orderInfo.payTypeName = infoObject.optString("pay_type_name");
					orderInfo.startTime = infoObject.optString("start_time");
					orderInfo.mileage = infoObject.optString("mileage");
					orderInfo.takeTime = infoObject.optString("take_time");
					orderInfo.dayPrice = infoObject.optString("day_price");
					
					orderInfo.lineCode = infoObject.optString("line_code");
					orderInfo.buyCount = infoObject.optString("buy_count");
					orderInfo.onSiteLng = infoObject.optString("on_site_lng");
					orderInfo.onSiteLat = infoObject.optString("on_site_lat");
					orderInfo.offSiteLng = infoObject.optString("off_site_lng");
					orderInfo.offSiteLat = infoObject.optString("off_site_lat");
					orderInfo.onSiteType = infoObject.optInt("on_site_type");
					orderInfo.offSiteType = infoObject.optInt("off_site_type");
					orderInfo.ticketModel = infoObject.optInt("ticket_model");
					orderInfo.ticketType = infoObject.optInt("ticket_type");
					orderInfo.preSaleFlag = infoObject.optInt("pre_sale_flag");//是否是预售中的班次
					orderInfo.originalPrice = infoObject.optString("original_price");
					orderInfo.discountPrice = infoObject.optString("discount_price");
					orderInfo.payEndTime = infoObject.optString("pay_end_time");
					// Unlike the price fields above, which stay strings, insurance_amount and
					// total_amount are read as ints, 0 when absent.
					orderInfo.insuranceAmout = infoObject.optInt("insurance_amount");
					orderInfo.contactMobile = infoObject.optString("contact_mobile");
					orderInfo.mainLineType = infoObject.optInt("main_line_type");
					orderInfo.lineType = infoObject.optInt("line_type");
					orderInfo.totalAmount = infoObject.optInt("total_amount");
					orderInfo.lineTypeName = infoObject.optString("line_type_name");
					JSONArray subOrderArrObj = infoObject.optJSONArray("sub_order_list");//日票
					// An empty sub_order_list still gives an empty list on orderInfo; only a
					// missing or non-array value leaves subOrderList unassigned.
					if(subOrderArrObj!=null){
						subOrderList = new ArrayList<MyOrderDetailInfo.SubOrder>();
						int subOrderArrSize = subOrderArrObj.length();
						for (int i = 0; i < subOrderArrSize; i++) {
							JSONObject subObject = subOrderArrObj.optJSONObject(i);
							// One record is made per array element, in input order, with
							// refund_status and date_price kept as strings.
							subOrder = myOrderDetailInfo.new SubOrder();
							subOrder.startDate = subObject.optString("start_date");
							subOrder.startTime = subObject.optString("start_time");
							subOrder.subOrderNumber = subObject.optString("sub_order_number");
							subOrder.refundStatus = subObject.optString("refund_status");
							subOrder.datePrice = subObject.optString("date_price");
							subOrderList.add(subOrder);
						}
						orderInfo.subOrderList = subOrderList;
					}
					
					// schedule_list follows the same pattern: one MyOrderSchedule per element,
					// with its date, seat counts and status kept as strings.
					JSONArray scheduleArrObj = infoObject.optJSONArray("schedule_list");
					if(scheduleArrObj != null){
						scheduleList = new ArrayList<MyOrderDetailInfo.MyOrderSchedule>();
						int scheduleArrSize = scheduleArrObj.length();
						for (int i = 0; i < scheduleArrSize; i++) {
							JSONObject scheduleObj = scheduleArrObj.optJSONObject(i);
							schedule = myOrderDetailInfo.new MyOrderSchedule();
							schedule.date = scheduleObj.optString("date");
							schedule.totalSeat = scheduleObj.optString("total_seat");
							schedule.validSeat = scheduleObj.optString("valid_seat");
							schedule.status = scheduleObj.optString("status");
							scheduleList.add(schedule);
						}
						orderInfo.scheduleList = scheduleList; 
					}
					JSONArray passengerArray = infoObject.optJSONArray("passenger_list");
					// Passengers are handled differently: an empty array leaves passengerList
					// unassigned rather than giving an empty list.
					if(passengerArray!=null&&passengerArray.length()>0){
						orderInfo.passengerList = new ArrayList<MyOrderDetailInfo.Passenger>();
						for (int i = 0; i < passengerArray.length(); i++) {
							MyOrderDetailInfo.Passenger passenger = myOrderDetailInfo.new Passenger();
							JSONObject passergerObject = passengerArray.optJSONObject(i);
							passenger.name = passergerObject.optString("name");
							passenger.card = passergerObject.optString("card");
							passenger.mobile = passergerObject.optString("mobile");
							orderInfo.passengerList.add(passenger);
						}
					}
					// Attached last, after every nested list on orderInfo has been filled.
					myOrderDetailInfo.orderInfo = orderInfo;
				}
			}
			
		}
	}


	
}
