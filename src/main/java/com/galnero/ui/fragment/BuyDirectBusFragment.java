/*
 * Shows a three-tab bus page, with a child fragment per tab swapped in one container, and below it
 * a list of activity ads for the current city. findView builds the tab fragments, shows the first
 * tab and reads the city code. initData then loads ads from the SD cache and requests fresh ones
 * from the server. Both paths end in handleActivityData, which rebuilds moreBusActivityList and
 * hands it to the adapter; a good server reply is also cached under the city's key. A city-change
 * event from EventBus re-reads the city code and bumps the request token, so replies for the old
 * city are dropped.
 */
package com.galnero.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.entity.ActivityAdInfo;
import com.galnero.entity.MaybeInterestInfo;
import com.galnero.event.CurrentCityInfoChangedEvent;
import com.galnero.methods.MyLocationManager;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ActivityAdParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.MaybeInterestAdapter;
import com.galnero.ui.base.BaseFragment_v2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyDirectBusFragment extends BaseFragment_v2 implements View.OnClickListener, UrlHttpListener<String> {
	/**
	 * Each tag is both the key in fragmentHashMap and the child fragment manager tag; tags[0..2]
	 * match the three tab views in onClick and findView.
	 */
	private static final String TAB_DIRECT_BUS = "tabDirectBus";
	private static final String TAB_SCENIC_BUS = "tabScenicBus";
	private static final String TAB_UNIVERSITY_BUS = "tabUniversityBus";
	private static String[] tags = new String[] { TAB_DIRECT_BUS, TAB_SCENIC_BUS, TAB_UNIVERSITY_BUS };
	/**
	 * Static, so it is shared by every instance of this class; findView resets it to null so the
	 * first showFragment call on a new view always runs its transaction.
	 */
	private static String currentTag = null;

	private static final int REQUEST_CODE_ACTIVITY_AD = 1;
	/**
	 * Token of the latest ad request; a city change moves it on, so answers for an older city
	 * are ignored.
	 */
	private int activityAdToken = REQUEST_CODE_ACTIVITY_AD;

	private TextView tvDirectBus, tvScenicBus, tvUniversityBus;
	private ImageView ivDirectBusImg;
	private ListView lvDirectBusMore;

	private MaybeInterestAdapter maybeInterestAdapter;
	private List<MaybeInterestInfo> moreBusActivityList;
	private String cityCode;

	private FragmentManager mFragmentManager;
	/**
	 * Records tags already passed to add(); commits run asynchronously, so findFragmentByTag can
	 * still return null right after an add, and this map stops the same fragment being added
	 * twice.
	 */
	private Map<String, Boolean> fragmentHasAddMap = new HashMap<String, Boolean>();
	public HashMap<String, BaseFragment_v2> fragmentHashMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; EventBus delivers
		// CurrentCityInfoChangedEvent to the onEvent method below by its name.
		EventBus.getDefault().register(this);
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_direct_bus, null);
		findView(view);
		return view;
	}

	private void findView(View view) {
		tvDirectBus = (TextView) view.findViewById(R.id.tvDirectBus);
		tvScenicBus = (TextView) view.findViewById(R.id.tvScenicBus);
		tvUniversityBus = (TextView) view.findViewById(R.id.tvUniversityBus);

		ivDirectBusImg = (ImageView) view.findViewById(R.id.ivDirectBusImg);
		lvDirectBusMore = (ListView) view.findViewById(R.id.lvDirectBusMore);

		tvDirectBus.setOnClickListener(this);
		tvScenicBus.setOnClickListener(this);
		tvUniversityBus.setOnClickListener(this);

		// The home pager rebuilds this page with the same instance when the menu changes, so the
		// tabs live in this page's own fragment manager and every new view starts them afresh.
		mFragmentManager = getChildFragmentManager();
		// Clears tab state left over from an earlier view of this same instance; without this,
		// showFragment(tags[0]) would be skipped if currentTag were still "tabDirectBus".
		currentTag = null;
		fragmentHasAddMap.clear();

		moreBusActivityList = new ArrayList<MaybeInterestInfo>();
		fragmentHashMap = new HashMap<String, BaseFragment_v2>();
		fragmentHashMap.put(tags[0], new DirectBusFragment());
		fragmentHashMap.put(tags[1], new ScenicBusFragment());
		fragmentHashMap.put(tags[2], new UniversityBusFragment());
		showFragment(tags[0]);
		setSelect(tvDirectBus.getId());

		maybeInterestAdapter = new MaybeInterestAdapter(getActivity());
		lvDirectBusMore.setAdapter(maybeInterestAdapter);
		
		// Read after the adapter exists; initData and getActivityCache build the cache key from
		// this value, so it must be set before initData runs.
		cityCode = MyLocationManager.getInstance().getCurrentCityCode();
	}

	@Override
	protected void initData() {
		// The cache read starts before the network request, so saved ads can fill the list first;
		// a later server reply replaces them through the same handleActivityData path.
		getActivityCache();
		requestActivityAd();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvDirectBus:
			showFragment(tags[0]);
			setSelect(v.getId());
			break;
		case R.id.tvScenicBus:
			showFragment(tags[1]);
			setSelect(v.getId());
			break;
		case R.id.tvUniversityBus:
			showFragment(tags[2]);
			setSelect(v.getId());
			break;

		default:
			break;
		}
	}

	/**
	 * 设置选中
	 * 
	 * @param select
	 */
	public void setSelect(int select) {
		// Only the tab whose id equals select is marked selected; the header image is then picked
		// from the same id.
		tvDirectBus.setSelected(tvDirectBus.getId() == select);
		tvScenicBus.setSelected(tvScenicBus.getId() == select);
		tvUniversityBus.setSelected(tvUniversityBus.getId() == select);

		// An id other than the three tabs leaves imgId at 0.
		int imgId = 0;
		switch (select) {
		case R.id.tvDirectBus:
			imgId = R.drawable.icon_default_img_direct;
			break;
		case R.id.tvScenicBus:
			imgId = R.drawable.icon_default_img_scenic;
			break;
		case R.id.tvUniversityBus:
			imgId = R.drawable.icon_default_img_university;
			break;

		default:
			break;
		}
		
		ivDirectBusImg.setImageResource(imgId);
	}

	/**
	 * 接口调用成功
	 */
	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		dismissDialog();
		// A reply carrying the current token is mapped back to REQUEST_CODE_ACTIVITY_AD; an older
		// one is dropped. Example: the first request uses 1, a city change raises the token to 2,
		// and a late reply with token 1 fails the equality check, meets 1 >= 1 and returns.
		if (token == activityAdToken) {
			token = REQUEST_CODE_ACTIVITY_AD;
		} else if (token >= REQUEST_CODE_ACTIVITY_AD) {
			return;
		}
		switch (token) {
		case REQUEST_CODE_ACTIVITY_AD:
			if (resultData.isSuccess()) {
				ActivityAdParser activityParser = (ActivityAdParser) resultData.inflater();
				handleActivityData(activityParser); 
				// Only replies for the current token reach here, and cityCode is updated before
				// the token moves on, so the key always names the city this data was requested
				// for.
				CacheFromSDUtil.saveCache("cache_key_more_bus_activity_ad_" + cityCode, resultData.getDataStr());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 接口调用失败
	 */
	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

	}

	/**
	 * 获取缓存
	 */
	private void getActivityCache() {
		// The key holds the city code, so each city keeps its own cached ad list; an empty cache
		// leaves the list as it is.
		CacheFromSDUtil.getCache("cache_key_more_bus_activity_ad_" + cityCode, new CacheFromSDUtil.CacheListener() {
			
			@Override
			public void onGetCache(String cache) {
				if (!TextUtils.isEmpty(cache)) {
					ActivityAdParser parser = new ActivityAdParser();
					parser.parser(cache);
					handleActivityData(parser);
				}
			}
		});
	}

	/**
	 * 处理活动信息数据
	 * 
	 * @param activityParser
	 */
	private void handleActivityData(ActivityAdParser activityParser) {
		// A null dataList clears the list, while a non-null one is reformatted; either way the
		// adapter gets the same moreBusActivityList object.
		if (activityParser != null) {
			if (activityParser.dataList != null) {
				formatActivityData(activityParser.dataList);
			} else {
				moreBusActivityList.clear();
			}
			
			lvDirectBusMore.setFocusable(false);
			maybeInterestAdapter.setData(moreBusActivityList);
			lvDirectBusMore.setFocusable(true);
		}
	}
	
	/**
	 * 格式化数据
	 * @param list
	 */
	private void formatActivityData(List<ActivityAdInfo> list) {
		// Builds one itemType 1 row first, then one itemType 0 row per ad; for example, 3 ads give
		// 4 rows. An empty input gives no rows at all, not even the first one.
		moreBusActivityList.clear();
		if (!list.isEmpty()) {
			MaybeInterestInfo maybeInterestInfo = new MaybeInterestInfo();
			maybeInterestInfo.itemType = 1;
			moreBusActivityList.add(maybeInterestInfo);
		}
		
		MaybeInterestInfo maybeInterestInfo;
		for (ActivityAdInfo info : list) {
			maybeInterestInfo = new MaybeInterestInfo();
			maybeInterestInfo.activityAdInfo = info;
			maybeInterestInfo.itemType = 0;
			moreBusActivityList.add(maybeInterestInfo);
		}
	}

	/**
	 * 加载活动信息广告数据
	 */
	private void requestActivityAd() {
		// The token travels with the request and comes back in onSuccess, where it is compared
		// with activityAdToken.
		UrlHttpManager.getInstance().getActivityAd(this,cityCode, activityAdToken);
	}

	/**
	 * 接受到通知城市信息改变的事件
	 * 
	 * @param baseEvent
	 */
	public void onEvent(CurrentCityInfoChangedEvent baseEvent) {
		cityCode = MyLocationManager.getInstance().getCurrentCityCode();
		// Moving the token makes any reply still in flight for the previous city look stale in
		// onSuccess.
		activityAdToken++;
		
		requestActivityAd();
	}

	private void showFragment(String tag) {
		// Clicking the tab already shown does nothing, so no empty transaction is committed.
		if (!tag.equals(currentTag)) {
			Fragment fragment = mFragmentManager.findFragmentByTag(tag);
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			// Hides every other tab fragment the manager already knows, so only the chosen one
			// stays visible in the container.
			for (String t : tags) {
				if (!t.equals(tag)) {
					Fragment oldfragment = mFragmentManager.findFragmentByTag(t);
					if (oldfragment != null) {
						fragmentTransaction.hide(oldfragment);
					}
				}
			}

			// The fragment manager does not know this tag yet; the prebuilt instance is added
			// once, and if an add is already pending it is only shown.
			if (fragment == null) {
				fragment = fragmentHashMap.get(tag);
				if (fragmentHasAddMap.get(tag) == null) {
					try {
						fragmentTransaction.add(R.id.directBusContainer, fragment, tag);
						fragmentHasAddMap.put(tag, true);
					} catch (Exception e) {
					}
				} else {
					fragmentTransaction.show(fragment);
				}
			} else {
				fragmentTransaction.show(fragment);
			}
			// currentTag is updated only after a transaction has been committed.
			fragmentTransaction.commitAllowingStateLoss();
			currentTag = tag;
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
