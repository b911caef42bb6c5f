/*
 * Serializable description of one coupon: kind, price limits, validity dates, codes and display
 * text. mainType is meant to hold one of the three COUPON_MAIN_TYPE_* values.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.Date;

public class CouponInfo implements Serializable{
    /**满减券*/
    public static final int COUPON_MAIN_TYPE_MONEY = 1;
    /**抵扣券*/
    public static final int COUPON_MAIN_TYPE_DEDUCTION= 2;
    /**打折卷*/
    public static final int COUPON_MAIN_TYPE_DISCOUNT = 3;

    public long couponId;
    public int mainType;
    /**
     * Explicitly starts at 0.00, the same value a double field would get by default.
     */
    public double minOrderPrice = 0.00;
    /**
     * Together with minOrderPrice this sets the price bounds, both as doubles.
     */
    public double maxDeductionPrice;
    public Date startTime;
    public Date endTime;
    public String useCondition;
    public Date claimTime;

    /*
     * 使用类型
     * 0:所有能用的
     * 1:指定线路
     * 2:通用优惠券
     * 3:专卖店优惠券
     */
    public int lineId;
    public int useType;//未使用，积分优惠券
    public String couponTitle;
    public String couponCode;
    public String couponTypeDes;
    public String sponsorDesc;
    /**
     * A string, not a boolean: only "1" means valid, so "0", null or any other text counts as
     * invalid.
     */
    public String isValid;//1:有效; 其他:无效
    public String discount;
    public String lineType;
    public int status;

    /**
     * Kept as double like the other money fields here, unlike the int amounts used in other
     * entities.
     */
    public double orderRealMoney;
    public double price;
}
