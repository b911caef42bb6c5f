/*
 * Binds a list of LineInfo rows into item_history_line views, reusing each inflated row through a
 * LineListHolder kept in the view's tag. getView fills in the stations, time, price, labels and a
 * status badge. It then picks one of three display branches: preSaleFlag first, then infoType, and
 * otherwise a sign-up style. refreshList swaps in a new list reference and asks the list to
 * redraw, and getList hands back that same reference.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.Labels;
import com.galnero.entity.LineInfo;
import com.galnero.ui.view.DdbFontHandler;
import com.galnero.utils.DoubleAgent;
import com.galnero.utils.StringUtil;
import com.galnero.utils.Utils;

import java.util.ArrayList;

public class LineListAdapter extends BaseAdapter {

	
	private Context mContext;
	private ArrayList<LineInfo> dataList;
	private AddressInfo companyInfo;
	private AddressInfo homeInfo;
	
	
	/**
	 * Caches the child views of one inflated row, so a recycled row skips every findViewById
	 * lookup.
	 */
	private class LineListHolder{
		TextView tvOnSite;
		TextView tvOffSite;
		TextView tvTime;
		TextView tvDesc;
		TextView tvLineCard;
		TextView tvSiteLabel;
		TextView tvMoney;
		TextView tvMoneyRightFlag;//元
		TextView tvMoneyLeftFlag;
		TextView tvMoneyLeft;//￥
		TextView tvMoneyLeftTicket;//￥
		TextView tvTimeRightFlag;//线路类型
		
		LinearLayout llLabelLayout;//标签
		ImageView iv1;
		View llLineCard;
		ImageView ivLineCard;
	}
	
	/**
	 * The list is stored by reference, so later edits to it appear once notifyDataSetChanged runs.
	 */
	public LineListAdapter(Context mContext,ArrayList<LineInfo> dataList,AddressInfo companyInfo,AddressInfo homeInfo){
		this.mContext = mContext;
		this.dataList = dataList;
		this.companyInfo = companyInfo;
		this.homeInfo = homeInfo;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing instead of failing.
		return dataList == null? 0 : dataList.size();
	}

	@Override
	public LineInfo getItem(int position) {
		// Returns null, rather than throwing, when the list is null or the position is at or past
		// its size.
		return dataList == null || position >= dataList.size() ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids follow order and change when refreshList
		// reorders data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LineListHolder mHolder;
		// A row is inflated only when there is nothing to recycle. Because rows are reused, every
		// field set below has to be set again on each bind, or the previous row's content stays
		// visible.
		if(convertView == null){
			mHolder = new LineListHolder();
			convertView = View.inflate(mContext, R.layout.item_history_line, null);
			mHolder.tvOnSite = (TextView) convertView.findViewById(R.id.tvOnSite);
			mHolder.tvOffSite = (TextView) convertView.findViewById(R.id.tvOffSite);
			mHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			mHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			mHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			mHolder.tvLineCard = (TextView) convertView.findViewById(R.id.tvLineCard);
			mHolder.tvSiteLabel = (TextView) convertView.findViewById(R.id.tvSiteLabel);
			mHolder.llLineCard = convertView.findViewById(R.id.llLineCard);
			mHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
			mHolder.ivLineCard = (ImageView) convertView.findViewById(R.id.ivLineCard);
			// Fake bold is set once at inflation, because the paint belongs to the view and
			// survives recycling.
			mHolder.tvMoney.getPaint().setFakeBoldText(true);
			mHolder.tvMoneyLeftFlag = (TextView) convertView.findViewById(R.id.tvMoneyLeftFlag);
			mHolder.tvMoneyRightFlag = (TextView) convertView.findViewById(R.id.tvMoneyRightFlag);
			mHolder.tvMoneyLeft = (TextView) convertView.findViewById(R.id.tvMoneyLeft);
			mHolder.tvMoneyLeftTicket = (TextView) convertView.findViewById(R.id.tvMoneyLeftTicket);
			mHolder.tvTimeRightFlag = (TextView) convertView.findViewById(R.id.tvTimeRightFlag);
			mHolder.llLabelLayout = (LinearLayout) convertView.findViewById(R.id.llLabelLayout);
			convertView.setTag(mHolder);
		}else{
			mHolder = (LineListHolder) convertView.getTag();
		}
		// This reads dataList directly rather than through getItem, so the position must be below
		// getCount.
		LineInfo info = dataList.get(position);
		mHolder.tvOnSite.setText(info.onSiteName);
		mHolder.tvOffSite.setText(info.offSiteName);
		// For lineType 8, a start of "07:30" and an end of "08:10" are shown as "07:30-08:10". Any
		// other type, or an empty end time, shows only the start.
		if(info.lineType == 8 && !TextUtils.isEmpty(info.endTimeStr)){
			//终点站有时间时，拼接终点站时间
			String timePassage = info.startTimeStr + "-" + info.endTimeStr;
			mHolder.tvTime.setText(timePassage);
		}else{
			mHolder.tvTime.setText(info.startTimeStr);
		}
		
		// The price and its unit flag are shown only when the formatted price string is non-empty;
		// otherwise both are hidden.
		if (!TextUtils.isEmpty(StringUtil.getFormatPriceString(info.price))) {
			mHolder.tvMoney.setText(StringUtil.getFormatPriceString(info.price));
			mHolder.tvMoney.setVisibility(View.VISIBLE);
			mHolder.tvMoneyRightFlag.setVisibility(View.VISIBLE);
		} else {
			mHolder.tvMoney.setVisibility(View.GONE);
			mHolder.tvMoneyRightFlag.setVisibility(View.GONE);
		}
		// removeAllViews clears labels left from a recycled row. Each bind then inflates a fresh
		// TextView for every label, with a 5dp right margin converted to pixels by dipToPx.
		if(info.labelsList != null && info.labelsList.size() > 0){
			mHolder.llLabelLayout.setVisibility(View.VISIBLE);
			mHolder.llLabelLayout.removeAllViews();
			for(int i = 0;i < info.labelsList.size();i++){
				Labels label = info.labelsList.get(i);
				TextView lableView = (TextView) View.inflate(mContext, R.layout.item_label, null);
				lableView.setText(label.labelContent);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, Utils.dipToPx(mContext, 5), 0);
				lableView.setLayoutParams(params);
				mHolder.llLabelLayout.addView(lableView);
			}
		}else{
			mHolder.llLabelLayout.setVisibility(View.GONE);
		}
		
		//设置始发标签
		mHolder.tvSiteLabel.setVisibility(View.VISIBLE);
		// onSiteType 1 gets the departure text and icon; any other value gets the passing ones.
		if(info.onSiteType == 1){
			mHolder.tvSiteLabel.setText("-始发");
			mHolder.iv1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_departure));
		}else{
			mHolder.tvSiteLabel.setText("-途经");
			mHolder.iv1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_passing));
		}
		
		if(!TextUtils.isEmpty(info.lineTypeName)){
			mHolder.tvTimeRightFlag.setVisibility(View.VISIBLE);
			mHolder.tvTimeRightFlag.setText(info.lineTypeName);
		}else{
			mHolder.tvTimeRightFlag.setVisibility(View.GONE);
		}
		
		
		// preSaleFlag 1 wins even when infoType is also 1. Only rows that are neither fall through
		// to the sign-up branch.
		if(info.preSaleFlag == 1){
			//设置拼团标签
			mHolder.llLineCard.setVisibility(View.VISIBLE);
			mHolder.tvLineCard.setTextColor(Color.WHITE);
			mHolder.llLineCard.setBackgroundResource(R.drawable.shape_orange_round_solid_normal);
			mHolder.ivLineCard.setBackgroundResource(R.drawable.icon_white_elephant);
			
			//设置拼团线路样式
			mHolder.tvLineCard.setText("拼团中");
			// The "<abd>" prefix is handed to Html.fromHtml together with DdbFontHandler as its
			// tag handler, so that handler sees the tip text.
			mHolder.tvDesc.setText(Html.fromHtml("<abd>"+info.preSaleTip, null, new DdbFontHandler()));
			//预售线路特殊情况特殊处理，隐藏￥元符号，显示￥,且原价加横线
			mHolder.tvMoneyLeftFlag.getPaint().setFlags(mHolder.tvMoneyLeftFlag.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			// The discounted price is used only when it is non-zero and below the price parsed
			// back from its formatted string. For example, a price that formats to 12 and a
			// discount of 9.9 shows 9.9, with the struck-through 12 beside it. A discount of 0.0
			// always shows the normal price.
			if(info.discountPrice != 0.0 && info.discountPrice < DoubleAgent.parseDouble(StringUtil.getFormatPriceString(info.price))){
				//显示特殊价格
				mHolder.tvMoney.setText(StringUtil.getFormatPriceString(info.discountPrice));
				mHolder.tvMoneyLeftFlag.setText(StringUtil.getFormatPriceString(info.price) + "元");
				mHolder.tvMoneyLeftFlag.setVisibility(View.VISIBLE);
				mHolder.tvMoneyLeft.setVisibility(View.VISIBLE);
			}else{
				//显示普通价格
				mHolder.tvMoney.setText(StringUtil.getFormatPriceString(info.price));
				mHolder.tvMoneyLeftFlag.setVisibility(View.GONE);
				mHolder.tvMoneyLeft.setVisibility(View.GONE);
			}
			
		}else if(info.infoType == 1){//自主拼团
			//显示特殊出行
			mHolder.ivLineCard.setBackgroundResource(R.drawable.icon_line_card_logo);
			// The description joins the distance formatted by formatKm with takeTime, which is
			// turned into a string for getFormatTime.
			mHolder.tvDesc.setText(StringUtil.formatKm(info.distance) + "公里，约" + StringUtil.getFormatTime(info.takeTime+""));
			//原价加横线
			mHolder.llLineCard.setVisibility(View.GONE);
			// Strike-through is added to the paint's flags, so the original price keeps its
			// anti-aliasing.
			mHolder.tvMoneyLeftFlag.getPaint().setFlags(mHolder.tvMoneyLeftFlag.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// Same rule as the pre-sale branch: a non-zero discount below the parsed price shows
			// the discounted amount and the struck original.
			if(info.discountPrice != 0.0 && info.discountPrice < DoubleAgent.parseDouble(StringUtil.getFormatPriceString(info.price))){
				//显示特殊价格
				mHolder.tvMoney.setText(StringUtil.getFormatPriceString(info.discountPrice));
				mHolder.tvMoneyLeftFlag.setText(StringUtil.getFormatPriceString(info.price) + "元");
				mHolder.tvMoneyLeftFlag.setVisibility(View.VISIBLE);
				mHolder.tvMoneyLeft.setVisibility(View.VISIBLE);
			}else{
				//显示普通价格
				mHolder.tvMoney.setText(StringUtil.getFormatPriceString(info.price));
				mHolder.tvMoneyLeftFlag.setVisibility(View.GONE);
				mHolder.tvMoneyLeft.setVisibility(View.GONE);
			}

			// Opaque near-black ARGB text, set to read against the yellow badge background.
			mHolder.tvLineCard.setTextColor(0xFF191919);
			mHolder.llLineCard.setBackgroundResource(R.drawable.shape_yellow_round_solid_normal);
		}else{
			//报名线路，去掉横线，显示“约”
			mHolder.tvMoneyLeftFlag.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			mHolder.tvSiteLabel.setVisibility(View.GONE);
			mHolder.llLineCard.setVisibility(View.VISIBLE);
			mHolder.tvMoneyLeftFlag.setVisibility(View.VISIBLE);
			mHolder.tvMoneyLeft.setVisibility(View.GONE);
			mHolder.tvMoneyLeftFlag.setText("约");
			mHolder.tvDesc.setText("已有" + info.joinCount + "人报名");
			// This always sets the departure icon, overriding the choice made from onSiteType
			// above.
			mHolder.iv1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_departure));
			mHolder.tvLineCard.setTextColor(Color.WHITE);
			mHolder.llLineCard.setBackgroundResource(R.drawable.shape_orange_round_solid_normal);
			mHolder.ivLineCard.setBackgroundResource(R.drawable.icon_white_elephant);
			// joinStatus 0, 1 and 2 each set their own badge text, and 1 and 2 switch to the gray
			// background. Any other value keeps the orange background and sets no badge text.
			if(info.joinStatus == 0){//待报名
				mHolder.tvLineCard.setText("待报名");
				
			}else if(info.joinStatus == 1){
				mHolder.llLineCard.setBackgroundResource(R.drawable.shape_light_gray_rect_solid_normal);
				mHolder.tvLineCard.setText("已报名");
				
			}else if(info.joinStatus == 2){
				mHolder.llLineCard.setBackgroundResource(R.drawable.shape_light_gray_rect_solid_normal);
				mHolder.tvLineCard.setText("已发起");
			
			}
		}
		
		
		return convertView;
	}

	/**
	 * A null list is allowed here, since getCount and getItem both treat null as empty.
	 */
	public void refreshList(ArrayList<LineInfo> dataList){
		this.dataList = dataList;
		notifyDataSetChanged();
	}
	public ArrayList<LineInfo> getList(){
		return dataList;
	}
}
