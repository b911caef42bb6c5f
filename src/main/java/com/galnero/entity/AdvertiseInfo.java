/*
 * Serializable holder for one advertisement: image and target links, display size, channel and
 * city, a description, raw start and end time strings, and a priority number. name, openType,
 * width, height, channelId, cityId and adDesc have only setters in this class.
 */
package com.galnero.entity;

import java.io.Serializable;

/**
 * 广告信息; startTime and endTime are the raw server time strings.
 */
public class AdvertiseInfo implements Serializable {

    private int id;
    private String name;
    private String imageUrl;
    private String targetUrl;
    private int openType;
    private int width;
    private int height;
    private int channelId;
    private int cityId;
    private String adDesc;
    /**
     * Kept as the server's text; TimeUtil.getServerDate can turn strings of that form into Dates,
     * or gives null when they do not parse.
     */
    private String startTime;
    private String endTime;
    /**
     * Plain int with no ordering applied here; any sorting by it is up to the callers.
     */
    private int priority;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
