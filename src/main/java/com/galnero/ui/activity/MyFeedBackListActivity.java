/*
 * Shows the user's submitted feedback as a paged list, 20 items per request. Pulling up from the
 * end asks for the page in intPageIndex. Retry and the pull-down layout reset to page 1 and clear
 * the list first. onSuccess and onFailure match the response by token. Both always end the two
 * refresh indicators, whatever the outcome.
 */
package com.galnero.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.R;
import com.galnero.entity.FeedBack;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.parser.MyFeedBackListParser;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.MyFeedBackListAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.ToastUtil;

import java.util.ArrayList;

@Tag(getTagName = "MyFeedBackListActivity")
public class MyFeedBackListActivity extends SecondaryActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, PullDownRefreshLayout.OnPullDownListener {

	private static final int TOKEN_FEED_BACK_LIST = 1;
	private PullToRefreshListView mListView;
	private MyFeedBackListAdapter mAdapter;
	/**
	 * The adapter receives this same list instance in initData, so clear and addAll here change
	 * what the adapter holds.
	 */
	private ArrayList<FeedBack> feedBackList = new ArrayList<FeedBack>();
	private final int intPageSize = 20;
	private int intPageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feed_back_list);
		setTitleView("我的建议", null);
		
		initView();
		initData();
	}

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.mListView);
		
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		setPullDownRefresh(true, this);
		setSpecialScrollView(mListView);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	private void initData() {
		feedBackList = new ArrayList<FeedBack>();
		mAdapter = new MyFeedBackListAdapter(this, feedBackList);
		mListView.setAdapter(mAdapter);
		
		showLoadingLayout();
		requesetFeedBackList();
	}

	private void requesetFeedBackList() {
		// Page size and index are sent as strings. intPageIndex is 1-based.
		UrlHttpManager.getInstance().getFeedBackList(this, String.valueOf(intPageSize), String.valueOf(intPageIndex), TOKEN_FEED_BACK_LIST);
	}
	
	@Override
	public void onRetryClick() {
		showLoadingLayout();
		intPageIndex = 1;
		feedBackList.clear();
		requesetFeedBackList();
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		switch (token) {
		case TOKEN_FEED_BACK_LIST: {
			if(resultData.isSuccess()) {
				showContentLayout();
				MyFeedBackListParser mp = (MyFeedBackListParser) resultData.inflater();
				// The empty state appears only for a zero total on the first page. A later page
				// that comes back empty goes to the else branch and shows the all-loaded toast
				// instead.
				if (mp.totalCount == 0 && intPageIndex == 1) {
					setNoDataLayoutTextView("您的反馈是我们改进的动力，\n目前还没有建议内容哦");
					showNoDataLayout();
				} else {
					ArrayList<FeedBack> serverData = mp.feedBackList;
					if (serverData != null && serverData.size() > 0) {
						feedBackList.addAll(serverData);
						mAdapter.refreshList(feedBackList);
						// The index advances only after a non-empty page is appended. A failed or
						// empty response therefore leaves it on the same page for the next
						// pull-up.
						intPageIndex++;
					} else {
						ToastUtil.showShort("全部数据已加载完毕");
					}
				}
			} else {
				// The error text ends with the server code in brackets, for example "msg[500]".
				setErrorLayoutTextView(resultData.getMsg()+"["+ resultData.code +"]");
				showErrorLayout();
			}
		}break;
		default:
			break;
		}
		
		mListView.onRefreshComplete();
		onStopPullDownRefresh();
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
		switch (token) {
		case TOKEN_FEED_BACK_LIST: {
			setErrorLayoutTextView("网络加载失败["+ responseCode +"]");
			showErrorLayout();
		}break;
		default:
			break;
		}
		
		mListView.onRefreshComplete();
		onStopPullDownRefresh();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Uses the current intPageIndex, which already points to the next unloaded page.
		requesetFeedBackList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	@Override
	public void pullDownRefresh() {
		// Matches onRetryClick: the list is emptied before page 1 is requested, so the old rows do
		// not stay in front of the new ones.
		showLoadingLayout();
		intPageIndex = 1;
		feedBackList.clear();
		requesetFeedBackList();
	}
}
