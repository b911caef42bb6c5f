/*
 * Base record for a bus line, extended by the detail types. It holds ids, type codes, boarding and
 * alighting points, times, distance, duration, price pair, pre-sale and group-order state, and
 * labels, with no logic of its own. The int constants give the named values for lineType and
 * mainLineType. infoType starts at 1, so a record counts as a home-page line unless it is set
 * otherwise.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.List;

public class LineInfo implements Serializable {

    /**
     * These are the named values for lineType. They are not contiguous: 0 to 4 are followed
     * directly by 8, so a switch or array over lineType cannot assume a dense range.
     */
    public static final int LINE_TYPE_WORK_1 = 0;
    public static final int LINE_TYPE_WORK_2 = 1;
    public static final int LINE_TYPE_CITY = 2;
    public static final int LINE_TYPE_AIRPORT = 3;

    public static final int LINE_TYPE_PLAY_AROUND = 4;
    public static final int LINE_TYPE_FEEDER = 8;

    /**
     * 线路ID
     */
    public long lineId;
    /**
     * 区域包ID
     */
    public long offSiteId;
    /**
     * 区域包ID
     */
    public long onSiteId;
    /**
     * 线路类型
     */
    public int lineType;
    /**
     * 主线路类型 1:工作车,3:旅游车
     */
    public int mainLineType;

    /**
     * These are the named values for mainLineType. Beside the 1 and 3 described in the field note,
     * 2 is MAIN_LINE_DIRECT_BUS. MemberPreSellLineInfo repeats the same three numbers, so the two
     * sets have to change together.
     */
    public static final int MAIN_LINE_WORK = 1;
    public static final int MAIN_LINE_DIRECT_BUS = 2;
    public static final int MAIN_LINE_PLAY_AROUND = 3;
    /**
     * 线路类型名称
     */
    public String lineTypeName;
    /**
     * 公交卡卡号
     */
    public String lineCard;
    /**
     * 发车时间
     */
    public String startTimeStr;

    /**
     * 收车时间
     */
    public String endTimeStr;
    /**
     * 线路时间信息
     */
    public String lineStartTimeStr;
    /**
     * 上车点类型（0 普通公交站点、1自定义地址点）
     * 2-自定义地址点cpl扛站不向车辆点走下车点自己设返利
     * 3、运营线
     */
    public int onSiteType;
    /**
     * 上车点名称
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
     * 下车点类型（0 普通公交站点、1自定义地址点）
     * 2-自定义地址点cpl扛站不向车辆点走下车点自己设返利
     * 3、运营线
     */
    public int offSiteType;
    /**
     * 下车点名称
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
     * 线路编号
     */
    public String lineCode;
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
    public double discountPrice;

    /**
     * 走客点是否可以预售   1--是  0--否
     */
    public int preSaleFlag;

    /**
     * 拼车人数
     */
    public int joinCount;

    /**
     * 是否拼单状态
     * 1 待拼单  2 已拼单
     */
    public int joinStatus;
    /**
     * 拼单的线路id
     */
    public String joinLineId;

    /**
     * 当前正在拼单  0没有正在拼的单子 1有
     */
    public int lineOpenedNumber;
    /**
     * 标签
     */
    public List<Labels> labelsList;
    /**
     * 预售车票说明
     */
    public String preSaleTip;
    /**
     * 1:首页的班车 2:端午旅游的线路信息
     */
    public int infoType = 1;
}
