/*
 * Shows a flat list of city and area entries. refreshList flattens a list of lists into that flat
 * list, while refreshList2 uses a flat list as given. Each row shows the city name alone when
 * areaId is 0, and city name plus area name otherwise. The divider is hidden on the last row.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.CityAreaInfo;

import java.util.ArrayList;

public class SearchCityAreaAdapter extends BaseAdapter {
	private ArrayList<CityAreaInfo> list;
	private Context context;

	public SearchCityAreaAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public CityAreaInfo getItem(int position) {
		// Only null is guarded; an out-of-range position throws from list.get.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_city, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.tvCity);
			viewHolder.vLine = convertView.findViewById(R.id.vLine);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (position == getCount() - 1) {
			viewHolder.vLine.setVisibility(View.GONE);
		} else {
			viewHolder.vLine.setVisibility(View.VISIBLE);
		}

		CityAreaInfo area = getItem(position);
		// Example: cityName "Chengdu", areaName "Wuhou", areaId 5 shows "ChengduWuhou"; with
		// areaId 0 it shows just "Chengdu".
		if (area.areaId == 0) {
			viewHolder.textView.setText(area.cityName);
		} else {
			viewHolder.textView.setText(area.cityName + area.areaName);
		}
		return convertView;
	}

	public void refreshList(ArrayList<ArrayList<CityAreaInfo>> list) {
		this.list = getChangeList(list);
		this.notifyDataSetChanged();
	}

	/**
	 * A null outer list returns null, which makes getCount report 0. Null or empty inner lists are
	 * skipped and item order is kept, e.g. [[a,b], null, [], [c]] becomes [a,b,c].
	 */
	public ArrayList<CityAreaInfo> getChangeList(ArrayList<ArrayList<CityAreaInfo>> list) {
		ArrayList<CityAreaInfo> newList = null;
		if (list != null) {
			newList = new ArrayList<CityAreaInfo>();
			for (ArrayList<CityAreaInfo> areaList : list) {
				if (areaList != null && areaList.size() > 0) {
					for (CityAreaInfo item : areaList) {
						newList.add(item);
					}
				}
			}

		}
		return newList;
	}

	/**
	 * Stores the caller's list reference directly, without flattening or copying.
	 */
	public void refreshList2(ArrayList<CityAreaInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public ArrayList<CityAreaInfo> getList() {
		return list;
	}

	private static class ViewHolder {
		TextView textView;
		View vLine;
	}
}
