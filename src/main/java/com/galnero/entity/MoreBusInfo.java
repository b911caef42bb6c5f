/*
 * Describes a row whose moreBusInfoType takes one of the three constant values 0 to 2. The row can
 * carry an ActivityAdInfo or a CustomBusinessInfo.
 */
package com.galnero.entity;

public class MoreBusInfo {

    public int moreBusInfoType;

    public static final int TYPE_CHARACTERISTIC = 0;
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_TITLE = 2;
    public ActivityAdInfo activityAdInfo;
    public CustomBusinessInfo customBusinessInfo;
}
