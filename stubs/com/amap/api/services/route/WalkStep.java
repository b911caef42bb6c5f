// Stand-in for the AMap search SDK's com.amap.api.services.route.WalkStep.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * One walk step, fixed when it is built by code in this package, with no setters.
 */
public class WalkStep {
    private final String action;
    private final String instruction;
    private final String road;
    private final List<LatLonPoint> polyline;

    WalkStep(String action, String instruction, String road, List<LatLonPoint> polyline) {
        this.action = action;
        this.instruction = instruction;
        this.road = road;
        this.polyline = polyline;
    }

    public String getAction() {
        return action;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getRoad() {
        return road;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
