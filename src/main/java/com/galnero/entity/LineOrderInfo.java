/*
 * Summarises one line order: its number, the list and paid prices, coupon use, creation time,
 * status and pay-type codes, a refund flag, and the trip endpoints.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 线路订单
 */
public class LineOrderInfo implements Serializable {

    /**
     * A fixed serial version keeps stored or passed instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    public String orderNumber;
    public double price;
    public double realPrice;
    public double couponUsed;
    public double couponPrice;
    public Date createTime;
    /**
     * 0未支付 1已付款 2已取消 3已过期
     */
    public int status;
    /**
     * 支付方式  ０微信  1 支付宝
     */
    public int payType;

    public boolean isRefund;

    public String startTimeStr;

    public String onSiteName;
    public String offSiteName;

}
