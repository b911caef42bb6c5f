package com.galnero.entity;

/**
 * 附近站点; count is the number of lines that stop there.
 */
public class NearSiteInfo {
    public long siteId;
    public String siteName;
    public double lat;
    public double lng;
    public int count;
}
