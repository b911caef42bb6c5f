/*
 * Describes one guide hint: its kind, text, fade setting and an optional condition of date, map
 * position with radius, time window and line id.
 */
package com.galnero.entity;

/**
 * 引导信息
 */

public class UserGuideInfo {
    public String id;
    /**
     * 0-tip
     * 1-线路自增
     * 2-弹窗
     */
    public int type;
    public int fadeAway;
    public String text;
    public Condition condition;

    /**
     * Condition, Position and TimeZone are non-static inner classes, so each instance needs an
     * enclosing UserGuideInfo to be created.
     */
    public class Condition {
        public String startDate;
        public Position positon;
        public TimeZone timeZone;
        public String togetherLineID;
    }

    public class Position {
        public double lng;
        public double lat;
        public int radius;
    }

    public class TimeZone {
        public long startTime;
        public long endTime;
    }

}
