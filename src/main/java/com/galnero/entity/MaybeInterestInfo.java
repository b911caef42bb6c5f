/*
 * Wraps an ActivityAdInfo with an itemType whose defined values are TYPE_DETAIL (0) and TYPE_TITLE
 * (1).
 */
package com.galnero.entity;

public class MaybeInterestInfo {
    public int itemType;
    public static final int TYPE_DETAIL = 0;
    public static final int TYPE_TITLE = 1;

    public ActivityAdInfo activityAdInfo;
}
