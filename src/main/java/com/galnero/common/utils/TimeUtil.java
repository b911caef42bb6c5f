package com.galnero.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtil {

    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** Taps closer together than this count as a double click. */
    private static final long FAST_CLICK_INTERVAL = 500;

    private static long lastClickTime = 0;

    /**
     * 服务器时间。Nothing in the app supplies a server clock offset, so this is the device clock.
     */
    public static long getServerTime() {
        return System.currentTimeMillis();
    }

    /**
     * Formats date with the pattern; a null date gives "".
     */
    public static String dateFormatToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Reads dateStr as getServerDate does (a date, with its time when the text holds one) and formats
     * it with the pattern, e.g. "2017-10-23" with "EE" gives the weekday name. Text that does not parse gives "".
     */
    public static String dateFormatToString(String dateStr, String pattern) {
        return dateFormatToString(getServerDate(dateStr), pattern);
    }

    /**
     * Parses text with the pattern, or returns null when it does not parse.
     */
    public static Date converToDate(String dateStr, String pattern) {
        if (dateStr == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Same as converToDate: null when the text does not parse.
     */
    public static Date getDate(String dateStr, String pattern) {
        return converToDate(dateStr, pattern);
    }

    /**
     * Parses a server date-time "yyyy-MM-dd HH:mm:ss". Text without seconds ("yyyy-MM-dd HH:mm")
     * or with the date only ("yyyy-MM-dd") is accepted too; anything else gives null.
     */
    public static Date getServerDate(String dateStr) {
        Date date = converToDate(dateStr, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            date = converToDate(dateStr, "yyyy-MM-dd HH:mm");
        }
        if (date == null) {
            date = converToDate(dateStr, "yyyy-MM-dd");
        }
        return date;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and throws when the text does not match.
     */
    public static Date parseStringToDate(String dateStr) throws ParseException {
        if (dateStr == null) {
            throw new ParseException("null date", 0);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr);
    }

    /**
     * Compares the calendar days only: -1 when date1 is an earlier day, 0 on the same day, 1 when
     * it is a later day.
     */
    public static int compareDates(Date date1, Date date2) {
        long day1 = startOfDay(date1).getTimeInMillis();
        long day2 = startOfDay(date2).getTimeInMillis();
        if (day1 < day2) {
            return -1;
        } else if (day1 > day2) {
            return 1;
        }
        return 0;
    }

    /**
     * Calendar days from date2 to date1: positive when date2 lies before date1, e.g. yesterday to
     * today gives 1, tomorrow gives -1. Times of day are ignored.
     */
    public static int howManyDays(Date date1, Date date2) {
        Calendar c1 = startOfDay(date1);
        Calendar c2 = startOfDay(date2);
        // Counted on the calendar rather than by dividing milliseconds, so daylight-saving days
        // that are not 24 hours long still count as one day.
        int sign = 1;
        if (c1.before(c2)) {
            Calendar t = c1;
            c1 = c2;
            c2 = t;
            sign = -1;
        }
        int days = 0;
        while (c2.get(Calendar.YEAR) < c1.get(Calendar.YEAR)) {
            days += c2.getActualMaximum(Calendar.DAY_OF_YEAR) - c2.get(Calendar.DAY_OF_YEAR) + 1;
            c2.set(Calendar.DAY_OF_YEAR, 1);
            c2.add(Calendar.YEAR, 1);
        }
        days += c1.get(Calendar.DAY_OF_YEAR) - c2.get(Calendar.DAY_OF_YEAR);
        return sign * days;
    }

    /**
     * The same time of day, the given number of days later (earlier when negative).
     */
    public static Date getRelativeDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * Whether date falls on the current day of the server clock.
     */
    public static boolean isToday(Date date) {
        return date != null && howManyDays(new Date(getServerTime()), date) == 0;
    }

    /**
     * Weekday of a "yyyy-MM-dd" date, "周日" to "周六"; "" when it does not parse.
     */
    public static String getWeek(String dateStr) {
        Date date = converToDate(dateStr, "yyyy-MM-dd");
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * True when called again within FAST_CLICK_INTERVAL of the last call that returned false.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 显示格式 "MM月dd日 周X HH:mm", e.g. "10月23日 周一 08:30"; a null date gives "".
     */
    public static String setSpecialTimeByCarRental(Date date) {
        if (date == null) {
            return "";
        }
        return dateFormatToString(date, "MM月dd日") + " " + getWeek(dateFormatToString(date, "yyyy-MM-dd"))
                + " " + dateFormatToString(date, "HH:mm");
    }

    /**
     * HTML text of the time left from currentTime to endTime, in days, hours and minutes with the
     * numbers highlighted, e.g. "剩<font color="#F86066">2</font>天<font color="#F86066">3</font>小时
     * 截止". Zero leading parts are left out; a passed endTime gives "已截止".
     */
    public static String getCountDownTime(long currentTime, long endTime) {
        long minutes = (endTime - currentTime) / 1000 / 60;
        if (minutes <= 0) {
            return "已截止";
        }
        long days = minutes / (60 * 24);
        long hours = minutes / 60 % 24;
        long mins = minutes % 60;
        StringBuilder builder = new StringBuilder("剩");
        if (days > 0) {
            builder.append(highlight(days)).append("天");
        }
        if (days > 0 || hours > 0) {
            builder.append(highlight(hours)).append("小时");
        }
        builder.append(highlight(mins)).append("分钟截止");
        return builder.toString();
    }

    private static String highlight(long number) {
        return "<font color=\"#F86066\">" + number + "</font>";
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
