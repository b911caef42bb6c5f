/*
 * Holds one driving path as its ordered list of DriveStepInfo steps, null until set.
 */
package com.galnero.entity;

import java.util.List;

public class DrivePathInfo {

    private List<DriveStepInfo> steps;

    public List<DriveStepInfo> getSteps() {
        return steps;
    }

    public void setSteps(List<DriveStepInfo> steps) {
        this.steps = steps;
    }
}
