// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.PolylineOptions: plain, nothing is drawn,
// so the points and style are not kept.
package com.amap.api.maps.model;

public final class PolylineOptions {
    public PolylineOptions add(LatLng... points) {
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions setDottedLine(boolean dotted) {
        return this;
    }
}
