/*
 * Shows a region picker that either displays a nested area list supplied by the caller or loads
 * one from a disk cache and the network, then hosts a city or area fragment chosen by a show type.
 * onCreate picks the source from whether the "areaList" extra is present. The network path runs
 * initData, then the cache callback and requestAreaList, then onSuccess, parserList and setData,
 * so setData may run twice and replace the fragment each time. conditionType picks the start or
 * end lists from the parser, and onFailure shows an error screen only while no fragment has been
 * placed.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.entity.CityAreaInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.error.NetworkError;
import com.galnero.network.parser.AreaListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.fragment.ChooseAreaFragment;
import com.galnero.ui.fragment.ChooseCityFragment;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 描述：地址选择Activity
 * 1、外部调用时，使用的是本地数据，需要传递组合好的areaList，showType；
 * 2、外部需要获取调用接口返回的地址信息的话，需要传递conditionType
 * 
 */
@Tag(getTagName = "ChooseCityAreaActivity")
public class ChooseCityAreaActivity extends SecondaryActivity {
	/* 出发地条件 */
	public static final int CONDITION_TYPE_START = 1;
	/* 目的地条件 */
	public static final int CONDITION_TYPE_END = 2;
	
	/**
	 * Token sent with the area request and matched in onSuccess and onFailure to recognise its
	 * response.
	 */
	private static final int TOKEN_GET_AREA = 1;
	
	/**
	 * Chooses between the parser's start and end lists in parserList; any other value leaves the
	 * list null with show type 1.
	 */
	private int conditionType = CONDITION_TYPE_START;
	private String titleName;// 标题
	
	// 子fragment
	private BaseFragment childFragment;
	
	/**
	 * True when the caller supplied the list; setData passes its negation to ChooseAreaFragment.
	 */
	private boolean isOutSideData = false;
	
	/** 用于回传的 key */
	public static final String RESULT_AREA_INFO_KEY = "areaInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city_area);
		
		Intent data = getIntent();
		titleName = data.getStringExtra("titleName");
		if (TextUtils.isEmpty(titleName)) {
			titleName="选择区域";
		}
		// On this path conditionType is not read and stays CONDITION_TYPE_START; a missing
		// "showType" gives -1, which setData does not match, so the screen toasts and finishes.
		if (data.hasExtra("areaList")) {// 外部调用
			isOutSideData = true;
			int showType = data.getIntExtra("showType", -1);
			ArrayList<ArrayList<CityAreaInfo>> areaList = (ArrayList<ArrayList<CityAreaInfo>>) data.getSerializableExtra("areaList");
			initView();
			setData(showType, areaList);
		} else {
			// Defaults to 0 when absent, which matches neither condition, so parserList shows type
			// 1 with a null list.
			conditionType = data.getIntExtra("conditionType", 0);
			initView();
			initData();
		}
	}
	
	private void initView() {
		setTitleView(titleName,null);
	}
	
	private void initData() {
		showLoadingLayout();
		// A cached response is parsed the same way as a network one, so a list can appear before
		// the request returns; an empty cache is skipped, and the request is sent either way.
		CacheFromSDUtil.getCache("cache.key.area.list", new CacheFromSDUtil.CacheListener() {
			@Override
			public void onGetCache(String cache) {
				if (!StringUtil.isEmptyString(cache)) {
					AreaListParser p = new AreaListParser();
					p.parser(cache);
					parserList(p);
				}
			}
		});
		requestAreaList();
	}
	
	private void parserList(AreaListParser p) {
		ArrayList<ArrayList<CityAreaInfo>> areaList = null;
		// Kept at 1 when conditionType matches neither constant.
		int showType = 1;
		if (conditionType == CONDITION_TYPE_START) {
			areaList = p.startList;
			showType = p.startShowType;
		} else if (conditionType == CONDITION_TYPE_END) {
			areaList = p.endList;
			showType = p.endShowType;
		}
		setData(showType, areaList);
	}
	
	private void setData(int showType, ArrayList<ArrayList<CityAreaInfo>> areaList) {
		// Type 1 is a plain city list, type 2 an area list, and type 3 retitles the screen and
		// passes the caller's title to the fragment. An unmatched value keeps any fragment set by
		// an earlier call; if none was set, the screen toasts and finishes.
		switch (showType) {
		case 1:
			childFragment = ChooseCityFragment.newInstance(areaList, null, false);
			break;
		case 2:
			childFragment = ChooseAreaFragment.newInstance(areaList, !isOutSideData);
			break;
		case 3:
			setTitleView("选择城市",null);
			childFragment = ChooseCityFragment.newInstance(areaList, titleName, true);
			break;
		}
		if (childFragment != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.rootLayout, childFragment).commit();
		} else {
			ToastUtil.showShort("目前暂不支持返回的地点类型：" + showType + "\n请升级版本");
			finish();
		}
	}
	
	/** 发起区域列表获取请求 */
	private void requestAreaList() {
		UrlHttpManager.getInstance().getAreaList(this, TOKEN_GET_AREA);
	}
	
	@Override
	public void onSuccess(ResultData data, int taskID, int token) {
		dismissDialog();
		switch (token) {
		case TOKEN_GET_AREA:
			//正常情况
			showContentLayout();
			if (data.isSuccess()) {
				AreaListParser p = (AreaListParser) data.inflater();
				parserList(p);
				// Saved under the same key read in initData, and only after a successful parse, so
				// the next open can show it at once.
				CacheFromSDUtil.saveCache("cache.key.area.list", data.getDataStr());
			}
			break;
		}
	}
	
	@Override
	public void onFailure(int statusCode, String substring, int taskID, int token, BaseError error) {
		dismissDialog();
		switch (token) {
		case TOKEN_GET_AREA:
			// A fragment already shown from cache stays visible, and the failure is silent.
			if (childFragment == null) {
				if (error instanceof NetworkError) {
					setErrorLayoutTextView(getResources().getString(R.string.default_nonetwork_str) + "[" + statusCode + "]");
					showNoNetworkLayout();
				} else {
					setErrorLayoutTextView(getResources().getString(R.string.default_error_str) + "[" + statusCode + "]");
					showErrorLayout();
				}
			}
			break;
		}
	}
	
	@Override
	public void onRetryClick() {
		// Retry goes to the network only; the cache is not read again.
		showLoadingLayout();
		requestAreaList();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * 从fragment启动
	 * @param fragment 调用的类
	 * @param title 标题
	 * @param condition 回调的内容配置
	 */
	public static void startThisActivityForResult(Fragment fragment, String title, int condition, int requestCode) {
		// Network variant: without "areaList", onCreate takes the loading path and uses condition
		// to pick start or end lists.
		Intent intent = new Intent(fragment.getActivity(), ChooseCityAreaActivity.class);
		intent.putExtra("titleName", title);
		intent.putExtra("conditionType", condition);
		fragment.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 从fragment启动
	 * @param fragment 调用的类
	 * @param title 标题
	 * @param showType 显示类型
	 * @param areaList 需要显示区域配置
	 */
	public static void startThisActivityForResult(Fragment fragment, String title, int showType, ArrayList<ArrayList<CityAreaInfo>> areaList, int requestCode) {
		// Local-data variant: the presence of "areaList" makes onCreate skip the cache and
		// network.
		Intent intent = new Intent(fragment.getActivity(), ChooseCityAreaActivity.class);
		intent.putExtra("titleName", title);
		intent.putExtra("showType", showType);
		intent.putExtra("areaList", areaList);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从Activity启动
	 * @param activity 调用的类
	 * @param title 标题
	 * @param showType 显示类型
	 * @param areaList 需要显示区域配置
	 */
	public static void startThisActivityForResult(Activity activity, String title, int showType, ArrayList<ArrayList<CityAreaInfo>> areaList, int requestCode) {
		Intent intent = new Intent(activity, ChooseCityAreaActivity.class);
		intent.putExtra("titleName", title);
		intent.putExtra("showType", showType);
		intent.putExtra("areaList", areaList);
		activity.startActivityForResult(intent, requestCode);
	}
}
