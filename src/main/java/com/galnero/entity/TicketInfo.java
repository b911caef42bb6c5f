/*
 * A serializable record of one booked ticket: line and ticket codes, boarding and alighting points
 * with coordinates kept as strings, departure date and time, and vehicle details.
 */
package com.galnero.entity;

import java.io.Serializable;

public class TicketInfo implements Serializable {
    public String lineCode;
    public String ticketCode;
    public String isChecked;
    public String hashCode;
    /**
     * Defaults to 1, so a ticket built without setting a count stands for one.
     */
    public int ticketCount = 1;// 班车数量
    /**
     * 上车点名称
     */
    public String onSiteName;
    /**
     * 上车点纬度
     */
    public String onSiteLat;
    /**
     * 上车点经度
     */
    public String onSiteLng;
    /**
     * 下车点名称
     */
    public String offSiteName;
    /**
     * 下车点纬度
     */
    public String offSiteLat;
    /**
     * 下车点经度
     */
    public String offSiteLng;
    public String startTime;
    public String carNumber;
    public String ticketColor;
    public String startDate;
    public String cacheJson;// TicketInfo需要缓存到本地，如果之前解析过perfectInfoParser，那就存下来代替perfectInfoParser
    public String togLineId;//跟车
}
