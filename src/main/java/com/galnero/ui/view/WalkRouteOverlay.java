/*
 * Draws an AMap walking route and frames the camera on it. The constructors store the map and path
 * and convert the start and end LatLonPoints (plus optional through points) to LatLng. addToMap
 * then walks the path's steps: it draws each step's own polyline, dotted connectors from the start
 * point into the first step, across gaps between steps and from the last step to the end point,
 * and a marker at each step's first point. Lines and markers go into lists inherited from
 * RouteOverlay. zoomToSpan fits the camera to the start, end and through points.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.overlay.RouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.galnero.R;
import com.galnero.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上显示步行路线。
 */
public class WalkRouteOverlay extends RouteOverlay {
    protected List<Marker> mPassByMarkers = new ArrayList<Marker>();

    private WalkPath WalkPath;
    private List<LatLonPoint> mThroughPointList;
    /**
     * Stays false in the code shown, so every step marker is added hidden.
     */
    private boolean mNodeIconVisible = false;

    private Context context;

    /**
     * 通过此构造函数创建步行路线图层。<br/>
     * amap 要显示步行路线的地图。<br/>
     * path 要显示的步行路线方案。<br/>
     */
    public WalkRouteOverlay(Context context, AMap amap, WalkPath path,
                            LatLonPoint start, LatLonPoint end) {
        super(context);
        this.context = context;
        // mAMap, startPoint and endPoint are inherited fields; convertToLatLng dereferences start
        // and end, so a null point throws here.
        this.mAMap = amap;
        this.WalkPath = path;
        startPoint = convertToLatLng(start);
        endPoint = convertToLatLng(end);
    }

    public WalkRouteOverlay(Context context, AMap amap, WalkPath WalkPath,
                            LatLonPoint start, LatLonPoint end, List<LatLonPoint> throughPointList) {
        super(context);
        this.context = context;
        this.mAMap = amap;
        this.WalkPath = WalkPath;
        startPoint = convertToLatLng(start);
        endPoint = convertToLatLng(end);
        // Through points are read only by getLatLngBounds, to widen the camera frame.
        this.mThroughPointList = throughPointList;
    }


    /**
     * 给地图添加步行路线的各段、段间及起终点的连接线和每段的节点标记
     */
    public synchronized void addToMap() {
        // Each step's polyline is indexed at 0 and at size-1 below, so every step needs at least
        // one point; an empty step list draws nothing.
        List<WalkStep> WalkPaths = WalkPath.getSteps();

        for (int i = 0; i < WalkPaths.size(); i++) {
            WalkStep driveStep = WalkPaths.get(i);
            LatLng latLng = convertToLatLng(driveStep.getPolyline().get(0));

            // With three steps: i=0 draws the start connector and the gap to step 1, i=1 the gap
            // to step 2, and i=2 takes the else branch for the end connector. With a single step,
            // i=0 is already the last, so only the end connector is drawn and the start connector
            // is skipped.
            if (i < WalkPaths.size() - 1) {
                if (i == 0) {
                    Polyline startP = mAMap.addPolyline(new PolylineOptions()
                            .add(startPoint, latLng).color(getCustomDriverColor()).setDottedLine(true)
                            .width(getBuslineWidth()));
                    allPolyLines.add(startP);
                }

                LatLng latLngEnd = convertToLatLng(driveStep.getPolyline().get(driveStep.getPolyline().size() - 1));
                LatLng latLngStart = convertToLatLng(WalkPaths.get(i + 1).getPolyline().get(0));
                // LatLng equality compares coordinates, so a gap line is drawn only when a step's
                // last point differs from the next step's first.
                if (!latLngEnd.equals(latLngStart)) {
                    Polyline lineStation = mAMap.addPolyline(new PolylineOptions()
                            .add(latLngEnd, latLngStart).color(getCustomDriverColor()).setDottedLine(true)
                            .width(getBuslineWidth()));
                    allPolyLines.add(lineStation);
                }
            } else {
                LatLng latLng1 = convertToLatLng(driveStep.getPolyline().get(driveStep.getPolyline().size() - 1));
                Polyline endP = mAMap.addPolyline(new PolylineOptions()
                        .add(latLng1, endPoint).color(getCustomDriverColor()).setDottedLine(true)
                        .width(getBuslineWidth()));
                allPolyLines.add(endP);
            }
            // Anchored at the centre of the step's first point; the title joins action and road
            // with a newline, and the instruction is the snippet.
            Marker mForMarker = mAMap.addMarker(new MarkerOptions().position(latLng)
                    .title("方向:" + driveStep.getAction() + "\n" + "道路:" + driveStep.getRoad())
                    .snippet(driveStep.getInstruction()).anchor(0.5f, 0.5f)
                    .visible(mNodeIconVisible).icon(getDriveBitmapDescriptor()));
            stationMarkers.add(mForMarker);

            // Adding the empty list contributes no points; the step's own converted points form
            // the line.
            PolylineOptions temp = new PolylineOptions().addAll(new ArrayList<LatLng>())
                    .addAll(convertArrList(driveStep.getPolyline()))
                    .color(getCustomDriverColor()).setDottedLine(true)
                    .width(getBuslineWidth());

            Polyline polyline = mAMap.addPolyline(temp);
            allPolyLines.add(polyline);
        }
    }

    public int getCustomDriverColor() {
        // Every line in addToMap uses this same colour, the dotted style and getBuslineWidth.
        return Color.parseColor("#3385ff");
    }

    public BitmapDescriptor getCustomBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.icon_route_walk_default_2);
    }

    @Override
    public void addPolyLine(PolylineOptions options) {
        // A null options object or a null returned polyline is skipped, so allPolyLines holds only
        // lines that were drawn.
        if (options != null) {
            Polyline polyline = mAMap.addPolyline(options);
            if (polyline != null) {
                allPolyLines.add(polyline);
            }
        }
    }

    /**
     * 从地图上移除路线
     */
    public synchronized void removeFromMap() {
        // Synchronized like addToMap, so adding and removing on the same overlay cannot
        // interleave.
        super.removeFromMap();
    }

    /**
     * 移动镜头到当前的视角。
     */
    public void zoomToSpan() {
        // Does nothing without a start point or a map; any Throwable from building the bounds or
        // moving the camera is printed and swallowed.
        if (startPoint != null) {
            if (mAMap == null)
                return;
            try {
                LatLngBounds bounds = getLatLngBounds();
                // The 50 dp padding is converted to pixels for the camera bounds.
                mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                        Utils.dipToPx(context, 50)));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    protected float getBuslineWidth() {
        return Utils.dipToPx(context, 10);
    }

    protected LatLngBounds getLatLngBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();

        // Only start, end and through points are included, not the step polylines, so parts of a
        // route that bend beyond them can fall outside the frame.
        b.include(new LatLng(startPoint.latitude, startPoint.longitude));
        b.include(new LatLng(endPoint.latitude, endPoint.longitude));
        if (mThroughPointList != null && mThroughPointList.size() > 0) {
            for (int i = 0; i < mThroughPointList.size(); i++) {
                b.include(new LatLng(mThroughPointList.get(i)
                        .getLatitude(), mThroughPointList.get(i).getLongitude()));
            }
        }
        return b.build();
    }

    private List<LatLng> convertArrList(List<LatLonPoint> shapes) {
        List<LatLng> lineShapes = new ArrayList<LatLng>();
        // A null shape list yields an empty list, so that step's line has no points.
        if (shapes != null) {
            for (LatLonPoint point : shapes) {
                LatLng latLngTemp = convertToLatLng(point);
                lineShapes.add(latLngTemp);
            }
        }
        return lineShapes;
    }

    /**
     * LatLonPoint转换到LatLng。<br>
     *
     * @param point 要转换的LatLonPoint数据。<br>
     */
    private LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
