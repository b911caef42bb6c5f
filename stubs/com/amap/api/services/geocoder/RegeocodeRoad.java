// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeRoad.
package com.amap.api.services.geocoder;

public class RegeocodeRoad {
    private final String name;

    RegeocodeRoad(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
