/*
 * Describes a recommended line row whose itemType is detail 0 or more 1. Site ids, distance and
 * duration are strings here, while the two prices are doubles.
 */
package com.galnero.entity;

import java.util.List;

public class SchoolRecommendInfo {
    public int itemType;
    public static final int TYPE_DETAIL = 0;
    public static final int TYPE_MORE = 1;

    public String lineCode;

    public String distance;

    public String onSiteId;
    public String onSiteName;
    public String offSiteId;
    public String offSiteName;
    public String takeTime;
    public double price;
    public double discountPrice;
    public List<Labels> labelsList;

    public String togLineId;

    public String startTime;
    public String endTime;
}
