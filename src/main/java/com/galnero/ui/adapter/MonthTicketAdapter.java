/*
 * Lists month-ticket offers, showing the month, the original price struck through, the real price,
 * the workday count, the stock text, a status badge and a discount message. Text colours are read
 * from resources once, in the constructor. Each bind first sets every text to the tip colour, and
 * then the status decides what is restored or badged. setSelectPosition toggles an item's isSelect
 * flag inside the data itself and redraws, so selection lives in the data objects rather than in
 * the adapter.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.LineMonthScheduleInfo;
import com.galnero.utils.StringUtil;
import com.galnero.utils.Utils;

import java.util.List;

public class MonthTicketAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Overwritten on each getView; only holds the last bound row's holder.
	 */
	private MonthViewHolder mHolder;
	private List<LineMonthScheduleInfo> dataList;
    /**
     * Shared scratch field written by both setSelectPosition and getView.
     */
    private LineMonthScheduleInfo info;
    private int normalText ;
    private int normalPriceText ;
    private int outDataText;

	public MonthTicketAdapter(Context context, List<LineMonthScheduleInfo> dataList) {
		this.mContext = context;
		this.dataList = dataList;
        normalText = context.getResources().getColor(R.color.color_main_text);
        normalPriceText = context.getResources().getColor(R.color.color_price_text);
        outDataText = context.getResources().getColor(R.color.color_tip_text);
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public LineMonthScheduleInfo getItem(int position) {
		// Does not check bounds, so an out-of-range position throws.
		return dataList == null ? null : dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Toggles rather than sets: calling twice for the same position restores it. Other items are
	 * not cleared, so several months can be selected together.
	 */
	public void setSelectPosition(int selectPosition){
        if(dataList != null){
            info =dataList.get(selectPosition);
            info.isSelect = !info.isSelect;
            notifyDataSetChanged();
        }
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		mHolder = new MonthViewHolder();

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_line_class_month_ticket, null);
			mHolder.monthLayout= convertView.findViewById(R.id.monthLayout);
            mHolder.tvMonth = (TextView) convertView.findViewById(R.id.tvMonth);
			mHolder.tvOriginalPrice = (TextView) convertView.findViewById(R.id.tvOriginalPrice);
            mHolder.tvRealPrice = (TextView) convertView.findViewById(R.id.tvRealPrice);

            mHolder.tvDesc1 = (TextView) convertView.findViewById(R.id.tvDesc1);
            mHolder.tvDesc2 = (TextView) convertView.findViewById(R.id.tvDesc2);
            mHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
            mHolder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
			mHolder.tvMoneyFlag = (TextView)convertView.findViewById(R.id.tvMoneyFlag);

			mHolder.tvDiscountMsg = (TextView)convertView.findViewById(R.id.tvDisCountMsg);

			// Stores the layout's own padding as left, top, right, bottom, so row 0 can get it
			// back after being recycled from a row that was given 5 dp top padding.
			mHolder.layoutPadding = new int[] { convertView.getPaddingLeft(), convertView.getPaddingTop(),
					convertView.getPaddingRight(), convertView.getPaddingBottom() };
			convertView.setTag(mHolder); // Tag, 把数据持有者保存到View中
		} else {
			mHolder = (MonthViewHolder) convertView.getTag(); // 取出持有对象;
		}

		// Every row after the first gets zero side and bottom padding and 5 dp on top; only row 0
		// keeps the layout's padding.
		if (position != 0) {
			// 除了第一个item, 其余的item上边距为5dp
            convertView.setPadding(0, Utils.dipToPx(mContext, 5F), 0, 0);
		} else {
			convertView.setPadding(mHolder.layoutPadding[0], mHolder.layoutPadding[1],
					mHolder.layoutPadding[2], mHolder.layoutPadding[3]);
		}

        info = dataList.get(position);

        String formatMonth = StringUtil.ServerMonthFormatToArabicNumeral(info.month);
        // An empty formatted month hides the label instead of showing "月" on its own.
        if(!TextUtils.isEmpty(formatMonth)){
            mHolder.tvMonth.setVisibility(View.VISIBLE);
            mHolder.tvMonth.setText(formatMonth+"月");
        }else{
            mHolder.tvMonth.setVisibility(View.GONE);
        }

        // setFlags replaces all paint flags with strike-through alone, which is why anti-aliasing
        // is switched back on right after.
        mHolder.tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );//字体加中线
        mHolder.tvOriginalPrice.getPaint().setAntiAlias(true);//去除字体锯齿
		mHolder.tvOriginalPrice.setText("原价:"+ StringUtil.getFormatPriceString(info.originalPrice) + "元");
        mHolder.tvRealPrice.setText(StringUtil.getFormatPriceString(info.monthPrice));
        // For example, a dayCount of 22 gives "22个工作日可乘坐".
        mHolder.tvDesc1.setText(info.dayCount + "个工作日可乘坐");

        //没车的时候不显示数量
        mHolder.tvCount.setVisibility(View.VISIBLE);
        // Status 1 shows the remaining seats, so a validSeat of 3 gives "余3张"; status 2 shows
        // "有票", status 3 shows "售罄", and any other value hides the count.
        if (info.ticketStatus == 1) {
			mHolder.tvCount.setText("余"+ info.validSeat +"张");
		} else if (info.ticketStatus == 2) {
            mHolder.tvCount.setText("有票");
        } else if (info.ticketStatus == 3) {
            mHolder.tvCount.setText("售罄");
        }else{
            mHolder.tvCount.setVisibility(View.GONE);
        }

        // All texts start in the tip colour; only the status 1 branch switches some of them back
        // to normal colours.
        mHolder.tvMonth.setTextColor(outDataText);
        mHolder.tvOriginalPrice.setTextColor(outDataText);
        mHolder.tvRealPrice.setTextColor(outDataText);
        mHolder.tvDesc1.setTextColor(outDataText);
        mHolder.tvDesc2.setTextColor(outDataText);
        mHolder.tvMoneyFlag.setTextColor(outDataText);

        // This overrides the visibility set just above, so the count shows only for status 1 and
        // otherwise keeps its space while invisible.
        mHolder.tvCount.setVisibility(View.INVISIBLE);
        if (info.status == 1) {
            //可以购买
            mHolder.ivStatus.setVisibility(View.GONE);
            mHolder.tvCount.setVisibility(View.VISIBLE);

            mHolder.tvOriginalPrice.setTextColor(outDataText);
            mHolder.tvRealPrice.setTextColor(normalPriceText);
            mHolder.tvMonth.setTextColor(normalText);
            mHolder.tvCount.setTextColor(normalText);
            mHolder.tvDesc1.setTextColor(outDataText);
            mHolder.tvDesc2.setTextColor(outDataText);
			mHolder.tvMoneyFlag.setTextColor(normalPriceText);

            // The background reflects the isSelect flag toggled by setSelectPosition, so a
            // selection survives scrolling and recycling.
            if(info.isSelect){
                mHolder.monthLayout.setBackgroundResource(R.drawable.bg_month_ticket_select);
            }else{
                mHolder.monthLayout.setBackgroundResource(R.drawable.bg_month_ticket_normal);
            }
        } else if (info.status == 3) {
            //达到最大购买数
            mHolder.ivStatus.setVisibility(View.VISIBLE);
            mHolder.ivStatus.setBackgroundResource(R.drawable.flag_month_ticket_max);
            mHolder.monthLayout.setBackgroundResource(R.drawable.bg_month_ticket_cant_select);

        } else if (info.status == 4) {
            //已购买
            mHolder.ivStatus.setVisibility(View.VISIBLE);
            mHolder.ivStatus.setBackgroundResource(R.drawable.flag_month_ticket_buy);
            mHolder.monthLayout.setBackgroundResource(R.drawable.bg_month_ticket_cant_select);
        }

        // The discount message is shown only when non-empty, and is hidden otherwise so a recycled
        // row does not keep the previous item's text.
        if(!TextUtils.isEmpty(info.discountMsg)){
			mHolder.tvDiscountMsg.setVisibility(View.VISIBLE);
			mHolder.tvDiscountMsg.setText(info.discountMsg);
        }else {
			mHolder.tvDiscountMsg.setVisibility(View.GONE);
        }
		return convertView;
	}



    private static class MonthViewHolder {
        View monthLayout;
        TextView tvMonth;
        TextView tvOriginalPrice;
        TextView tvRealPrice;
        TextView tvDesc1;
        TextView tvDesc2;
        TextView tvCount;
        TextView tvMoneyFlag;

        ImageView ivStatus;
		TextView tvDiscountMsg;
		int[] layoutPadding;

    }

    /**
     * Returns the live list, the same objects whose isSelect flags setSelectPosition toggles.
     */
    public List<LineMonthScheduleInfo> getDataList() {
        return dataList;
    }
}
