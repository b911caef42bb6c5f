/*
 * Holds one dated departure in a line schedule and serves as the element type of
 * LineDetailInfo.scheduleList. Price, seat counts and status are strings while ticketStatus is an
 * int. Saleability is therefore the text "1" in status, not a number. Every field is public and
 * also has a matching getter and setter, so both access paths see the same value.
 */
package com.galnero.entity;

import java.io.Serializable;

/**
 * 线路排期
 */
public class LineScheduleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 发车时间
     */
    public String date;

    /**
     * 当日价格
     */
    public String datePrice;

    /**
     * 原价
     */
    public String originalPrice;

    /**
     * 最多可发车辆数
     */
    public String totalSeat;
    /**
     * 有效采购数
     */
    public String validSeat;
    /**
     * 当前日期是否可售，也就是是否有票，1可售，２不可售
     */
    public String status;

    /**
     * 甩尾车票状态（0无车，1有车）
     */
    public int ticketStatus;

    /**
     * isShowDialog starts true for every new entry until something sets it false. It has no getter
     * or setter, unlike the other fields.
     */
    public boolean isShowDialog = true;

    /**
     * The accessors below only read or assign their public field. None of them converts, trims or
     * validates the value, so a null or non-numeric string passes straight through.
     */
    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getDatePrice() {
        return datePrice;
    }

    public void setDatePrice(String datePrice) {
        this.datePrice = datePrice;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTotalSeat() {
        return totalSeat;
    }

    public void setTotalSeat(String totalSeat) {
        this.totalSeat = totalSeat;
    }

    public String getValidSeat() {
        return validSeat;
    }

    public void setValidSeat(String validSeat) {
        this.validSeat = validSeat;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(int ticketStatus) {
        this.ticketStatus = ticketStatus;
    }
}
