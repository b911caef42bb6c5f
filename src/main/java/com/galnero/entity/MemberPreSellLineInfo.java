/*
 * Describes a pre-sale line offered to a member: type names, a single label, distance, duration,
 * price pair, line id and code, pre-sale status and text, times, and the boarding and alighting
 * site types, names and ids. It is plain Serializable data with no logic.
 */
package com.galnero.entity;

import java.io.Serializable;

/**
 * 预售线路
 */
public class MemberPreSellLineInfo implements Serializable {


    public String lineTypeName;
    public int mainLineType;

    /**
     * Lables is this file's own inner type, not Labels. It holds one label rather than a list, and
     * its type is an int where Labels uses a string.
     */
    public Lables lables;

    public String preSaleDetailTip;
    /**
     * 里程
     */
    public double distance;
    /**
     * 预计耗时
     */
    public double takeTime;
    /**
     * 现价
     */
    public double price;
    /**
     * 划线价
     */
    public double discoutPrice;

    /**
     * 线路id
     */
    public int togLineId;

    /**
     * 拼单线路编号
     */
    public String lineCode;

    /**
     * 预售状态
     */
    public int preSaleStatus;

    /**
     * 拼单文字描述
     */
    public String preSaleTip;

    public String lineStartTimeStr;
    public String startTimeStr;

    /**
     * 上车点类型（0：普通公交站，1：自定义地址，2：运营线路起点，3：自由上车点）
     */
    public int onSiteType;
    /**
     * 上车点名称
     */
    public String onSiteName;
    /**
     * 下车点类型（0：普通公交站，1：自定义地址，2：运营线路终点，3：自由上车点）
     */
    public int offSiteType;
    /**
     * 下车点名称
     */
    public String offSiteName;


    /**
     * The site ids are longs, while togLineId above is an int.
     */
    public long onSiteId;

    public long offSiteId;

    /**
     * These values match LineInfo's MAIN_LINE_* constants one for one, so mainLineType carries the
     * same meaning in both classes. Change both sets together.
     */
    public static final int MAIN_LINE_WORK = 1;
    public static final int MAIN_LINE_DIRECT_BUS = 2;
    public static final int MAIN_LINE_PLAY_AROUND = 3;

    /**
     * This is an inner, non-static class, so serializing a Lables also writes its enclosing
     * MemberPreSellLineInfo.
     */
    public class Lables implements Serializable{
        /**
         * 标签类型
         */
        public int lableType;
        /**
         * 标签内容
         */
        public String lableContent;

    }



}
