/*
 * Holds a named time window whose minimum and maximum times are kept as unparsed strings.
 */
package com.galnero.entity;

public class LineTimeRangeInfo {
    public String name;
    public String minTime;
    public String maxTime;
}
