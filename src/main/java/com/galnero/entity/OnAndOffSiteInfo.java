/*
 * Describes one stop on a line: its role as boarding, alighting or path site, its id, name,
 * coordinates, two time strings and images.
 */
package com.galnero.entity;

import java.io.Serializable;

public class OnAndOffSiteInfo implements Serializable {
    /**
     * 0：上车点 1：下车点 2：途经点
     */
    public int type;

    public static final int TYPE_ON_SITE = 0;
    public static final int TYPE_OFF_SITE = 1;
    public static final int TYPE_PATH_SITE = 2;

    public long id;
    public String name;
    public double lat;
    public double lng;
    public String siteTimeStr;
    public String timeStr;
    public String imageUrl;
    public String imageDetail;
}
