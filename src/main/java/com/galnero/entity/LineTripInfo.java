/*
 * Holds the live state of one trip: driver, line and car identifiers, current position and
 * bearing, start, end and last-update times, and the car and boarding status codes. It is plain
 * data with no logic.
 */
package com.galnero.entity;

import java.util.Date;

public class LineTripInfo {

    public long driverId;
    public long lineId;
    public String carNumber;
    public String lineCode;

    public double lng;
    public double lat;
    public float bearing;

    public Date startTime;
    public Date endTime;

    public Date lastUpdateTime;
    /**
     * 发车状态 ０发车前　1在途中
     */
    public int carStatus;
    /**
     * 1--一期已上车 0--未上车
     */
    public int boardStatus;

}
