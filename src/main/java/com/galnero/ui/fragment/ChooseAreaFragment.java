/*
 * Shows a list of city areas passed in through the fragment arguments and returns the tapped area
 * to the host activity. newInstance stores the grouped area list and an isShowCity flag in the
 * arguments. initView reads the flag into the adapter, and initData reads the list and fills the
 * adapter. A tap on an item that resolves to an area sets RESULT_OK with that CityAreaInfo under
 * RESULT_AREA_INFO_KEY and finishes the activity.
 */
package com.galnero.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnero.R;
import com.galnero.entity.CityAreaInfo;
import com.galnero.ui.adapter.ChooseAreaAdapter;
import com.galnero.ui.base.BaseFragment;

import java.util.ArrayList;

public class ChooseAreaFragment extends BaseFragment{

	public static final String RESULT_AREA_INFO_KEY = "areaInfo";

	private CityAreaInfo tempAreaInfo;
	private ArrayList<ArrayList<CityAreaInfo>> areaList;

	private ChooseAreaAdapter areaAdapter;
	private ListView areaListView;

	/**
	 * The list is stored as a Serializable, so the caller's groups must hold serializable
	 * CityAreaInfo items; initData reads them back under the same "areaList" key.
	 */
	public static ChooseAreaFragment newInstance(ArrayList<ArrayList<CityAreaInfo>> areaList, boolean isShowCity) {
		ChooseAreaFragment f = new ChooseAreaFragment();
		Bundle b = new Bundle();
		b.putSerializable("areaList", areaList);
		b.putBoolean("isShowCity", isShowCity);
		f.setArguments(b);
		return f;
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_choose_area, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		areaListView = (ListView) view.findViewById(R.id.areaListView);

		areaAdapter = new ChooseAreaAdapter(getActivity());
		areaAdapter.setShowCity(getArguments().getBoolean("isShowCity"));
		areaListView.setAdapter(areaAdapter);
		areaListView.setOnItemClickListener(onCityItemClickListener);
	}

	@Override
	protected void initData() {
		Bundle b = getArguments();
		if (b != null) {
			areaList = (ArrayList<ArrayList<CityAreaInfo>>) b.getSerializable("areaList");
			setData(areaList);
		}
	}

	private void setData(ArrayList<ArrayList<CityAreaInfo>> areaList) {
		// A missing list leaves the adapter empty.
		if (areaList != null) {
			areaAdapter.refreshList(areaList);
		}
	}

	private AdapterView.OnItemClickListener onCityItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// If the adapter gives no area for this position, the activity stays open and no
			// result is set.
			CityAreaInfo areaInfo = areaAdapter.getItem(position);
			if (areaInfo != null) {
				Intent intent = new Intent();
				intent.putExtra(RESULT_AREA_INFO_KEY, areaInfo);
				getActivity().setResult(getActivity().RESULT_OK, intent);
				getActivity().finish();
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
