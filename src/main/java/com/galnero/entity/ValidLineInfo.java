/*
 * A serializable snapshot of one line the user rides. It holds status codes, the booked ticket,
 * vehicle and driver, times, boarding and alighting sites, likes, chat period, company and notice.
 * Status-style fields hold the numeric codes listed on them as strings, while type fields are
 * ints.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.Date;

public class ValidLineInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored instances readable after compatible field changes,
     * instead of failing on a computed id mismatch.
     */
    private static final long serialVersionUID = 1L;
    public long lineId;
    /**
     * 当前线路id
     */
    public String lineCode;
    /**
     * 标识线路状态<br/>
     * 0--未开始<br/>
     * 1--上行行进中<br/>
     * 2--到达公司清车<br/>
     * 3--下行行进中<br/>
     * 4--到达小区<br/>
     * 5--已结束<br/>
     */
    public String lineStatus;
    /**
     * 线路状态小字说明 <br/>
     * 0-无<br/>
     * 1-极速完成<br/>
     * 2-加急<br/>
     */
    public String lineStatusExt;
    /**
     * 订票记录id
     */
    public String ticketCode;
    /**
     * 车牌号
     */
    public String carNumber;
    /**
     * 司机号 <br/>
     */
    public String driverMobile;
    public int status;
    public double distance;

    /**
     * Times exist both as Date and as preformatted strings. These are separate fields, and this
     * class does not keep them in step.
     */
    public Date startTime;
    public Date endTime;
    public String startTimeStr;
    public String endTimeStr;
    /**
     * 线路第一班车时间
     */
    public String lineStartTimeStr;
    public double takeTime;

    /**
     * 1.标准线路，动态班车增加以后生成的线路 <br/>
     * 2.临时线路
     */
    public int lineType;

    /**
     * 显示给用户什么类型的小巴<br/>
     * 1.标准线路<br/>
     * 2.临时线路
     */
    public String lineTypeName;

    /**
     * 主线路类型: 返回给客户端用来决定展示班车的图标
     */
    public int mainLineType;

    public Date chatOpenTime;
    public Date chatCloseTime;
    public String lineStatusDesc;

    /**
     * 是否点过赞
     */
    public boolean isLike;
    /**
     * 点赞人数
     */
    public int likeCount;

    /**
     * Site ids go with the names and coordinates below. Here the coordinates are doubles, unlike
     * the string coordinates in TicketInfo.
     */
    public long onSiteId;
    public int onSiteType;
    public String onSiteName;
    public double onSiteLat;
    public double onSiteLng;
    public long offSiteId;
    public int offSiteType;
    public String offSiteName;
    public double offSiteLat;
    public double offSiteLng;
    // 班次关闭的跟车人数
    public int isTipTicket;

    /**
     * 订单号(订单更新后才有)
     */
    public String orderNumber;
    /**
     * 当前线路可以支持的游戏<br>
     * 1.卡牌游戏
     */
    public GameConfig gameConfig;
    /**
     * 公司名称
     */
    public String companyName;

    public long companyId;
    /**
     * Serializing this object also serializes this reference, so its class must be Serializable
     * whenever the field is set.
     */
    public NoticeMsgInfo noticeMsgInfo;

    /**
     * A non-static inner class, so it carries a reference to its ValidLineInfo when serialized.
     */
    public class GameConfig implements Serializable {
        /**
         * 游戏地址
         */
        public String url;
    }
}
