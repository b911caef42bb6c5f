// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.MarkerOptions. Only the position and
// visibility are kept, as nothing is drawn.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    boolean visible = true;

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
