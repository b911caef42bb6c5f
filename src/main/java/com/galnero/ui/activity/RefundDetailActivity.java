/*
 * Shows the details of one refund for an order: refund number, amount, payment channel, a status
 * timeline of up to three steps, and the days or tickets refunded. onCreate reads the order and
 * refund objects from the Intent, then findView builds the calendar adapter and inflates the
 * header, and initData fills that header and chooses a layout. That order is required: findView
 * reads the refund status, and initData writes into the header views. When mainLineType is 1, the
 * header sits above a calendar spanning the refunded dates, with per-day prices from matching
 * sub-orders; otherwise the header fills flDetail and shows a ticket count.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.MyOrderDetailInfo;
import com.galnero.entity.RefundOrderInfo;
import com.galnero.methods.Tag;
import com.galnero.methods.compator.DateStringCompator;
import com.galnero.methods.compator.MyOrderCalendarCompator;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.RefondOrderDetailAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.view.calendar.month.CalendarPickerView;
import com.galnero.utils.DoubleAgent;
import com.galnero.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@Tag(getTagName="RefundDetailActivity")
public class RefundDetailActivity extends SecondaryActivity implements
		View.OnClickListener {
	/**
	 * Header inflated on its own so initData can place it either above the calendar or inside
	 * flDetail.
	 */
	private View topView;

	private TextView tvOrderNumber, tvOrderStatus, tvDay, tvPayType,tvRefundTicketHelp;

	private View ll1, ll2, ll3;

	private TextView tvText1, tvTextDate1, tvText2, tvTextDate2, tvText3,
			tvTextDate3;

	private TextView tvRefundMoney;

	private MyOrderDetailInfo.OrderInfo orderInfo;

	private RefundOrderInfo refundOrder;

	private CalendarPickerView calendar;

	private LinearLayout llDateTop;

	private RefondOrderDetailAdapter dayTicketAdapter;

	private TextView tvOnSite, tvOffSite, tvTime;

	private FrameLayout flDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_detail);
		setTitleView("退票详情", null);
		Intent intent = getIntent();
		refundOrder = (RefundOrderInfo) intent
				.getSerializableExtra("refund_order_list");
		orderInfo = (MyOrderDetailInfo.OrderInfo) intent
				.getSerializableExtra("order_info");
		findView();
		initData();
	}

	/**
	 * The status code picks the headline and colour and which timeline rows ll2 and ll3 appear.
	 * Step one, the submission time, is always filled. Each later row takes the approval or result
	 * time that matches its outcome.
	 */
	private void initRefundData() {
		String payTypeStr = "";
		tvText1.setText("退票申请已经提交  ");
		tvTextDate1.setText(refundOrder.createTime);
		String payType = refundOrder.payType;
		tvPayType.setVisibility(View.VISIBLE);
		// A payType without a label hides tvPayType and leaves payTypeStr empty, so a row 3
		// caption then reads only "处理失败" or "处理成功".
		if (payType.equals("1")) {// 微信
			payTypeStr = "微信";
		} else if (payType.equals("2")) {// 支付宝
			payTypeStr = "支付宝";
		} else if (payType.equals("3")) {// 银联
			payTypeStr = "银联";
		} else if (payType.equals("5")) {// 企业
			payTypeStr = "企业";
		} else if (payType.equals("7")) {// 嗒嗒钱包
			payTypeStr = "嗒嗒钱包";
		} else {
			tvPayType.setVisibility(View.GONE);
		}
		tvPayType.setText(payTypeStr);
		String status = refundOrder.status;

		// Statuses 1, 3, 5 and 6 count as in progress; only 5 and 6 add the approved row with the
		// finance approval time.
		if (status.equals("1") || status.equals("3") || status.equals("5") || status.equals("6")) {   
			// 退款正在进行中
			tvOrderStatus.setTextColor(0xFF2B2B2B);
			tvOrderStatus.setText("正在退票中");
			if (status.equals("5") || status.equals("6")) {
				ll2.setVisibility(View.VISIBLE);
				tvText2.setText("嗒嗒审核通过");
				tvTextDate2.setText(refundOrder.financeApproveTime);
			}
		}else if (status.equals("2") || status.equals("4") || status.equals("7")) {
			// 退款失败
			tvOrderStatus.setTextColor(0xFFFF5C00);
			tvOrderStatus.setText("审核未通过");
			// Status 2 uses the customer service approval time, while 4 and 7 use the finance
			// approval time.
			if (status.equals("2")) // 客服审核未通过
			{
				ll2.setVisibility(View.VISIBLE);
				tvText2.setText("嗒嗒审核不通过");
				tvTextDate2.setText(refundOrder.customApproveTime);
			} else if (status.equals("4")) // 财务审核未通过
			{
				ll2.setVisibility(View.VISIBLE);
				tvText2.setText("嗒嗒审核不通过");
				tvTextDate2.setText(refundOrder.financeApproveTime);
			} else if (status.equals("7")) // 财务处理失败
			{
				ll2.setVisibility(View.VISIBLE);
				tvText2.setText("嗒嗒审核通过");
				tvTextDate2.setText(refundOrder.financeApproveTime);
				ll3.setVisibility(View.VISIBLE);
				tvText3.setText(payTypeStr + "处理失败");
				tvTextDate3.setText(refundOrder.refundResultTime);
			}
		} else if (refundOrder.status.equals("8")) {
			// 退款成功
			tvOrderStatus.setTextColor(0xFF2B2B2B);
			tvOrderStatus.setText("退票成功");
			ll2.setVisibility(View.VISIBLE);
			tvText2.setText("嗒嗒审核通过");
			tvTextDate2.setText(refundOrder.financeApproveTime);
			ll3.setVisibility(View.VISIBLE);
			tvText3.setText(payTypeStr + "处理成功");
			tvTextDate3.setText(refundOrder.refundResultTime);
		}
	}

	/**
	 * Must run after refundOrder is read, since the adapter's order status is parsed from
	 * refundOrder.status as a decimal integer string.
	 */
	private void findView() {
		flDetail = (FrameLayout) findViewById(R.id.flDetail);
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		// The adapter shares the calendar's month, weekday-format, today, decorator and cell
		// state, so it can render the same grid.
		dayTicketAdapter = new RefondOrderDetailAdapter(this, calendar.months,
				calendar.weekdayNameFormat, calendar.today, calendar.decorators,
				calendar.cells);
		dayTicketAdapter.setOrderStatus(Integer.valueOf(refundOrder.status));

		findHeadView();
	}

	private void findHeadView() {
		topView = View.inflate(this, R.layout.view_refund_detail_top, null);

		tvOrderNumber = (TextView) topView.findViewById(R.id.tvOrderNumber);
		tvOrderStatus = (TextView) topView.findViewById(R.id.tvOrderStatus);
		tvDay = (TextView) topView.findViewById(R.id.tvDay);
		tvPayType = (TextView) topView.findViewById(R.id.tvPayType);
		tvRefundTicketHelp=(TextView)topView.findViewById(R.id.tvRefundTicketHelp);
		String refundTicketHelp=tvRefundTicketHelp.getText().toString();
		tvRefundTicketHelp.setText(refundTicketHelp);
		// Turns on anti-aliasing for the help link's text.
		tvRefundTicketHelp.getPaint().setAntiAlias(true);
		tvRefundTicketHelp.setOnClickListener(this);

		ll1 = topView.findViewById(R.id.ll1);
		tvText1 = (TextView) topView.findViewById(R.id.tvText1);
		tvTextDate1 = (TextView) topView.findViewById(R.id.tvTextDate1);

		ll2 = topView.findViewById(R.id.ll2);
		tvText2 = (TextView) topView.findViewById(R.id.tvText2);
		tvTextDate2 = (TextView) topView.findViewById(R.id.tvTextDate2);

		ll3 = topView.findViewById(R.id.ll3);
		tvText3 = (TextView) topView.findViewById(R.id.tvText3);
		tvTextDate3 = (TextView) topView.findViewById(R.id.tvTextDate3);

		tvRefundMoney = (TextView) topView.findViewById(R.id.tvRefundMoney);

		llDateTop = (LinearLayout) topView.findViewById(R.id.llDateTop);
		tvOnSite = (TextView) topView.findViewById(R.id.tvOnSite);
		tvOffSite = (TextView) topView.findViewById(R.id.tvOffSite);
		tvTime = (TextView) topView.findViewById(R.id.tvTime);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Uses the header views from findHeadView and both Intent objects, so it must follow
		// findView.
		tvOnSite.setText(orderInfo.onSiteName);
		tvOffSite.setText(orderInfo.offSiteName);
		try {
			// Shows the first five characters of startTime; a shorter or missing value lands in
			// the catch and shows "error time".
			tvTime.setText(orderInfo.startTime.substring(0, 5));
		} catch (Exception e) {
			e.printStackTrace();
			tvTime.setText("error time");
		}
		tvOrderNumber.setText(refundOrder.refundOrderNumber);
		try {
			// The amount is parsed as a number and formatted with the cent-price helper plus "元";
			// any parse or format failure shows "数据错误" instead.
			tvRefundMoney.setText(StringUtil
					.getFormatCentPrice(DoubleAgent
							.parseDouble(refundOrder.refundAmount))
					+ "元");
		} catch (Exception e) {
			tvRefundMoney.setText("数据错误");
		}
		initRefundData();

		if (orderInfo.mainLineType == 1) {
			calendar.addHeaderView(topView);
			List<RefundOrderInfo.RefundSubOrder> refundSubOrderList = refundOrder.refundSubOrderList;
			DateStringCompator compator = new DateStringCompator();
			// An empty or null refund list leaves the calendar uninitialised and the day count
			// unset.
			if (refundSubOrderList != null && refundSubOrderList.size() > 0) {
				// Sorting the refunded sub-orders makes the first and last entries the range
				// bounds.
				Collections.sort(refundSubOrderList, compator);
				tvDay.setText(refundSubOrderList.size() + "天");
				Date fromDate = TimeUtil.converToDate(
						refundSubOrderList.get(0).startDate, "yyyy-MM-dd");
				Date toDate = null;
				if (refundSubOrderList.size() == 1) {
					// With one refunded day, the range end is one hour after its start on the same
					// date, giving the calendar a non-empty range; a date parsed at midnight ends
					// at 01:00.
					toDate = new Date(fromDate.getYear(), fromDate.getMonth(),
							fromDate.getDate(), fromDate.getHours() + 1,
							fromDate.getMinutes());
				} else {
					toDate = TimeUtil.converToDate(
							refundSubOrderList.get(refundSubOrderList.size() - 1).startDate,
							"yyyy-MM-dd");
				}
				// The selected date is one millisecond after fromDate, so it lies inside the
				// range.
				setDate(fromDate, toDate, new Date(fromDate.getTime() + 1));
				if (orderInfo.subOrderList.size() > 0) {
					calendar.setAdapter(dayTicketAdapter);
					List<RefondOrderDetailAdapter.RefondOrder> mRefondOrderList = new ArrayList<RefondOrderDetailAdapter.RefondOrder>();

					MyOrderCalendarCompator myOrderCalendarCompator = new MyOrderCalendarCompator();
					Collections.sort(orderInfo.subOrderList, myOrderCalendarCompator);
					// For each sub-order in sorted order, every refund entry with the same start
					// date adds one adapter entry holding that date and its day price. Entries
					// follow the sub-order sort, and a repeated refund date adds repeated entries.
					for (MyOrderDetailInfo.SubOrder subOrder : orderInfo.subOrderList) {
						String startDate = subOrder.startDate;
						for (RefundOrderInfo.RefundSubOrder refundSubOrder : refundSubOrderList) {
							if (startDate.equals(refundSubOrder.startDate)) {
								RefondOrderDetailAdapter.RefondOrder mRefundOrder = dayTicketAdapter.new RefondOrder();
								mRefundOrder.date = startDate;
								mRefundOrder.money = subOrder.datePrice;
								mRefondOrderList.add(mRefundOrder);
							}
						}
					}
					dayTicketAdapter.setScheduleList(mRefondOrderList);
					dayTicketAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// This branch hides the date header and shows topView alone, filling flDetail.
			llDateTop.setVisibility(View.GONE);
			flDetail.removeAllViews();
			flDetail.addView(topView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			List<RefundOrderInfo.RefundSubOrder> refundSubOrderList = refundOrder.refundSubOrderList;
			// Counts refunded entries as tickets rather than days.
			tvDay.setText(refundSubOrderList.size() + "张");
			if (orderInfo.subOrderList.size() > 0) {
				// Replaces the five-character time set earlier with the first sub-order's date
				// plus the full start time.
				tvTime.setText(orderInfo.subOrderList.get(0).startDate + " "
						+ orderInfo.startTime);
			}
		}
	}

	private void setDate(Date fromDate, Date toDate, Date seletDate) {
		// Limits the calendar to one selected day between the two dates.
		calendar.init(fromDate, toDate)
				.inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(seletDate);
	}

	/**
	 * This screen makes no network requests, so the callbacks from the base class are left empty.
	 */
	@Override
	public void onSuccess(ResultData response, int reqType, int flag) {
	}

	@Override
	public void onFailure(int statusCode, String content, int reqType,
			int flag, BaseError error) {
	}

	@Override
	public void onRetryClick() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvRefundTicketHelp:
			String strUrl="http://jump.company.example/common/load?page=order.refund_rules";
			// A preSaleFlag of 1 swaps in the presale refund rules page; every other value keeps
			// the general rules page.
			if(orderInfo.preSaleFlag==1){//预售票退票规则
				strUrl="http://jump.company.example/common/load?page=presale_refund_rules";
			}
			WebViewActivity.startThisActivity(this,"购票，退票规则",strUrl);
			break;
		default:
			break;
		}
	}

	/**
	 * The extra keys must match the ones onCreate reads; both objects travel as Serializable
	 * extras.
	 */
	public static void startThisActivity(Activity activity,
			MyOrderDetailInfo.OrderInfo orderInfo, RefundOrderInfo refundInfo) {
		Intent intent = new Intent(activity, RefundDetailActivity.class);
		intent.putExtra("order_info", orderInfo);
		intent.putExtra("refund_order_list", refundInfo);
		activity.startActivity(intent);
	}

}
