/*
 * Plain serializable record of one coupon earning, with its type kept as a string.
 */
package com.galnero.entity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CouponEarningsInfo implements Serializable{

	public int id;
	public String description;
    public String type;
    public String createTime;// 时间
}
