// Stand-in for the AMap search SDK's com.amap.api.services.route.DrivePath.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
    private List<DriveStep> steps;

    public List<DriveStep> getSteps() {
        return steps;
    }

    public void setSteps(List<DriveStep> steps) {
        this.steps = steps;
    }
}
