/*
 * Binds a list of surrounding-tour orders to rows built from item_my_play_around_order, reusing
 * each row's ViewHoder through the view tag. getView fills time, name, amount and a paid or
 * payable label. It then derives the bottom area from the refund flag and the status string. For
 * an unpaid order it computes the minutes left to pay from payEndTime and TimeUtil.getServerTime.
 * refreshList swaps the backing list and asks the list view to redraw.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.MyPlayAroundOrderInfo;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class MyPlayAroundOrderAdapter extends BaseAdapter{

	private Context mContext;
	private List<MyPlayAroundOrderInfo.PlayAroundOrder> orderList;

	/**
	 * Overwritten by every getView call, so it only ever holds the order of the row drawn last.
	 */
	private MyPlayAroundOrderInfo.PlayAroundOrder order;


	public MyPlayAroundOrderAdapter(Context context, List<MyPlayAroundOrderInfo.PlayAroundOrder> orderList){
		this.mContext = context;
		this.orderList = orderList;
	}


	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder mHolder;
		if (convertView == null){
			mHolder = new ViewHoder();
			convertView = View.inflate(mContext, R.layout.item_my_play_around_order,null);

			mHolder.tvOrderType = (TextView) convertView.findViewById(R.id.tvOrderType);
			mHolder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tvOrderStatus);
			mHolder.llMoneyLayout = (LinearLayout) convertView.findViewById(R.id.llMoneyLayout);
			mHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			mHolder.tvContentName = (TextView) convertView.findViewById(R.id.tvContentName);
			mHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			mHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			mHolder.tvMoneyRightFlag = (TextView) convertView.findViewById(R.id.tvMoneyRightFlag);
			mHolder.bottomLine = convertView.findViewById(R.id.bottomLine);
			mHolder.rlBottomLayout = (RelativeLayout) convertView.findViewById(R.id.rlBottomLayout);
			mHolder.tvRefundDesc = (TextView) convertView.findViewById(R.id.tvRefundDesc);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHoder) convertView.getTag();
		}
		order = orderList.get(position);
		// Rows are recycled, so the bottom area is hidden first and shown again only by the refund
		// or unpaid branches below.
		mHolder.rlBottomLayout.setVisibility(View.GONE);

		try {
			// Keeps the first five characters, e.g. "09:30:00" becomes "09:30". A shorter string
			// throws, and the catch then shows the raw value.
			mHolder.tvTime.setText(order.startTime.substring(0,5));
		} catch (Exception e) {
			e.printStackTrace();
			mHolder.tvTime.setText(order.startTime);
		}

		mHolder.tvContentName.setText(order.tourismName);

		// Statuses "0" and "2" get the payable label and every other status gets the paid label,
		// before the status text itself is chosen further down.
		if (order.status.equals("0") || order.status.equals("2")){
			mHolder.tvDesc.setText("应付");
		}else{
			mHolder.tvDesc.setText("已付");
		}

		mHolder.tvMoney.setText(order.payAmount);
		mHolder.tvOrderType.setText("周边游");

		// tvRefundDesc is shared with the unpaid countdown below. For status "0" the countdown
		// text replaces the refund note, and an expired deadline hides it.
		if (order.refundFlag == 1){
			mHolder.rlBottomLayout.setVisibility(View.VISIBLE);
			mHolder.tvRefundDesc.setVisibility(View.VISIBLE);
			mHolder.tvRefundDesc.setText("含退款信息");
		}else{
			mHolder.tvRefundDesc.setVisibility(View.GONE);
		}

		if (order.status.equals("0")){
			mHolder.rlBottomLayout.setVisibility(View.VISIBLE);
			mHolder.tvOrderStatus.setText("待支付");
			try{
				Date payEndDate = TimeUtil.parseStringToDate(order.payEndTime);
				// Both instants are cut to whole minutes before subtracting, so seconds never
				// count. A zero difference still shows "0分钟".
				long zeroTime = (payEndDate.getTime()) / 1000 / 60;
				long serverTime = TimeUtil.getServerTime() / 1000 / 60;

				long differ = zeroTime - serverTime;
				if (differ >= 0){
					mHolder.tvRefundDesc.setVisibility(View.VISIBLE);
					// The hour form is used only above 60 minutes: 125 gives 2 hours and 5
					// minutes, while exactly 60 stays "60分钟".
					if (differ > 60){
						int hour = (int) (differ / 60);
						int monute = (int) (differ % 60);
						mHolder.tvRefundDesc.setText("剩余支付时间:"+ hour + "小时" + monute + "分钟");
					}else{
						mHolder.tvRefundDesc.setText("剩余支付时间:" + differ + "分钟");
					}
				}else{
					mHolder.tvRefundDesc.setVisibility(View.GONE);
				}
			}catch (ParseException e){
				e.printStackTrace();
				mHolder.tvRefundDesc.setVisibility(View.GONE);
			}

		}else if (order.status.equals("1")){
			mHolder.tvOrderStatus.setText("已支付");
		}else if (order.status.equals("2")){
			mHolder.tvOrderStatus.setText("已取消");
		}else{
			mHolder.tvOrderStatus.setText("");
		}

		return convertView;
	}

	public class ViewHoder{
		TextView tvOrderType;
		TextView tvOrderStatus;
		LinearLayout llMoneyLayout;
		TextView tvTime;
		TextView tvContentName;
		TextView tvDesc;
		TextView tvMoney;
		TextView tvMoneyRightFlag;
		View bottomLine;
		RelativeLayout rlBottomLayout;
		TextView tvRefundDesc;

	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it show up on
	 * the next redraw.
	 */
	public void refreshList(List<MyPlayAroundOrderInfo.PlayAroundOrder> orderList) {
		this.orderList = orderList;
		notifyDataSetChanged();
	}

	public List<MyPlayAroundOrderInfo.PlayAroundOrder> getOrderList(){
		return orderList;
	}
}
