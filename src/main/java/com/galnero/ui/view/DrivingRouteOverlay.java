/*
 * Draws one driving route on an AMap map as a single polyline plus one marker for each route step.
 * The constructor converts the start and end points to LatLng and keeps the map in the inherited
 * mAMap. addToMap then walks the steps of the DrivePath. It builds one point list running from the
 * start, through each step's shape, to the end, and it collects the step markers in the inherited
 * stationMarkers. Polylines go into the inherited allPolyLines so removeFromMap can take them off
 * again.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.overlay.RouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.galnero.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上显示驾车路线。
 */
public class DrivingRouteOverlay extends RouteOverlay {

    private DrivePath drivePath;
    /**
     * Mirrors the node icon setting so markers created later in addToMap start with the same
     * visibility.
     */
    private boolean mNodeIconVisible = true;

    private Context context;

    /**
     * amap 要显示驾车路线的地图，path 要显示的驾车路线方案，start/end 起终点。
     */
    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path,
                               LatLonPoint start, LatLonPoint end) {
        super(context);
        this.context = context;
        this.mAMap = amap;
        this.drivePath = path;
        // convertToLatLng reads the point directly, so start and end must not be null.
        startPoint = convertToLatLng(start);
        endPoint = convertToLatLng(end);
    }

    /**
     * 给地图添加驾车路线的各段、起终点的连接线和每段的节点标记
     */
    public synchronized void addToMap() {
        List<DriveStep> driveSteps = drivePath.getSteps();
        List<LatLng> linePoints = new ArrayList<LatLng>();
        linePoints.add(startPoint);
        // Steps with no shape points add neither line points nor a marker; the line then joins the
        // neighbouring steps directly.
        for (DriveStep driveStep : driveSteps) {
            List<LatLng> stepPoints = convertArrList(driveStep.getPolyline());
            if (stepPoints.isEmpty()) {
                continue;
            }
            linePoints.addAll(stepPoints);
            // 节点标记在每段的第一个点上，是否显示由 setNodeIconVisibility 决定
            Marker marker = mAMap.addMarker(new MarkerOptions().position(stepPoints.get(0))
                    .title("方向:" + driveStep.getAction() + "\n" + "道路:" + driveStep.getRoad())
                    .snippet(driveStep.getInstruction()).anchor(0.5f, 0.5f)
                    .visible(mNodeIconVisible).icon(getDriveBitmapDescriptor()));
            stationMarkers.add(marker);
        }
        linePoints.add(endPoint);
        // 起点、各段折线和终点连成一条实线
        addPolyLine(new PolylineOptions().addAll(linePoints)
                .color(getCustomDriverColor()).width(getBuslineWidth()));
    }

    public int getCustomDriverColor() {
        // The fixed colour of the whole route line, parsed anew on each call.
        return Color.parseColor("#21b573");
    }

    @Override
    public void addPolyLine(PolylineOptions options) {
        // A null options, or a null polyline from the map, is ignored. Only added lines are kept
        // for removal.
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
        super.removeFromMap();
    }

    /**
     * 设置节点标记是否显示；在 addToMap 之前调用时对之后添加的标记生效
     */
    @Override
    public void setNodeIconVisibility(boolean visible) {
        mNodeIconVisible = visible;
        super.setNodeIconVisibility(visible);
    }

    protected float getBuslineWidth() {
        // 6 dp converted to pixels for the stored context.
        return Utils.dipToPx(context, 6);
    }

    private List<LatLng> convertArrList(List<LatLonPoint> shapes) {
        // A null shape list gives an empty list, which addToMap skips.
        List<LatLng> lineShapes = new ArrayList<LatLng>();
        if (shapes != null) {
            for (LatLonPoint point : shapes) {
                lineShapes.add(convertToLatLng(point));
            }
        }
        return lineShapes;
    }

    /**
     * LatLonPoint转换到LatLng。
     */
    private LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
