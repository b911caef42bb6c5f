/*
 * Represents one row of a mixed recommendation list. Rows of every kind share this one flat class,
 * which has no logic. itemType, with values given by the TYPE_* constants 0 to 7, sits beside
 * several field groups: title and more fields, carousel and activity fields, a friend line list, a
 * full set of line fields and activity product fields. Whatever a row leaves unset stays at its
 * default.
 */
package com.galnero.entity;

import java.util.List;

public class RecommendInfo {
    /**
     * itemType defaults to 0, which is TYPE_TITLE, so a row whose itemType is never set counts as
     * a title row.
     */
    public int itemType;  //0-标题item，1-推荐item， 2-更多item，3-今日的活动, 4-朋友走过的特色线路，5-周中包车，6-企业支持，7-活动广告
    //标题
    public static final int TYPE_TITLE = 0;
    //推荐线路
    public static final int TYPE_RECOMMEND = 1;
    //更多类型
    public static final int TYPE_MORE = 2;
    //今日的活动
    public static final int TYPE_ACTIVITY = 3;
    //朋友走过的特色线路
    public static final int TYPE_FRIEND = 4;
    //周中包车
    public static final int TYPE_START_ORDER_BUS = 5;
    //企业达达宝
    public static final int TYPE_ENTERPRISE_BUS_MORE = 6;
    //活动广告
    public static final int TYPE_ACTIVITY_AD = 7;
    //是否展开
    public boolean isOpen;
    /**
     * 更多的类型
     */
    public int moreType;
    /**
     * These are the values for moreType, a second code separate from itemType. moreType starts at
     * 0, which none of them match.
     */
    public static final int MORE_TYPE_RECOMMEND = 1;
    public static final int MORE_TYPE_QUERY = 2;
    public static final int MORE_TYPE_ACTIVITY = 3;

    //达达宝底部空白
    public boolean isHideBottomMargin;
    //今日的活动名称
    public String content;
    //轮播图
    public int imgId;
    //轮播图宽
    public int imgWidth;
    //轮播图高
    public int imgHeight;
    //轮播图地址
    public String imgUrl;
    //今日的活动地址
    public String targetUrl;
    //朋友走过的特色线路
    public List<FriendInfo> friendInfoList;
    //正式数据
    /**
     * 线路id
     */
    public long lineId;

    /**
     * 线路类型
     */
    public int lineType;
    public int mainLineType;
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
     * 上车点类型（0：普通公交站，1：自定义地址，2：运营线路起点，3：自由上车点）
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
     * 下车点类型（0：普通公交站，1：自定义地址，2：运营线路终点，3：自由上车点）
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
     * The site ids are longs, as in LineInfo, whereas SchoolRecommendInfo keeps them as strings.
     */
    public long onSiteId;

    public long offSiteId;

    /**
     * 线路类型名称
     */
    public String lineTypeName;
    /**
     * 开始时间
     */
    public String startTime;
    /**
     * 结束时间
     */
    public String endTime;

    public List<Labels> labelsList;

    /**
     * 预售标志 ０不可预售 1可预售
     */
    public String preSaleFlag;
    /**
     * 预售车票说明
     */
    public String preSaleTip;

    /**
     * 精选城市图片地址
     */
    public String adImgUrl;
    /**
     * 是否有更多企业线路
     */
    public boolean isHasMoreEnterprise;

    /**
     * 1 一口价 2 竞价 3 拼单
     */
    public int openType;

    /**
     * These activity times are boxed Longs, so they start as null rather than 0, and an unset time
     * can be told apart from zero. Unboxing a null one throws a NullPointerException.
     */
    public Long activityBuyEndTime;
    public String activityTitle;
    public String activityPrice;
    public String activityRealPrice;
    public String activityStartDate;
    public String activityEndDate;
    public String activityAddress;
    public String activityLabel;

    public int activityId;
    public String message;

    /**
     * This has the same value as PlayProductInfo.MESSAGE_TYPE_2 and applies to messageType below.
     */
    public static final int MESSAGE_TYPE_2 = 2;
    //0-没车，1-不限时间，2-旺季可用
    public int messageType;
    // 标识。1-多日旅游
    public static final int MULTI_DATE = 1;
    //标识。1-多日，其它-单日
    public int multiStartDate;
    //被浏览的次数
    public int visitCount;

    /**
     * Like activityBuyEndTime, these are boxed and start as null.
     */
    public Long activityStartTime;
    public Long activityEndTime;

}
