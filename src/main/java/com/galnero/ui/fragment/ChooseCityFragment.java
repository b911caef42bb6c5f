/*
 * Shows an alphabetical city list, with a header row for the device's current city and a letter
 * side bar, and returns the chosen city to the host activity. newInstance stores the grouped area
 * list, a title and the isChooseArea flag; initView builds the list and side bar, and initData
 * fills the adapter and then looks up the location. A city tap returns the city at once, or, in
 * area mode, opens ChooseCityAreaActivity with that city's group. Results from that screen or from
 * the search screen are passed on by onActivityResult through setResultOk, which ends the host
 * activity.
 */
package com.galnero.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.galnero.R;
import com.galnero.entity.CityAreaInfo;
import com.galnero.methods.MyLocationManager;
import com.galnero.ui.activity.ChooseCityAreaActivity;
import com.galnero.ui.activity.SearchCityAreaActivity;
import com.galnero.ui.adapter.ChooseCityAdapter;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.view.indexlistview.SideBar;

import java.util.ArrayList;

public class ChooseCityFragment extends BaseFragment implements View.OnClickListener{

	public static final String RESULT_AREA_INFO_KEY = "areaInfo";

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int RESULT_CHOOSE_AREA = 1;
	private static final int RESULT_SEARCH = 2;

	/**
	 * The list entry matching the located city; it stays null until a location code matches a city
	 * in the adapter, and the location row ignores taps until then.
	 */
	private CityAreaInfo tempAreaInfo;
	private ArrayList<ArrayList<CityAreaInfo>> areaList;

	private ChooseCityAdapter cityAdapter;
	private ListView cityListView;

	private View headView;
	private TextView tvLocation;
	private LinearLayout llLocation;

	private TextView indexListViewDialog;
	private SideBar indexListViewSidebar;
	private String[] hashKeyTop = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private boolean isChooseArea;
	private String areaTitleName;

	public static ChooseCityFragment newInstance(ArrayList<ArrayList<CityAreaInfo>> areaList, String titleName, boolean isChooseArea) {
		ChooseCityFragment f = new ChooseCityFragment();
		Bundle b = new Bundle();
		b.putSerializable("areaList", areaList);
		b.putString("titleName", titleName);
		b.putBoolean("isChooseArea", isChooseArea);
		f.setArguments(b);
		return f;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_choose_city, null);
		isChooseArea = getArguments().getBoolean("isChooseArea");
		areaTitleName = getArguments().getString("titleName");
		initView(view);
		return view;
	}

	@Override
	protected void initData() {
		Bundle b = getArguments();
		if (b != null) {
			areaList = (ArrayList<ArrayList<CityAreaInfo>>) b.getSerializable("areaList");
			setData(areaList);
			getLocation();
		}
	}

	private void setData(ArrayList<ArrayList<CityAreaInfo>> areaList) {
		if (areaList != null) {
			cityAdapter.refreshList(areaList);
		}
	}

	private void initView(View view) {
		cityListView = (ListView) view.findViewById(R.id.cityListView);
		initHeadView();
		cityListView.addHeaderView(headView);

		cityAdapter = new ChooseCityAdapter(getActivity());
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(onCityItemClickListener);

		indexListViewDialog = (TextView) view.findViewById(R.id.indexListViewDialog);
		indexListViewSidebar = (SideBar) view.findViewById(R.id.indexListViewSidebar);
		indexListViewSidebar.setTextView(indexListViewDialog);
		indexListViewSidebar.setHashKeyTop(hashKeyTop);
		indexListViewSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Adapter positions do not count the header, so the header count is added.
				// Example: with one header, a section starting at adapter index 5 selects list row
				// 6. A key with no section only scrolls, to the top, when it is one of the two
				// non-letter keys checked here.
				int position = cityAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					cityListView.setSelection(position + cityListView.getHeaderViewsCount());
				} else if (s.charAt(0) == '热' || s.charAt(0) == '定') {
					cityListView.setSelection(0);
				}
			}
		});
		llLocation.setOnClickListener(this);
		view.findViewById(R.id.searchLayout).setOnClickListener(this);
	}

	private void initHeadView() {
		headView = View.inflate(getActivity(), R.layout.item_choose_city_top, null);
		llLocation = (LinearLayout) headView.findViewById(R.id.llLocation);
		tvLocation = (TextView) headView.findViewById(R.id.tvLogcation);
	}

	/**
	 * 设置位置信息
	 * 
	 * @param gpsCityCode
	 */
	private void setLocationInfo(String gpsCityCode) {
		// The first city whose code equals the GPS code is kept and shown; with no match, the row
		// and tempAreaInfo keep their old values.
		if (cityAdapter.getList() != null) {
			for (CityAreaInfo areaInfo : cityAdapter.getList()) {
				if (gpsCityCode.equals(areaInfo.cityCode)) {
					tempAreaInfo = areaInfo;
					tvLocation.setText(areaInfo.cityName);
					break;
				}
			}
		}
	}
	
	private void clickItemEvent(CityAreaInfo areaInfo){
		if(areaInfo != null){
			// In area mode, the city's own group of areas is sent to the area screen as a
			// one-element list, and this activity stays open to wait for its result; if no group's
			// first entry matches, nothing happens.
			if (isChooseArea) {
				for (ArrayList<CityAreaInfo> mList : areaList) {
					if (mList.get(0).cityCode == areaInfo.cityCode) {
						ArrayList<ArrayList<CityAreaInfo>> newList = new ArrayList<ArrayList<CityAreaInfo>>();
						newList.add(mList);
						ChooseCityAreaActivity.startThisActivityForResult(ChooseCityFragment.this, areaTitleName, RESULT_SEARCH, newList, RESULT_CHOOSE_AREA);
						break;
					}
				}
				return;
			}
			setResultOk(areaInfo);
		}
	}

	private AdapterView.OnItemClickListener onCityItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list reports positions that count the header, while the adapter does not, so the
			// header count is subtracted.
			CityAreaInfo areaInfo = cityAdapter.getItem(position - cityListView.getHeaderViewsCount());
			clickItemEvent(areaInfo);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchLayout:
			SearchCityAreaActivity.startThisActivityForResult(ChooseCityFragment.this, areaList, isChooseArea, RESULT_SEARCH);
			break;
		case R.id.llLocation:
			if (tempAreaInfo != null) {
				clickItemEvent(tempAreaInfo);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Both screens return the area under "areaInfo", the same
		// key as RESULT_AREA_INFO_KEY here and in ChooseAreaFragment, and it is passed straight
		// back to this activity's caller.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_CHOOSE_AREA:
				CityAreaInfo areaInfo = (CityAreaInfo) data.getSerializableExtra(RESULT_AREA_INFO_KEY);
				setResultOk(areaInfo);
				break;
			case RESULT_SEARCH:
				CityAreaInfo searchAreaInfo = (CityAreaInfo) data.getSerializableExtra(RESULT_AREA_INFO_KEY);
				setResultOk(searchAreaInfo);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void setResultOk(CityAreaInfo areaInfo) {
		Intent intent = new Intent();
		intent.putExtra(RESULT_AREA_INFO_KEY, areaInfo);
		getActivity().setResult(getActivity().RESULT_OK, intent);
		getActivity().finish();
	}

	/**
	 * 位置
	 */
	private void getLocation() {
		// A GPS city code the manager already holds is shown at once, before a new fix arrives.
		String cityCode = MyLocationManager.getInstance().getGpsCityCode();
		if(!TextUtils.isEmpty(cityCode)){
			setLocationInfo(cityCode);
		}

		MyLocationManager.getInstance().startLocation(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				// A new fix only updates the row when it has a city code that differs from the
				// city already shown; the listener is stopped after the first callback either way,
				// so at most one fresh fix is used.
				if (!TextUtils.isEmpty(location.getCityCode()) && (tempAreaInfo == null || !location.getCityCode().equals(tempAreaInfo.cityCode))) {
					setLocationInfo(location.getCityCode());
				}
				MyLocationManager.getInstance().stopLocation(this);
			}
		}, -1L);
	}

}
