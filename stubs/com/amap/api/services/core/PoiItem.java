// Stand-in for the AMap search SDK's com.amap.api.services.core.PoiItem: one entry of the stand-in
// place list (see Places).
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final String snippet;
    private final LatLonPoint point;
    private final String cityCode;
    private final String adName;
    private final String typeDes;

    /**
     * Unlike the SDK's public constructor, which takes an id, point, title and snippet, this one
     * is package-private and keeps no id.
     */
    PoiItem(String title, String snippet, LatLonPoint point, String cityCode, String adName, String typeDes) {
        this.title = title;
        this.snippet = snippet;
        this.point = point;
        this.cityCode = cityCode;
        this.adName = adName;
        this.typeDes = typeDes;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdName() {
        return adName;
    }

    public String getTypeDes() {
        return typeDes;
    }
}
