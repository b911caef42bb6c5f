/*
 * Shows one of two paged lists of bus lines between a start and an end address, chosen by the flag
 * given to the constructor: already opened lines, or a combined list that loads pre-sale lines
 * first and then custom pre-open lines. initData, initDataByTime, pull-up and pull-down all end in
 * requestLineListData, which sends one request tagged with a token. onSuccess and onFailure route
 * each reply by that token, append rows to the matching list and adapter, and advance that list's
 * page index. Layout switches, dialogs and time ranges go through the hosting LineListActivity, so
 * mContext must be that activity.
 */
package com.galnero.ui.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.BusinessEventInfo;
import com.galnero.entity.LineInfo;
import com.galnero.methods.BusinessEventHelper;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.parser.CommonAddressParser;
import com.galnero.network.parser.CusLineListParser;
import com.galnero.network.parser.LineListParser;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.DaySelectActivity;
import com.galnero.ui.activity.LineDetailActivity;
import com.galnero.ui.activity.LineListActivity;
import com.galnero.ui.activity.LoginActivity;
import com.galnero.ui.activity.OrderNewLineSuccessActivity;
import com.galnero.ui.activity.RequestOpenActivity;
import com.galnero.ui.activity.StartNewLineActivity;
import com.galnero.ui.adapter.LineListAdapter;
import com.galnero.ui.base.BasePage;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import java.util.ArrayList;

/**
 * 描述 ：线路列表
 */
public class LineListPage extends BasePage implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, UrlHttpListener<String>,
		PullDownRefreshLayout.OnPullDownListener {
	private View view;
	private PullToRefreshListView listView;

	private UrlHttpManager httpManager;

	/**
	 * The first two values are the only ones initData and requestLineListData act on for flag. The
	 * tokens tag each request so the callbacks can tell which reply arrived.
	 */
	private final int HAS_OPEN = 0;// 真实线路
	private final int READY_OPEN = 1;// 预开线路
	private final int REAL_LINES_TOKEN = 2;// 真实线路
	private final int CUS_LINES_TOKEN = 4;// 预开线路
	private final int JOIN_LINE_TOKEN = 6;// 在预开线路参加开线
	private final int PRE_SELL_TOKEN = 10;// 预售线路
	private final int REQUEST_GET_COMMON_ADDRESS = 11;// 类别获取常用地址

	private Button btStartNewLine;
	private RelativeLayout rlStartNewLine;

	/**
	 * Rows asked for per request, sent as a string together with the page index.
	 */
	private int currentPageSize = 20;
	// 页索引
	private int hasOpenPageIndex = 1;
	/**
	 * Page indexes start at 1 and grow only after a non-empty page is added. onFailure reads index
	 * 1 as nothing loaded yet.
	 */
	private int readyOpenPageIndex = 1;
	private int preSellPageIndex = 1;

	private LineListAdapter hasOpenAdapter;
	/**
	 * The list is handed to its adapter and kept here. Resets clear it and pass it again through
	 * refreshList.
	 */
	private ArrayList<LineInfo> hasOpenList = new ArrayList<LineInfo>();
	private LineListAdapter readyOpenAdapter;
	private ArrayList<LineInfo> readyOpenList = new ArrayList<LineInfo>();
	private PullDownRefreshLayout contentParentLayout;
	// ==============参数===================
	// HAS_OPEN真实已开，READY_OPEN预开，
	private boolean preSellHasDone = false;
	private int flag;// 页面区分标签 有开真实 预开线路但未赋
	private String startTime;
	private AddressInfo startAddress;
	/**
	 * Either address may be null; requestLineListData then sends zero coordinates and an empty
	 * city code for that end.
	 */
	private AddressInfo endAddress;
	/**
	 * Both bounds are sent empty until initDataByTime sets them, and they stay in force for later
	 * pages and refreshes.
	 */
	private String selectMinTime = "";// 选择时间区间
	private String selectMaxTime = "";// 选择时间区间

	// ===================================

	public LineListPage(Context mContext, int flag, AddressInfo startAddress,
			AddressInfo endAddress, String startTime) {
		super(mContext);
		this.flag = flag;
		this.startAddress = startAddress;
		this.endAddress = endAddress;
		this.startTime = startTime;
	}

	@Override
	public View initView() {
		view = View.inflate(mContext, R.layout.page_line_list, null);
		findView();
		return view;
	}

	private void findView() {
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		httpManager = UrlHttpManager.getInstance();
		btStartNewLine = (Button) view.findViewById(R.id.btStartNewLine);
		rlStartNewLine = (RelativeLayout) view
				.findViewById(R.id.rlStartNewLine);

		// readyOpenAdapter below receives the two addresses in the opposite order to this one.
		hasOpenAdapter = new LineListAdapter(mContext, hasOpenList,
				startAddress, endAddress);
		readyOpenAdapter = new LineListAdapter(mContext, readyOpenList,
				endAddress, startAddress);
		// Only pulling from the end is enabled on the list itself, so its refresh callback means
		// the next page. Pull-down refresh comes from contentParentLayout through pullDownRefresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		contentParentLayout = (PullDownRefreshLayout) view
				.findViewById(R.id.contentParentLayout);
		contentParentLayout.setContentLayout(listView);
		contentParentLayout.setOnPullDownListener(this);
		btStartNewLine.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// listView is null until initView has run, and then nothing is requested. A flag other
		// than the two list values sets no adapter, and requestLineListData sends nothing.
		if (listView != null) {
			if (flag == HAS_OPEN) {
				listView.setAdapter(hasOpenAdapter);
			} else if (flag == READY_OPEN) {
				listView.setAdapter(readyOpenAdapter);
			}
			requestLineListData();
		}
	}

	/**
	 * 按时间区间初始化线路请求
	 * 
	 * @param selectMinTime
	 * @param selectMaxTime
	 */

	public void initDataByTime(String selectMinTime, String selectMaxTime) {
		this.selectMinTime = selectMinTime;
		this.selectMaxTime = selectMaxTime;
		// Both lists are reset whatever the flag, so either list starts from page one with the new
		// range. initView must have run first, or the adapters are null.
		hasOpenPageIndex = 1;
		hasOpenList.clear();
		hasOpenAdapter.refreshList(hasOpenList);
		readyListInit();
		requestLineListData();
	}

	/**
	 * 线路列表请求
	 */

	public void requestLineListData() {
		String sSCityCode = "";
		String eSCityCode = "";
		double startLatUser = 0;
		double startLwnUser = 0;
		double endLatUser = 0;
		double endLwnUser = 0;
		if (startAddress != null) {
			startLatUser = startAddress.latitude;
			startLwnUser = startAddress.longitude;
			sSCityCode = startAddress.cityCode;
		}
		if (endAddress != null) {
			endLatUser = endAddress.latitude;
			endLwnUser = endAddress.longitude;
			eSCityCode = endAddress.cityCode;
		}
		// For READY_OPEN, pre-sale pages are fetched until preSellHasDone is set. After that
		// cusLines is used, which takes no city codes or start time.
		if (flag == HAS_OPEN) {
			httpManager.realLines(this, sSCityCode, startLwnUser, startLatUser,
					eSCityCode, endLwnUser, endLatUser, currentPageSize + "",
					hasOpenPageIndex + "", startTime, selectMaxTime,
					selectMinTime, REAL_LINES_TOKEN);
		} else if (flag == READY_OPEN) {

			if (preSellHasDone) {
				httpManager.cusLines(this, startLwnUser, startLatUser,
						endLwnUser, endLatUser, currentPageSize + "",
						readyOpenPageIndex + "", selectMaxTime, selectMinTime,
						CUS_LINES_TOKEN);

			} else {
				httpManager.getPreSaleLines(this, sSCityCode, startLwnUser,
						startLatUser, eSCityCode, endLwnUser, endLatUser,
						currentPageSize + "", preSellPageIndex + "", startTime,
						selectMaxTime, selectMinTime, PRE_SELL_TOKEN);
			}

		}

	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		// Both refresh indicators stop before any token is handled, including replies that are not
		// list pages.
		listView.onRefreshComplete();
		contentParentLayout.onStopPullDownRefresh();
		switch (token) {
		case REAL_LINES_TOKEN:
			if (resultData.isSuccess()) {
				LineListParser realP = (LineListParser) resultData.mParser;
				((LineListActivity) mContext).setTimeRangeList(realP.timeRangeList);
				if (realP.list != null && realP.list.size() > 0) {
					showContentLayout();
					hasOpenList.addAll(realP.list);
					hasOpenAdapter.refreshList(hasOpenList);
					// Only a non-empty page advances the index, so after an empty page a later
					// pull-up asks for the same page again.
					hasOpenPageIndex++;
					if (realP.showCustomButton == 1) {
						rlStartNewLine.setVisibility(View.VISIBLE);
						btStartNewLine.setText(realP.buttonText);
					} else {
						rlStartNewLine.setVisibility(View.GONE);
					}
				} else {
					// An empty page changes the layout only while nothing is shown. With rows
					// already present it just ends quietly. The first case also records a
					// "nomatch" event.
					if (hasOpenAdapter == null
							|| hasOpenAdapter.getCount() == 0) {
						// 当前页无匹配线路
						BusinessEventInfo eventInfo = new BusinessEventInfo(
								"nomatch", 0);
						BusinessEventHelper.getInstance().saveEventInfo(
								eventInfo);

						if (realP.showCustomButton == 1) {
							rlStartNewLine.setVisibility(View.GONE);
							showOrderBusLayout(realP.buttonText);
						} else {
							showNoDataLayout();
						}
					}
				}
			} else {
				// With nothing shown, a failed reply shows the empty layout. Otherwise a toast
				// shows the message with its code, e.g. "msg[500]".
				if (hasOpenAdapter == null || hasOpenAdapter.getCount() == 0) {
					showNoDataLayout();
				} else {
					ToastUtil.showShort(resultData.getMsg() + "["
							+ resultData.code + "]");
				}
			}

			break;
		case CUS_LINES_TOKEN:
			if (resultData.isSuccess()) {
				CusLineListParser p = (CusLineListParser) resultData.mParser;
				ArrayList<LineInfo> newList = p.list;
				if (newList != null && newList.size() > 0) {
					readyOpenList.addAll(newList);
					readyOpenAdapter.refreshList(readyOpenList);
					readyOpenPageIndex++;
				} else {
					// Empty custom page: the no-data layout appears only if the combined list,
					// pre-sale rows included, is still empty.
					if (readyOpenAdapter.getList() == null
							|| readyOpenAdapter.getList().size() == 0) {
						showNoDataLayout();
					}
				}

			} else {

				if (readyOpenAdapter == null
						|| readyOpenAdapter.getCount() == 0) {
					showNoDataLayout();
				} else {
					ToastUtil.showShort(resultData.getMsg() + "["
							+ resultData.code + "]");
				}
			}
			break;
		case JOIN_LINE_TOKEN:
			if (resultData.isSuccess()) {
				ToastUtil.showShort("成功参加该线路");

			} else {
				// Failure codes other than the ones tested show no message.
				if (resultData.code == 1305) {
					ToastUtil.showShort("无效路线ID");
				} else if (resultData.code == 1303) {
					ToastUtil.showShort("你已发起该线路，不要重复提交");
				} else if (resultData.code == 1303) {
					ToastUtil.showShort("你已请求该线路，不要重复提交");
				}
			}
			break;

		case PRE_SELL_TOKEN: {
			if (resultData.isSuccess()) {
				LineListParser p = (LineListParser) resultData.mParser;
				ArrayList<LineInfo> newList = p.list;
				if (newList != null && newList.size() > 0) {
					// Each pre-sale row gets preSaleFlag 1 so the adapter can tell it from custom
					// rows later appended to the same list.
					for (int i = 0; i < newList.size(); i++) {
						newList.get(i).preSaleFlag = 1;
					}
					if (newList.size() > 0) {

					}
					readyOpenList.addAll(newList);
					readyOpenAdapter.refreshList(readyOpenList);
					// 预售线路已全部加载，转而请求预开线路
					if (p.totalCount == readyOpenList.size()) {
						preSellHasDone = true;
						requestLineListData();
					}
					preSellPageIndex++;
				} else {
					// A route with no pre-sale rows switches to custom lines on the same load.
					preSellHasDone = true;
					requestLineListData();
				}
			} else {

				if (readyOpenAdapter == null
						|| readyOpenAdapter.getCount() == 0) {
					showNoDataLayout();
				} else {
					ToastUtil.showShort(resultData.getMsg() + "["
							+ resultData.code + "]");
				}
			}
		}
			break;

		case REQUEST_GET_COMMON_ADDRESS: {
			((LineListActivity)mContext).dismissDialog();
			if (resultData.isSuccess()) {
				CommonAddressParser commonAddressParser = (CommonAddressParser) resultData
						.inflater();
				if (commonAddressParser.hasCustomed == 1) {
					OrderNewLineSuccessActivity
							.startThisActivity((Activity) mContext);
				} else {
					StartNewLineActivity
							.startThisActivity((Activity) mContext);
				}
			} else {// 获取失败
				ToastUtil.showShort(resultData.getMsg() + "["
						+ resultData.code + "]");
			}
		}
			break;

		default:
			break;
		}

	}

	/**
	 * 显示没有匹配线路 但是可以定制的页面
	 */
	private void showOrderBusLayout(String text) {
		((LineListActivity) mContext).setNoBusLayout(text);
	}

	/**
	 * 显示无线路
	 */
	private void showNoDataLayout() {
		((LineListActivity) mContext).showNoDataLayout();
	}

	private void showContentLayout() {
		((LineListActivity) mContext).showContentLayout();
	}

	private void showErrorLayout() {
		((LineListActivity) mContext).showErrorLayout();

	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId,
			int token, BaseError error) {
		// Offline adds this toast on top of the token-specific handling below.
		if (!Utils.isNetworkConnected(mContext)) {
			ToastUtil.showShort(R.string.network_error_msg);
		}

		if (token == JOIN_LINE_TOKEN) {
			ToastUtil.showShort("网络错误");
		} else if (token == REQUEST_GET_COMMON_ADDRESS) {
			ToastUtil.showShort("网络错误");
			((LineListActivity)mContext).dismissDialog();
		} else {
			// For list requests, the error layout replaces the list only while the current list is
			// on its first page. For READY_OPEN only preSellPageIndex is checked.
			if ((flag == HAS_OPEN && hasOpenPageIndex == 1)
					|| (flag == READY_OPEN && preSellPageIndex == 1)) {
				showErrorLayout();
			} else {
				ToastUtil.showShort("网络错误");
			}
			contentParentLayout.onStopPullDownRefresh();
			listView.onRefreshComplete();
		}

	}

	/**
	 * Left empty because the list's pull-from-start mode is not enabled.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 翻页
		// Reuses the page index that onSuccess last advanced, so each pull-up asks for the next
		// unseen page.
		requestLineListData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btStartNewLine: {
			startNewLine();
		}
			break;

		default:
			break;
		}

	}

	public void startNewLine() {
		// 记录定制按钮点击事件
		BusinessEventInfo eventInfo = new BusinessEventInfo(
				"custom_click", 0);
		// The "custom_click" event is recorded before the login check, so it is logged whether or
		// not the user is signed in.
		BusinessEventHelper.getInstance().saveEventInfo(eventInfo);

		// 检查登录状态
		if (GApp.instance().getUserInfo() == null) {
			LoginActivity.startThisActivity((Activity) mContext);
		} else {
			// The reply arrives in onSuccess or onFailure under REQUEST_GET_COMMON_ADDRESS, and
			// both close this dialog.
			requestCommonAddress();// 请求常用地址
			((LineListActivity)mContext).showProgressDialog("请稍后");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LineInfo info = null;
		if (flag == HAS_OPEN) {// 进入已开线路详情页面
			// ListView positions count header views, so they are subtracted. With one header,
			// position 3 maps to item 2.
			info = hasOpenAdapter.getItem(position
					- listView.getRefreshableView().getHeaderViewsCount());
		} else if (flag == READY_OPEN) {
			info = readyOpenAdapter.getItem(position
					- listView.getRefreshableView().getHeaderViewsCount());
		}

		if (info != null) {
			// infoType 1 is routed by mainLineType: 1 opens line details, 2 opens day selection,
			// and any other value toasts the type. Every other infoType opens RequestOpenActivity.
			if (info.infoType == 1) {
				switch (info.mainLineType) {
				case 1:
					LineDetailActivity.startThisActivity(mContext,
							info.lineCode, null, false);
					break;
				case 2:
					DaySelectActivity.startThisActivty(mContext, info.lineCode);
					break;
				case 3:
				default:
					ToastUtil.showShort("线路类型错误" + info.mainLineType);
					break;
				}
			} else {
				RequestOpenActivity.startThisActivity((Activity) mContext,
						info, false,false);
			}
		}

	}

	@Override
	public void pullDownRefresh() {
		// 刷新替换读入
		if (flag == HAS_OPEN) {
			// Only the current list is reset, then page one is fetched again.
			hasOpenPageIndex = 1;
			hasOpenList.clear();
			hasOpenAdapter.refreshList(hasOpenList);
		} else if (flag == READY_OPEN) {
			readyListInit();

		}
		requestLineListData();

	}

	/**
	 * 切换到ready列表是初始化
	 */
	public void readyListInit() {
		// Resets pre-sale state too, so the reload starts again with pre-sale lines before custom
		// ones.
		readyOpenPageIndex = 1;
		preSellPageIndex = 1;
		preSellHasDone = false;
		readyOpenList.clear();
		readyOpenAdapter.refreshList(readyOpenList);
	}

	/**
	 * 切换到has列表是初始化
	 */
	public void hasOpenListList() {
		// Same reset pullDownRefresh does for HAS_OPEN, but no request is sent; the caller must
		// call requestLineListData.
		hasOpenPageIndex = 1;
		hasOpenList.clear();
		hasOpenAdapter.refreshList(hasOpenList);
	}

	/**
	 * 请求常用地址
	 * 
	 */
	private void requestCommonAddress() {
		// Uses the shared manager rather than the httpManager field, so it works even before
		// initView has run.
		UrlHttpManager.getInstance().getCommonAddress(this,
				REQUEST_GET_COMMON_ADDRESS);
	}

}
