/*
 * Pairs a boarding-side CityAreaInfo with an alighting-side one. The single constructor takes the
 * on-area first and the off-area second.
 */
package com.galnero.entity;

public class LineAreaSetInfo {
    public CityAreaInfo onAreaInfo;
    public CityAreaInfo offAreaInfo;

    public LineAreaSetInfo(CityAreaInfo onAreaInfo, CityAreaInfo offAreaInfo) {
        this.onAreaInfo = onAreaInfo;
        this.offAreaInfo = offAreaInfo;
    }
}
