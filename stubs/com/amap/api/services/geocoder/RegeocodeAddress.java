// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeAddress. The stand-in
// place list has no neighbourhoods, so that part is always empty.
package com.amap.api.services.geocoder;

import java.util.List;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String district;
    private final String building;
    private final String cityCode;
    private final List<RegeocodeRoad> roads;

    RegeocodeAddress(String formatAddress, String district, String building, String cityCode,
                     List<RegeocodeRoad> roads) {
        this.formatAddress = formatAddress;
        this.district = district;
        this.building = building;
        this.cityCode = cityCode;
        this.roads = roads;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getDistrict() {
        return district;
    }

    public String getBuilding() {
        return building;
    }

    public String getNeighborhood() {
        return "";
    }

    public String getCityCode() {
        return cityCode;
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }
}
