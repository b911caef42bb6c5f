// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.BitmapDescriptorFactory: plain, no bitmap
// is decoded or rendered.
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor();
    }
}
