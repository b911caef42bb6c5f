// Stand-in for the AMap 3D map SDK's com.amap.api.maps.UiSettings: plain, the settings have no effect.
package com.amap.api.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
