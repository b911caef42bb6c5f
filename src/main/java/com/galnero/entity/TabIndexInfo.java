/*
 * Describes one tab by a numeric type and a display name.
 */
package com.galnero.entity;

public class TabIndexInfo {
    /**
     * 包车
     */
    public static final int TAB_CHARTERED = 1;
    /**
     * 拼即秒-上下班车
     */
    public static final int TAB_ON_OFF = 2;
    /**
     * 直接购买
     */
    public static final int TAB_BUY_DIRECT = 3;
    /**
     * 企业租车
     */
    public static final int TAB_ENTERPRISE = 4;
    /**
     * Meant to hold one of the TAB_ constants, 1 to 4, but nothing here checks the value.
     */
    public int tabType;
    public String tabName;
}
