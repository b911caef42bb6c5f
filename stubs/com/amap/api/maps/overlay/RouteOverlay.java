// Stand-in for com.amap.api.maps.overlay.RouteOverlay, the AMap route-drawing helper: a plain base
// class that keeps the lines and node markers its subclasses add to the map.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay {
    protected AMap mAMap;
    protected LatLng startPoint;
    protected LatLng endPoint;
    protected List<Polyline> allPolyLines = new ArrayList<Polyline>();
    protected List<Marker> stationMarkers = new ArrayList<Marker>();

    public RouteOverlay(Context context) {
    }

    protected void addPolyLine(PolylineOptions options) {
        if (options != null) {
            allPolyLines.add(mAMap.addPolyline(options));
        }
    }

    /**
     * Polylines are only dropped from the list, not removed from the map, unlike the SDK's overlay
     * helper, which also removes each line.
     */
    public void removeFromMap() {
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        stationMarkers.clear();
        allPolyLines.clear();
    }

    public void zoomToSpan() {
        if (startPoint != null && mAMap != null) {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(), 50));
        }
    }

    public void setNodeIconVisibility(boolean visible) {
        for (Marker marker : stationMarkers) {
            marker.setVisible(visible);
        }
    }

    /**
     * The SDK's node icon; the stand-in map draws no icons.
     */
    protected BitmapDescriptor getDriveBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(0);
    }

    protected LatLngBounds getLatLngBounds() {
        return LatLngBounds.builder().include(startPoint).include(endPoint).build();
    }

    protected float getBuslineWidth() {
        return 18f;
    }
}
