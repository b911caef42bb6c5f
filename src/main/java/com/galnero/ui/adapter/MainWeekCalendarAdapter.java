/*
 * Lists line entries as rows showing the boarding and alighting stations, the time and the vehicle
 * plate. A row is greyed once server time is past its start time plus its trip length. When a row
 * is first inflated, its holder stores the layout's own text colours, so a recycled row that was
 * greyed can be put back to normal. refreshList swaps in a new list and redraws.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.ValidLineInfo;
import com.galnero.utils.Utils;

import java.util.Date;
import java.util.List;

public class MainWeekCalendarAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Overwritten on every getView call, so it only refers to the most recently bound row.
	 */
	private MainWeekCalendarAdapter.ViewHolder mHolder;
	private List<ValidLineInfo> dataList;
	private Date date;

	public MainWeekCalendarAdapter(Context context, List<ValidLineInfo> dataList) {
		this.mContext = context;
		this.dataList = dataList;
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public ValidLineInfo getItem(int position) {
		// Returns null for a null list or an out-of-range position; getView does not use this, and
		// reads dataList directly.
		return dataList == null ? null : (position >= dataList.size() ? null : dataList.get(position));
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		mHolder = new MainWeekCalendarAdapter.ViewHolder();

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_bus_line_detail, null);
			mHolder.tvOnSite = (TextView) convertView.findViewById(R.id.tvOnSite);
			mHolder.tvOffSite = (TextView) convertView.findViewById(R.id.tvOffSite);
			mHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			mHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			mHolder.tvLineCard = (TextView) convertView.findViewById(R.id.tvLineCard);
			// The colours are captured before any greying has touched the view, so the non-expired
			// branch below can restore them exactly.
			mHolder.timeColors = mHolder.tvTime.getTextColors();
			mHolder.descColors = mHolder.tvDesc.getTextColors();
			mHolder.onSiteColors = mHolder.tvOnSite.getTextColors();
			mHolder.offSiteColors = mHolder.tvOffSite.getTextColors();
			convertView.setTag(mHolder);
		} else {
			mHolder = (MainWeekCalendarAdapter.ViewHolder) convertView.getTag();
		}
		ValidLineInfo info = dataList.get(position);
		mHolder.tvOnSite.setText(info.onSiteName);
		mHolder.tvOffSite.setText(info.offSiteName);

		// Only lineType 8 with a non-empty end time shows a range, for example "07:30" and "08:10"
		// giving "07:30-08:10"; all other rows show the start time alone.
		if (info.lineType == 8 && !TextUtils.isEmpty(info.endTimeStr)) {
			mHolder.tvTime.setText(info.startTimeStr + "-" + info.endTimeStr);

		} else {
			mHolder.tvTime.setText(info.startTimeStr);

		}
		if (!TextUtils.isEmpty(info.carNumber)) {
			mHolder.tvLineCard.setText(info.carNumber);
			mHolder.tvLineCard.setVisibility(View.VISIBLE);
		} else {
			mHolder.tvLineCard.setVisibility(View.GONE);
		}
			// The plate colour and background are reset on every bind, even when the plate is
			// hidden, because the greyed branch changes both on this shared recycled view.
			mHolder.tvLineCard.setTextColor(0xff191919);
			mHolder.tvLineCard.setBackgroundResource(R.drawable.bg_bus_number);

			// 5 dp of horizontal and 2 dp of vertical padding, converted to pixels.
			int dp5 = Utils.dipToPx(mContext, 5F);
			int dp2 = Utils.dipToPx(mContext, 2F);
			mHolder.tvLineCard.setPadding(dp5, dp2, dp5, dp2);
		// Server time is used rather than the device clock, so greying does not depend on the
		// phone's time setting.
		Date date = new Date(TimeUtil.getServerTime());
		// 已过发车时间加行程时长则置灰
		long time = date.getTime() - (info.startTime.getTime() + (long) (info.takeTime * 60.0 * 1000.0));
		// The comparison is strict, so a row is still shown normally at exactly the end time.
		if(time > 0) {
			mHolder.tvTime.setTextColor(Color.rgb(180, 180, 180));
			mHolder.tvDesc.setTextColor(Color.rgb(180, 180, 180));
			mHolder.tvTime.setTextColor(Color.rgb(180, 180, 180));
			mHolder.tvOnSite.setTextColor(Color.rgb(180, 180, 180));
			mHolder.tvOffSite.setTextColor(Color.rgb(180, 180, 180));

			mHolder.tvLineCard.setTextColor(0xffffffff);
			mHolder.tvLineCard.setBackgroundResource(R.drawable.shape_light_gray_rect_solid_normal);
		} else {
			// The plate is not restored here because it was already reset to its normal look
			// above.
			mHolder.tvTime.setTextColor(mHolder.timeColors);
			mHolder.tvDesc.setTextColor(mHolder.descColors);
			mHolder.tvOnSite.setTextColor(mHolder.onSiteColors);
			mHolder.tvOffSite.setTextColor(mHolder.offSiteColors);
		}

		return convertView;
	}

	public void refreshList(List<ValidLineInfo> dataList) {
		// Keeps the caller's list reference rather than a copy, so later changes to that list show
		// on the next redraw.
		this.dataList = dataList;

		notifyDataSetChanged();
	}

	public List<ValidLineInfo> getList() {
		return dataList;
	}

	private class ViewHolder {
		TextView tvOnSite;
		TextView tvOffSite;
		TextView tvTime;
		TextView tvDesc;
		TextView tvLineCard;
		ColorStateList timeColors;
		ColorStateList descColors;
		ColorStateList onSiteColors;
		ColorStateList offSiteColors;
	}

}
