/*
 * Holds one page of trip-package orders: paging values as strings and a list of order rows.
 */
package com.galnero.entity;

import java.util.List;

public class MyPlayAroundOrderInfo {

    public String totalCount;
    public String curPageIndex;
    public String curPageSize;
    public List<PlayAroundOrder> orderList;

    /**
     * PlayAroundOrder is an inner, non-static class. refundFlag is its only int field; every other
     * field is a string.
     */
    public class PlayAroundOrder {
        public String payAmount;
        public String startDate;
        public String startTime;
        public int refundFlag;
        public String status;
        public String payEndTime;
        public String ticketCount;
        public String orderNumber;
        public String tourismName;
        public String togLineId;
    }
}
