/*
 * Wraps a PlayCategoryInfo for a tab. The constructor sets the checked flag, and isClick starts
 * false.
 */
package com.galnero.entity;

/**
 * 玩一玩-tab
 */
public class PlayTabInfo {
    public PlayCategoryInfo categoryInfo;
    public boolean isChecked;
    public boolean isClick;

    public PlayTabInfo(PlayCategoryInfo categoryInfo, boolean isChecked) {
        this.categoryInfo = categoryInfo;
        this.isChecked = isChecked;
    }
}
