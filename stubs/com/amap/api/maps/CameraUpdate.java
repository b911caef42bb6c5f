// Stand-in for the AMap 3D map SDK's com.amap.api.maps.CameraUpdate: the camera target and zoom to
// move to (null target or NaN zoom keeps the current one).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
