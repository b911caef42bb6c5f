/*
 * Adapts a string list to rows built from item_play_detail, caching the row's views in a
 * PlayHolder kept in the view tag.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.R;

import java.util.ArrayList;
import java.util.List;

public class PlayAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 until setData supplies a list.
	 */
	private List<String> data = new ArrayList<>();

	private Context context;

	public PlayAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlayHolder holder;
		// First use of a row inflates the layout and looks up each child once. Recycled rows get
		// the same holder back from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_play_detail, null);
			holder = new PlayHolder();
			holder.ivActImg = (ImageView) convertView.findViewById(R.id.ivActImg);
			holder.tvActPerson = (TextView) convertView.findViewById(R.id.tvActPerson);
			holder.tvActDescribe = (TextView) convertView.findViewById(R.id.tvActDescribe);
			holder.tvActLocation = (TextView) convertView.findViewById(R.id.tvActLocation);
			holder.tvActTime = (TextView) convertView.findViewById(R.id.tvActTime);
			holder.tvActEndTime = (TextView) convertView.findViewById(R.id.tvActEndTime);
			holder.tvActPrice = (TextView) convertView.findViewById(R.id.tvActPrice);
			holder.tvActPriceSale = (TextView) convertView.findViewById(R.id.tvActPriceSale);
			convertView.setTag(holder);
		} else {
			holder = (PlayHolder) convertView.getTag();
		}


		return convertView;
	}

	static class PlayHolder {

		ImageView ivActImg;
		TextView tvActPerson;
		TextView tvActDescribe;
		TextView tvActLocation;
		TextView tvActTime;
		TextView tvActEndTime;
		TextView tvActPrice;
		TextView tvActPriceSale;

	}

	/**
	 * Replaces the list reference instead of copying it, then redraws. The caller's list is used
	 * directly from then on.
	 */
	public void setData(List<String> data) {
		this.data = data;
		notifyDataSetChanged();
	}
}
