/*
 * Lists recommended school routes using two row types. Type 0 is a route row showing the time
 * span, the boarding and alighting stations, the price with an optional struck-through discount,
 * labels and an estimated duration. Type 1 inflates a fixed "more" layout. setData swaps in the
 * caller's list and refreshes, and clearData empties that same list. A route row hides its bottom
 * divider when it is the last row, or when it is second to last and the last item is of type 1.
 */
package com.galnero.ui.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.Labels;
import com.galnero.entity.SchoolRecommendInfo;
import com.galnero.utils.DoubleAgent;
import com.galnero.utils.StringUtil;
import com.galnero.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路推荐adapter
 * 
 */
public class SchoolRecommendLineAdapter extends BaseAdapter {

	private Activity activity;

	/**
	 * Starts as an empty list so getCount works before setData. setData keeps the caller's list
	 * reference, so clearData empties the caller's own list.
	 */
	private List<SchoolRecommendInfo> recommendLineInfoList;

	public SchoolRecommendLineAdapter(Activity activity) {
		this.activity = activity;
		recommendLineInfoList = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return recommendLineInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return recommendLineInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every itemType must be 0 or 1, because Android requires getItemViewType to return a value
	 * from 0 up to, but not including, getViewTypeCount.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		SchoolRecommendInfo schoolRecommendInfo = (SchoolRecommendInfo) getItem(position);
		return schoolRecommendInfo.itemType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SchoolRecommendInfo info = null;
		LineHolder mHolder = null;
		int itemType = getItemViewType(position);
		switch (itemType) {
		case 0:
			info = recommendLineInfoList.get(position);
			// Because view types are declared, a recycled convertView here always comes from a
			// type-0 row and carries a LineHolder tag.
			if (convertView == null) {
				mHolder = new LineHolder();
				convertView = View.inflate(activity, R.layout.item_school_recommend_line, null);
				mHolder.llRoot1 = (LinearLayout) convertView.findViewById(R.id.llRoot1);
				mHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				mHolder.tvOnSite = (TextView) convertView.findViewById(R.id.tvOnSite);
				mHolder.tvOffSite = (TextView) convertView.findViewById(R.id.tvOffSite);
				mHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
				mHolder.tvMoneyUnit = (TextView) convertView.findViewById(R.id.tvMoneyUnit);
				mHolder.tvMoneyDivider = (TextView) convertView.findViewById(R.id.tvMoneyDivider);
				mHolder.tvMoneyLeft = (TextView) convertView.findViewById(R.id.tvMoneyLeft);
				mHolder.tvMoneyRight = (TextView) convertView.findViewById(R.id.tvMoneyRight);
				mHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
				mHolder.tvPintuan = (TextView) convertView.findViewById(R.id.tvPintuan);
				mHolder.llLabelLayout = (LinearLayout) convertView.findViewById(R.id.llLabelLayout);
				mHolder.viewLine = convertView.findViewById(R.id.viewLine);
				convertView.setTag(mHolder);
			} else {
				mHolder = (LineHolder) convertView.getTag();
			}

			mHolder.tvOnSite.setText(info.onSiteName);
			mHolder.tvOffSite.setText(info.offSiteName);
			// Times longer than five characters are cut to the first five, e.g. "08:30:00" becomes
			// "08:30". An empty end time shows the start time alone instead of "start-end".
			String startTime = formatTime(info.startTime);
			String endTime = formatTime(info.endTime);
			if (!TextUtils.isEmpty(endTime)) {
				String timePassage = startTime + "-" + endTime;
				mHolder.tvTime.setText(timePassage);
			} else {
				mHolder.tvTime.setText(startTime);
			}

			// 金钱
			String formatPrice = StringUtil.getFormatPriceString(info.price);
			// A zero price, or one that formats to an empty string, hides both the amount and its
			// unit.
			if (info.price == 0 || TextUtils.isEmpty(formatPrice)) {
				mHolder.tvMoney.setVisibility(View.GONE);
				mHolder.tvMoneyUnit.setVisibility(View.GONE);
			} else {
				mHolder.tvMoney.setText(formatPrice);
				mHolder.tvMoney.setVisibility(View.VISIBLE);
				mHolder.tvMoneyUnit.setVisibility(View.VISIBLE);
			}

			// Labels are rebuilt from scratch on every bind because a recycled row still holds the
			// previous item's labels. labelType "1" gets the warning style and any other type gets
			// the assist style. Each label has a 5 dp right margin.
			if (info.labelsList != null && info.labelsList.size() > 0) {
				mHolder.llLabelLayout.removeAllViews();

				for (int i = 0; i < info.labelsList.size(); i++) {
					Labels label = info.labelsList.get(i);
					TextView labelView = (TextView) View.inflate(activity, R.layout.item_label, null);

					if ("1".equals(label.labelType)) {
						labelView.setBackgroundResource(R.drawable.shape_recommend_tab1_bg);
						labelView.setTextColor(activity.getResources().getColor(R.color.color_warn_text));
					} else {
						labelView.setBackgroundResource(R.drawable.shape_recommend_tab2_bg);
						labelView.setTextColor(activity.getResources().getColor(R.color.color_assist));
					}

					labelView.setText(label.labelContent);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					params.setMargins(0, 0, Utils.dipToPx(activity, 5), 0);
					labelView.setLayoutParams(params);
					mHolder.llLabelLayout.addView(labelView);
				}
			} else {
				mHolder.llLabelLayout.removeAllViews();
			}

			// 拼团不显示
			mHolder.tvPintuan.setVisibility(View.GONE);
			// takeTime is turned into a string before formatting and shown after a fixed prefix.
			mHolder.tvDesc.setText("约" + StringUtil.getFormatTime(info.takeTime + ""));

			// The discount is used only when it is nonzero and lower than the formatted original
			// price parsed back to a number. For example, if price formats to "30" and
			// discountPrice is 25, tvMoney shows the formatted 25, tvMoneyLeft shows a
			// struck-through "￥30", the divider appears and the suffix becomes "起".
			if (info.discountPrice != 0 && info.discountPrice < DoubleAgent.parseDouble(formatPrice)) {
				String formatDiscountPrice = StringUtil.getFormatPriceString(info.discountPrice);
				mHolder.tvMoney.setText(formatDiscountPrice);
				// The strike-through flag is added to the existing paint flags. The flag is not cleared in the else
				// branch; tvMoneyLeft is hidden there instead.
				mHolder.tvMoneyLeft.setPaintFlags(mHolder.tvMoneyLeft.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				mHolder.tvMoneyLeft.setText("￥" + formatPrice);
				mHolder.tvMoneyLeft.setVisibility(View.VISIBLE);
				mHolder.tvMoneyDivider.setVisibility(View.VISIBLE);
				mHolder.tvMoneyRight.setText("起");
			} else {
				// Without a usable discount the original price is written back, the struck-through
				// price and divider are hidden, and the suffix is cleared.
				mHolder.tvMoney.setText(formatPrice);
				mHolder.tvMoneyLeft.setVisibility(View.GONE);
				mHolder.tvMoneyDivider.setVisibility(View.GONE);
				mHolder.tvMoneyRight.setText("");
			}

			// Divider rule traced with five items: if item 4 has type 1, row 3 hides its line and
			// item 4 never reaches this code. If item 4 has type 0, row 3 shows its line and row 4
			// hides it. Every earlier row shows it.
			if (position >= recommendLineInfoList.size() - 2) {
				if (position == recommendLineInfoList.size() - 2) {
					SchoolRecommendInfo lastInfo = recommendLineInfoList.get(recommendLineInfoList.size() - 1);
					if (lastInfo != null && lastInfo.itemType == 1) {
						mHolder.viewLine.setVisibility(View.GONE);
					} else {
						mHolder.viewLine.setVisibility(View.VISIBLE);
					}
				} else if (position == recommendLineInfoList.size() - 1) {
					mHolder.viewLine.setVisibility(View.GONE);
				}
			} else {
				mHolder.viewLine.setVisibility(View.VISIBLE);
			}

			break;

		case 1:
			// A type-1 row inflates a fresh layout on every bind and ignores convertView.
			convertView = View.inflate(activity, R.layout.item_school_recommend_more, null);
			break;
		default:
			break;
		}
		return convertView;
	}

	public void setData(List<SchoolRecommendInfo> list) {
		this.recommendLineInfoList = list;
		notifyDataSetChanged();
	}

	public void clearData() {
		recommendLineInfoList.clear();
		notifyDataSetChanged();
	}

	/**
	 * A null time, or one of five characters or fewer, is returned unchanged.
	 */
	private String formatTime(String time) {
		String timeStr = time;
		if (!TextUtils.isEmpty(time) && time.length() > 5) {
			timeStr = time.substring(0, 5);
		}
		return timeStr;
	}

	static class LineHolder {
		LinearLayout llRoot1;
		TextView tvTime;
		TextView tvOnSite;
		TextView tvOffSite;
		TextView tvMoney;
		TextView tvMoneyUnit;
		LinearLayout llLabelLayout;
		TextView tvPintuan;
		TextView tvDesc;
		TextView tvMoneyLeft;
		TextView tvMoneyDivider;
		TextView tvMoneyRight;

		View viewLine;
	}

}
