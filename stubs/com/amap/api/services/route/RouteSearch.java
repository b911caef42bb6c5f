// Stand-in for the AMap search SDK's com.amap.api.services.route.RouteSearch: a small working
// replacement with no road network. A drive route runs in straight legs from the start through each
// passed-by point to the end, one step per leg; a walk route is one straight step. The result goes on
// the main thread, with result code 0, to the listener set when the search was started.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
    public static final int DrivingDefault = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * AMap computes drive routes over its road network on its server; here the only route is one
     * path of straight legs, and the mode, the areas to avoid and the road to avoid have no
     * effect.
     */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        List<LatLonPoint> points = new ArrayList<LatLonPoint>();
        points.add(query.getFromAndTo().getFrom());
        if (query.getPassedByPoints() != null) {
            points.addAll(query.getPassedByPoints());
        }
        points.add(query.getFromAndTo().getTo());
        List<DriveStep> steps = new ArrayList<DriveStep>();
        for (int i = 0; i < points.size() - 1; i++) {
            DriveStep step = new DriveStep();
            step.setAction("直行");
            step.setRoad("");
            // Each step's action is always 直行 and its road name is empty. The instruction gives
            // the rounded straight-line distance between the leg's two points, not AMap's
            // turn-by-turn text.
            step.setInstruction("行驶" + Math.round(Places.distance(points.get(i), points.get(i + 1))) + "米");
            step.setPolyline(leg(points.get(i), points.get(i + 1)));
            steps.add(step);
        }
        DrivePath path = new DrivePath();
        path.setSteps(steps);
        List<DrivePath> paths = new ArrayList<DrivePath>();
        paths.add(path);
        final DriveRouteResult result = new DriveRouteResult();
        result.setPaths(paths);
        result.setStartPos(query.getFromAndTo().getFrom());
        result.setTargetPos(query.getFromAndTo().getTo());
        result.driveQuery = query;
        final OnRouteSearchListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onDriveRouteSearched(result, 0);
            }
        });
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        LatLonPoint from = query.fromAndTo.getFrom();
        LatLonPoint to = query.fromAndTo.getTo();
        List<WalkStep> steps = new ArrayList<WalkStep>();
        steps.add(new WalkStep("直行", "步行" + Math.round(Places.distance(from, to)) + "米", "", leg(from, to)));
        List<WalkPath> paths = new ArrayList<WalkPath>();
        paths.add(new WalkPath(steps));
        final WalkRouteResult result = new WalkRouteResult(paths, from, to);
        final OnRouteSearchListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onWalkRouteSearched(result, 0);
            }
        });
    }

    private static List<LatLonPoint> leg(LatLonPoint from, LatLonPoint to) {
        List<LatLonPoint> line = new ArrayList<LatLonPoint>();
        line.add(from);
        line.add(to);
        return line;
    }

    public interface OnRouteSearchListener {
        /**
         * This is never called here, since this class offers no bus route search.
         */
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final List<LatLonPoint> passedByPoints;

        /**
         * The mode and the areas and road to avoid are not applied by the stand-in.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return passedByPoints;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        /**
         * The walk mode is dropped here, while AMap's query keeps it.
         */
        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }
}
