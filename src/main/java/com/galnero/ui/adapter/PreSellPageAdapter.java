/*
 * Fills a ListView with pre-sale bus line rows. Each row shows stop names, a start time, an
 * optional price with its trailing flag, a status label chosen by preSaleStatus, and an
 * HTML-formatted tip. Rows are recycled through a Holder kept in the view's tag, so each bind must
 * set every view's content again. refreshListView swaps the list and redraws, and getList returns
 * that same list object.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.MemberPreSellLineInfo;
import com.galnero.ui.view.DdbFontHandler;
import com.galnero.utils.StringUtil;

import java.util.List;

public class PreSellPageAdapter extends BaseAdapter {
	/**
	 * Used only inside getView, where it holds the views of whichever row was bound last.
	 */
	private Holder mHolder;
	private Context mContext;
	private List<MemberPreSellLineInfo> dataList;

	public PreSellPageAdapter(Context context, List<MemberPreSellLineInfo> dataList) {
		mContext = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public MemberPreSellLineInfo getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mHolder = new Holder();
		// A new row looks up its views once and caches them in its tag; a recycled row reads them
		// back from the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_bus_line_detail, null);
			mHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			mHolder.tvLineCard = (TextView) convertView.findViewById(R.id.tvLineCard);
			mHolder.tvOnSite = (TextView) convertView.findViewById(R.id.tvOnSite);
			mHolder.tvOffSite = (TextView) convertView.findViewById(R.id.tvOffSite);
			mHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			mHolder.tvMoneyRightFlag = (TextView) convertView.findViewById(R.id.tvMoneyRightFlag);
			mHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		MemberPreSellLineInfo info = dataList.get(position);
		mHolder.tvOnSite.setText(info.onSiteName);
		mHolder.tvOffSite.setText(info.offSiteName);
		mHolder.tvTime.setText(info.startTimeStr);

		// The price goes through StringUtil.getFormatPriceString. When the result is empty, both
		// the amount and its flag are hidden, so a recycled row cannot show the previous row's
		// price.
		if (!TextUtils.isEmpty(StringUtil.getFormatPriceString(info.price))) {
			mHolder.tvMoney.setText(StringUtil.getFormatPriceString(info.price));
			mHolder.tvMoney.setVisibility(View.VISIBLE);
			mHolder.tvMoneyRightFlag.setVisibility(View.VISIBLE);
		} else {
			mHolder.tvMoney.setVisibility(View.GONE);
			mHolder.tvMoneyRightFlag.setVisibility(View.GONE);
		}

		// Status 1 and status 3 share the same background and differ only in text, while status 2
		// uses the gray background.
		if (info.preSaleStatus == 1){// 拼团中
			mHolder.tvLineCard.setVisibility(View.VISIBLE);
			mHolder.tvLineCard.setText("拼团中");
			mHolder.tvLineCard.setBackgroundResource(R.drawable.shape_recommend_tab3_bg);
		} else if (info.preSaleStatus == 2){//未开通
			mHolder.tvLineCard.setVisibility(View.VISIBLE);
			mHolder.tvLineCard.setBackgroundResource(R.drawable.shape_light_gray_rect_solid_normal);
			mHolder.tvLineCard.setText("未开通");
		} else if (info.preSaleStatus == 3){//已开通
			mHolder.tvLineCard.setVisibility(View.VISIBLE);
			mHolder.tvLineCard.setBackgroundResource(R.drawable.shape_recommend_tab3_bg);
			mHolder.tvLineCard.setText("已开通");
		}

		// The tip is prefixed with an <abd> tag. Html.fromHtml hands tags it does not recognize to
		// the given tag handler, which here is DdbFontHandler.
		mHolder.tvDesc.setText(Html.fromHtml("<abd>" + info.preSaleTip, null, new DdbFontHandler()));
		return convertView;
	}

	/**
	 * Takes a raw List, so the element type is not checked here; a list of other objects fails
	 * only when getView reads an item.
	 */
	public void refreshListView(List dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public List<MemberPreSellLineInfo> getList() {
		return dataList;
	}

    private class Holder {
        TextView tvTime, tvOnSite, tvOffSite, tvDesc, tvMoney, tvMoneyRightFlag, tvLineCard;
	}

}
