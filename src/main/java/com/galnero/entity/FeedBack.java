/*
 * Serializable feedback entry with its reply. The FEED_BACK_TYPE_* constants give the allowed
 * values of feedbackType, from 0 to 6.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.Date;

public class FeedBack implements Serializable{

    /**
     * 反馈类型：其他
     */
    public static final int FEED_BACK_TYPE_OHTER = 0;
    /**
     * 反馈类型：线路维护
     */
    public static final int FEED_BACK_TYPE_LINE_UPDATE = 1;

    /**
     * 反馈类型：功能更新
     */
    public static final int FEED_BACK_TYPE_FUNTION_UPDATE = 2;

    /**
     *反馈类型：司机服务
     */
    public static final int FEED_BACK_TYPE_DRIVER_SERVICE = 3;

    /**
     * 反馈类型：车内设施
     */
    public static final int FEED_BACK_TYPE_CAR_OPTIONS = 4;
    /**
     * 订单费用
     */
    public static final int FEED_BACK_TYPE_ORDER_COST = 5;

    /**
     * 退款
     */
    public static final int FEED_BACK_TYPE_REFUND = 6;

    public long id;
    /**
     * Meant to hold one of the FEED_BACK_TYPE_* values; anything else has no named meaning here.
     */
    public int feedbackType;
    public String content;
    /**
     * Flag for whether a reply exists, kept next to the reply text and time fields.
     */
    public boolean isReply;
    /**
     * The creation and reply times are each kept both as a Date and as a preformatted string.
     */
    public Date createTime;
    public String createTimeStr;
    public String replyContent;
    public Date replyTime;
    public String replyTimeStr;

}
