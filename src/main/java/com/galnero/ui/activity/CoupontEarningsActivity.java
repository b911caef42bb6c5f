/*
 * Shows the user's coupon earnings as a paged list loaded from the server. onCreate finds the
 * list, initData attaches the pull handlers and adapter and sends the first request, and onSuccess
 * appends each returned page to couponEarningsInfoList for the inner adapter to render. Pull-up
 * asks for the page at pageIndex. Pull-down calls initListView to empty the list and restart at
 * page one before asking again.
 */
package com.galnero.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.R;
import com.galnero.entity.CouponEarningsInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CouponEarningsParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.MyBaseAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@Tag(getTagName = "CoupontEarningsActivity")
public class CoupontEarningsActivity extends SecondaryActivity implements UrlHttpListener<String> {
	private PullToRefreshListView listView;
	private List<CouponEarningsInfo> couponEarningsInfoList = new ArrayList<CouponEarningsInfo>();
	private CouponEarningsAdapter couponEarningsAdapter;
	/**
	 * One-based number of the next page to request; it grows only after a non-empty page.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupont_earnings);
		assignViews();
		initData();
		// Content is shown at once, before the first reply, because initData has already sent the
		// request.
		showContentLayout();
	}

	private void initData() {
		setTitleView("优惠券收益", null);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestCouponEarings();
			}
		});
		// The adapter wraps the same list object that onSuccess appends to and initListView
		// clears.
		couponEarningsAdapter = new CouponEarningsAdapter(this, couponEarningsInfoList);
		listView.setAdapter(couponEarningsAdapter);
		requestCouponEarings();
		setSpecialScrollView(listView);
		setPullDownRefresh(true, new PullDownRefreshLayout.OnPullDownListener() {
			@Override
			public void pullDownRefresh() {
				initListView();
				requestCouponEarings();
			}
		});

	}

	private void assignViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
	}

	/**
	 * The adapter is refreshed with the emptied list right away, so old rows vanish before the new
	 * first page arrives.
	 */
	private void initListView() {
		pageIndex = 1;
		couponEarningsInfoList.clear();
		couponEarningsAdapter.refreshList(couponEarningsInfoList);
	}

	public void requestCouponEarings() {
		// Sends the page size before the page index, with 100 as the token.
		UrlHttpManager.getInstance().getMyCouponIncomeFlow(this, pageSize, pageIndex, 100);
	}

	@Override
	public void onRetryClick() {

	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		showContentLayout();
		onStopPullDownRefresh();
		listView.onRefreshComplete();
		if (resultData.isSuccess()) {
			// The parser comes from inflater() and its list is appended. An empty or missing list
			// ends paging: the no-data layout on page one, a toast on later pages. For example,
			// after one full page pageIndex is 2, so an empty reply gives the toast.
			CouponEarningsParser couponEarningsParser = (CouponEarningsParser) resultData.inflater();
			if (couponEarningsParser.couponEarningsInfoList != null && couponEarningsParser.couponEarningsInfoList.size() > 0) {
				couponEarningsInfoList.addAll(couponEarningsParser.couponEarningsInfoList);
				couponEarningsAdapter.refreshList(couponEarningsInfoList);
				pageIndex++;
			} else {
				if(pageIndex == 1){
					showNoDataLayout();
				}else {
					ToastUtil.showShort("没有更多的数据");
				}
			}
		} else {
			// A reply flagged unsuccessful shows the server message with its code and leaves
			// pageIndex unchanged.
			ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
		// Both pull indicators are stopped so the user can pull again and retry the same page.
		ToastUtil.showShort("网络异常");
		onStopPullDownRefresh();
		listView.onRefreshComplete();
	}

	public class CouponEarningsAdapter extends MyBaseAdapter<CouponEarningsInfo> {

		public CouponEarningsAdapter(Context mContext, List<CouponEarningsInfo> dataList) {
			super(mContext, dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.adapter_cash_earings, null);
				// The view with id tvNumber shows the type text, and tvMoney shows the
				// description.
				viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvNumber);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final CouponEarningsInfo couponEarningsInfo = dataList.get(position);
			if (couponEarningsInfo != null) {
				viewHolder.tvDesc.setText(couponEarningsInfo.type);
				viewHolder.tvMoney.setText(couponEarningsInfo.description);
				viewHolder.tvTime.setText(couponEarningsInfo.createTime);
			}
			return convertView;
		}

		public class ViewHolder {
			private TextView tvDesc;
			private TextView tvTime;
			private TextView tvMoney;
		}
	}

}
