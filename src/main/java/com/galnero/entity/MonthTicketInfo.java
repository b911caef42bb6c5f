/*
 * Lists per-day ticket counts for a month, as date strings each paired with an int count. MonthDay
 * is an inner class tied to its enclosing instance.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.List;

public class MonthTicketInfo implements Serializable {
    public List<MonthDay> monthDayList;

    public class MonthDay implements Serializable {
        public String date;
        public int ticketCount;
    }
}
