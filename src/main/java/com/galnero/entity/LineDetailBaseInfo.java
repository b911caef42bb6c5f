/*
 * Extends LineInfo with detail-page data: a seat-count record, the operating company, a promoter
 * flag, ticket types with their discounts, and an area start date. All fields are public except
 * areaLineStartDate, which is read and written through its plain getter and setter.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.List;

public class LineDetailBaseInfo extends LineInfo implements Serializable {

    /**
     * 座位数
     */
    public SeatNumber seatNumber;

    /**
     * 公司ID
     */
    public long companyId = 0;
    /**
     * 公司名称
     */
    public String companyName;
    /**
     * 是否有接口（0是，２否）
     */
    public int promoterFlag = 2;

    /**
     * 票价信息
     */
    public List<TicketInfo> ticketInfoList;

    private String areaLineStartDate;

    public String getAreaLineStartDate() {
        return areaLineStartDate;
    }

    public void setAreaLineStartDate(String areaLineStartDate) {
        this.areaLineStartDate = areaLineStartDate;
    }

    /**
     * SeatNumber and TicketInfo are inner, non-static classes. Each instance therefore belongs to
     * an enclosing LineDetailBaseInfo, and serializing one also writes that enclosing object.
     */
    public class SeatNumber implements Serializable {
        /**
         * 有票时：剩余席位
         */
        public int validSeat;

        /**
         * 车次状态,有车/无车
         */
        public int ticketStatus;
    }

    public class TicketInfo implements Serializable {
        public String ticketType;
        public String ticketDiscount;
    }
}
