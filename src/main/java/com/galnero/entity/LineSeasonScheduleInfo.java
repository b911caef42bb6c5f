/*
 * Groups one season of a line's schedule: price and discount strings, the covered month names, and
 * the per-month schedule entries.
 */
package com.galnero.entity;

import java.util.ArrayList;
import java.util.List;

public class LineSeasonScheduleInfo {
    public String priceFee;
    public String discountMsgSeason;
    public List<String> months;

    public String originPriceFee;
    public String datePriceFee;
    /**
     * The field is declared as ArrayList rather than List, so only that implementation or a
     * subclass of it can be assigned.
     */
    public ArrayList<LineMonthScheduleInfo> monthScheduleList;

}
