package com.galnero.entity;

/**
 * 玩一玩-标签
 */
public class PlayCategoryInfo {
    /**
     * id is an int, while the name and icon addresses are strings.
     */
    public int id;
    //标签名称
    public String name;
    //标签图片
    public String icon;
    // 图片（大）
    public String iconBig;
}
