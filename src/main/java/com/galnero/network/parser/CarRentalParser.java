/*
 * Turns a server response for one charter order into a single CarRentalInfo. parser takes
 * data.order_info and passes it, with a new CarRentalInfo, to the static parserCarRental, which
 * copies the order, payment, driver and invoice fields onto it. The helper mirrors
 * CarRentalListParser's but reads fewer keys: it skips order_type, the city names, the coupon
 * amount and the advance and final payment fields. It also reads amount and total_amount only into
 * amout and totalAmout.
 */
package com.galnero.network.parser;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.CarRentalInfo;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarRentalParser extends JsonParser {
    /**
     * Null until a response with a data object arrives; after that it is set even if order_info is
     * missing.
     */
    public CarRentalInfo carRentalInfo;

    @Override
    public void parser(JSONObject json) throws Exception {
        if(json == null || "".equals(json)){
            return;
        }

        JSONObject jsonObject = json.optJSONObject("data");
        if(jsonObject != null) {
            JSONObject carObject = jsonObject.optJSONObject("order_info");
            // Created whenever data exists, so a response without order_info still yields a
            // non-null CarRentalInfo with default fields, because parserCarRental skips a null
            // order object.
            carRentalInfo =new CarRentalInfo();
            parserCarRental(carRentalInfo,carObject);
        }
    }

    /**
     * 解析包车订单
     * @param carRentalInfo
     * @param carObject
     * @throws ParseException
     */
    public static void parserCarRental(CarRentalInfo carRentalInfo, JSONObject carObject) throws ParseException {
        // Both arguments must be non-null for anything to be copied; otherwise the call does
        // nothing.
        if(carRentalInfo != null && carObject != null){
            carRentalInfo.orderId = carObject.optString("order_id");
            carRentalInfo.tripType = carObject.optString("trip_type");
            carRentalInfo.status = carObject.optInt("status");
            carRentalInfo.statusName = carObject.optString("status_name");
            // The Date is parsed first and the yyyy-MM-dd HH:mm string is built from it, so these
            // two lines must stay in order. A parse exception leaves the object partly filled and
            // propagates out of parser.
            carRentalInfo.startTime = TimeUtil.parseStringToDate(carObject.optString("start_time"));
            carRentalInfo.startTimeStr = TimeUtil.dateFormatToString(carRentalInfo.startTime, "yyyy-MM-dd HH:mm");
            carRentalInfo.startCityCode = carObject.optString("start_city_code");
            carRentalInfo.startLat = carObject.optString("start_lat");
            carRentalInfo.startLng = carObject.optString("start_lng");
            carRentalInfo.startPlaceDetail = carObject.optString("start_place_detail");
            // The end time uses the same parse-then-format pair.
            carRentalInfo.endTime = TimeUtil.parseStringToDate(carObject.optString("end_time"));
            carRentalInfo.endTimeStr = TimeUtil.dateFormatToString(carRentalInfo.endTime, "yyyy-MM-dd HH:mm");
            carRentalInfo.endCityCode = carObject.optString("end_city_code");
            carRentalInfo.endLat = carObject.optString("end_lat");
            carRentalInfo.endLng = carObject.optString("end_lng");
            carRentalInfo.endPlaceDetail = carObject.optString("end_place_detail");
            carRentalInfo.passengerCount = carObject.optString("passenger_count");
            carRentalInfo.carCount = carObject.optInt("car_count");
            carRentalInfo.userComments = carObject.optString("user_comments");
            carRentalInfo.contactMobile = carObject.optString("contact_mobile");
            carRentalInfo.contactName = carObject.optString("contact_name");
            carRentalInfo.remark = carObject.optString("remark");
            //支付相关信息
            carRentalInfo.createTime = carObject.optString("create_time");
            carRentalInfo.payType = carObject.optInt("pay_type");
            carRentalInfo.payEndTime = carObject.optString("pay_end_time");
            carRentalInfo.payTime = carObject.optString("pay_time");
            carRentalInfo.amout = carObject.optInt("amount");
            carRentalInfo.totalAmout = carObject.optInt("total_amount");
            carRentalInfo.refundStatus = carObject.optInt("refund_status");
            carRentalInfo.refundTotalAmount = carObject.optInt("refund_total_amount");
            carRentalInfo.lastRefundTime = carObject.optString("last_refund_time");
            carRentalInfo.payStatus = carObject.optInt("pay_status");
            carRentalInfo.prePayID = carObject.optString("prepay_id");

            //解析司机信息
            JSONArray schedulingJsonArray = carObject.optJSONArray("scheduling_list");
            if(schedulingJsonArray != null){
                // Rebuilt on each parse; an absent scheduling_list leaves the field as
                // CarRentalInfo initialises it.
                carRentalInfo.schedulingList = new ArrayList<>();
                for(int j = 0 ; j< schedulingJsonArray.length() ; j++){
                    JSONObject schedulingObject = schedulingJsonArray.optJSONObject(j);
                    // Scheduling and Invoice are inner classes, so their instances are created
                    // through carRentalInfo.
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
                // Only created when the response has an invoice object.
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
