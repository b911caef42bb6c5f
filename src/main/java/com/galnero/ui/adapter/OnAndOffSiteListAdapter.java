/*
 * Shows an ordered route of boarding and alighting stops. type 0 rows are numbered from 1 by
 * position, and other rows are numbered from firstOffSizeIndex. Only the first row shows a time,
 * and the row at selectPosition gets a solid highlight. refresh resets the selection and
 * recomputes the first alighting index before redrawing. setSelectPosition only stores the value,
 * so the caller has to trigger a redraw.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.OnAndOffSiteInfo;

import java.util.ArrayList;

public class OnAndOffSiteListAdapter extends BaseAdapter {

	
	private Context mContext;
	private ArrayList<OnAndOffSiteInfo> dataList;
	/**
	 * -1 matches no position, so no row is highlighted.
	 */
	private int selectPosition = -1;
	/**
	 * This is computed only in refresh, so a list passed only to the constructor keeps 0.
	 */
	private int firstOffSizeIndex = 0;
	
	public OnAndOffSiteListAdapter(Context mContext, ArrayList<OnAndOffSiteInfo> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public OnAndOffSiteInfo getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,R.layout.item_on_and_off_site_list, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.rootView = convertView.findViewById(R.id.rootView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		OnAndOffSiteInfo info = dataList.get(position);
		if(info.type == 0){
			holder.tvTitle.setText("上车点");
			// Boarding rows count from the top, so position 2 shows "3".
			holder.tvNumber.setText("" + (position + 1));
			
			if(position == 0){
				holder.tvAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_on_first_site, 0, 0, 0);
			}else{
				holder.tvAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_on_pass_site, 0, 0, 0);
			}
		}else{
			holder.tvTitle.setText("下车点");
			// With boarding stops at positions 0 to 2, firstOffSizeIndex is 3, so position 4 shows
			// 4 - 3 + 1 = 2.
			holder.tvNumber.setText("" + (position - firstOffSizeIndex + 1));
			if(position == getCount() - 1){
				holder.tvAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_off_end_site, 0, 0, 0);
			}else{
				holder.tvAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_off_pass_site, 0, 0, 0);
			}
		}
		holder.tvAddress.setText(info.name);
		// Only the first row shows a time; the others are cleared explicitly, because a recycled
		// row may carry one.
		if(position == 0){
			holder.tvTime.setText(info.timeStr);
		}else{
			holder.tvTime.setText("");
		}
		// The selected row gets a plain color, and every other row gets the selector drawable
		// back, so reused rows regain their pressed state.
		if(selectPosition == position){
			holder.rootView.setBackgroundColor(mContext.getResources().getColor(R.color.color_636363));
		}else{
			holder.rootView.setBackgroundResource(R.drawable.selector_on_and_off_site_item);
		}
		return convertView;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public void refresh(ArrayList<OnAndOffSiteInfo> list){
		selectPosition = -1;
		this.dataList = list;
		//寻找第一个下车点Index
		if(dataList != null){
			// The loop stops at the first type 1 entry. If there is none, firstOffSizeIndex ends
			// on the last index, and an empty list leaves the previous value untouched.
			for(int i =0;i<list.size();i++){
				firstOffSizeIndex = i;
				if(dataList.get(i).type == 1){
					break;
				}
			}
		}
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		TextView tvTitle;
		TextView tvNumber;
		TextView tvAddress;
		TextView tvTime;
		View rootView;
	}
}
