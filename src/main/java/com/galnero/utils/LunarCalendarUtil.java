package com.galnero.utils;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 农历日期文字，用于日历格子
 */
public class LunarCalendarUtil {

    private static final String[] MONTH_NAMES = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private final int month;      // 0 = 正月
    private final boolean leapMonth;
    private final int day;        // 1 to 30

    public LunarCalendarUtil(Calendar calendar) {
        ChineseCalendar lunar = new ChineseCalendar(calendar.getTime());
        month = lunar.get(ChineseCalendar.MONTH);
        leapMonth = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
    }

    /**
     * "春节" on the first day of the year, the month name on the first day of other months (with
     * "闰" for a leap month, e.g. "闰四月"), otherwise the day, e.g. "初五", "十五", "廿三", "三十".
     */
    @Override
    public String toString() {
        if (day == 1) {
            if (month == 0 && !leapMonth) {
                return "春节";
            }
            return (leapMonth ? "闰" : "") + MONTH_NAMES[month];
        }
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return DAY_TENS[day / 10] + DAY_UNITS[day % 10 - 1];
    }
}
