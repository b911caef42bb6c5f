// Stand-in for the AMap 3D map SDK's com.amap.api.maps.offlinemap.OfflineMapCity; the stand-in
// OfflineMapManager lists none.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    private String code;

    public String getCode() {
        return code;
    }
}
