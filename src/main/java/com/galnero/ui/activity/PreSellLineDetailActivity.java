/*
 * Shows one pre-sale line the user joined: its price, stops, time, status card and a map and list
 * of its boarding and alighting stops. The line arrives either as a MemberPreSellLineInfo extra,
 * rendered at once, or as an order id, in which case the line is fetched and initData runs again
 * with the reply. When the line has a code, the stop path is first drawn from an SD card cache and
 * then requested from the server. A successful reply redraws the path and rewrites the cache,
 * while a failed one retries every five seconds until the activity is destroyed. The line's
 * preSaleStatus decides the card text and what the bottom button does. Back navigation can rebuild
 * the main screen and the line list instead of simply returning.
 */
package com.galnero.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.MemberPreSellLineInfo;
import com.galnero.entity.OnAndOffSiteInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.OnAndOffSiteListParser;
import com.galnero.network.parser.PageDetailParser;
import com.galnero.network.parser.PreSellLineParser;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.ShareDataParser;
import com.galnero.ui.adapter.SiteListAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.GroupBusDialog;
import com.galnero.ui.dialog.ShareDialog;
import com.galnero.ui.fragment.OnAndOffSiteFragment;
import com.galnero.ui.page.ExtraPage;
import com.galnero.ui.view.DdbFontHandler;
import com.galnero.ui.view.SlidingDrawer;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import java.util.ArrayList;

@Tag(getTagName = "PreSellLineDetailActivity")
public class PreSellLineDetailActivity extends SecondaryActivity implements View.OnClickListener {

	private static final int RESULT_PAY = 1;
	/**
	 * Tokens passed to UrlHttpManager come back in onSuccess and onFailure, where a switch on the
	 * token picks the handler, so the tokens must stay distinct from each other. They live apart
	 * from activity request codes such as FINISH_UI_CODE, which arrive through onActivityResult
	 * instead.
	 */
	private static final int REQUEST_GET_SHARE_TOKEN = 1;
	/**
	 * Activity request code: any result returned under it closes this screen.
	 */
	private static final int FINISH_UI_CODE = 2;
	private static final int REQUEST_GET_LINE_PATH = 3;
	private static final int REQUEST_GET_PRE_SELL_LINE_INFO = 4;
	private OnAndOffSiteFragment onAndOffSiteFragment;
	private View flDayTicketLayout;
	private TextView tvDayTicketBtn;
	private ListView siteListView;
	private SlidingDrawer slidingDrawer;
	private RelativeLayout flExtra;
	/**
	 * Line being displayed; it is null until it is supplied by the launching intent or by the
	 * REQUEST_GET_PRE_SELL_LINE_INFO reply.
	 */
	private MemberPreSellLineInfo memberPreSellLineInfo;
	private TextView tvJoinCount;
	private TextView siteListViewTopLine;
	private TextView tvMoneyRightFlag;
	private TextView tvOnSite;
	private TextView tvOffSite;
	private TextView tvDesc;
	private TextView tvTime;
	private TextView tvMoney;
	private TextView tvLineCard;
	private LinearLayout llBottomButtonLayout;
	private SiteListAdapter siteListAdapter;
	private View siteContentLayout;
	private ExtraPage extraPage;
	private FrameLayout flShare;
	/**
	 * Order id used to fetch the line only when no line info extra was passed.
	 */
	private String orderNumber = null;
	/**
	 * Defaults to true when the extra is missing. While true, both back paths rebuild the main
	 * screen and the line list.
	 */
	private boolean createListActivity = true;
	private static final int REQUEST_GET_PAGE_DETAIL_TOKEN = 2;
	private RelativeLayout llPreSell;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The top-right view holds the share button, which starts hidden; setData hides it again
		// for status 2.
		View view = View.inflate(this, R.layout.include_top_right_view, null);
		flShare = (FrameLayout) view.findViewById(R.id.flShare);
		flShare.setVisibility(View.GONE);
		flShare.setOnClickListener(this);
		setTitleView("拼团线路", view);
		setContentView(R.layout.activity_pre_line_class_detail);
		Intent intent = getIntent();
		memberPreSellLineInfo = (MemberPreSellLineInfo)intent.getSerializableExtra("lineInfo");
		orderNumber = intent.getStringExtra("order_id");
		// Must be read before findView, which uses this flag to decide whether to replace the
		// title bar's back action.
		createListActivity = intent.getBooleanExtra("createListActivity",true);
		if (createListActivity) {
			setBackBtnText("我的拼团");
		} else {
			setBackBtnText("返回");
		}
		findView();
		initData();
	}


	private void findView() {
		// The map fragment is declared in the layout, so it is looked up through the support
		// fragment manager.
		onAndOffSiteFragment = (OnAndOffSiteFragment)getSupportFragmentManager().findFragmentById(
				R.id.onAndOffSiteFragment);
		flDayTicketLayout = findViewById(R.id.flDayTicketLayout);
		tvDayTicketBtn = (TextView) findViewById(R.id.tvDayTicketBtn);
		siteListView = (ListView) findViewById(R.id.siteListView);
		slidingDrawer = (SlidingDrawer)findViewById(R.id.slidingDrawer);
		flExtra = (RelativeLayout) findViewById(R.id.flExtra);
		llPreSell = (RelativeLayout) findViewById(R.id.llPreSell);
		tvJoinCount = (TextView) findViewById(R.id.tvJoinCount);
		siteListViewTopLine = (TextView) findViewById(R.id.siteListViewTopLine);
		tvOnSite = (TextView) findViewById(R.id.tvOnSite);
		tvOffSite = (TextView) findViewById(R.id.tvOffSite);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvMoney.getPaint().setFakeBoldText(true);
		tvLineCard = (TextView) findViewById(R.id.tvLineCard);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		TextView tvMoneyLeftFlag = (TextView)findViewById(R.id.tvMoneyLeftFlag);
		tvMoneyRightFlag = (TextView)findViewById(R.id.tvMoneyRightFlag);
		TextView tvMoneyLeft = (TextView)findViewById(R.id.tvMoneyLeft);
		TextView tvMoneyLeftTicket = (TextView)findViewById(R.id.tvMoneyLeftTicket);

		siteContentLayout = findViewById(R.id.siteContentLayout);
		llBottomButtonLayout = (LinearLayout) findViewById(R.id.llBottomButtonLayout);
		ImageView ivKnow = (ImageView)findViewById(R.id.ivKnow);

		// While the drawer is open, map gestures are turned off so drags reach the drawer. Closing
		// the drawer turns them back on.
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				onAndOffSiteFragment.setGesturesEnabled(true);
			}

		});
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				onAndOffSiteFragment.setGesturesEnabled(false);
			}

		});
		siteListAdapter = new SiteListAdapter(this, siteContentLayout, slidingDrawer);
		siteListView.setAdapter(siteListAdapter);

		tvDayTicketBtn.setOnClickListener(this);
		ivKnow.setOnClickListener(this);
		// With the flag set, both the title-bar back button and the hardware back key
		// (onBackPressed) go through createListActivity.
		if (createListActivity) {
			translucentTitleView.setBackOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createListActivity();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		if (createListActivity) {
			createListActivity();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Starts MainActivity on its "tabMy" tab with MyLineActivity on top, so going back from the
	 * list lands on the main screen. On SDK 11 and later, startActivities pushes both as one
	 * stack; earlier versions start them one after the other. This screen is not finished here.
	 */
	public void createListActivity() {
		//若当前界面需要重新创建列表页面
		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra("tab","tabMy");
		Intent listIntent = new Intent(this,MyLineActivity.class);
		if (Build.VERSION.SDK_INT >= 11) {
			Intent[] itents = {intent,listIntent};
			startActivities(itents);
		} else {
			startActivity(intent);
			startActivity(listIntent);
		}
		overridePendingTransition(R.anim.activity_test, R.anim.activity_test1);
	}

	/**
	 * Chooses one of four paths. Line info with a code: render it, draw the cached path, then
	 * request a fresh path. Line info without a code: show the error layout. No line info but an
	 * order id: show the loading layout and fetch the line. Neither: show the error layout.
	 * onRetryClick reruns this same branching.
	 */
	private void initData() {
		if (memberPreSellLineInfo != null) {
			setData(memberPreSellLineInfo);
			if (!StringUtil.isEmptyString(memberPreSellLineInfo.lineCode)) {
				onAndOffSiteFragment.showLoadingLayout();
				// The cache key is the fixed prefix plus the line code, so code 1024 gives
				// "pref.line.path.json1024". The REQUEST_GET_LINE_PATH handler saves under the
				// same key, so the two must stay in step. The cache path passes true to
				// setPathData, while the server reply passes false.
				CacheFromSDUtil.getCache("pref.line.path.json" + memberPreSellLineInfo.lineCode, new CacheFromSDUtil.CacheListener() {

					@Override
					public void onGetCache(String cache) {
						if (!StringUtil.isEmptyString(cache)) {
							OnAndOffSiteListParser p = new OnAndOffSiteListParser();
							p.parser(cache);
							siteListAdapter.setOnOffSiteId(memberPreSellLineInfo.onSiteId, memberPreSellLineInfo.offSiteId);
							siteListAdapter.refreshList(p.onAndOffList);
							onAndOffSiteFragment.setPathData(p.onAndOffList, p.pathList, p.isShowVirtualMap, true);
							onAndOffSiteFragment.setOnOffSiteId(memberPreSellLineInfo.onSiteId, memberPreSellLineInfo.offSiteId);
							onAndOffSiteFragment.showFullRouteView();
						}
					}
				});
				// The request is sent whether or not the cache had data, so a cached path is later
				// replaced by the fresh one.
				requestLinePathData();
			} else {
				showErrorLayout();
			}
		} else if (orderNumber != null) {
			showLoadingLayout();
			requestLineDetail(orderNumber);
		}else {
			showErrorLayout();
		}
	}

	private void requestLinePathData() {
		// Reads the line code from the current memberPreSellLineInfo, so that field must be
		// non-null whenever this runs, including on the delayed retries.
		UrlHttpManager.getInstance().getLinePath(PreSellLineDetailActivity.this, memberPreSellLineInfo.lineCode, null, REQUEST_GET_LINE_PATH);
	}

	private void requestLineDetail(String orderNumber) {
		UrlHttpManager.getInstance().getPreSaleLineInfo(this, orderNumber, REQUEST_GET_PRE_SELL_LINE_INFO);
	}

	/**
	 * Switches to the content layout first, then fills the views. The price and its unit flag are
	 * shown or hidden together, depending on whether the formatted price is empty.
	 */
	private void setData(MemberPreSellLineInfo lineInfo) {
		showContentLayout();
		memberPreSellLineInfo = lineInfo;
		if (memberPreSellLineInfo != null) {


			if (!TextUtils.isEmpty(StringUtil.getFormatPriceString(lineInfo.price))) {
				tvMoney.setText(StringUtil.getFormatPriceString(lineInfo.price));
				tvMoney.setVisibility(View.VISIBLE);
				tvMoneyRightFlag.setVisibility(View.VISIBLE);
			} else {
				tvMoney.setVisibility(View.GONE);
				tvMoneyRightFlag.setVisibility(View.GONE);
			}
			tvOnSite.setText(lineInfo.onSiteName);
			tvOffSite.setText(lineInfo.offSiteName);
			tvTime.setText(lineInfo.startTimeStr);
			String km = StringUtil.formatKm(lineInfo.distance);
			// Shows the formatted distance in kilometres, followed by the estimated travel time;
			// takeTime is turned into a string before it is formatted.
			tvDesc.setText(km + "公里，约" + StringUtil.getFormatTime("" + lineInfo.takeTime));
			String replaceStr = memberPreSellLineInfo.preSaleDetailTip;
			// preSaleDetailTip is HTML, parsed with DdbFontHandler as the tag handler.
			tvJoinCount.setText(Html.fromHtml(replaceStr,null,new DdbFontHandler()));
			// Status 1 (group forming) invites others to join. Status 2 (not opened) offers other
			// lines. Status 3 (opened) sends the user to ride. Statuses 2 and 3 hide the bottom
			// button layout, and any other value leaves the views as laid out.
			if(memberPreSellLineInfo.preSaleStatus==1){
				siteListViewTopLine.setVisibility(View.GONE);
				tvDayTicketBtn.setText("人满即开线，点击邀请小伙伴来参团！");
				tvLineCard.setVisibility(View.VISIBLE);
				tvLineCard.setBackgroundResource(R.drawable.shape_recommend_tab3_bg);
				tvLineCard.setText("拼团中");
				tvDayTicketBtn.setTextSize(15);
			}else if(memberPreSellLineInfo.preSaleStatus==2){
				siteListViewTopLine.setVisibility(View.GONE);
				flShare.setVisibility(View.GONE);
				tvDayTicketBtn.setText("购买其他线路");
				tvLineCard.setVisibility(View.VISIBLE);
				tvLineCard.setBackgroundResource(R.drawable.shape_light_gray_rect_solid_normal);
				tvLineCard.setText("未开通");
				llBottomButtonLayout.setVisibility(View.GONE);
			}else if(memberPreSellLineInfo.preSaleStatus==3){
				tvDayTicketBtn.setText("去乘车");
				tvLineCard.setVisibility(View.VISIBLE);
				tvLineCard.setBackgroundResource(R.drawable.shape_recommend_tab3_bg);
				tvLineCard.setText("已开通");
				llBottomButtonLayout.setVisibility(View.GONE);
			}
			// The padding is applied after setBackgroundResource, since setting a background
			// drawable can reset a view's padding. It is 5dp horizontally by 2dp vertically, which
			// is 10 by 4 px at density 2.
			int paddingLeft = Utils.dipToPx(this, 5);
			int paddingTop = Utils.dipToPx(this, 2);
			tvLineCard.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);



		}
	}

	/**
	 * Moves the map camera to the user's boarding stop, matched by id in the fragment's stop list.
	 * While that list is still null, it checks again every 500 ms. If the list is loaded but no
	 * stop matches, it does nothing.
	 */
	private void setMyOnSite() {
		ArrayList<OnAndOffSiteInfo> list = onAndOffSiteFragment.getSiteList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				OnAndOffSiteInfo info = list.get(i);
				if (info.id == memberPreSellLineInfo.onSiteId) {
					onAndOffSiteFragment.moveCameraToSite(info);
					return;
				}
			}
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					PreSellLineDetailActivity.this.setMyOnSite();
				}
			}, 500);
		}
	}

	@Override
	public void onRetryClick() {
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivKnow:
				GroupBusDialog groupBusDialog = new GroupBusDialog(PreSellLineDetailActivity.this);
				groupBusDialog.show();
				StatisticsUtils.handlerStatistics("cupon_how");
				break;
			case R.id.tvDayTicketBtn:
				// Uses the same status values as setData: 1 requests share data, 2 opens the
				// ticket-buying tab and 3 opens the bus line tab.
				if (memberPreSellLineInfo.preSaleStatus==1) {
					showProgressDialog("请耐心等待..");
					UrlHttpManager.getInstance().getShareData(this, REQUEST_GET_SHARE_TOKEN, "" + memberPreSellLineInfo.lineCode, null, REQUEST_GET_SHARE_TOKEN);
				} else if (memberPreSellLineInfo.preSaleStatus==2) {//去买票
					MainActivity.startThisActivity(PreSellLineDetailActivity.this,"tabBuyTicket");
				} else if (memberPreSellLineInfo.preSaleStatus==3) {//开通后点击“去乘车”
					MainActivity.startThisActivity(PreSellLineDetailActivity.this,"tabBusLine");
				}
				break;
			case R.id.flShare:
				showProgressDialog("请耐心等待..");
				UrlHttpManager.getInstance().getShareData(this, 1, memberPreSellLineInfo.lineCode, null, REQUEST_GET_SHARE_TOKEN);
				if (memberPreSellLineInfo != null) {
				}
				break;

		}
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		// Replies are routed by token; taskId is not consulted.
		switch (token) {
		case REQUEST_GET_SHARE_TOKEN:
			dismissDialog();
			// The reply is parsed into a share title and channels. A null parser means there is no
			// share data, and the user gets a toast instead.
			ShareDataParser p = (ShareDataParser)resultData.inflater();
			if(p!=null){
				ShareDialog dialog = new ShareDialog(PreSellLineDetailActivity.this, p.shareTitle,
						p.shareChannelList,
						new ShareDialog.OnShareCallback() {
							@Override
							public void onShare(int platFormType, int result, String msg) {

							}
						});
			}else {
				ToastUtil.showShort("获取不到分享数据,暂时无法分享");
			}

			break;
		case REQUEST_GET_PAGE_DETAIL_TOKEN:
			PageDetailParser pageDetailParser = (PageDetailParser)resultData.inflater();
			// The extra block is replaced only when the reply succeeded and has at least one
			// entry. An empty list leaves the current extra page in place.
			if (resultData.isSuccess()) {
				if (pageDetailParser.pageDetailInfoList != null
						&& pageDetailParser.pageDetailInfoList.size() != 0) {
					extraPage = new ExtraPage(this, pageDetailParser.pageDetailInfoList);
					flExtra.removeAllViews();
					flExtra.addView(extraPage.initView());
					extraPage.initData();
				}
			}
			break;
		case REQUEST_GET_LINE_PATH:
			OnAndOffSiteListParser onP = (OnAndOffSiteListParser)resultData.inflater();
			if (resultData.isSuccess()) {
				// Repeats the drawing steps of the cache path, then saves the raw reply under the
				// same cache key for the next visit.
				siteListAdapter.setOnOffSiteId(memberPreSellLineInfo.onSiteId, memberPreSellLineInfo.offSiteId);
				siteListAdapter.refreshList(onP.onAndOffList);
				onAndOffSiteFragment.setOnOffSiteId(memberPreSellLineInfo.onSiteId, memberPreSellLineInfo.offSiteId);
				onAndOffSiteFragment.setPathData(onP.onAndOffList, onP.pathList, onP.isShowVirtualMap, false);
				onAndOffSiteFragment.showFullRouteView();
				CacheFromSDUtil.saveCache("pref.line.path.json" + memberPreSellLineInfo.lineCode, resultData.getDataStr());
			} else {
				// A failed reply schedules another request in 5 seconds, which is skipped once the
				// activity is destroyed. This repeats until a request succeeds, and onFailure does
				// the same for transport errors.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!PreSellLineDetailActivity.this.isDestroyed()) {
							requestLinePathData();
						}
					}
				}, 5000);
			}
			break;
		case REQUEST_GET_PRE_SELL_LINE_INFO:
			if (resultData.isSuccess()) {
				PreSellLineParser preSellLineParser = (PreSellLineParser)resultData.inflater();
				// Replaces the line info with the fetched one and reruns initData, which then
				// takes the line info branch. If the parser yields null, initData falls back to
				// the order id branch and fetches again.
				memberPreSellLineInfo = preSellLineParser.memberPreSellLineInfo;
				initData();
			} else {
				showErrorLayout();
			}
			break;
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
		// Runs for every failed token before the token-specific handling below.
		onStopPullDownRefresh();
		if(token == REQUEST_GET_SHARE_TOKEN){
			dismissDialog();
			ToastUtil.showShort("网络错误");
		}else if (token == REQUEST_GET_LINE_PATH) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!PreSellLineDetailActivity.this.isDestroyed()) {
						requestLinePathData();
					}
				}
			}, 5000);
		} else if (token == REQUEST_GET_PAGE_DETAIL_TOKEN) {
		}else if (token == REQUEST_GET_PRE_SELL_LINE_INFO) {
			// The message carries the response code, so a 500 shows "网络加载失败[500]".
			setErrorLayoutTextView("网络加载失败[" + responseCode + "]");
			showErrorLayout();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case FINISH_UI_CODE:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * Either the line info or the order number may be null. initData uses the line info when it is
	 * present and falls back to the order number otherwise.
	 */
	public static void startThisActivity(Context context, MemberPreSellLineInfo memberPreSellLineInfo, String orderNumber, boolean createListActivity) {
		Intent intent = new Intent(context, PreSellLineDetailActivity.class);
		intent.putExtra("lineInfo", memberPreSellLineInfo);
		intent.putExtra("order_id", orderNumber);
		intent.putExtra("createListActivity", createListActivity);
		context.startActivity(intent);
	}

}
