/*
 * Shows one address, passed in as an AddressInfo extra, on an AMap map with a red marker, along
 * with its main and detailed text. A button sends the address to Utils.gotoOtherNavi for
 * navigation. While the page is in the foreground, MyLocationManager sends location fixes to
 * onLocationChanged, which keeps a blue marker on the user's current position. Both markers are
 * created once and then moved, and the map object is looked up in assignViews before any marker is
 * drawn.
 */
package com.galnero.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galnero.R;
import com.galnero.entity.AddressInfo;
import com.galnero.methods.MyLocationManager;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

/**
 * 
 * 查看某个特定位置的页面
 */
@Tag(getTagName = "LocationActivity")
public class LocationActivity extends SecondaryActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * Extra key used by both startThisActivity and onCreate for the address.
     */
    public static final String KEY_ADDRESS_INFO = "addressInfo";

    /**
     * 更新位置信息间隔（毫秒）
     */
    private static final int MY_LOCATION_UPDATE_TIME = 1000;

    /**
     * 地图对象
     */
    private AMap mMap;

    private AddressInfo addressInfo;

    /**
     * 位置标记
     */
    private Marker locationMarker;

    /**
     * 乘客定位标记
     */
    private Marker userlocationMarker;

    /**
     * 主地址显示内容
     */
    private TextView tvMainLocation;

    /**
     * 详细地址内容
     */
    private TextView tvDescLocation;

    private Button btNavi;

    public static void startThisActivity(Context context, AddressInfo infoList) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra(KEY_ADDRESS_INFO, infoList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location);
        setTitleView("位置", null);

        addressInfo = (AddressInfo) getIntent().getSerializableExtra(KEY_ADDRESS_INFO);

        // Without an address, the views are not set up and no marker is placed; only the toast is
        // shown.
        if (addressInfo == null) {
            ToastUtil.showShort("传入的地址异常");
        } else {
            assignViews();
            initData();
            setLocationMarker(new LatLng(addressInfo.latitude, addressInfo.longitude));
        }

    }

    private void initData() {
        // 主地址
        tvMainLocation.setText(addressInfo.mainAddress);
        // 详细地址
        tvDescLocation.setText(addressInfo.descAddress);
    }

    private void assignViews() {
        // The map is taken from the layout's SupportMapFragment once and reused, with its zoom
        // buttons hidden.
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
                    R.id.map);

            mMap = mapFragment.getMap();
            mMap.getUiSettings().setZoomControlsEnabled(false);
        }
        this.tvMainLocation = (TextView) findViewById(R.id.tvMainLocation);
        this.tvDescLocation = (TextView) findViewById(R.id.tvDescLocation);
        this.btNavi = (Button) findViewById(R.id.btNavi);

        btNavi.setOnClickListener(this);
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int httpStatusCode, String errorNo, int taskId, int token, BaseError baseDataError) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btNavi:
            // Passes the address name and coordinates to Utils.gotoOtherNavi to start navigation.
            Utils.gotoOtherNavi(this, addressInfo.mainAddress, addressInfo.latitude, addressInfo.longitude);
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 注册定位更新
        MyLocationManager.getInstance().startLocation(this, MY_LOCATION_UPDATE_TIME);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 注销定位更新
        MyLocationManager.getInstance().stopLocation(this);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Only fixes with error code 0 move the user marker; null or failed fixes are ignored.
            if (amapLocation.getErrorCode() == 0) {
                LatLng curPosition = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // 绘制当前乘客位置
                updateUserLocationMarker(curPosition);
            }
        }
    }

    private void updateUserLocationMarker(LatLng position) {
        // The marker is created on the first fix and moved on later ones, so there is at most one
        // user marker. anchor(0.5f, 1f) puts the bottom centre of the icon on the position.
        if (userlocationMarker == null) {
            userlocationMarker = mMap.addMarker(new MarkerOptions().position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_blue_user)).anchor(0.5f, 1f));
        } else {
            userlocationMarker.setPosition(position);
        }
    }

    /**
     * 设置地图位置标记物
     */
    private void setLocationMarker(LatLng location) {
        // Reuses one address marker in the same way, then centres the camera on the location at
        // zoom level 17.
        if (locationMarker == null) {
            locationMarker = mMap.addMarker(new MarkerOptions().position(location)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_red_mark)).anchor(0.5f, 1f));
        } else {
            locationMarker.setPosition(location);
        }

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 17));// 放大到17
    }
}
