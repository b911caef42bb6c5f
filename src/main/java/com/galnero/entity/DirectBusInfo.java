/*
 * List row model for a bus search screen. itemType picks which kind of row it is, from the five
 * ITEM_* constants. The row carries an advertisement or a line area pair, and equals compares only
 * the area pair.
 */
package com.galnero.entity;

public class DirectBusInfo {
    /**
     * Values 0 to 4 for itemType, each naming one kind of row.
     */
    public static final int ITEM_TITLE_HISTORY = 0;
    public static final int ITEM_TITLE_CLEAR_HISTORY = 1;
    public static final int ITEM_TITLE_MORE = 2;
    public static final int ITEM_SEARCH_HISTORY = 3;
    public static final int ITEM_MORE = 4;
    private AdvertiseInfo advertiseInfo;
    private int itemType;


    public AdvertiseInfo getAdvertiseInfo() {
        return advertiseInfo;
    }

    public void setAdvertiseInfo(AdvertiseInfo advertiseInfo) {
        this.advertiseInfo = advertiseInfo;
    }

    private LineAreaSetInfo lineAreaSetInfo;

    public LineAreaSetInfo getLineAreaSetInfo() {
        return lineAreaSetInfo;
    }

    public void setLineAreaSetInfo(LineAreaSetInfo lineAreaSetInfo) {
        this.lineAreaSetInfo = lineAreaSetInfo;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Two rows that both have a LineAreaSetInfo are equal when their onAreaInfo and offAreaInfo
     * are equal, whatever their itemType or advertisement. For example, a history row and a more
     * row for the same on and off areas count as equal. Otherwise it falls back to identity
     * comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null) {
            LineAreaSetInfo areaSetInfo = ((DirectBusInfo) o).getLineAreaSetInfo();
            LineAreaSetInfo thisAreaSetInfo = getLineAreaSetInfo();
            if (areaSetInfo != null && thisAreaSetInfo != null) {
                return areaSetInfo.onAreaInfo.equals(thisAreaSetInfo.onAreaInfo)
                        && areaSetInfo.offAreaInfo.equals(thisAreaSetInfo.offAreaInfo);
            }
        }
        return super.equals(o);
    }
}
