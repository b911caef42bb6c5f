package com.galnero.entity;

/**
 * 热门城市; isOpen is kept as the server's string.
 */
public class HotCityInfo {
    public String code;
    public String name;
    public String isOpen;
    public String pageUrl;
}
