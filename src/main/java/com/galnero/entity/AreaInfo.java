/*
 * Plain public-field pair of an area's numeric id and its name.
 */
package com.galnero.entity;

/**
 * 区域信息
 */
public class AreaInfo {
    public long areaId;
    public String areaName;
}
