/*
 * Represents a city in the play section, identified by its code.
 */
package com.galnero.entity;

/**
 * 玩一玩-开启城市信息
 */
public class PlayCityInfo {
    public PlayCityInfo() {
    }

    /**
     * The constructor takes the name first and the code second.
     */
    public PlayCityInfo(String name, String code) {
        this.cityCode = code;
        this.cityName = name;
    }

    public String cityName;
    public String cityCode;

    @Override
    public boolean equals(Object o) {
        // Two instances are equal when their cityCode strings match, whatever the names; otherwise
        // equality falls back to identity. For example, ("A","c1") equals ("B","c1").
        return (o != null && cityCode.equals(((PlayCityInfo) o).cityCode)) ? true : super.equals(o);
    }
}
