/*
 * Describes the target of a page action: an action type, a title, a target, an icon and a name,
 * with no logic.
 */
package com.galnero.entity;

/**
 * 打开页面的类型
 * 0:h5 1:其他页面
 */
public class PageDetailInfo {
    public int actionType;
    public String title;
    public String target;
    public String icon;
    public String name;
}
