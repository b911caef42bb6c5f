/*
 * Describes a product in the play section: id, name, banner, int prices, a message with its type,
 * start and end dates and times, last buy time, a multi-date flag, visit count, address and
 * labels.
 */
package com.galnero.entity;

import java.util.List;

public class PlayProductInfo {
    public int id;
    public String name;
    public String banner;
    public int price;
    public int orgPrice;
    public String message;
    /**
     * 消息类型。0-没车，1-不限时间，2-旺季可用
     */
    public int messageType;
    // 出发起始日期
    public String activityStartDate;
    // 出发起始时间
    public int activityStartTime;
    // 出发结束日期
    public String activityEndDate;
    // 出发结束时间
    public int activityEndTime;
    // 最后购买时间
    public int buyEndTime;

    public int multiStartDate;
    //被浏览的次数
    public int visitCount;
    public String address;
    public List<ProductLabel> labels;

    /**
     * MULTI_DATE and MESSAGE_TYPE_2 are values for multiStartDate and messageType. RecommendInfo
     * declares both with the same numbers.
     */
    public static final int MULTI_DATE = 1;

    public static final int MESSAGE_TYPE_2 = 2;

    public static class ProductLabel {
        //标签名称
        public String name;
        //标签类型
        public int type;

        /**
         * This is a named value for ProductLabel.type.
         */
        public static final int LABEL_TYPE_OLD = 2;
    }
}
