// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.Polyline: a handle for a line that is
// not drawn.
package com.amap.api.maps.model;

public final class Polyline {
}
