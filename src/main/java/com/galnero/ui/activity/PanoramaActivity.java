/*
 * Shows a street-level panorama of a site passed in as an OnAndOffSiteInfo extra. initData fills
 * the name, time and detail labels and starts an asynchronous AMap reverse geocode whose callback
 * fills the address label. It then converts the site's GCJ-02 coordinate with the Baidu converter
 * into resultPointLL and loads the panorama there. When a load ends, onLoadPanoramaEnd turns the
 * view toward the site, but only while isCalcPanoramaHeading is set; goBackCoordPoint reloads the
 * site and sets the flag again. A first-visit hint is hidden after five seconds by mHandler.
 */
package com.galnero.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.lbsapi.panoramaview.ImageMarker;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.lbsapi.tools.CoordinateConverter;
import com.baidu.lbsapi.tools.Point;
import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.entity.OnAndOffSiteInfo;
import com.galnero.methods.Tag;
import com.galnero.ui.base.BaseActivity;
import com.galnero.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

@Tag(getTagName = "PanoramaActivity")
public class PanoramaActivity extends BaseActivity implements View.OnClickListener,PanoramaViewListener{
	private static final String TAG = "PanoramaActivity";

	private PanoramaView tvPanorama;
	private ImageView backBtn; 
	
	/**由GCJ02坐标转换得到的实景坐标点*/
	Point resultPointLL = null;

	private float panoramaHeading;
	private static final String KEY_TARGET_INFO = "key_target_info";

	private TextView tvTimeAndSiteName;
	private TextView tvAddress;
	private TextView tvSiteDetail;
	private ImageView ivCoordPoint;
	private TextView tvHint;

	/**
	 * When true, the next onLoadPanoramaEnd computes and applies a heading, then clears the flag,
	 * so later loads keep the current view until goBackCoordPoint sets it again.
	 */
	private  boolean isCalcPanoramaHeading = true;//计算Panorama Heading标识
	private boolean isShowCoordPointBtn = true;
	private boolean isShowHintSiteIcon = false;

	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panorama);
		initView();
		initData();
	}

	private void initView() {
		tvPanorama = (PanoramaView)findViewById(R.id.tvPanorama);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		ivCoordPoint = (ImageView) findViewById(R.id.ivCoordPoint);
		tvTimeAndSiteName = (TextView) findViewById(R.id.tvTimeAndSiteName);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvSiteDetail = (TextView) findViewById(R.id.tvSiteDetail);
		tvHint = (TextView) findViewById(R.id.tvHint);
		backBtn.setOnClickListener(this);
		ivCoordPoint.setOnClickListener(this);
	}

	private void initData() {
		OnAndOffSiteInfo targetInfo = (OnAndOffSiteInfo) getIntent().getSerializableExtra(KEY_TARGET_INFO);

		// With no extra the activity finishes early, leaving resultPointLL null and the panorama
		// listener unset.
		if (targetInfo == null) {
			ToastUtil.showShort("实景获取失败,请重新选择");
			finish();
		} else {

			// With a time string the label reads time, two spaces, then name; an empty name leaves
			// the label empty even when a time exists.
			if(TextUtils.isEmpty(targetInfo.siteTimeStr)){
				tvTimeAndSiteName.setText(TextUtils.isEmpty(targetInfo.name) ? "" : targetInfo.name);
			}else
			tvTimeAndSiteName.setText(TextUtils.isEmpty(targetInfo.name) ? "" : targetInfo.siteTimeStr + "  " + targetInfo.name);

			if (TextUtils.isEmpty(targetInfo.imageDetail)) {
				tvSiteDetail.setText("无");
			} else {
				tvSiteDetail.setText(targetInfo.imageDetail);
			}

			GeocodeSearch geocodeSearch = new GeocodeSearch(this);

			geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
				@Override
				public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
					if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
						return;
					}
					RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
					String formatAddress = regeocodeAddress.getFormatAddress();

					String district = regeocodeAddress.getDistrict();
					// Trims the address to start at the district. For example,
					// "ProvinceCityDistrictRoad 1" with district "District" splits into
					// "ProvinceCity" and "Road 1", giving "DistrictRoad 1". If the district ends
					// the string, the trailing empty part is dropped and the full address is used.
					if (!TextUtils.isEmpty(district) && formatAddress.contains(district)) {
						String[] strings = formatAddress.split(district);
						if (strings != null && strings.length >= 2) {
							String address = district + strings[1];
							tvAddress.setText(address);
						} else {
							tvAddress.setText(formatAddress);
						}
					} else {
						tvAddress.setText(formatAddress);
					}
				}

				@Override
				public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

				}
			});

			// LatLonPoint takes latitude first, while the Baidu Point below takes longitude as x
			// and latitude as y.
			LatLonPoint latLonPoint = new LatLonPoint(targetInfo.lat, targetInfo.lng);
			// Reverse-geocodes within a 200-metre radius, treating the point as AMap ("autonavi")
			// coordinates.
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
			geocodeSearch.getFromLocationAsyn(query);


			tvPanorama.removeAllMarker();
			tvPanorama.setShowTopoLink(true);
			tvPanorama.setPanoramaLevel(5);
			tvPanorama.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionLow);


			Point sourcePoint = new Point(targetInfo.lng, targetInfo.lat);
			// The site is stored in GCJ-02, so it is converted into the coordinate system the
			// Baidu panorama loads from.
			resultPointLL = CoordinateConverter.converter(CoordinateConverter.COOR_TYPE.COOR_TYPE_GCJ02, sourcePoint);

			tvPanorama.setPanorama(resultPointLL.x, resultPointLL.y);

			// The preference defaults to true, so the hint appears on the first visit only; the
			// flag is cleared at once and message 0 hides the hint after 5000 ms.
			if (PrefManager.getPrefBoolean("pref_key_show_panorama_hint", true)) {
				tvHint.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(0, 5000);
				PrefManager.setPrefBoolean("pref_key_show_panorama_hint", false);
			}else{
				tvHint.setVisibility(View.GONE);
			}

			ivCoordPoint.setVisibility(View.GONE);

			tvPanorama.setPanoramaViewListener(this);
		}
	}

	/**
	 * Builds a marker at the converted site point, using the waiting-for-bus icon and a height of
	 * -2.
	 */
	private ImageMarker getImageMarker() {
		ImageMarker imageMarker = new ImageMarker();
		imageMarker.setMarkerPosition(resultPointLL);
		imageMarker.setMarkerHeight(-2);
		imageMarker.setMarker(getResources().getDrawable(R.drawable.icon_waitforbus));
		return imageMarker;
	}

	/**
	 * Hides the hint whatever message arrives. The handler is created with the activity, so it
	 * runs on the thread that built it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			tvHint.setVisibility(View.GONE);
		}
	};

	public static void startActivity(Context context,OnAndOffSiteInfo targetInfo){

		Intent intent = new Intent(context,PanoramaActivity.class);
		intent.putExtra(KEY_TARGET_INFO, targetInfo);
		context.startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.ivCoordPoint:
			goBackCoordPoint();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据目标实景点以及实景加载结果中的点计算panoramaHeading
	 * @param targetPoint 目标实景点
	 * @param endPoint 实景加载结果中的点
	 * @return panoramaHeading
	 */
	private double getPanoramaHeading(Point targetPoint, Point endPoint) {

		// Takes the offset from target to end with the y axis flipped, then converts it to a
		// heading in (0, 360]. For example, target (0,0) and end (10,10) give dp (10,-10), ta =
		// atan(-1) = -45, plus 180 = 135, so the heading is 225. A zero y offset gives 90 or 270.
		Point dp = new Point(endPoint.x - targetPoint.x, targetPoint.y - endPoint.y);
		double heading = 0;
		if (dp.y == 0) {
			heading = (dp.x < 0) ? 270 : 90;
		} else {
			double ta = 180 * Math.atan(dp.x / dp.y) / Math.PI;
			if (dp.y > 0) {
				if (dp.x < 0) {
					ta += 360;
				}
			} else {
				ta += 180;
			}
			heading = 360 - ta;
		}
		
		return heading;
	}

	@Override
	public void onDescriptionLoadEnd(String json) {


	}

	@Override
	public void onLoadPanoramaBegin() {
	

	}

	@Override
	public void onLoadPanoramaEnd(String json) {
		if (isCalcPanoramaHeading) {
			try {

				// The site point is converted to Mercator before being compared with the X and Y
				// read from the load-end JSON.
				Point mc = CoordinateConverter.LLConverter2MC(resultPointLL.x, resultPointLL.y);
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject != null) {

					double x = jsonObject.optDouble("X");
					double y = jsonObject.optDouble("Y");
					Point point = new Point(x, y);
					panoramaHeading = (float) getPanoramaHeading(mc, point);

					tvPanorama.setPanoramaHeading(panoramaHeading);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Cleared even when parsing fails, so a failed heading is not retried until
			// goBackCoordPoint.
			isCalcPanoramaHeading = false;
		}
	}

	@Override
	public void onLoadPanoramaError(String error) {
		// Only shows a toast; the screen stays open and nothing retries the load.
		ToastUtil.showShort("请检查下您的网络...");
	}

	@Override
	public void onMessage(String msgName, int msgType) {


	}

	@Override
	public void onCustomMarkerClick(String s) {
    }

	/**
	 * Reloads the site's own panorama and re-arms the heading flag, so the view turns to face the
	 * site again after the user has moved along panorama links.
	 */
	private void goBackCoordPoint() {
		tvPanorama.setPanorama(resultPointLL.x,
				resultPointLL.y);
		ivCoordPoint.setVisibility(View.GONE);
		isCalcPanoramaHeading = true;
		isShowCoordPointBtn = true;
		isShowHintSiteIcon = false;
	}

}
