/*
 * Shows a route on an AMap map. It draws the driving route through the given pass sites, marks
 * each on/off site, shows info windows with navigation and panorama actions, and optionally tracks
 * the user's location and vehicle markers. Data flows from setPathData through loadPathData, which
 * either replays a cached result or calls calculateDrivePath. The asynchronous searches return in
 * onDriveRouteSearched, and both paths end in addPathAndMarkerToMap. Camera work is funnelled
 * through the main-thread handler, which positions the map according to viewCameraType after
 * drawing, after a mode change or 30 s after the user lifts a finger. A walking route to a site is
 * added when navigation is enabled and the user is within 1500 m.
 */
package com.galnero.ui.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.utils.LogUtil;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.BusinessEventInfo;
import com.galnero.entity.CurrentGPSInfo;
import com.galnero.entity.DrivePathInfo;
import com.galnero.entity.DriveRouteResultInfo;
import com.galnero.entity.DriveStepInfo;
import com.galnero.entity.OnAndOffSiteInfo;
import com.galnero.methods.BusinessEventHelper;
import com.galnero.methods.MyLocationManager;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.PanoramaActivity;
import com.galnero.ui.base.BaseActivity;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.view.DrivingRouteOverlay;
import com.galnero.ui.view.WalkRouteOverlay;
import com.galnero.utils.MapUtil;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself as the map's marker-click, info-window, camera, load and touch listener, as the
 * route-search listener and as the location listener, so all asynchronous results arrive back in
 * this one object.
 */
public class OnAndOffSiteFragment extends BaseFragment implements View.OnClickListener, AMap.InfoWindowAdapter,
        RouteSearch.OnRouteSearchListener, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, UrlHttpListener<String>,
        AMapLocationListener, AMap.OnMapLoadedListener, AMap.OnMapTouchListener {
    /**
     * Interval in milliseconds passed to MyLocationManager.startLocation whenever location updates
     * are started.
     */
    private static final int MY_LOCATION_UPDATE_TIME = 2000;
    /**
     * What codes for the handler below; SET_DATA_FINISH positions the camera, DISMISS_PROGRESS
     * hides the loading layer, REGET_PATH reloads the route from cache or search, SHOW_SITE_WINDOW
     * retries opening the boarding site's info window.
     */
    private static final int HANDLER_DISMISS_PROGRESS = 2;
    private static final int HANDLER_SHOW_SITE_WINDOW = 4;
    private static final int HANDLER_REGET_PATH = 3;
    private static final int HANDLER_SET_DATA_FINISH = 1;

    private static final int TIME_INTERVAL = 50;
    private static final double DISTANCE = 0.0001;
    /**
     * Straight-line distance in metres within which calculateStartNavi requests a walking route;
     * beyond it any walking overlay is removed.
     */
    private final float distanceMeter = 1500f;
    /**
     * Zoom level used for the initial camera, for single-site views and before fitting the full
     * route.
     */
    private static final int MAP_SACLE_SITE = 17;
    /**
     * Event types passed to handleStatisticsByType, which maps them to event names depending on
     * the host activity.
     */
    private static final int TYPE_CLICK_MARKER = 1;
    private static final int TYPE_CLICK_NAVIGATION = 2;
    private static final int TYPE_CLICK_PANORAMIC = 3;
    private static final int TYPE_CLICK_ON_SITE = 4;
    private static final int TYPE_CLICK_OFF_SITE = 5;
    private static final int TYPE_CLICK_FULL_ROUTE = 6;

    private View rootView;
    private AMap mMap;
    private MapView mapView;
    private RotateAnimation ra;
    private int mapWidth, mapHeight;
    private Projection mapProjection;
    private RouteSearch routeSearch;
    private DrivingRouteOverlay drivingRouteOverlay;
    /**
     * Holds one overlay per driving search result, because a long route is split into several
     * searches in calculateDrivePath and each result is drawn separately.
     */
    private ArrayList<DrivingRouteOverlay> drivingRouteOverlayList = new ArrayList<>();
    private WalkRouteOverlay walkRouteOverlay;
    private ArrayList<OnAndOffSiteInfo> onOffSiteList, passSiteList;
    /**
     * onSiteInfo is the boarding site found by setOnOffSiteId and opened after a full-route view;
     * needShowSiteInfo is the site the ON_SITE camera mode centres on.
     */
    private OnAndOffSiteInfo onSiteInfo, needShowSiteInfo;
    private long onSiteId, offSiteId;
    private View loadingLayout;
    private Marker locationMarker;
    /**
     * Points fitted by the BUS_ON_SITE camera mode; set from outside through setTargetLatLngList.
     */
    List<LatLng> targetList;
    private ImageView ivGotoOnSite, ivGotoOffSite, ivFullRoute;
    /**
     * Pixel offset that both pushes the button bar down in findView and is scrolled back after
     * site moves in onCameraChangeFinish; it must be set before the view is created to affect the
     * button bar.
     */
    private int moveToYOffset = 0;
    private LinearLayout llButton;
    /**
     * Set just before a camera move to a site or the whole route, and cleared once
     * onCameraChangeFinish has applied the vertical offset, so the offset is applied only once per
     * such move.
     */
    private boolean operationBtnShow = false, isMoveToSite = false;
    private boolean isShowVirtualMap;
    private boolean isDriverRouting = false;
    /**
     * Camera mode read each time HANDLER_SET_DATA_FINISH is handled; one of the three
     * ROUTE_SHOW_RESULT_TYPE values declared below.
     */
    private int viewCameraType = ROUTE_SHOW_RESULT_TYPE_FULL;
    private boolean isUpdateBusLocation = false;
    public static final int ROUTE_SHOW_RESULT_TYPE_FULL = 1;
    public static final int ROUTE_SHOW_RESULT_TYPE_ON_SITE = 2;
    public static final int ROUTE_SHOW_RESULT_TYPE_BUS_ON_SITE = 3;
    /**
     * Site markers in insertion order: start site, end site, then the intermediate sites, which
     * changeOnAndOffSiteInfo relies on when it picks icons by index.
     */
    private CopyOnWriteArrayList<Marker> markerList = new CopyOnWriteArrayList<>();
    /**
     * Last site marker a walking route was requested for, so clicking the same marker again does
     * not repeat the search.
     */
    private Marker lastNaviMarer;

    private boolean isTouching = false;
    private long lastTouchUpTime = 0;

    private String tag;

    private AMapLocation myLocation = null;

    private boolean naviEnable = false;
    private LatLng lastMyLatLng;
    /**
     * Endpoints of the current walking route; endNaviLatLng stays set after a request so later
     * location updates can recompute the route from the new position.
     */
    private LatLonPoint startNaviLatLng, endNaviLatLng;

    @Override
    protected View initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_on_and_off_site, null);
        initAnim();
        findView();
        return rootView;
    }

    /**
     * Creates and configures the map only once, because mMap stays non-null across calls; the
     * remaining view lookups and listeners are set on every call.
     */
    private void findView() {
        if (mMap == null) {
            mapView = (MapView) rootView.findViewById(R.id.map);
            // The MapView lifecycle has to start before getMap is used; no saved state is passed.
            mapView.onCreate(null);
            mMap = mapView.getMap();
            mapProjection = mMap.getProjection();
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.setOnMarkerClickListener(this);
            mMap.setInfoWindowAdapter(this);
            mMap.setOnCameraChangeListener(this);
            mMap.setOnMapLoadedListener(this);
            mMap.setOnMapTouchListener(this);

            mMap.moveCamera(CameraUpdateFactory.zoomTo(MAP_SACLE_SITE));
        }

        // Width and height are 0 until layout, so they are read after the view has been laid out;
        // markerPositionCorrection needs them.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                mapWidth = mapView.getWidth();
                mapHeight = mapView.getHeight();
            }
        });

        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        ProgressBar pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        llButton = (LinearLayout) rootView.findViewById(R.id.llButton);
        ivGotoOnSite = (ImageView) rootView.findViewById(R.id.ivGotoOnSite);
        ivGotoOffSite = (ImageView) rootView.findViewById(R.id.ivGotoOffSite);
        ivFullRoute = (ImageView) rootView.findViewById(R.id.ivFullRoute);

        routeSearch = new RouteSearch(getActivity());
        routeSearch.setRouteSearchListener(this);
        pbLoading.startAnimation(ra);

        setTrafficState(false);

        llButton.setVisibility(operationBtnShow ? View.VISIBLE : View.GONE);

        // Adds moveToYOffset to the bar's existing top margin, so a second call to findView would
        // add it again.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llButton.getLayoutParams();
        lp.topMargin += moveToYOffset;
        llButton.setLayoutParams(lp);

        ivGotoOnSite.setOnClickListener(this);
        ivGotoOffSite.setOnClickListener(this);
        ivFullRoute.setOnClickListener(this);

        // The loading layer stays visible until a route is drawn and HANDLER_DISMISS_PROGRESS
        // hides it.
        showLoadingLayout();
    }

    /**
     * Endless one-second linear full turn around the view's centre, used as the spinner on the
     * loading progress bar.
     */
    private void initAnim() {
        ra = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1000);
        ra.setFillAfter(true);
        ra.setInterpolator(new LinearInterpolator());
        ra.setRepeatCount(Animation.INFINITE);
    }

    @Override
    protected void initData() {
    }

    public void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the flag at once but starts the walking route 100 ms later from the last known
     * location. Earlier endpoints are cleared first, so when navigation is disabled no stale route
     * is recomputed on later location updates.
     */
    public void setNaviEnable(boolean naviEnable, final double siteLat, final double siteLng) {
        this.naviEnable = naviEnable;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startNaviLatLng = null;
                endNaviLatLng = null;
                if (OnAndOffSiteFragment.this.naviEnable) {
                    calculateStartNavi(MyLocationManager.getInstance().getLastKnowLatLng(), new LatLng(siteLat, siteLng));
                }
            }
        }, 100);
    }

    /**
     * Runs only when both endpoints are set; the result arrives in onWalkRouteSearched.
     */
    private void startNavi() {
        if (startNaviLatLng != null && endNaviLatLng != null) {
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startNaviLatLng, endNaviLatLng);
            RouteSearch.WalkRouteQuery walkRouteQuery = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            routeSearch.calculateWalkRouteAsyn(walkRouteQuery);
        }
    }

    public AMapLocation getMyLocation() {
        return myLocation;
    }

    /**
     * When true, starts location updates immediately and makes onResume and onPause restart and
     * stop them.
     */
    public void setUpdateLocation(boolean open) {
        this.isUpdateBusLocation = open;
        if (isUpdateBusLocation) {
            MyLocationManager.getInstance().startLocation(this, MY_LOCATION_UPDATE_TIME);
        }
    }

    /**
     * Only read when the view is built and after camera moves, so it should be called before the
     * fragment's view is created.
     */
    public void setYOffset(int yOffSet) {
        this.moveToYOffset = yOffSet;
    }

    /**
     * Stores the choice so findView applies it if the view does not exist yet; otherwise the bar
     * is updated at once.
     */
    public void setOperationBtnLayout(boolean isShow) {
        this.operationBtnShow = isShow;
        if (llButton != null) {
            llButton.setVisibility(operationBtnShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces both site lists and loads the route; isExecuteCache true tries the stored result
     * first.
     */
    public void setPathData(final ArrayList<OnAndOffSiteInfo> onOffSiteList, final ArrayList<OnAndOffSiteInfo> passSiteList,
                            final boolean isShowVirtualMap, final boolean isExecuteCache) {
        this.onOffSiteList = onOffSiteList;
        this.passSiteList = passSiteList;
        this.isShowVirtualMap = isShowVirtualMap;
        // Cancels a queued retry so it does not start a second load on top of this one.
        handler.removeMessages(HANDLER_REGET_PATH);
        loadPathData(passSiteList, isExecuteCache);
    }

    public void removeAllFromMap() {
        removeDriveRouteFromMap();
        removeWalkRouteFromMap();
    }

    /**
     * Clears the whole drawn driving route: every site marker with its info window, the latest
     * overlay and all chunk overlays. Vehicle markers, the location marker and the walking route
     * are left alone.
     */
    public void removeDriveRouteFromMap() {
        if (markerList != null) {
            for (Marker marker : markerList) {
                marker.hideInfoWindow();
                marker.remove();
                marker.destroy();
            }
            markerList.clear();
        }
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay.removeFromMap();
        }
        for (DrivingRouteOverlay overlay : drivingRouteOverlayList) {
            overlay.removeFromMap();
        }
        drivingRouteOverlayList.clear();
    }

    public void removeWalkRouteFromMap() {
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
        }
    }

    /**
     * Needs at least two pass sites. The first is the origin, the last the destination, and every
     * site between becomes a waypoint; for five sites, index 0 is the origin, index 4 the
     * destination and indexes 1 to 3 the waypoints. With fewer than two sites nothing is drawn and
     * the loading layer stays up.
     */
    private void loadPathData(final ArrayList<OnAndOffSiteInfo> passSiteList, final boolean isExecuteCache) {
        if (passSiteList != null && passSiteList.size() >= 2) {
            OnAndOffSiteInfo onSite = passSiteList.get(0);
            OnAndOffSiteInfo offSite = passSiteList.get(passSiteList.size() - 1);
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(onSite.lat, onSite.lng), new LatLonPoint(offSite.lat,
                    offSite.lng));
            ArrayList<LatLonPoint> throughPointList = null;
            // With exactly two sites the waypoint list stays null, which the drive query accepts.
            if (passSiteList.size() > 2) {
                throughPointList = new ArrayList<>();
                for (int i = 1; i < passSiteList.size() - 1; i++) {
                    OnAndOffSiteInfo info = passSiteList.get(i);
                    throughPointList.add(new LatLonPoint(info.lat, info.lng));
                }
            }
            isDriverRouting = true;
            if (!isExecuteCache) {
                calculateDrivePath(fromAndTo, throughPointList);
            } else {
                final ArrayList<LatLonPoint> finalThroughPointList = throughPointList;
                // An empty cache result falls back to a live search with the same endpoints and
                // waypoints.
                MapUtil.getAMapCache(onSite, offSite, throughPointList, new CacheFromSDUtil.CacheListener() {
                    @Override
                    public void onGetCache(String str) {
                        if (!TextUtils.isEmpty(str)) {
                            DriveRouteResult result = parserJson(str);
                            // The old route is cleared before drawing so the cached route does not
                            // stack on top of it.
                            removeDriveRouteFromMap();
                            handler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
                            if (addPathAndMarkerToMap(result)) {
                                handler.sendEmptyMessage(HANDLER_SET_DATA_FINISH);
                            }
                        } else {
                            calculateDrivePath(fromAndTo, finalThroughPointList);
                        }
                    }
                });
            }
        }
    }

    /**
     * Splits routes with more than 16 waypoints into several queries of at most 16 waypoints each.
     * With 20 waypoints t1 to t20, the origin is put in front and the points are collected; when
     * t17 arrives the full list is from, t1 to t16, so one query runs from the origin to t17 via
     * t1 to t16. t17 then starts the next list, and the tail query runs from t17 to the
     * destination via t18 to t20. Each result is drawn separately in onDriveRouteSearched.
     */
    private void calculateDrivePath(RouteSearch.FromAndTo fromAndTo, List<LatLonPoint> throughPointList) {
        removeDriveRouteFromMap();
        if (throughPointList != null && throughPointList.size() > 16) {
            List<LatLonPoint> pathWayPointList = new ArrayList<>();
            // Inserts the origin into the given list itself, so the first chunk starts from it
            // like every later chunk starts from its collected first point.
            throughPointList.add(0, fromAndTo.getFrom());
            LatLonPoint fromPoint = null;
            LatLonPoint toPoint = null;
            for (LatLonPoint latLonPoint : throughPointList) {
                // A full list of 17 points is one start point plus 16 waypoints; the current point
                // becomes that chunk's end and the start of the next chunk.
                if (pathWayPointList.size() >= 17) {
                    if (pathWayPointList.size() == 17) {
                        toPoint = latLonPoint;
                    }
                    RouteSearch.FromAndTo subFromAndTo = new RouteSearch.FromAndTo(fromPoint, toPoint);
                    // Drops the chunk's start point so only the waypoints between start and end
                    // remain.
                    pathWayPointList.remove(0);
                    RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(subFromAndTo, RouteSearch.DrivingDefault, pathWayPointList, null, "");
                    routeSearch.calculateDriveRouteAsyn(query);
                    pathWayPointList = new ArrayList<>();
                }
                if (pathWayPointList.size() == 0) {
                    fromPoint = latLonPoint;
                }
                pathWayPointList.add(latLonPoint);
            }
            // Whatever is left after the loop runs from its first point to the real destination.
            if (pathWayPointList.size() > 0) {
                RouteSearch.FromAndTo subFromAndTo = new RouteSearch.FromAndTo(pathWayPointList.get(0), fromAndTo.getTo());
                pathWayPointList.remove(0);
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(subFromAndTo, RouteSearch.DrivingDefault, pathWayPointList, null, "");
                routeSearch.calculateDriveRouteAsyn(query);
            }
        } else {
            // Routes with 16 or fewer waypoints, or none, are searched with a single query.
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, throughPointList, null, "");
            routeSearch.calculateDriveRouteAsyn(query);
        }
    }

    /**
     * Rebuilds an SDK DriveRouteResult from cached JSON with only what drawing needs: start and
     * target positions and one path whose steps carry instruction, action, road and polyline. With
     * no cached steps the path has an empty step list.
     */
    private DriveRouteResult parserJson(String str) {
        Gson gson = new Gson();
        DriveRouteResultInfo driveRouteResultInfo = gson.fromJson(str, DriveRouteResultInfo.class);
        DriveRouteResult driveRouteResult = new DriveRouteResult();
        driveRouteResult.setStartPos(driveRouteResultInfo.getStartPos());
        driveRouteResult.setTargetPos(driveRouteResultInfo.getTargetPos());

        DrivePathInfo drivePathInfo = driveRouteResultInfo.getPath();
        DrivePath drivePath = new DrivePath();

        List<DrivePath> paths = new ArrayList<>();

        List<DriveStepInfo> stepInfos = drivePathInfo.getSteps();
        List<DriveStep> steps = new ArrayList<>();
        if (stepInfos != null && stepInfos.size() > 0) {
            for (DriveStepInfo stepInfo : stepInfos) {
                DriveStep driveStep = new DriveStep();
                driveStep.setInstruction(stepInfo.getInstruction());
                driveStep.setAction(stepInfo.getAction());
                driveStep.setRoad(stepInfo.getRoad());
                driveStep.setPolyline(stepInfo.getPolyline());
                steps.add(driveStep);
            }
        }

        drivePath.setSteps(steps);
        paths.add(drivePath);
        driveRouteResult.setPaths(paths);
        return driveRouteResult;
    }


    /**
     * Looks the boarding site up in onOffSiteList, so setPathData must come first; when no site
     * matches, onSiteInfo keeps its previous value. Call changeOnAndOffSiteInfo afterwards to
     * refresh the marker icons.
     */
    public void setOnOffSiteId(long onSiteId, long offSiteId) {
        this.onSiteId = onSiteId;
        this.offSiteId = offSiteId;
        if (onOffSiteList != null) {
            for (OnAndOffSiteInfo onAndOffSiteInfo : onOffSiteList) {
                if (onAndOffSiteInfo.id == onSiteId) {
                    onSiteInfo = onAndOffSiteInfo;
                    break;
                }
            }
        }
    }

    /**
     * Re-icons existing site markers after the on/off ids change, with the same priority as
     * addPathAndMarkerToMap: the boarding id first, then the alighting id. After that, index 0 and
     * 1 get the start and end icons, because markerList holds the start and end markers in those
     * slots. Every other site is a pass-on or pass-off site by type.
     */
    public void changeOnAndOffSiteInfo() {
        if (markerList != null && markerList.size() > 0) {
            for (int i = 0; i < markerList.size(); i++) {
                Marker marker = markerList.get(i);
                if (marker.getObject() != null && marker.getObject() instanceof OnAndOffSiteInfo) {
                    OnAndOffSiteInfo siteInfo = (OnAndOffSiteInfo) marker.getObject();
                    if (siteInfo.id == onSiteId) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_on_site));
                    } else if (siteInfo.id == offSiteId) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_off_site));
                    } else if (i == 0) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start_site));
                    } else if (i == 1) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_end_site));
                    } else if (siteInfo.type == 0) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pass_on_site));
                    } else {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pass_off_site));
                    }
                }
            }
        }
    }

    public void setGesturesEnabled(boolean enabled) {
        mMap.getUiSettings().setAllGesturesEnabled(enabled);
    }

    /**
     * The next three methods set the camera mode and ask the handler to apply it on the main
     * thread.
     */
    public void showFullRouteView() {
        this.viewCameraType = ROUTE_SHOW_RESULT_TYPE_FULL;
        handler.sendEmptyMessage(HANDLER_SET_DATA_FINISH);
    }

    public int getViewCameraType() {
        return viewCameraType;
    }

    public void moveCameraToSite(OnAndOffSiteInfo info) {
        this.viewCameraType = ROUTE_SHOW_RESULT_TYPE_ON_SITE;
        this.needShowSiteInfo = info;
        handler.sendEmptyMessage(HANDLER_SET_DATA_FINISH);
    }

    public void moveCamereToBusAndOnSite() {
        this.viewCameraType = ROUTE_SHOW_RESULT_TYPE_BUS_ON_SITE;
        handler.sendEmptyMessage(HANDLER_SET_DATA_FINISH);
    }

    public ArrayList<OnAndOffSiteInfo> getSiteList() {
        return onOffSiteList;
    }

    public ArrayList<OnAndOffSiteInfo> getPassSiteList() {
        return passSiteList;
    }

    public void setMyTag(String tag) {
        this.tag = tag;
    }


    public String getMyTag() {
        return tag;
    }

    /**
     * 对应的地图实时交通开关
     */
    private void setTrafficState(boolean open) {
        mMap.setTrafficEnabled(open);
    }


    /**
     * Returns true when the new lists would need a redraw. The site lists are compared first: one
     * of them null, different sizes, or any index with a different id, latitude or longitude
     * counts as different, and two null lists count as equal. Only when the site lists match are
     * the pass lists compared the same way. For example, identical site lists with pass lists of 5
     * and 6 entries give true.
     */
    public boolean isDifferencePath(ArrayList<OnAndOffSiteInfo> onAndOffList, ArrayList<OnAndOffSiteInfo> pathList) {
        boolean isDifference = false;
        if (getSiteList() != null && onAndOffList != null) {
            int size = getSiteList().size();
            if (size == onAndOffList.size()) {
                for (int i = 0; i < size; i++) {
                    OnAndOffSiteInfo info = getSiteList().get(i);
                    OnAndOffSiteInfo newInfo = onAndOffList.get(i);
                    if (info.id != newInfo.id) {
                        isDifference = true;
                        break;
                    }
                    if (info.lat != newInfo.lat || info.lng != newInfo.lng) {
                        isDifference = true;
                        break;
                    }
                }
            } else {
                isDifference = true;
            }
        } else if (getSiteList() == null && onAndOffList == null) {
            isDifference = false;
        } else {
            isDifference = true;
        }

        // The pass lists only decide the result when the site lists were equal.
        if (!isDifference) {
            if (pathList != null && getPassSiteList() != null) {
                boolean pointDifference = false;
                int size = getPassSiteList().size();
                if (size == pathList.size()) {
                    for (int i = 0; i < size; i++) {
                        OnAndOffSiteInfo info = getPassSiteList().get(i);
                        OnAndOffSiteInfo newInfo = pathList.get(i);
                        if (info.id != newInfo.id) {
                            pointDifference = true;
                            break;
                        }
                        if (info.lat != newInfo.lat || info.lng != newInfo.lng) {
                            pointDifference = true;
                            break;
                        }
                    }
                } else {
                    pointDifference = true;
                }
                isDifference = pointDifference;
            } else if (pathList == null && getPassSiteList() == null) {
                isDifference = false;
            } else {
                isDifference = true;
            }
        }

        return isDifference;
    }

    /**
     * Runs on the main thread; every message is dropped while the fragment has no activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null) {
                switch (msg.what) {
                    case HANDLER_SET_DATA_FINISH:
                        //显示所有站点
                        if (viewCameraType == OnAndOffSiteFragment.ROUTE_SHOW_RESULT_TYPE_FULL) {
                            // Resets the zoom before fitting the route bounds.
                            mMap.moveCamera(CameraUpdateFactory.zoomTo(MAP_SACLE_SITE));
                            zoomToSpan();
                            if (onSiteInfo != null && markerList.size() != 0) {
                                showInfoWindow(onSiteInfo);
                            } else {
                                // The boarding site may be unknown or its markers not yet drawn,
                                // so the info window is retried every second.
                                handler.sendEmptyMessageDelayed(HANDLER_SHOW_SITE_WINDOW, 1000);
                            }
                        } else if (viewCameraType == OnAndOffSiteFragment.ROUTE_SHOW_RESULT_TYPE_ON_SITE) {
                            showSite(needShowSiteInfo);
                        } else if (viewCameraType == ROUTE_SHOW_RESULT_TYPE_BUS_ON_SITE) {
                            // Fits the vehicle and site targets and repeats every 2 s while this
                            // mode is active, so the view keeps following updated targets.
                            zoomToTaget(targetList);
                            // Several of these 2 s repeats can run at once when other code also
                            // sends HANDLER_SET_DATA_FINISH in this mode.
                            handler.sendEmptyMessageDelayed(HANDLER_SET_DATA_FINISH, 2000);
                        }
                        break;

                    case HANDLER_DISMISS_PROGRESS:
                        loadingLayout.setVisibility(View.GONE);
                        break;

                    // Retry after a failed live search; it reloads through the cache path, which
                    // falls back to a live search when nothing is stored.
                    case HANDLER_REGET_PATH:
                        setPathData(onOffSiteList, passSiteList, isShowVirtualMap, true);
                        break;

                    // Keeps retrying once a second until onSiteInfo is set and markers exist.
                    case HANDLER_SHOW_SITE_WINDOW:
                        if (onSiteInfo != null && markerList.size() != 0) {
                            showInfoWindow(onSiteInfo);
                        } else {
                            handler.sendEmptyMessageDelayed(HANDLER_SHOW_SITE_WINDOW, 1000);
                        }
                }
            }
        }
    };

    /**
     * Finds the site by id in onOffSiteList; an unknown id only logs a message.
     */
    public void showSite(long siteId) {
        ArrayList<OnAndOffSiteInfo> siteList = getSiteList();
        OnAndOffSiteInfo siteInfo = null;
        if (siteList != null) {
            for (OnAndOffSiteInfo info : siteList) {
                if (siteId == info.id) {
                    siteInfo = info;
                    break;
                }
            }
        }
        if (siteInfo != null) {
            showSite(siteInfo);
        } else {
            LogUtil.show("showSite-找不到站点对象");
        }
    }

    /**
     * Flags the move so onCameraChangeFinish adds the vertical offset, then zooms to the site and
     * opens its window.
     */
    public void showSite(OnAndOffSiteInfo info) {
        if (info != null) {
            isMoveToSite = true;
            moveToPosition(new LatLng(info.lat, info.lng));
            showInfoWindow(info);
        }
    }

    /**
     * Opens the window of the first marker whose site has the same id; a window that is already
     * open is left as it is.
     */
    public void showInfoWindow(OnAndOffSiteInfo info) {
        if (info != null) {
            for (Marker mk : markerList) {
                if (mk.getObject() != null && mk.getObject() instanceof OnAndOffSiteInfo) {
                    OnAndOffSiteInfo markerInfo = (OnAndOffSiteInfo) mk.getObject();
                    if (markerInfo.id == info.id && !mk.isInfoWindowShown()) {
                        mk.showInfoWindow();
                        break;
                    }
                }
            }

        }
    }

    private boolean equalsMarkerPosition(Marker m, double lat, double lng) {
        if (m != null) {
            LatLng mLL = m.getPosition();
            return mLL.latitude == lat && mLL.longitude == lng;
        } else {
            return false;
        }
    }

    /**
     * The user marker is created on the first fix, anchored at its bottom centre, and then only
     * moved and rotated to the location's bearing.
     */
    private void updateLocationMarker(LatLng latlng, float bearing) {
        if (locationMarker == null) {
            locationMarker = mMap.addMarker(new MarkerOptions().position(latlng).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.icon_location_user)).anchor(0.5f, 1));
            locationMarker.setRotateAngle(bearing);
        } else {
            locationMarker.setRotateAngle(bearing);
            locationMarker.setPosition(latlng);
        }
    }

    /**
     * Vehicle markers keyed by togetherLineId, so each line keeps one marker across updates.
     */
    HashMap<String, Marker> busMarkerMap = new HashMap<>();

    /**
     * Syncs vehicle markers with the latest GPS list. Entries with a latitude or longitude of 0
     * are skipped. An empty or null list removes every vehicle marker.
     */
    public void updateBusMarkers(ArrayList<CurrentGPSInfo> currentGPSInfoList) {
        if (currentGPSInfoList != null && currentGPSInfoList.size() != 0) {
            for (int i = 0; i < currentGPSInfoList.size(); i++) {
                CurrentGPSInfo info = currentGPSInfoList.get(i);

                if (info.lat != 0 && info.lng != 0) {
                    LatLng newLL = new LatLng(info.lat, info.lng);
                    View busMarkerView = getBusMarkerView(new Date(info.updateTime));
                    Marker busMarker;
                    // An existing marker only gets a new icon carrying the latest update time; a
                    // new marker is placed directly at the new position.
                    if (busMarkerMap.get(info.togetherLineId) != null) {
                        busMarker = busMarkerMap.get(info.togetherLineId);
                        busMarker.setIcon(BitmapDescriptorFactory.fromView(busMarkerView));
                    } else {
                        busMarker = mMap.addMarker(new MarkerOptions().position(newLL).icon(
                                BitmapDescriptorFactory.fromView(busMarkerView)).anchor(0.5f, 1));
                    }

                    // For a new marker this is already the new position, so the distance is 0 and
                    // no animation runs.
                    LatLng lastLL = busMarker.getPosition();

                    busMarker.setToTop();
                    busMarker.setObject(info);

                    if (lastLL != null) {
                        float[] results = new float[1];
                        AMapLocation.distanceBetween(newLL.latitude, newLL.longitude, lastLL.latitude,
                                lastLL.longitude, results);
                        if (results != null && results.length > 0) {
                            // Only moves of at least 5 m are animated; smaller changes leave the
                            // marker where it was.
                            if (results[0] >= Math.abs(5)) {
                                smoothMoveMarker(busMarker, lastLL, newLL);
                            }
                        }
                    } else {
                        busMarker.setPosition(newLL);
                    }

                    busMarkerMap.put(info.togetherLineId, busMarker);
                }
            }

            if (busMarkerMap.size() > 0) {
                // Stale markers are only looked for when the list has fewer entries than the map.
                // Every known key is marked 1, and every key in the list is marked 2. Keys still
                // marked 1 are removed. With markers A, B and C and a list of A and C, B is
                // removed.
                if (currentGPSInfoList.size() < busMarkerMap.size()) {
                    Map<String, Integer> deleteMap = new HashMap<>();
                    Iterator<Map.Entry<String, Marker>> it = busMarkerMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Marker> entry = it.next();
                        String key = entry.getKey();
                        deleteMap.put(key, 1);
                    }

                    for(int i=0;i<currentGPSInfoList.size();i++){
                        if (deleteMap.get(currentGPSInfoList.get(i).togetherLineId) == null) {
                            deleteMap.put(currentGPSInfoList.get(i).togetherLineId, 2);
                        } else {
                            deleteMap.put(currentGPSInfoList.get(i).togetherLineId, 2);
                        }
                    }

                    Iterator<Map.Entry<String, Integer>> deleteIt = deleteMap.entrySet().iterator();
                    while (deleteIt.hasNext()) {
                        Map.Entry<String, Integer> entry = deleteIt.next();
                        String key = entry.getKey();
                        if (deleteMap.get(key) == 1) {
                            busMarkerMap.get(key).remove();
                            busMarkerMap.remove(key);
                        }
                    }
                }
            }
        } else {
            // An empty or null list removes every vehicle marker from the map before the map of
            // markers is cleared.
            if (busMarkerMap.size() > 0) {
                for (Marker marker : busMarkerMap.values()) {
                    marker.remove();
                }
            }
            busMarkerMap.clear();
        }
    }

    /**
     * Tags the marker with its site so clicks, info windows and icon refreshes can find the site
     * again. The anchor decides whether the icon sits on the point (y 1, pin bottom) or is centred
     * on it (y 0.5).
     */
    private void addMarker(OnAndOffSiteInfo info, float x, float y, int resId) {
        Marker mk = mMap.addMarker(new MarkerOptions().anchor(x, y).position(new LatLng(info.lat, info.lng))
                .icon(BitmapDescriptorFactory.fromResource(resId)));
        mk.setObject(info);
        mk.setTitle("");
        markerList.add(mk);
    }

    private void moveToPosition(LatLng ll) {
        if (ll != null) {
            changeCamera(CameraUpdateFactory.newLatLngZoom(ll, MAP_SACLE_SITE));
        }
    }

    /**
     * 地图覆盖物的平滑移动动画
     */
    private void smoothMoveMarker(final Marker mMoveMarker, final LatLng startPoint, final LatLng endPoint) {
        // Animates on a separate thread so the sleeps do not block the caller. Each step moves a
        // fifth of the latitude and longitude difference, 200 ms apart. Four steps go to 1/5, 2/5,
        // 3/5 and 4/5 of the way, and the fifth sets the exact end point, for about one second in
        // total.
        new Thread(new Runnable() {

            @Override
            public void run() {
                double xMove = Math.abs(endPoint.latitude - startPoint.latitude) / 5;
                double yMove = Math.abs(endPoint.longitude - startPoint.longitude) / 5;

                if (endPoint.latitude < startPoint.latitude) {
                    xMove = -xMove;
                }
                if (endPoint.longitude < startPoint.longitude) {
                    yMove = -yMove;
                }


                LatLng temp = mMoveMarker.getPosition();
                int i = 0;
                // Stops early once the marker's latitude is within 1e-13 of the target, and always
                // after five steps.
                while (!(Math.abs(temp.latitude - endPoint.latitude) < 1e-13) && i < 5) {
                    if (i == 4) {
                        mMoveMarker.setPosition(endPoint);
                        temp = mMoveMarker.getPosition();
                    } else {

                        double lat = temp.latitude + xMove;
                        double log = temp.longitude + yMove;
                        LatLng latLng = new LatLng(lat, log);
                        mMoveMarker.setPosition(latLng);
                        temp = mMoveMarker.getPosition();
                    }
                    i++;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
        return slope;

    }

    private double getInterception(double slope, LatLng point) {

        double interception = point.latitude - slope * point.longitude;
        return interception;
    }

    private double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    private void changeCamera(CameraUpdate update) {
        mMap.moveCamera(update);

    }

    /**
     * Each button logs its event, moves to the matching site marker and marks itself as the only
     * selected button; when no marker matches, the selection of the boarding button does not
     * change.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivGotoOnSite:
                handleStatisticsByType(TYPE_CLICK_ON_SITE);
                if (markerList != null && markerList.size() > 0) {
                    for (Marker m : markerList) {
                        if (m.getObject() != null && m.getObject() instanceof OnAndOffSiteInfo) {
                            OnAndOffSiteInfo siteInfo = (OnAndOffSiteInfo) m.getObject();
                            if (siteInfo.id == onSiteId) {
                                showSite(siteInfo);
                                ivGotoOnSite.setSelected(true);
                                ivGotoOffSite.setSelected(false);
                                ivFullRoute.setSelected(false);
                                break;
                            }
                        }
                    }
                }
                break;
            case R.id.ivGotoOffSite:
                handleStatisticsByType(TYPE_CLICK_OFF_SITE);
                // The alighting button clears the boarding button at once, even when no alighting
                // marker is found.
                ivGotoOnSite.setSelected(false);
                if (markerList != null && markerList.size() > 0) {
                    for (Marker m : markerList) {
                        if (m.getObject() != null && m.getObject() instanceof OnAndOffSiteInfo) {
                            OnAndOffSiteInfo siteInfo = (OnAndOffSiteInfo) m.getObject();
                            if (siteInfo.id == offSiteId) {
                                showSite(siteInfo);
                                ivGotoOnSite.setSelected(false);
                                ivGotoOffSite.setSelected(true);
                                ivFullRoute.setSelected(false);
                                break;
                            }
                        }
                    }
                }
                break;
            case R.id.ivFullRoute:
                handleStatisticsByType(TYPE_CLICK_FULL_ROUTE);
                zoomToSpan();
                ivGotoOnSite.setSelected(false);
                ivGotoOffSite.setSelected(false);
                ivFullRoute.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * The MapView has to receive the fragment's lifecycle calls; location updates restart only
     * when setUpdateLocation(true) was called.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        LogUtil.show("aaa-onResume-");
        if (isUpdateBusLocation) {
            LogUtil.show("aaa-onResume-isUpdateBusLocation");
            MyLocationManager.getInstance().startLocation(this, MY_LOCATION_UPDATE_TIME);
        }
    }

    /**
     * Stops the location updates started in onResume or setUpdateLocation while the fragment is
     * not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        if (isUpdateBusLocation) {
            MyLocationManager.getInstance().stopLocation(this);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        System.gc();
    }

    @Override
    public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

    }

    /**
     * Ignores results that arrive after the activity is finishing or destroyed, since drawing then
     * would touch a dead map.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (getActivity() instanceof BaseActivity) {
            if (((BaseActivity) getActivity()).isDestroyed()) {
                return;
            }
        }
        // Success is code 0 with at least one path. With chunked routes this runs once per chunk,
        // each adding its own overlay and sending its own camera message.
        if (rCode == 0 && result != null && result.getPaths() != null && result.getPaths().size() > 0) {
            handler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
            if (addPathAndMarkerToMap(result)) {
                handler.sendEmptyMessage(HANDLER_SET_DATA_FINISH);
            }
            MapUtil.saveAMapData(result);
        } else if (Utils.isNetworkConnected(getActivity())) {
            handler.sendEmptyMessageDelayed(HANDLER_REGET_PATH, 2000);
        }

        isDriverRouting = false;
    }

    /**
     * Draws the first path of the result and keeps its overlay so it can be removed later. Site
     * markers are placed only for the first result after a clear, so later chunks add only lines.
     * Returns true when markers exist; it returns false when fewer than two sites are known.
     */
    private boolean addPathAndMarkerToMap(DriveRouteResult result) {
        DrivePath drivePath = result.getPaths().get(0);

        drivingRouteOverlay = new DrivingRouteOverlay(getActivity(), mMap, drivePath, result.getStartPos(),
                result.getTargetPos());
        drivingRouteOverlay.setNodeIconVisibility(false);
        drivingRouteOverlay.addToMap();
        drivingRouteOverlayList.add(drivingRouteOverlay);
        boolean markersPlaced;
        if (onOffSiteList.size() >= 2 && !markerList.isEmpty()) {
            // Site markers added for an earlier chunk of the same route are kept.
            markersPlaced = true;
        } else if (onOffSiteList.size() >= 2) {
            OnAndOffSiteInfo startInfo = onOffSiteList.get(0);
            OnAndOffSiteInfo endInfo = onOffSiteList.get(onOffSiteList.size() - 1);
            // Start and end sites use the boarding or alighting icon, anchored at the bottom, when
            // they match those ids, and otherwise the plain start or end icon, centred.
            addMarker(startInfo, 0.5f, onSiteId == startInfo.id ? 1f : 0.5f,
                    onSiteId == startInfo.id ? R.drawable.icon_map_on_site : R.drawable.icon_map_start_site);
            addMarker(endInfo, 0.5f, offSiteId == endInfo.id ? 1f : 0.5f,
                    offSiteId == endInfo.id ? R.drawable.icon_map_off_site : R.drawable.icon_map_end_site);
            // Intermediate sites: the boarding or alighting icon when the id matches, otherwise
            // the pass-on icon for type 0 and the pass-off icon for any other type.
            for (int i = 1; i < onOffSiteList.size() - 1; i++) {
                OnAndOffSiteInfo info = onOffSiteList.get(i);
                if (onSiteId == info.id) {
                    addMarker(info, 0.5f, 1f, R.drawable.icon_map_on_site);
                } else if (offSiteId == info.id) {
                    addMarker(info, 0.5f, 1f, R.drawable.icon_map_off_site);
                } else {
                    if (info.type == 0) {
                        addMarker(info, 0.5f, 0.5f, R.drawable.icon_map_pass_on_site);
                    } else {
                        addMarker(info, 0.5f, 0.5f, R.drawable.icon_map_pass_off_site);
                    }
                }
            }
            markersPlaced = true;
        } else {
            markersPlaced = false;
        }
        return markersPlaced;
    }

    /**
     * Replaces any earlier walking overlay with the first path of a successful result.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
        if (rCode == 0) {
            if (walkRouteResult != null && walkRouteResult.getPaths() != null && walkRouteResult.getPaths().size() > 0) {
                WalkPath walkPath = walkRouteResult.getPaths().get(0);
                removeWalkRouteFromMap();
                walkRouteOverlay = new WalkRouteOverlay(getContext(), mMap, walkPath, walkRouteResult.getStartPos(),
                        walkRouteResult.getTargetPos());
                walkRouteOverlay.setNodeIconVisibility(false);
                walkRouteOverlay.addToMap();
            } else {
                ToastUtil.showShort(R.string.no_result);
            }
        } else if (rCode == 27) {
            ToastUtil.showShort(R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.showShort(R.string.error_key);
        }
    }


    /**
     * 获取实时位置的气球点
     */
    private View getBusMarkerView(Date lastUpdateTime) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_map_bus_marker_info, null);
        TextView descTextView = (TextView) view.findViewById(R.id.descTextView);

        // Shows the vehicle's last update time as hours, minutes and seconds, for example
        // 08:05:30, under the marker.
        if (lastUpdateTime != null) {
            descTextView.setText(TimeUtil.dateFormatToString(lastUpdateTime, "HH:mm:ss"));
        }
        return view;
    }

    private View getBusMarkerViewWithCarRotate(Date lastUpdateTime, float bearing) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_map_bus_marker_info, null);
        TextView descTextView = (TextView) view.findViewById(R.id.descTextView);
        ImageView ivCar = (ImageView) view.findViewById(R.id.ivCar);

        if (bearing != -1) {
            ViewHelper.setRotation(ivCar, bearing);
        }

        if (lastUpdateTime != null) {
            descTextView.setText(TimeUtil.dateFormatToString(lastUpdateTime, "HH:mm:ss"));
        }

        return view;
    }

    /**
     * Handles every marker click. Site markers are logged. Boarding-type sites may start a walking
     * route, and the info window is toggled.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (marker != null && marker.getObject() instanceof OnAndOffSiteInfo) {
            handleStatisticsByType(TYPE_CLICK_MARKER);
        }

        if (marker.getObject() instanceof OnAndOffSiteInfo) {
            OnAndOffSiteInfo targetInfo = (OnAndOffSiteInfo) marker.getObject();
            // Only type 0 sites get a walking route, and only when this marker differs from the
            // last one a route was requested for.
            if (targetInfo.type == 0 && (lastNaviMarer == null || !lastNaviMarer.equals(marker))) {
                LatLng lastKnowLatLng = MyLocationManager.getInstance().getLastKnowLatLng();
                calculateStartNavi(lastKnowLatLng, marker.getPosition());
                lastNaviMarer = marker;
            }
        }

        // Opening a window also pans the map when the marker is near an edge; the size is read
        // first if layout has not reported it yet.
        if (!marker.isInfoWindowShown()) {
            marker.showInfoWindow();

            if (checkMapWidthAndHeightIsNull()) {
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        mapWidth = mapView.getWidth();
                        mapHeight = mapView.getHeight();
                        if (!checkMapWidthAndHeightIsNull()) {
                            markerPositionCorrection(marker);
                        }
                    }
                });
            } else {
                markerPositionCorrection(marker);
            }
        } else {
            // A second click hides the window after 200 ms.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    marker.hideInfoWindow();
                }
            }, 200);
        }

        // Returning true tells the map the click was handled, so its default handling does not
        // also run.
        return true;


    }

    /**
     * Converts the marker to screen pixels and pans the map when the marker sits near the left,
     * right or top edge.
     */
    private void markerPositionCorrection(Marker marker) {
        Point point = calculateMarkerScreenLocation(marker);
        calcualteMarkerOffsetAndMove(point);
    }

    private boolean checkMapWidthAndHeightIsNull() {
        if (mapWidth == 0 || mapHeight == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses tenths of the map size. With a 1080 × 1920 map, baseWidth is 108 and baseHeight 192. A
     * marker left of x 216 pans by -237.6, one right of x 864 pans by 237.6, and one above y 576
     * pans by -422.4 vertically. There is no bottom case, so markers near the bottom never pan.
     */
    private void calcualteMarkerOffsetAndMove(Point point) {
        float moveX = 0f;
        float moveY = 0f;

        float movementFactor = 2.2f;

        int baseWidth = mapWidth / 10;
        if (point.x < baseWidth * 2) {
            moveX = -baseWidth * movementFactor;
        } else if (point.x > baseWidth * 8) {
            moveX = baseWidth * movementFactor;
        }
        int baseHeight = mapHeight / 10;
        if (point.y < baseHeight * 3) {
            moveY = -baseHeight * movementFactor;
        }
        mMap.animateCamera(CameraUpdateFactory.scrollBy(moveX, moveY));
    }

    /**
     * Uses the projection obtained once in findView.
     */
    private Point calculateMarkerScreenLocation(Marker marker) {
        Point point = mapProjection.toScreenLocation(marker.getPosition());
        return point;
    }

    /**
     * Stores both endpoints even when they are too far apart, so later location updates keep
     * rechecking. At 1200 m a walking search starts; at 1600 m any existing walking overlay is
     * removed. Nothing happens when navigation is off or a point is null.
     */
    private void calculateStartNavi(LatLng startLatLng, LatLng endLatLng) {
        if (this.naviEnable) {
            if (startLatLng != null && endLatLng != null) {
                startNaviLatLng = new LatLonPoint(startLatLng.latitude, startLatLng.longitude);
                endNaviLatLng = new LatLonPoint(endLatLng.latitude, endLatLng.longitude);
                if (AMapUtils.calculateLineDistance(startLatLng, endLatLng) <= distanceMeter) {
                    startNavi();
                } else {
                    removeWalkRouteFromMap();
                }
            }
        }
    }

    /**
     * Returning null lets the SDK use its default window frame and fill it from getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker mk) {
        return null;
    }

    /**
     * Builds the window for site markers with name, time, navigation and panorama actions. Vehicle
     * markers get no custom content.
     */
    @Override
    public View getInfoContents(Marker mk) {
        if (getActivity() != null && !(mk.getObject() instanceof CurrentGPSInfo)) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_map_marker_info, null);
            OnAndOffSiteInfo targetInfo;
            int position;
            if (mk.getObject() instanceof OnAndOffSiteInfo) {
                targetInfo = (OnAndOffSiteInfo) mk.getObject();
                position = onOffSiteList.indexOf(targetInfo);
            } else {
                OnAndOffSiteInfo firstInfo = onOffSiteList.get(0);
                if (AMapUtils.calculateLineDistance(new LatLng(firstInfo.lat, firstInfo.lng), new LatLng(mk.getPosition().latitude, mk.getPosition().longitude)) < 10) {
                    targetInfo = firstInfo;
                    position = 0;
                } else {
                    position = onOffSiteList.size() - 1;
                    targetInfo = onOffSiteList.get(position);
                }
            }
            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            TextView descTextView = (TextView) view.findViewById(R.id.descTextView);
            View tvNavi = view.findViewById(R.id.tvNavi);
            final ImageView tvPanoramic = (ImageView) view.findViewById(R.id.tvPanoramic);

            titleTextView.setText(targetInfo.name);
            // The first site shows its timeStr. Any other site shows its expected time with a
            // prefix, or hides the line when no time is given.
            if (position == 0) {
                descTextView.setText(targetInfo.timeStr);
            } else {
                if (!StringUtil.isEmptyString(targetInfo.siteTimeStr)) {
                    descTextView.setVisibility(View.VISIBLE);
                    descTextView.setText("预计 " + targetInfo.siteTimeStr);
                } else {
                    descTextView.setVisibility(View.GONE);
                }
            }
            if (targetInfo.type == 0) {
                tvPanoramic.setImageResource(R.drawable.icon_map_panoramic_on);
            } else {
                tvPanoramic.setImageResource(R.drawable.icon_map_panoramic_off);
            }

            tvNavi.setVisibility(View.VISIBLE);
            tvPanoramic.setVisibility(isShowVirtualMap ? View.VISIBLE : View.GONE);

            final OnAndOffSiteInfo info = targetInfo;
            tvNavi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleStatisticsByType(TYPE_CLICK_NAVIGATION);
                    Utils.gotoOtherNavi(getActivity(), info.name, info.lat, info.lng);
                }
            });
            tvPanoramic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleStatisticsByType(TYPE_CLICK_PANORAMIC);
                    PanoramaActivity.startActivity(getActivity(), info);
                }
            });
            return view;
        } else {
            return null;
        }
    }

    /**
     * Records a usage event whose name depends on whether the host activity's class name contains
     * LineDetailActivity or MainActivity. Under MainActivity only marker, navigation and panorama
     * clicks are recorded; other hosts record nothing.
     */
    private void handleStatisticsByType(int type) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String localClassName = activity.getLocalClassName();
            if (localClassName.contains("LineDetailActivity")) {
                BusinessEventInfo eventInfo;
                HashMap<String, String> map;
                switch (type) {
                    case TYPE_CLICK_MARKER:
                        eventInfo = new BusinessEventInfo("detail_show", 0);
                        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
                        break;

                    case TYPE_CLICK_NAVIGATION:
                        eventInfo = new BusinessEventInfo("detail_guide", 0);
                        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
                        break;

                    case TYPE_CLICK_PANORAMIC:
                        eventInfo = new BusinessEventInfo("detail_pic", 0);
                        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
                        break;
                    case TYPE_CLICK_ON_SITE:
                        map = new HashMap<>();
                        map.put("action", "on");
                        eventInfo = new BusinessEventInfo("detail_sta", 0, map);
                        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
                        break;
                    case TYPE_CLICK_OFF_SITE:
                        map = new HashMap<>();
                        map.put("action", "off");
                        eventInfo = new BusinessEventInfo("detail_sta", 0, map);
                        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
                        break;
                    case TYPE_CLICK_FULL_ROUTE:
                        map = new HashMap<>();
                        map.put("action", "all");
                        eventInfo = new BusinessEventInfo("detail_sta", 0, map);
                        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
                        break;
                }
            } else if (localClassName.contains("MainActivity")) {
                BusinessEventInfo eventInfo;
                switch (type) {
                    case TYPE_CLICK_MARKER:
                        eventInfo = new BusinessEventInfo("board_show", 0);
                        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
                        break;

                    case TYPE_CLICK_NAVIGATION:
                        eventInfo = new BusinessEventInfo("board_guide", 0);
                        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
                        break;

                    case TYPE_CLICK_PANORAMIC:
                        eventInfo = new BusinessEventInfo("board_pic", 0);
                        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
                        break;
                }
            }
        }
    }

    /**
     * Fits the camera around all sites and pass points with 60 dp padding. Nothing happens when
     * both lists are empty or the fragment is detached. Exceptions from building or applying the
     * bounds are printed and ignored.
     */
    private void zoomToSpan() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        boolean hasData = false;
        if (onOffSiteList != null && onOffSiteList.size() > 0) {
            for (int i = 0; i < onOffSiteList.size(); i++) {
                OnAndOffSiteInfo info = onOffSiteList.get(i);
                b.include(new LatLng(info.lat, info.lng));
                hasData = true;
            }
        }

        if (passSiteList != null && passSiteList.size() > 0) {
            for (int i = 0; i < passSiteList.size(); i++) {
                OnAndOffSiteInfo info = passSiteList.get(i);
                b.include(new LatLng(info.lat, info.lng));
                hasData = true;
            }
        }

        if (hasData && getActivity() != null) {
            try {
                // Flags the move so onCameraChangeFinish shifts the view down by the offset
                // afterwards.
                isMoveToSite = true;
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), Utils.dipToPx(getActivity().getApplicationContext(), 60f)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setTargetLatLngList(List<LatLng> targetList) {
        this.targetList = targetList;
    }

    /**
     * Fits the given targets with 60 dp padding and falls back to the whole route when there are
     * none; unlike zoomToSpan it does not trigger the vertical offset.
     */
    private void zoomToTaget(List<LatLng> targetList) {
        if (targetList != null && targetList.size() != 0) {
            LatLngBounds.Builder b = LatLngBounds.builder();
            for (int i = 0; i < targetList.size(); i++) {
                b.include(targetList.get(i));
            }
            if (getActivity() != null) {
                try {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), Utils.dipToPx(getActivity(), 60f)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            zoomToSpan();
        }

    }

    @Override
    public void onCameraChange(CameraPosition cp) {
    }

    /**
     * After a site or full-route move, scrolls by the negative offset so the target is not hidden
     * under the overlay of that height.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition c) {
        if (moveToYOffset > 0) {
            if (isMoveToSite) {
                // Cleared before scrolling, because the scroll ends in another camera change and
                // would otherwise apply the offset again.
                isMoveToSite = false;
                mMap.moveCamera(CameraUpdateFactory.scrollBy(0f, -moveToYOffset));
            }
        }
    }

    public void focusGotoOnSiteBtn() {
        ivGotoOnSite.setSelected(true);
        ivGotoOffSite.setSelected(false);
        ivFullRoute.setSelected(false);
    }

    public void focusGotoOffSiteBtn() {
        ivGotoOnSite.setSelected(false);
        ivGotoOffSite.setSelected(true);
        ivFullRoute.setSelected(false);
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        if (getActivity() == null) {
            return;
        }

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
    }

    /**
     * Only successful fixes (error code 0) are used. Each one moves the user marker, and when
     * navigation is on and the position changed, the walking route is recomputed toward the stored
     * destination.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null && location.getErrorCode() == 0) {
            LogUtil.show("onLocationChanged-" + location.getLatitude() + "," + location.getLongitude());
            this.myLocation = location;
            updateLocationMarker(new LatLng(location.getLatitude(), location.getLongitude()), location.getBearing());
            // Identical consecutive positions are skipped so the same walking search is not
            // repeated.
            if (this.naviEnable && this.endNaviLatLng != null && (lastMyLatLng == null || lastMyLatLng.latitude != location.getLatitude() || lastMyLatLng.longitude != location.getLongitude())) {
                lastMyLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                calculateStartNavi(lastMyLatLng, new LatLng(endNaviLatLng.getLatitude(), endNaviLatLng.getLongitude()));
            }
        }
    }


    /**
     * Fits the camera to the bounds of three fixed points with 10 px padding once the map has
     * loaded; route drawing then moves the camera again.
     */
    @Override
    public void onMapLoaded() {
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(new LatLng(48.283193, 134.736328))
                .include(new LatLng(18.208480, 109.577637))
                .include(new LatLng(39.774769, 74.091797))
                .build();
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
    }

    /**
     * Any finger lift or cancel restarts a 30 s timer that reapplies the current camera mode, so
     * the map returns to its chosen view after the user stops panning.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                this.isTouching = false;
                lastTouchUpTime = System.currentTimeMillis();
                // Pending camera messages are removed first so repeated touches leave only one
                // scheduled reset.
                handler.removeMessages(HANDLER_SET_DATA_FINISH);
                handler.sendEmptyMessageDelayed(HANDLER_SET_DATA_FINISH, 30000);
                break;
            default:
                this.isTouching = true;
                break;
        }
    }
}
