/*
 * Carries one ride-history entry as public fields: line id and type codes, boarding and alighting
 * points with their type codes and coordinates, the current and struck-through prices, time
 * strings and labels. There is no logic here; callers set and read the fields directly. The class
 * is Serializable, so a whole entry can be passed or stored at once, and the Labels elements in
 * labelsList are Serializable as well.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 线路历史信息
 */
public class HistoryLineInfo implements Serializable {

    /**
     * 线路id
     */
    public long lineId;

    /**
     * 线路类型
     */
    public int lineType;
    /**
     * 公交卡卡号
     */
    public String lineCard;
    /**
     * 预计乘车时间(分钟)
     */
    public double takeTime;
    /**
     * 行驶距离(公里)
     */
    public double distance;
    /**
     * 线路运营状态（0上线，1下线）
     */
    public int status;
    /**
     * 线路编号
     */
    public String lineCode;
    /**
     * 线路时间信息
     */
    public String lineStartTimeStr;

    /**
     * 定制车dadaapi展示发车时间
     */
    public String startTimeStr;
    /**
     * 定制车dadapai展示收车时间
     */
    public String endTimeStr;

    /**
     * 现价
     */
    public double price;
    /**
     * 划线价
     */
    public double discountPrice;

    /**
     * 上车点类型（0普通公交站点、1自定义地址点、２路线站点）
     */
    public int onSiteType;
    /**
     * 途经站地址
     */
    public String onSiteName;
    /**
     * 上车点经度
     */
    public double onSiteLng;
    /**
     * 上车点纬度
     */
    public double onSiteLat;
    /**
     * 下车点类型（0普通公交站点、1自定义地址点、２路线站点）
     */
    public int offSiteType;
    /**
     * 途经站地址
     */
    public String offSiteName;
    /**
     * 下车点经度
     */
    public double offSiteLng;
    /**
     * 下车点纬度
     */
    public double offSiteLat;
    /**
     * 线路类型名称
     */
    public String lineTypeName;
    /**
     * 是否支持提前贴单
     */
    public int isTipTicket;
    /**
     * 开始时间
     */
    public String startTime;
    /**
     * 结束时间
     */
    public String endTime;

    public int mainLineType;
    /**
     * ticketStatus, validSeat and preSaleFlag are strings here, whereas LineInfo holds preSaleFlag
     * as an int. Parse them before any numeric comparison.
     */
    public String ticketStatus;
    public String validSeat;
    public String preSaleFlag;
    public String preSaleTip;
    public List<Labels> labelsList;

}
