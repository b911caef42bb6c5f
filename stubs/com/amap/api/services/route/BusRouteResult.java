// Stand-in for the AMap search SDK's com.amap.api.services.route.BusRouteResult; the stand-in
// RouteSearch runs no bus queries, so none is made.
package com.amap.api.services.route;

public class BusRouteResult {
    private BusRouteResult() {
    }
}
