// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult; the stand-in never
// runs forward geocoding, so none is made.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    private GeocodeResult() {
    }
}
