/*
 * Holds one page of the user's orders: the order list together with the total count, page index
 * and page size, all three of which are strings. Each Order keeps most amounts and codes as
 * strings. Status and isRefund therefore have to be read as text or parsed, for example status "4"
 * for a timeout closure.
 */
package com.galnero.entity;

import java.util.Date;
import java.util.List;

public class MyOrderInfo {

    public List<Order> orderList;

    public String totalCount;
    public String curPageIndex;
    public String curPageSize;

    /**
     * Order is an inner, non-static class, so each Order is tied to an enclosing MyOrderInfo.
     */
    public class Order {
        public Date createTime;
        public String lineCode;
        public String takeTime;
        public String realPrice;
        public String price;
        public String couponUsed;
        public String couponPrice; //优惠券金额（价格已乘以购买票数）
        /**
         * 0未支付；1已支付；2已取消；3已过期（客户取消）；
         * 4:超时自动关闭；5:管理员手动关闭；6:旅游线路导游确认收款以前关闭；7:旅游线路预售截止系统自动关闭
         */
        public String status;
        /**
         * 0未支付 1已付款 2已取消 3已过期 4已关闭 5已上车
         * （完全退款的订单已取消）
         */
        public String isRefund;
        public String offSiteName;
        public String onSiteName;
        public String descript;
        public String lineCard;
        /**
         * In Order, only offSiteType, onSiteType, totalAmount, mainLineType, refundTimes and
         * preSaleFlag are ints. Every other code or amount is a string.
         */
        public int offSiteType;
        public int onSiteType;
        public String originalPrice;

        public String buyCount;


        public String startTime;
        public String payEndTime;

        public String orderNumber;
        /**
         * 线路类型,对应G301.type_value:0工原上,1工原下,2跨城,3旅游,4端午旅游
         */
        public String ticketType;
        public String mileage;

        /**
         * togLineId in this class is a string, while MyOrderDetailInfo holds it as a long.
         */
        public int totalAmount;
        /**
         * 定制线路id
         */
        public String togLineId;

        public String payType;
        /**
         * 是否有售后（1.完全退款 那么售后按钮就不需要显示）
         * 是否支持 退款自营班车允许为1，其他为0
         */
        public String isTipTicket;

        public String lineTypeName;

        public int mainLineType;


        public int refundTimes;

        public int preSaleFlag; //是否是预售订单

    }
}
