// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.CameraPosition.
package com.amap.api.maps.model;

public final class CameraPosition {
    public final float zoom;

    public CameraPosition(float zoom) {
        this.zoom = zoom;
    }
}
