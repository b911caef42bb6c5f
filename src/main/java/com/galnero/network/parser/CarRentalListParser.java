/*
 * Turns a server response holding a list of charter orders into CarRentalInfo objects. parser
 * walks data.order_list and passes each entry, with a fresh CarRentalInfo, to the static
 * parserCarRental. That method copies the order, payment, driver and invoice fields onto the
 * object and attaches drivers and invoice as inner Scheduling and Invoice objects. The finished
 * list is left in the public carRentalList field for the caller to read after parser returns.
 */
package com.galnero.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.CarRentalInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarRentalListParser extends JsonParser{
    /**
     * Stays null when the response has no data object or no order_list array; an empty array gives
     * an empty list instead.
     */
    public List<CarRentalInfo> carRentalList;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json == null || "".equals(json)){
            return;
        }

        JSONObject jsonObject = json.optJSONObject("data");
        if(jsonObject != null) {
            JSONArray orderListJsonArray = jsonObject.optJSONArray("order_list");
            if(orderListJsonArray != null){
                // The list is assigned before the loop, so if a date parse throws part-way, the
                // field holds only the orders read so far.
                carRentalList = new ArrayList<>();
                int length = orderListJsonArray.length();
                for(int i = 0 ; i < length ; i ++){
                    CarRentalInfo carRentalInfo =new CarRentalInfo();
                    // optJSONObject returns null for a non-object entry. parserCarRental then
                    // leaves that CarRentalInfo with its defaults, but it is still added, so list
                    // positions stay aligned with the array.
                    JSONObject carObject = orderListJsonArray.optJSONObject(i);
                    parserCarRental(carRentalInfo,carObject);
                    carRentalList.add(carRentalInfo);
                }
            }
        }
    }

    /**
     * 解析包车订单
     * @param carRentalInfo
     * @param carObject
     * @throws ParseException
     */
    public static void parserCarRental(CarRentalInfo carRentalInfo, JSONObject carObject) throws ParseException {
        // A null order object skips every assignment, so the passed-in info keeps its prior
        // values.
        if(carRentalInfo != null && carObject != null){
            // optString and optInt give "" and 0 for absent keys, so missing fields arrive as
            // empty text or zero rather than null.
            carRentalInfo.orderId = carObject.optString("order_id");
            carRentalInfo.orderType = carObject.optInt("order_type");
            carRentalInfo.tripType = carObject.optString("trip_type");
            carRentalInfo.status = carObject.optInt("status");
            carRentalInfo.statusName = carObject.optString("status_name");
            // The raw start time is parsed to a Date first, and startTimeStr is then derived from
            // that Date in yyyy-MM-dd HH:mm form, so these two lines must stay in this order. An
            // exception from the parse propagates out through parser.
            carRentalInfo.startTime = TimeUtil.parseStringToDate(carObject.optString("start_time"));
            carRentalInfo.startTimeStr = TimeUtil.dateFormatToString(carRentalInfo.startTime, "yyyy-MM-dd HH:mm");
            carRentalInfo.startCityCode = carObject.optString("start_city_code");
            carRentalInfo.startCityName = carObject.optString("start_city_name");
            carRentalInfo.startLat = carObject.optString("start_lat");
            carRentalInfo.startLng = carObject.optString("start_lng");
            carRentalInfo.startPlaceDetail = carObject.optString("start_place_detail");
            // Same parse-then-format pair as the start time, applied to the end time.
            carRentalInfo.endTime = TimeUtil.parseStringToDate(carObject.optString("end_time"));
            carRentalInfo.endTimeStr = TimeUtil.dateFormatToString(carRentalInfo.endTime, "yyyy-MM-dd HH:mm");
            carRentalInfo.endCityCode = carObject.optString("end_city_code");
            carRentalInfo.endCityName = carObject.optString("end_city_name");
            carRentalInfo.endLat = carObject.optString("end_lat");
            carRentalInfo.endLng = carObject.optString("end_lng");
            carRentalInfo.endPlaceDetail = carObject.optString("end_place_detail");
            carRentalInfo.passengerCount = carObject.optString("passenger_count");
            carRentalInfo.carCount = carObject.optInt("car_count");
            carRentalInfo.couponUseAmount = carObject.optInt("coupon_use_amount");
            carRentalInfo.userComments = carObject.optString("user_comments");
            carRentalInfo.contactMobile = carObject.optString("contact_mobile");
            carRentalInfo.contactName = carObject.optString("contact_name");
            carRentalInfo.remark = carObject.optString("remark");
            //支付相关信息
            carRentalInfo.advanceRealAmount = carObject.optInt("advance_real_amount");
            carRentalInfo.realAmount = carObject.optInt("real_amount");
            carRentalInfo.advanceAmount = carObject.optInt("advance_amount");
            carRentalInfo.amount = carObject.optInt("amount");
            carRentalInfo.finalAmount = carObject.optInt("final_amount");
            carRentalInfo.totalAmount = carObject.optInt("total_amount");
            carRentalInfo.refundTotalAmount = carObject.optInt("refund_total_amount");
            carRentalInfo.createTime = carObject.optString("create_time");
            carRentalInfo.payType = carObject.optInt("pay_type");
            carRentalInfo.payEndTime = carObject.optString("pay_end_time");
            carRentalInfo.advancePayEndTime = carObject.optString("advance_pay_end_time");
            carRentalInfo.finalPayEndTime = carObject.optString("final_pay_end_time");
            carRentalInfo.payTime = carObject.optString("pay_time");
            // amout and totalAmout read the same keys as amount and totalAmount above, so both
            // pairs end up holding equal values.
            carRentalInfo.amout = carObject.optInt("amount");
            carRentalInfo.totalAmout = carObject.optInt("total_amount");
            carRentalInfo.refundStatus = carObject.optInt("refund_status");
            carRentalInfo.lastRefundTime = carObject.optString("last_refund_time");
            carRentalInfo.payStatus = carObject.optInt("pay_status");
            carRentalInfo.prePayID = carObject.optString("prepay_id");

            //解析司机信息
            JSONArray schedulingJsonArray = carObject.optJSONArray("scheduling_list");
            if(schedulingJsonArray != null){
                // A new list is built per order; when scheduling_list is absent, the field keeps
                // whatever CarRentalInfo starts with.
                carRentalInfo.schedulingList = new ArrayList<>();
                for(int j = 0 ; j< schedulingJsonArray.length() ; j++){
                    JSONObject schedulingObject = schedulingJsonArray.optJSONObject(j);
                    // Scheduling is an inner class, so each driver entry is created through the
                    // owning carRentalInfo.
                    CarRentalInfo.Scheduling scheduling = carRentalInfo.new Scheduling();
                    scheduling.mobile = schedulingObject.optString("mobile");
                    scheduling.carNO = schedulingObject.optString("car_no");
                    scheduling.dirverName = schedulingObject.optString("driver_name");
                    carRentalInfo.schedulingList.add(scheduling);
                }
            }
            //解析发票信息
            JSONObject invoiceObject = carObject.optJSONObject("invoice");
            if(invoiceObject != null){
                // Invoice is likewise created through carRentalInfo; with no invoice object, the
                // field is left untouched.
                carRentalInfo.invoice = carRentalInfo.new Invoice();
                carRentalInfo.invoice.isApplyInvoice = invoiceObject.optString("is_apply_invoice");
                carRentalInfo.invoice.invoiceTitle = invoiceObject.optString("invoice_title");
                carRentalInfo.invoice.province = invoiceObject.optString("province");
                carRentalInfo.invoice.city = invoiceObject.optString("city");
                carRentalInfo.invoice.area = invoiceObject.optString("area");
                carRentalInfo.invoice.address = invoiceObject.optString("address");
            }
        }
    }
}
