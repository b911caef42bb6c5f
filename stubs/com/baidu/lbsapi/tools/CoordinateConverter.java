// Stand-in for the Baidu panorama SDK's com.baidu.lbsapi.tools.CoordinateConverter: plain, the
// points come back unchanged.
package com.baidu.lbsapi.tools;

public class CoordinateConverter {
    public static Point converter(COOR_TYPE type, Point point) {
        return new Point(point.x, point.y);
    }

    public static Point LLConverter2MC(double lng, double lat) {
        return new Point(lng, lat);
    }

    public enum COOR_TYPE {
        COOR_TYPE_GCJ02
    }
}
