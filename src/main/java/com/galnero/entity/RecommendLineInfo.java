/*
 * Describes a list row carrying a CustomBusinessInfo, with an itemType whose defined values are
 * detail 0, title 1 and more 2.
 */
package com.galnero.entity;

public class RecommendLineInfo {
    public int itemType;
    public CustomBusinessInfo customBusinessInfo;

    public static final int TYPE_DETAIL = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_MORE = 2;
}
