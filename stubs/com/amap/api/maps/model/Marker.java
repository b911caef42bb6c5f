// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.Marker. Plain: it keeps its position,
// object, visibility and info-window state; nothing is drawn, so icon, title, rotation and z-order
// change nothing else, and removal hides it.
package com.amap.api.maps.model;

public final class Marker {
    private LatLng position;
    private boolean visible;
    private Object object;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        visible = options.visible;
    }

    public void destroy() {
    }

    public void remove() {
        visible = false;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void setRotateAngle(float angle) {
    }

    public void setTitle(String title) {
    }

    public void setToTop() {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
