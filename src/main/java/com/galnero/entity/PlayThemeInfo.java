/*
 * Holds a theme's banner and id. Both are optional, and the id stays 0 unless it is set.
 */
package com.galnero.entity;

public class PlayThemeInfo {
    // 专场名称(如果有的话)
    public String themeBanner;
    // 专场id(如果有的话)
    public int themeId;
}
