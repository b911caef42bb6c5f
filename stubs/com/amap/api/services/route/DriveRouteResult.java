// Stand-in for the AMap search SDK's com.amap.api.services.route.DriveRouteResult.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Holds a drive search's paths and start and target points; the query from getDriveQuery can be
 * set only from this package.
 */
public class DriveRouteResult {
    private List<DrivePath> paths;
    private LatLonPoint startPos;
    private LatLonPoint targetPos;
    RouteSearch.DriveRouteQuery driveQuery;

    public List<DrivePath> getPaths() {
        return paths;
    }

    public void setPaths(List<DrivePath> paths) {
        this.paths = paths;
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public void setStartPos(LatLonPoint startPos) {
        this.startPos = startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }

    public void setTargetPos(LatLonPoint targetPos) {
        this.targetPos = targetPos;
    }

    public RouteSearch.DriveRouteQuery getDriveQuery() {
        return driveQuery;
    }
}
