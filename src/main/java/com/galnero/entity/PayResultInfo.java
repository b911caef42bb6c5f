package com.galnero.entity;

import java.io.Serializable;

public class PayResultInfo implements Serializable {
    /**
     * 订单状态
     */
    public String status;

    /**
     * 支付成功跳转地址
     */
    public String successUrl;

    public String orderNumber;
    /**
     * 活动标题
     */
    public String activeTitle;
    /**
     * showActive and showAward are 0/1 flags. lineType below uses its own 0/1 codes, not the
     * LineInfo values.
     */
    public int showActive; // 是否是活动页 0否 1是
    public String awardTitle; // 奖励标题
    public int showAward;
    public String awardMsg; // 获取优惠券文案
    /**
     *  0:工作车 1:非工作车(包括旅游分销等一切)
     */
    public int lineType;

    /**
     * 分享类型
     */
    public int shareType;
}
