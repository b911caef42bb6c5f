/*
 * Lists the bus lines that pass a single site. The site id, line count and coordinates are taken
 * from the extras that startThisActivity writes. Pages of 20 lines come from getSiteRealLines.
 * Page 1 replaces the list and a new adapter, and later pages are appended. Pull-up advances
 * pageIndex, while pull-down and retry reset it to 1. Tapping a row opens that line's detail, and
 * the start-line button opens StartNewLineActivity.
 */
package com.galnero.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.R;
import com.galnero.entity.LineInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.parser.LineListParser;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.LineListAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.ToastUtil;

import java.util.ArrayList;

@Tag(getTagName = "NearByLineActivity")
public class NearByLineActivity extends SecondaryActivity implements View.OnClickListener,AdapterView.OnItemClickListener, PullDownRefreshLayout.OnPullDownListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private long siteId;
	private double onSiteLat, onSiteLng;
	private int siteCount;
	private PullToRefreshListView listView;
	private ArrayList<LineInfo> dataList;
	private LineListAdapter mAdapter;

	/**
	 * pageIndex is 1-based, and each request asks the server for pageSize rows.
	 */
	private int pageIndex = 1, pageSize = 20;
    
    private static final int TOKEN_NEAR_BY_LINE = 2;
    private UrlHttpManager httpManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_by_line);
		setTitleView("站点线路列表",null);
		
		Intent intent = getIntent();
		// -1 marks a missing site_id. The coordinates fall back to 0 when the launcher passed no
		// LatLng.
		siteId = intent.getLongExtra("site_id", -1);
		siteCount = intent.getIntExtra("site_count", -1);
		onSiteLat = intent.getDoubleExtra("on_site_lat", 0);
		onSiteLng = intent.getDoubleExtra("on_site_lng", 0);
		// Without a site id the activity closes, and findView, httpManager and the first request
		// are all skipped.
		if(siteId == -1){
			ToastUtil.showShort("数据异常,请重新选择");
			finish();
		} else {
			// The title suffix shows the count passed in, for example "(3条)". It shows -1 if the
			// extra was absent.
			setTitle2TextView("(" + siteCount + "条)");
			httpManager = UrlHttpManager.getInstance();
			findView();
			showLoadingLayout();
			requestSiteRealLines();
		}
	}
	
	private void requestSiteRealLines() {
		httpManager.getSiteRealLines(this, siteId + "", onSiteLat, onSiteLng, pageSize, pageIndex, TOKEN_NEAR_BY_LINE);
	}

	private void findView() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);

		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		setPullDownRefresh(true, this);
		setSpecialScrollView(listView);
		
		findViewById(R.id.tvStartLine).setOnClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		// Content is shown before the token check. A response that is not a success changes
		// neither the list nor the empty state.
		showContentLayout();
        switch (token) {
		case TOKEN_NEAR_BY_LINE:
			if (resultData.isSuccess()) {
				LineListParser lp = (LineListParser) resultData.inflater();
        		ArrayList<LineInfo> serverList = lp.list;
        		if (lp.list != null && serverList.size() > 0) {
					// The first page, or the first data to arrive, replaces dataList with the
					// server list and builds a new adapter. Later pages are appended, so the
					// second page adds its 20 rows after the first 20.
					if (mAdapter == null || pageIndex == 1) {
						dataList = serverList;
						mAdapter = new LineListAdapter(this, dataList, null, null);
						listView.setAdapter(mAdapter);
					} else {
						dataList.addAll(serverList);
						mAdapter.refreshList(dataList);
					}
        		}
        		// A zero total switches to the no-data layout on any page.
        		if(lp.totalCount == 0){
    				showNoDataLayout();
        		}
			}
			break;

		default:
			break;
		}
        onStopPullDownRefresh();
        listView.onRefreshComplete();
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
		// Content is shown first, then the error layout and a toast are shown for this token.
		showContentLayout();
		switch (token) {
		case TOKEN_NEAR_BY_LINE:{
			ToastUtil.showShort("网络异常,请重试");
			showErrorLayout();
		}break;

		default:
			break;
		}
        onStopPullDownRefresh();
		listView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvStartLine:
			StartNewLineActivity.startThisActivity(this);
			break;

		default:
			break;
		}
	}
	
	public static void startThisActivity(Context mContext, long siteId, int siteCount, LatLng ll) {
		Intent intent = new Intent(mContext, NearByLineActivity.class);
		intent.putExtra("site_id", siteId);
		intent.putExtra("site_count", siteCount);
		// Coordinates are written only for a non-null LatLng, so onCreate reads its 0 defaults
		// otherwise.
		if(ll != null){
			intent.putExtra("on_site_lat", ll.latitude);
			intent.putExtra("on_site_lng", ll.longitude);
		}
		mContext.startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count the list's header views. The header count is subtracted to get the
		// dataList index, so with one header, position 1 maps to index 0.
		if (dataList.size() > 0 && dataList != null) {
			LineDetailActivity.startThisActivity(this, dataList.get(position - listView.getRefreshableView().getHeaderViewsCount()).lineCode, null, true);
		}
	}

	@Override
	public void onRetryClick() {
		pageIndex = 1;
		showLoadingLayout();
		requestSiteRealLines();
	}

	@Override
	public void pullDownRefresh() {
		// Resets to the first page. The next success then rebuilds the adapter instead of
		// appending to it.
		pageIndex = 1;
		showLoadingLayout();
		requestSiteRealLines();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pageIndex advances when the request is sent, not when it succeeds.
		pageIndex ++;
		requestSiteRealLines();
	}

}
