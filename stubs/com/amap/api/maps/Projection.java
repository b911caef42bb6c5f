// Stand-in for the AMap 3D map SDK's com.amap.api.maps.Projection. Plain: with no map drawn, every
// point maps to the middle of the map view and every screen point to the camera target.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point(map.view.getWidth() / 2, map.view.getHeight() / 2);
    }

    public LatLng fromScreenLocation(Point point) {
        return map.target;
    }
}
