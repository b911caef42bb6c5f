package com.galnero.entity;

import java.io.Serializable;
import java.util.List;

public class MonthTicketInfo implements Serializable {
    public List<MonthDay> monthDayList;

    /**
     * Non-static inner class; each MonthDay needs an enclosing MonthTicketInfo.
     */
    public class MonthDay {
        public String date;
        public int ticketCount;
    }
}
