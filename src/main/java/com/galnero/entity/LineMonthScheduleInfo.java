/*
 * Holds one month's sale entry in a line schedule: available days, seat figures, a date range,
 * saleable and ticket status codes, the original and monthly prices, and a discount message. It is
 * plain Serializable data.
 */
package com.galnero.entity;

import java.io.Serializable;

/**
 * 线路发车排期
 */
public class LineMonthScheduleInfo implements Serializable {

    /**
     * 月份
     */
    public String month;
    /**
     * 可用天数
     */
    public int dayCount;
    /**
     * 最多可发车数
     */
    public int totalSeat;
    /**
     * 有效采购量
     */
    public int validSeat;

    /**
     * 日期(常规)
     */
    public String startDate;
    /**
     * 结束日期
     */
    public String endDate;
    /**
     * 当前日期是否可售，也就是是否有票，1可售，２不可售
     */
    public int status;

    /**
     * 甩尾车票状态（0无车，1有车）
     */
    public int ticketStatus;

    /**
     * 原价
     */
    public double originalPrice;

    /**
     * 月票价格
     */
    public double monthPrice;


    /**
     * isSelect starts false, as boolean fields do, and nothing in this class sets it.
     */
    public boolean isSelect;

    /**
     * 甩尾规则
     */
    public String discountMsg;

}
