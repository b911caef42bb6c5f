package com.galnero.entity;

import com.amap.api.services.core.LatLonPoint;

/**
 * Cacheable (Gson) copy of a driving route result: one path plus start and target points.
 */
public class DriveRouteResultInfo {

    private DrivePathInfo path;
    private LatLonPoint startPos;
    private LatLonPoint targetPos;

    public DrivePathInfo getPath() {
        return path;
    }

    public void setPath(DrivePathInfo path) {
        this.path = path;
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
}
