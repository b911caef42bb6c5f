/*
 * Lets the user pick an address on a map and returns it to the caller as an AddressInfo under the
 * "address" extra with RESULT_OK. At startup it either locates the device or uses a passed-in
 * address, centers the camera and calls requestNewListData. That method puts the address at row 0
 * and starts a paged AMap POI search within 1000 m, and onPoiSearched fills the rest of the list
 * from the results. When a map drag ends, onCameraChangeFinish reverse-geocodes the point under
 * the pin image, restarts the list from the result and fetches nearby stations from the server,
 * debounced through the handler, to draw as markers. currentAddressInfo holds the selection that
 * list taps, the send button and the home/company shortcuts return, and loadDataAfterMoving
 * decides whether the next camera stop reverse-geocodes.
 */
package com.galnero.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.LogUtil;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.BusinessEventInfo;
import com.galnero.entity.NearSiteInfo;
import com.galnero.methods.ActivityRecord;
import com.galnero.methods.BusinessEventHelper;
import com.galnero.methods.MyLocationManager;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CommonAddressParser;
import com.galnero.network.parser.NearSiteListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.SearchAddressAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.utils.IntentUtils;
import com.galnero.utils.ScreenUtil;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找地址
 */
@Tag(getTagName = "SelectAddressActivity")
public class SelectAddressActivity extends SecondaryActivity implements AMap.OnCameraChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener,
        AMap.OnMapTouchListener, AMap.OnMapClickListener, GeocodeSearch.OnGeocodeSearchListener,
        AMap.InfoWindowAdapter, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {

    /**
     * Intent extra key for the layout style. It is read once in onCreate and decides in initView
     * whether rows can be tapped to return or a separate send button is shown.
     */
    public static final String KEY_STYLE = "style";
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_RIGHT_TOP_BUTTON = 1;

    /**
     * Token for the common-address request, routed in onSuccess. It differs from
     * REQUEST_GET_NEAR_SITE_LIST so the two server replies are told apart.
     */
    private final static int TOKEN_GET_COMMON_ADDRESS = 4;

    /**
     * Request codes for the two child screens this activity starts for a result, checked in
     * onActivityResult.
     */
    private final static int RESULT_SEARCH = 0;
    private final static int RESULT_COMMON_ADDRESS = 1;
    /**
     * Token passed to getNearSiteList and matched in onSuccess. It shares the value 1 with the
     * handler message code below, but the two never meet because one goes to the network layer and
     * the other to Handler.what.
     */
    private static final int REQUEST_GET_NEAR_SITE_LIST = 1;
    private static final int HANDLER_REQUEST_NEAR_SITE_LIST = 1;
    /**
     * Zoom used whenever the camera centers on a located or passed-in point. moveToPosition keeps
     * the current zoom instead.
     */
    private static final int DEFAULT_ZOOM_VALUE = 17;

    private AMap mMap;
    private TextView addressTextView;
    private ImageView locationImageView, ivLocation;
    private PullToRefreshListView listView;
    private TextView tvCompany, tvHome;
    private LinearLayout llUsuallyAddress;

    private SearchAddressAdapter adapter;
    private TextView tvSelect;
    /**
     * Also serves as the row-0 anchor after setFirstPosition, and searchAround reads its cityCode.
     */
    private AddressInfo currentAddressInfo; // 选中的地址信息
    private AddressInfo companyInfo;
    private AddressInfo homeInfo;
    private View contentProgressBar, listErrorLayout;
    private TextView errorTextView;
    /**
     * Center of the current list. requestNewListData overwrites it, and each load-more page
     * searches around it.
     */
    private AddressInfo searchAddressInfo;
    /**
     * Device position from the last successful fix. The locate button recenters on it and starts a
     * new location request only while it is null.
     */
    private AddressInfo myLocationInfo;
    private View llTitleLayout;
    private PoiSearch.Query poiQuery;
    private GeocodeSearch geocoderSearch;
    private String hint;
    /**
     * Map center at the last near-site request, whether sent or still pending. A new request is
     * made only once the center moves more than half a screen width away from it.
     */
    private LatLng lastValidLatLng = null;
    /**
     * Center at the last camera stop that was handled. Stops within 100 m of it are ignored in
     * onCameraChangeFinish.
     */
    private LatLng lastCenterLatLng = null;
    private Marker lastClickMarker;
    private Marker centerMarker;
    private Marker firstPositionMarker;
    /**
     * Station markers from the latest near-site reply. All of them are removed and destroyed
     * before a new reply's markers are added.
     */
    private ArrayList<Marker> nearBusMarkerList = new ArrayList<Marker>();
    /**
     * Becomes 1 once an address comes back from the search screen.
     */
    private int eventDefault = 0;
    /**
     * Zero-based POI page. requestNewListData resets it to 0 and each pull from the end increments
     * it. A value above 0 makes onPoiSearched append results instead of replacing the list.
     */
    private int currentPage = 0;
    private int currentStyle = 0;
    private boolean isShowUsuallyAddress = false;
    /**
     * Cleared when an "info" extra is passed, so that onMapLoaded does not recenter on the device
     * location over the passed-in address.
     */
    private boolean isNeedMapLoaded = true;
    /**
     * 移动完成后是否要请求地址反解
     */
    private boolean loadDataAfterMoving = false;

    /**
     * Reads every launch extra before initView and initData run, because both use these fields.
     * The "info" extra is deserialized as AddressInfo, so callers must put a Serializable
     * AddressInfo under that key.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Swipe-to-go-back is turned off here.
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_select_address);
        isShowUsuallyAddress = getIntent().getBooleanExtra("isShowUsuallyAddress", false);
        hint = getIntent().getStringExtra("hint");
        if (getIntent().hasExtra("info")) { // 传入了地址信息
            searchAddressInfo = (AddressInfo) getIntent().getSerializableExtra("info");
            isNeedMapLoaded = false;
        }
        currentStyle = getIntent().getIntExtra(KEY_STYLE, STYLE_DEFAULT);
        initView();
        initData();
        handleStatistics();
    }

    /**
     * Starts the first list load. Without a passed-in address it locates the device. With one, it
     * only adds the device marker, centers the camera on the passed-in address and builds the list
     * from it directly. The offline toast does not stop the requests that follow.
     */
    private void initData() {
        if (!Utils.isNetworkConnected(this)) {
            ToastUtil.showShort("网络不通畅，请检查网络设置");
        }
        // The geocoder must exist before any camera stop can call getAddressDetail, so it is
        // created here before the camera is moved.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        showContentProgressView();

        if (!TextUtils.isEmpty(hint)) {
            addressTextView.setHint(hint);
        }

        if (searchAddressInfo == null) {
            startLocation();
        } else {
            addLocationMarkerByLocation();
            changeCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(searchAddressInfo.latitude, searchAddressInfo.longitude), DEFAULT_ZOOM_VALUE));
            requestNewListData(searchAddressInfo);
        }
    }

    /**
     * One-shot device location. The listener stops itself after the first callback, whether it
     * succeeded or failed. On success the address becomes the list anchor, the camera animates to
     * it at zoom 17 and the user marker is added. Any other error code shows the list error view.
     */
    private void startLocation() {
        MyLocationManager.getInstance().startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location.getErrorCode() == 0) {
                    AddressInfo info = new AddressInfo();
                    if (!StringUtils.isEmpty(location.getRoad())) { // 道路
                        info.mainAddress = "[我的位置]" + location.getRoad();
                    } else {
                        // Without a road name the main line is only a label. The fuller text goes
                        // into descAddress.
                        info.mainAddress = "[选中位置]";
                    }
                    info.descAddress = location.getAddress();
                    info.latitude = location.getLatitude();
                    info.longitude = location.getLongitude();
                    info.cityCode = location.getCityCode();
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                    changeCamera(CameraUpdateFactory.newLatLngZoom(ll, DEFAULT_ZOOM_VALUE));
                    // Building the list here sets searchAddressInfo and currentAddressInfo, which
                    // the retry button and load-more later rely on.
                    requestNewListData(info);
                    // 添加定位标记
                    addLocationMarker(info);
                }else {
                    showContentListErrorView("暂无法获取地址，请检查网络或重试");
                }
                // Unregisters this same listener, so later fixes do not trigger another camera
                // move or list reload.
                MyLocationManager.getInstance().stopLocation(this);
            }
        }, 2000);
    }

    /**
     * 添加定位图标
     */
    private void addLocationMarkerByLocation() {
        MyLocationManager.getInstance().startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location.getErrorCode() == 0) {
                    AddressInfo info = new AddressInfo();
                    if (!StringUtils.isEmpty(location.getRoad())) { // 道路
                        info.mainAddress = "[我的位置]" + location.getRoad();
                    } else {
                        info.mainAddress = "[选中位置]";
                    }
                    info.descAddress = location.getAddress();
                    info.latitude = location.getLatitude();
                    info.longitude = location.getLongitude();
                    info.cityCode = location.getCityCode();
                    addLocationMarker(info);
                }
                MyLocationManager.getInstance().stopLocation(this);
            }
        }, 2000);
    }

    /**
     * 添加定位图标
     */
    private void addLocationMarker(AddressInfo info) {
        myLocationInfo = info;
        Marker mk = mMap.addMarker(new MarkerOptions().anchor(0.5f, 1).position(new LatLng(info.latitude, info.longitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_user)));
        mk.setObject(info);
        mk.setTitle("");
    }

    /**
     * Sets up the map listeners once, binds the views and configures the adapter for the launch
     * style. It then loads cached home/company addresses, and also asks the server for them when a
     * user is logged in. mMap is non-null only after this runs, so every later map call depends on
     * onCreate having called it first.
     */
    private void initView() {
        goneTitleLayout();
        llTitleLayout = findViewById(R.id.llTitleLayout);
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mMap = mapFragment.getMap();
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.setOnMapTouchListener(this);
            mMap.setInfoWindowAdapter(this);
            mMap.setOnMarkerClickListener(this);
            mMap.setOnCameraChangeListener(this);
            mMap.setOnMapClickListener(this);
            mMap.setOnMapLoadedListener(this);
        }

        addressTextView = (TextView) findViewById(R.id.addressTextView);
        locationImageView = (ImageView) findViewById(R.id.locationImageView);
        ivLocation = (ImageView) findViewById(R.id.ivLocation);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        tvHome = (TextView) findViewById(R.id.tvHome);
        tvCompany = (TextView) findViewById(R.id.tvCompany);
        llUsuallyAddress = (LinearLayout) findViewById(R.id.llUsuallyAddress);
        // Only pulling up from the list end triggers a refresh, which onRefresh uses to load the
        // next POI page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        contentProgressBar = findViewById(R.id.contentProgressBar);
        tvSelect = (TextView) findViewById(R.id.tvSelect);
        listErrorLayout = findViewById(R.id.listErrorLayout);
        errorTextView = (TextView) listErrorLayout.findViewById(R.id.errorTextView);

        adapter = new SearchAddressAdapter(this);
        // Default style: tapping the selected row returns at once through the adapter's click
        // event. Right-top style: rows only select, and the "发送" button returns the selection.
        if (currentStyle == STYLE_DEFAULT) { // 默认模式
            adapter.setCanClickStyle(true);
            tvSelect.setVisibility(View.GONE);
        } else if (currentStyle == STYLE_RIGHT_TOP_BUTTON) { // 最顶部有个按钮
            adapter.setCanClickStyle(false);
            tvSelect.setVisibility(View.VISIBLE);
            tvSelect.setText("发送");
        }
        adapter.setOnClickEvent(new SearchAddressAdapter.OnClickEvent() {
            @Override
            public void onClick() {
                // Returns only when the selection has coordinates above zero in both latitude and
                // longitude. A selection with zero or negative values is ignored.
                if (currentAddressInfo != null && currentAddressInfo.latitude > 0 && currentAddressInfo.longitude > 0) {
                    returnResult(); // 返回信息
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both must be set, and requestNewListData has set them by the time any list
                // exists. Without them a pull only shows the refresh state.
                if (currentAddressInfo != null && searchAddressInfo != null) {
                    // Each pull from the end fetches the next page around searchAddressInfo.
                    // onPoiSearched appends the results because currentPage is above zero.
                    currentPage++;
                    searchAround(new LatLng(searchAddressInfo.latitude, searchAddressInfo.longitude));
                }
            }
        });

        if (isShowUsuallyAddress) {
            llUsuallyAddress.setVisibility(View.VISIBLE);
        } else {
            llUsuallyAddress.setVisibility(View.GONE);
        }

        // Cached values are shown first. A successful server reply replaces and re-saves them in
        // onSuccess.
        getCommonAddress();
        if (GApp.instance().getUserInfo() != null) {
            requestCommonAddress();  // 请求常用地址
        }

        listView.setAdapter(adapter);
        TextView tvRetry=(TextView)listErrorLayout.findViewById(R.id.retryBtn);
        listView.setOnItemClickListener(this);
        findViewById(R.id.tvBack).setOnClickListener(this);
        addressTextView.setOnClickListener(this);
        tvHome.setOnClickListener(this);
        tvCompany.setOnClickListener(this);
        tvSelect.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        tvRetry.setOnClickListener(this);

        ScreenUtil.setTranslucentTitleView(this, llTitleLayout);
    }

    /**
     * 设置公司和家的地址
     */
    private void setCommonAddress() {
        if (companyInfo != null) {
            tvCompany.setSelected(true);
        } else {
            tvCompany.setSelected(false);
        }

        if (homeInfo != null) {
            tvHome.setSelected(true);
        } else {
            tvHome.setSelected(false);
        }
    }

    /**
     * Restores home and company addresses from JSON strings written by saveData. Both strings must
     * be non-empty, or neither is loaded. If the home string fails to parse, companyInfo keeps its
     * new value and the shortcut states are not refreshed.
     */
    private void getCommonAddress() {
        String company = UserPrefManager.getPrefString("pref.key.common.address_company", "");
        String home = UserPrefManager.getPrefString("pref.key.common.address_home", "");
        if (!TextUtils.isEmpty(company) && !TextUtils.isEmpty(home)) {
            try {
                JSONObject companyJ = new JSONObject(company);
                companyInfo = CommonAddressParser.getCommonAddress(companyJ);
                JSONObject homeJ = new JSONObject(home);
                homeInfo = CommonAddressParser.getCommonAddress(homeJ);

                setCommonAddress();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Exactly one of the three panes is visible at a time. These three methods switch between
     * progress, list and error.
     */
    private void showContentProgressView() {
        contentProgressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        listErrorLayout.setVisibility(View.GONE);
    }

    private void showContentListView() {
        contentProgressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        listErrorLayout.setVisibility(View.GONE);
    }

    private void showContentListErrorView(String str) {
        contentProgressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        listErrorLayout.setVisibility(View.VISIBLE);
        errorTextView.setText(str);
    }

    /**
     * 根据地址信息查询附近的地址列表
     * 根据中心点获取它的前第一个设置为它的热点地址(定位)
     *
     * @param info 地址信息
     */
    private void requestNewListData(AddressInfo info) {
        searchAddressInfo = info;
        currentPage = 0;
        if (info != null && info.latitude != 0 && info.longitude != 0) { // 第一个位置为定位点
            setFirstPosition(info);
            LatLng latLng = new LatLng(info.latitude, info.longitude);
            searchAround(latLng);
        } else {
            showContentListErrorView("暂无法获取地址，请检查网络或重试");
        }
    }

    /**
     * 请求附近的站点信息
     */
    private void requestNearSiteListData(LatLng latlng) {
        if (latlng.latitude == 0 || latlng.longitude == 0) return;

        LatLng locationll = MyLocationManager.getInstance().getLastKnowLatLng();
        if (locationll == null || locationll.latitude == 0 || locationll.longitude == 0) {
            ToastUtil.showShort("未能获取定位信息");
        } else {
            UrlHttpManager.getInstance().getNearSiteList(this, latlng.latitude, latlng.longitude, REQUEST_GET_NEAR_SITE_LIST);
        }
    }

    /**
     * 请求公司、家的地址
     */
    private void requestCommonAddress() {
        UrlHttpManager.getInstance().getCommonAddress(this, TOKEN_GET_COMMON_ADDRESS);
    }

    /**
     * 将第一个地址设为定位点
     *
     * @param info 地址信息
     */
    private void setFirstPosition(AddressInfo info) {
        ArrayList<AddressInfo> list = new ArrayList<AddressInfo>();
        list.add(info);
        adapter.setSelectedPosition(0);
        adapter.refreshList(list);
        currentAddressInfo = info;
    }

    /**
     * 附近搜索
     *
     * @param latLng 经纬度
     */
    private void searchAround(LatLng latLng) {
        poiQuery = new PoiSearch.Query("", PrefManager.getPrefString("pref_key_poi_search_types", ""), currentAddressInfo.cityCode);
        poiQuery.setPageSize(20);// 设置每页最多返回多少条poiitem
        poiQuery.setPageNum(currentPage);// 设置查询页码
        PoiSearch poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude, latLng.longitude), 1000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * 显示中点图标
     */
    private void showCenterPositionMarker() {
        Point point = new Point();
        point.x = locationImageView.getLeft() + locationImageView.getWidth() / 2;
        point.y = locationImageView.getTop() + locationImageView.getHeight();
        LatLng centerLocation = mMap.getProjection().fromScreenLocation(point);
        if (centerMarker == null) {
            centerMarker = mMap.addMarker(new MarkerOptions().anchor(0.5f, 1).position(centerLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_select_location_marker)));
        } else {
            centerMarker.setVisible(true);
            centerMarker.setPosition(centerLocation);
        }

    }

    /**
     * 隐藏中点图标
     */
    private void hideCenterPositionMarker() {
        if (centerMarker != null) {
            centerMarker.setVisible(false);
        }
    }

    /**
     * 根据经纬度获取地址详情
     *
     * @param latLonPoint 经纬度
     */
    private void getAddressDetail(LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 移动到指定位置
     *
     * @param ll
     * @param loadDataAfterMoving 移动完成后是否要请求地址反解
     */
    public void moveToPosition(LatLng ll, boolean loadDataAfterMoving) {
        if (ll != null) {
            this.loadDataAfterMoving = loadDataAfterMoving;
            changeCamera(CameraUpdateFactory.newLatLngZoom(ll, mMap.getCameraPosition().zoom));
        }
    }

    private void changeCamera(CameraUpdate update) {
        mMap.animateCamera(update);
    }

    /**
     * 增加站点标记图标
     *
     * @param info 站点信息
     */
    private void addMarker(NearSiteInfo info) {
        Marker mk = mMap.addMarker(new MarkerOptions().anchor(0.5f, 1).position(new LatLng(info.lat, info.lng))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bus_site)));
        mk.setObject(info);
        mk.setTitle("");
        nearBusMarkerList.add(mk);
    }

    /**
     * 延迟根据中心点请求站点信息
     * @param centerLocation
     */
    private void delayRequestNearSite(LatLng centerLocation) {
        handler.removeMessages(HANDLER_REQUEST_NEAR_SITE_LIST);
        Message msg = new Message();
        msg.what = HANDLER_REQUEST_NEAR_SITE_LIST;
        msg.obj = centerLocation;
        handler.sendMessageDelayed(msg, 500);
        lastValidLatLng = centerLocation;
    }

    /**
     * Created with the default constructor while the activity is constructed, so messages run on
     * that thread and requestNearSiteListData is called there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REQUEST_NEAR_SITE_LIST: {
                    LatLng ll = (LatLng) msg.obj;
                    requestNearSiteListData(ll);
                    break;
                }
            }
        }
    };

    /**
     * 是否需要请求附近的站点
     * @return
     */
    private boolean isNeedToRequest(LatLng point1, LatLng point2) {
        float scale = mMap.getScalePerPixel();
        float combineDis = (Global.screenWidth / 2) * scale;
        float pointDis = AMapUtils.calculateLineDistance(point1, point2);
        if (combineDis < pointDis) {
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter indexes are taken as one less than the list position, so position 3 selects
        // adapter item 2.
        int i = position - 1;
        AddressInfo info = adapter.getItem(i);
        if (info != null) {
            currentAddressInfo = info;
            // Moves without reverse-geocoding, so the tapped row stays selected and the list is
            // not rebuilt around the new center.
            moveToPosition(new LatLng(info.latitude, info.longitude), false);

            adapter.setSelectedPosition(i);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends currentAddressInfo back and closes. An empty main line is filled from descAddress
     * first, so the caller always gets a main line when a description exists. Callers check that
     * the selection is non-null with positive coordinates before calling.
     */
    private void returnResult() {
        if (StringUtil.isEmptyString(currentAddressInfo.mainAddress)) { // 主地址为空
            currentAddressInfo.mainAddress = currentAddressInfo.descAddress;
        }
        if (eventDefault == 0) {
        }
        Intent intent = new Intent();
        intent.putExtra("address", currentAddressInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // Dispatches server replies by token. Replies that are not successful are dropped without
        // a message.
        dismissDialog();
        switch (token) {
            case REQUEST_GET_NEAR_SITE_LIST: {
                if (resultData.isSuccess()) {
                    NearSiteListParser p = (NearSiteListParser) resultData.inflater();
                    // Old station markers are removed from the map and destroyed before the list
                    // is cleared, so each reply fully replaces the stations shown.
                    for (Marker m : nearBusMarkerList) {
                        m.remove();
                        m.destroy();
                    }
                    nearBusMarkerList.clear();
                    for (NearSiteInfo info : p.siteList) {
                        addMarker(info);
                    }
                }
                break;
            }
            case TOKEN_GET_COMMON_ADDRESS: {
                if (resultData.isSuccess()) {
                    CommonAddressParser commonAddressParser = (CommonAddressParser) resultData.inflater();
                    homeInfo = commonAddressParser.homeInfo;
                    companyInfo = commonAddressParser.companyInfo;
                    setCommonAddress();
                    // Persists the new values so getCommonAddress can restore them on the next
                    // launch.
                    saveData();
                }
                break;
            }
        }

    }

    /**
     * Stores each known address as its toString text, which getCommonAddress later parses back as
     * JSON. A null address leaves its previous stored value in place.
     */
    public void saveData() {
        if (homeInfo != null) {
            UserPrefManager.setPrefString("pref.key.common.address_home", homeInfo.toString());
        }
        if (companyInfo != null) {
            UserPrefManager.setPrefString("pref.key.common.address_company", companyInfo.toString());
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

    }

    @Override
    public void onRetryClick() {

    }

    /**
     * Counts a map-move statistic when a touch gesture ends, is cancelled or leaves the map.
     * Touch-down and move events are not counted.
     */
    @Override
    public void onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                handleStatisticsByType(TYPE_CLICK_MOVE);
                break;
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 0 && result != null && result.getRegeocodeAddress() != null) {
            RegeocodeAddress address = result.getRegeocodeAddress();
            String addressName = address.getFormatAddress();
            AddressInfo info = new AddressInfo();
            // Coordinates come from the query's point, not from the address. They are therefore
            // exactly the center computed in onCameraChangeFinish.
            info.latitude = result.getRegeocodeQuery().getPoint().getLatitude();
            info.longitude = result.getRegeocodeQuery().getPoint().getLongitude();
            if (currentAddressInfo == null || currentAddressInfo.latitude != info.latitude || currentAddressInfo.longitude != info.longitude) { // 只有位置改变了才重新赋值
                if (!StringUtils.isEmpty(address.getBuilding())) { // 小区
                    info.mainAddress = address.getBuilding();
                } else if (!StringUtils.isEmpty(address.getNeighborhood())) { // 附近
                    info.mainAddress = address.getNeighborhood();
                } else if (address.getRoads() != null && address.getRoads().size() > 0) { // 道路
                    info.mainAddress = address.getRoads().get(0).getName();
                }
            }
            info.descAddress = addressName;
            info.cityCode = address.getCityCode();
            showContentProgressView();
            requestNewListData(info);
            if (listView != null && listView.getRefreshableView() != null) {
                // Scrolls back to the top so the new anchor row is visible after a drag.
                listView.getRefreshableView().smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if (rCode == 0) {// 返回成功
            // Only a reply to the latest poiQuery is used. Replies to queries replaced by a newer
            // searchAround, for example during fast drags, are ignored.
            if (poiResult.getQuery().equals(poiQuery)) {
                listView.onRefreshComplete();
                showContentListView();
                if (poiResult != null && poiResult.getQuery() != null) {
                    List<PoiItem> poiItems = poiResult.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        // Sorts by type description in descending string order, so rows are
                        // grouped by type before they are converted.
                        Collections.sort(poiItems, new Comparator<PoiItem>() {
                            @Override
                            public int compare(PoiItem lhs, PoiItem rhs) {
                                return rhs.getTypeDes().compareTo(lhs.getTypeDes());
                            }
                        });
                        ArrayList<AddressInfo> list = new ArrayList<AddressInfo>();
                        for (PoiItem poiItem : poiItems) {
                            AddressInfo info = new AddressInfo();
                            info.mainAddress = poiItem.getTitle();
                            info.descAddress = poiItem.getSnippet();
                            info.latitude = poiItem.getLatLonPoint().getLatitude();
                            info.longitude = poiItem.getLatLonPoint().getLongitude();
                            info.cityCode = poiItem.getCityCode();
                            info.aDName = poiItem.getAdName();
                            list.add(info);
                        }
                        // Page above zero: the new rows are appended to the existing list. Page
                        // zero: a fresh list is used whose first entry is overwritten by the
                        // current row 0, the anchor from setFirstPosition. The first search result
                        // is therefore replaced rather than shown.
                        if (currentPage > 0) { // 多次搜索
                            ArrayList<AddressInfo> currentList = adapter.getList();
                            currentList.addAll(list);
                            adapter.refreshList(currentList);
                        } else { // 重新赋值
                            AddressInfo firstInfo = adapter.getItem(0);
                            list.set(0, firstInfo);
                            adapter.refreshList(list);
                        }
                    } else if (currentPage == 0) { // 没有搜索的结果
                        showContentListErrorView("暂无法获取地址，请检查网络或重试");
                    }
                } else { // 失败
                    showContentListErrorView("暂无法获取地址，请检查网络或重试");
                }
            }
        } else { // 失败
            showContentListErrorView("暂无法获取地址，请检查网络或重试");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked search result becomes the new anchor. The camera moves without
        // reverse-geocoding because the list is built from this address directly.
        if (requestCode == RESULT_SEARCH && resultCode == RESULT_OK) {
            AddressInfo info = (AddressInfo) data.getSerializableExtra("address");
            if (info != null) {
                eventDefault = 1;
                addressTextView.setText(info.mainAddress);
                moveToPosition(new LatLng(info.latitude, info.longitude), false);
                requestNewListData(info);
            }
        }
        // Reloads the shortcuts from preferences whatever the result code, since the editor screen
        // may have saved new values there.
        if (requestCode == RESULT_COMMON_ADDRESS) {
            getCommonAddress();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Home and company share one rule. When no one is logged in, the login screen opens. A
            // known address with positive coordinates returns at once. Otherwise the
            // common-address editor opens, and its result reloads the shortcuts.
            case R.id.tvHome: {
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivity(this, LoginActivity.class);
                } else {
                    if (homeInfo != null) {
                        currentAddressInfo = homeInfo;
                        if (currentAddressInfo != null && currentAddressInfo.latitude > 0 && currentAddressInfo.longitude > 0) {
                            returnResult(); // 返回信息
                        }
                    } else {
                        UsuallyAddressActivity.startFromThisActivity(this, RESULT_COMMON_ADDRESS);
                    }
                }
                break;
            }
            case R.id.tvCompany: {
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivity(this, LoginActivity.class);
                } else {
                    if (companyInfo != null) {
                        currentAddressInfo = companyInfo;
                        if (currentAddressInfo != null && currentAddressInfo.latitude > 0 && currentAddressInfo.longitude > 0) {
                            returnResult(); // 返回信息
                        }
                    } else {
                        UsuallyAddressActivity.startFromThisActivity(this, RESULT_COMMON_ADDRESS);
                    }
                }
                break;
            }
            case R.id.tvBack: {
                onBackPressed();
                break;
            }
            case R.id.addressTextView: {
                SearchAddressActivity.startThisActivity(this, hint, true, RESULT_SEARCH);
                break;
            }
            case R.id.tvSelect: {
                if (currentAddressInfo != null && currentAddressInfo.latitude > 0 && currentAddressInfo.longitude > 0) {
                    returnResult(); // 返回信息
                }
                break;
            }
            // Recenters on the stored device position at zoom 17. With no stored position a fresh
            // location is started, which also rebuilds the list.
            case R.id.ivLocation: { // 点击定位
                if (myLocationInfo != null) {
                    changeCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocationInfo.latitude, myLocationInfo.longitude), DEFAULT_ZOOM_VALUE));
                } else { // 连接定位
                    startLocation();
                }

                break;
            }
            // With no usable anchor, meaning none at all or both coordinates 0, the device is
            // located again. Otherwise the list is rebuilt from the last anchor.
            case R.id.retryBtn: {
                if (searchAddressInfo == null || (searchAddressInfo.latitude == 0 && searchAddressInfo.longitude == 0)) { // 连接定位
                    showContentProgressView();
                    startLocation();
                } else {
                    requestNewListData(searchAddressInfo);
                }
                break;
            }
        }

    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        if (!(marker.getObject() instanceof NearSiteInfo)) {
            return null;
        }
        NearSiteInfo info = (NearSiteInfo) marker.getObject();
        View view = LayoutInflater.from(this).inflate(R.layout.view_map_marker_bus_site_info, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView descTextView = (TextView) view.findViewById(R.id.descTextView);
        titleTextView.setText(info.siteName);
        descTextView.setText(info.count + "条线路");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        marker.setToTop();
        showCenterPositionMarker();// 覆盖数字后, 中心点图片在最底层, 需要再添加一个图标在顶层
        return view;
    }

    @Override
    public boolean onMarkerClick(Marker m) {
        lastClickMarker = m;
        if (m.isInfoWindowShown()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastClickMarker.hideInfoWindow();
                }
            }, 200);
        }
        return false;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        locationImageView.setVisibility(View.VISIBLE);
        hideCenterPositionMarker();
        LogUtil.show("onCameraChange");
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LogUtil.show("onCameraChangeFinish");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showCenterPositionMarker();
                locationImageView.setVisibility(View.GONE);
            }
        }, 500);

        Point point = new Point();
        point.x = locationImageView.getLeft() + locationImageView.getWidth() / 2;
        point.y = locationImageView.getTop() + locationImageView.getHeight();
        LatLng centerLocation = mMap.getProjection().fromScreenLocation(point);

        if (lastCenterLatLng == null || AMapUtils.calculateLineDistance(centerLocation, lastCenterLatLng) > 100) {
            // 需要通过地址反解析取出地址
            if (loadDataAfterMoving) {
                getAddressDetail(new LatLonPoint(centerLocation.latitude, centerLocation.longitude));
            } else { // 置为true
                loadDataAfterMoving = true;
            }
            // The first stop requests nearby stations at once. Later stops wait for a move of more
            // than half a screen width from lastValidLatLng and go through the 500 ms debounce.
            if (lastValidLatLng == null) {
                lastValidLatLng = centerLocation;
                requestNearSiteListData(lastValidLatLng);
            } else if (isNeedToRequest(centerLocation, lastValidLatLng)) {
                delayRequestNearSite(centerLocation);
            }
            lastCenterLatLng = centerLocation;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (lastClickMarker != null) {
            if (lastClickMarker.isVisible()) {
                lastClickMarker.hideInfoWindow();
            }
        }

    }

    @Override
    public void onMapLoaded() {
        if (isNeedMapLoaded) {
            LatLng ll = MyLocationManager.getInstance().getLastKnowLatLng();
            if (ll == null || ll.latitude == 0 || ll.longitude == 0) {
                LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(new LatLng(48.283193, 134.736328))
                        .include(new LatLng(18.20848, 109.577637))
                        .include(new LatLng(39.774769, 74.091797))
                        .build();
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
            } else {
                loadDataAfterMoving = false;
                changeCamera(CameraUpdateFactory.newLatLngZoom(ll, DEFAULT_ZOOM_VALUE));
            }
        }
    }

    /**
     * Opens the picker in the given style. No hint, shortcuts or starting address are passed, so
     * startup locates the device.
     */
    public static void startThisActivity(Activity activity, int request, int style) {
        Intent intent = new Intent(activity, SelectAddressActivity.class);
        intent.putExtra(KEY_STYLE, style);
        activity.startActivityForResult(intent, request);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void startFromThisActivity(Fragment fragment, String hint, boolean isShowUsuallyAddress, int request) {
        Intent intent = new Intent(fragment.getActivity(), SelectAddressActivity.class);
        intent.putExtra("hint", hint);
        intent.putExtra("isShowUsuallyAddress", isShowUsuallyAddress);
        fragment.startActivityForResult(intent, request);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void startFromThisActivity(Activity activity, String hint, boolean isShowUsuallyAddress, AddressInfo info, int request) {
        Intent intent = new Intent(activity, SelectAddressActivity.class);
        intent.putExtra("hint", hint);
        intent.putExtra("isShowUsuallyAddress", isShowUsuallyAddress);
        intent.putExtra("info", info);
        activity.startActivityForResult(intent, request);
    }

    private void handleStatistics() {
        handleStatisticsByType(TYPE_CLICK_SEARCH);
    }

    public static final int TYPE_CLICK_SEARCH = 1;
    public static final int TYPE_CLICK_MOVE = 2;

    /**
     * Records the event only when the previous screen was "MainActivity". The stored history is
     * checked only when the previous-screen value is empty.
     */
    private void handleStatisticsByType(int type) {
        String preActivity = ActivityRecord.getInstance().getPreActivity();
        if (!TextUtils.isEmpty(preActivity)) {
            if ("MainActivity".equals(preActivity)) { // 上一界面是主页面
                executeStatisticsByType(type);
            }
        } else {
            String preActivityHistory = ActivityRecord.getInstance().getPreActivityHistory();
            if (!TextUtils.isEmpty(preActivityHistory)) { // 之前使用
                if ("MainActivity".equals(preActivityHistory)) {
                    executeStatisticsByType(type);
                }
            }
        }
    }

    /**
     * Saves one business event named "move" or "search" according to the type. Other type values
     * save nothing.
     */
    private void executeStatisticsByType(int type) {
        switch (type) {
            case TYPE_CLICK_MOVE:
                BusinessEventInfo eventInfo = new BusinessEventInfo("move", 0);
                BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
                break;
            case TYPE_CLICK_SEARCH:
                BusinessEventInfo info = new BusinessEventInfo("search", 0);
                BusinessEventHelper.getInstance().saveEventInfo(info);
                break;
        }
    }
}
