/*
 * Holds the detail of one order as a single OrderInfo. It carries price, coupon, contact, line,
 * site and payment data, plus three lists: sub-orders per ride date, the line's schedule, and the
 * passengers. Most amounts, counts and coordinates are strings and must be parsed before
 * arithmetic or map use. Status, site types and a few flags are ints. Every nested type is an
 * inner, non-static Serializable class, so each instance is bound to an enclosing
 * MyOrderDetailInfo, and serializing one writes that enclosing object too.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MyOrderDetailInfo implements Serializable {
    public OrderInfo orderInfo;

    public class OrderInfo implements Serializable {
        public String orderNumber;
        /**
         * 0未支付 1已付款 2已取消 3已过期 4已关闭
         */
        public int status;
        /**
         * isRefund is a string here, while LineOrderInfo has a boolean isRefund.
         */
        public String isRefund;
        public int payType;
        public Date createTime;
        public String payEndTime;
        public String price;
        public String realPrice;
        public String couponUsed;
        public String couponPrice; //优惠券金额（价格已乘以购买票数）

        public String contactMobile;
        public String buyCount;
        /**
         * totalAmount is an int, while buyCount just above is a string.
         */
        public int totalAmount;
        public String lineCode;

        public String startTime;
        public String takeTime;
        public String offSiteName;
        public String onSiteName;
        /**
         * The coordinates are strings here, unlike the doubles in LineInfo. Parse them before any
         * distance calculation or map placement.
         */
        public String offSiteLng;
        public String offSiteLat;
        public String onSiteLng;
        public String onSiteLat;
        public int offSiteType;
        public int onSiteType;

        public String lineTypeName;
        public String mileage;

        public List<SubOrder> subOrderList; //当前订单的子订单
        public List<MyOrderSchedule> scheduleList; //当前线路的发车时间段
        public List<Passenger> passengerList; //乘车人信息

        public int preSaleFlag; // 是否支持预售

        public int mainLineType; //线路类型, 到这里只是想区分是否是旅游线路

        public String payTypeName;    //支付方式名称

        public int ticketType;

        /**
         * 定制车运营次数 0多次运营 1一次运营
         */
        public int ticketModel;

        /**
         * 线路id
         */
        public long togLineId;



        public String dayPrice;
        public String discountPrice;
        public String originalPrice;

        /**
         * 线路类型（0工原, 1妙途）
         */
        public int lineType;

        public int insuranceAmout;
    }

    /**
     * Each sub-order carries its own ride date and that day's price. Its refundStatus is text
     * drawn from the listed states, not a numeric code.
     */
    public class SubOrder implements Serializable {
        public String subOrderNumber;
        public String datePrice;  //当日价格
        public String startTime;
        public String startDate;
        /**
         * 退款状态（退款审核中,允许退款,无法退款,已退款,退款中,不支持退款,退款未通过,部分退款成功,退款发起中,退款失败）
         */
        public String refundStatus;
    }

    /**
     * Schedule status, validSeat and totalSeat are all strings, so the saleable check compares
     * against the text "1".
     */
    public class MyOrderSchedule implements Serializable {
        public String date;           //出发日期 yyyy-MM-dd
        /**
         * status：当前日期是否可售，也就是是否有票，1可售，２不可售
         * validSeat：排票之后的有效采购量，即排票之后，选定日期的剩余可购买票数。
         */
        public String status;
        public String validSeat;
        public String totalSeat;
    }

    public class Passenger implements Serializable {
        public String name;     //乘车人姓名
        public String card; //证件号
        public String mobile;
    }
}
