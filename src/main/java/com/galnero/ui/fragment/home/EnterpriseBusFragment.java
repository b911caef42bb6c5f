/*
 * Drives the enterprise shuttle tab, which switches among a loading spinner, an error view, a
 * publicity guide list, and a detail view with the employee's company, balance and line list.
 * initData picks a request by login state, and onSuccess routes each reply by its token. A
 * logged-in user who is not a company employee triggers a second request that fills the guide list
 * instead. Login events, pay-state events and a broadcast only raise isNeedToUpdateRecommendLines,
 * and onResume turns that flag into one reload. Pull-down refresh and the retry button also reload
 * through initData.
 */
package com.galnero.ui.fragment.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.entity.CustomBusinessInfo;
import com.galnero.entity.RecommendInfo;
import com.galnero.event.LoginEvent;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.error.NetworkError;
import com.galnero.network.parser.CompanyLinesParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.LineDetailActivity;
import com.galnero.ui.activity.LoginActivity;
import com.galnero.ui.activity.MainActivity;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.adapter.EnterpriseGuideAdapter;
import com.galnero.ui.adapter.RecommendAdapter;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.base.BaseFragment_v2;
import com.galnero.ui.fragment.HomeFragment;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业班车页面
 *
 */
public class EnterpriseBusFragment extends BaseFragment_v2 implements UrlHttpListener<String>,View.OnClickListener{

	/**
	 * Request tokens are passed to UrlHttpManager and handed back to onSuccess and onFailure, so
	 * each callback can tell which request finished.
	 */
	private static final int TOKEN_GET_COMPANY_LINES_INFO = 1;
	/**
	 * Used for logged-out users and also chained after a logged-in user turns out not to be an
	 * employee; its reply fills the guide list.
	 */
	private static final int TOKEN_GET_COMPANY_LINES_INFO_BY_COMPANY_LIST = 2;
	
	private View noTripLayout;
	private TextView tvNoTripDesc;
	private ImageView ivNoTripIcon;
	
	
	private View loadingLayout;
	private View errorLayout;

	private ImageView ivIcon;
	private TextView errorTextView;
	
	private ImageView loadingImageView;
	private AnimationDrawable loadingAnim;
	private PullDownRefreshLayout guideLayout;
	private ListView lvGuide;
	private ListView listView;		//内容部分
	private LinearLayout llDetail;
	private LinearLayout rlTopDetail;
	private TextView tvCompanyName;
	private TextView tvDesc;
	private RecommendAdapter adapter;
	private EnterpriseGuideAdapter guideAdapter;
	/**
	 * Rebuilt from scratch by processList on each employee reply. It is still null when the
	 * adapter is first constructed with it.
	 */
	private List<RecommendInfo> resultList;
	private View footerView;
	private TextView tvOpen;
	private Button btnLogin;
	private View tabBottomBg;
	
	/**
	 * The inflated root is kept so findView can look up its children after initView returns.
	 */
	private View view;
	private List<BaseFragment> fragmentList=new ArrayList<BaseFragment>();
	
	//************************广播相关*****************
	private boolean isNeedToUpdateRecommendLines = false;		/* 是否需要更新推荐线路数据 */
	/**
	 * Registered on mContext in onCreate and unregistered in onDestroy, so it outlives any single
	 * view of the fragment; its only effect is raising the refresh flag.
	 */
	private EnterpriseReceiver enterpriseReceiver;
	//************************广播相关*****************
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the two onEvent methods receive login and pay-state events; it is paired with
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		
		enterpriseReceiver = new EnterpriseReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Global.RECEIVER_ACTION_NOTIFY_ENTERPRISE_BUS);
		mContext.registerReceiver(enterpriseReceiver, intentFilter);
	}
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		
		view = inflater.inflate(R.layout.fragment_enterprise_bus, container, false);
		// The footer must exist before findView runs, because findView attaches it to listView.
		initFooterView();
		findView();
		return view;
	}

	private void initFooterView() {
		footerView=View.inflate(mContext, R.layout.include_recommend_footer_view, null);
	}

	private void findView() {
		loadingLayout=view.findViewById(R.id.loadingLayout);
		errorLayout=view.findViewById(R.id.errorLayout);
		guideLayout=(PullDownRefreshLayout)view.findViewById(R.id.guideLayout);
		llDetail=(LinearLayout)view.findViewById(R.id.llDetail);
		tabBottomBg = view.findViewById(R.id.tabBottomBg);
		rlTopDetail=(LinearLayout)view.findViewById(R.id.rlTopDetail);
		tvCompanyName=(TextView)view.findViewById(R.id.tvCompanyName);
		tvDesc=(TextView)view.findViewById(R.id.tvDesc);
		
		listView=(ListView)view.findViewById(R.id.listView);
	
		
		noTripLayout=view.findViewById(R.id.noTripLayout);
		tvNoTripDesc=(TextView)noTripLayout.findViewById(R.id.tvNoTripDesc);
		ivNoTripIcon=(ImageView)noTripLayout.findViewById(R.id.ivNoTripIcon);
		
		loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loadingImageView);
		// Assumes the loading image's drawable is an AnimationDrawable; the show methods start or
		// stop it.
		loadingAnim = (AnimationDrawable) loadingImageView.getDrawable();
		
		ivIcon = (ImageView) errorLayout.findViewById(R.id.ivIcon);
		errorTextView = (TextView) errorLayout.findViewById(R.id.errorTextView);
		
		tvNoTripDesc.setText(getResources().getString(R.string.enterprise_no_trip_desc));
		
		lvGuide = (ListView) guideLayout.findViewById(R.id.lvGuide);
		View openFooterView = View.inflate(getActivity(), R.layout.include_enterprise_open, null);
		
		View openHeaderView = View.inflate(getActivity(), R.layout.include_enterprise_open_header, null);
		btnLogin = (Button) openFooterView.findViewById(R.id.btnLogin);
		tvOpen = (TextView) openFooterView.findViewById(R.id.tvOpen);
		tvOpen.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tvOpen.getPaint().setAntiAlias(true);//抗锯齿
		
		errorLayout.findViewById(R.id.retryBtn).setOnClickListener(this);
		noTripLayout.findViewById(R.id.tvBuyTicket).setOnClickListener(this);
		rlTopDetail.setOnClickListener(this);
		tvOpen.setOnClickListener(this);
		btnLogin.setOnClickListener(this);		
		
		// A pull gesture reuses initData, so it shows the loading screen and reissues the
		// login-dependent request. onSuccess and onFailure end the pull animation.
		guideLayout.setPullDownRefresh(true);
		guideLayout.setOnPullDownListener(new PullDownRefreshLayout.OnPullDownListener() {
			
			@Override
			public void pullDownRefresh() {
				initData();
			}
		});
		guideLayout.setContentLayout(lvGuide);
		// Starts with no list until a publicity reply calls refreshList.
		guideAdapter = new EnterpriseGuideAdapter(mContext, null);
		lvGuide.addFooterView(openFooterView);
		View firstHeadView = new View(mContext);
		lvGuide.addHeaderView(firstHeadView);
		lvGuide.addHeaderView(openHeaderView);
		// Header and footer views are added before setAdapter, which ListView required on older
		// Android versions.
		lvGuide.setAdapter(guideAdapter);
		
		
		adapter=new RecommendAdapter(mContext, resultList);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps on the footer view, which sits at position count because listView
				// has no header. For example, with 5 items, position 5 is the footer and does
				// nothing.
				if(position+1<=adapter.getCount()){
					RecommendInfo info=(RecommendInfo)adapter.getItem(position);
					if(info!=null){
						// Type 1 opens the line detail and type 0, the heading row built in
						// processList, opens company search. Type 6, the trailing row, opens
						// company search only when more enterprises exist.
						if(info.itemType==1){ //线路
							LineDetailActivity.startThisActivity(mContext, info.lineCode, null, true);
						}else if(info.itemType==0){
							WebViewActivity.startThisActivity(mContext, "", "http://jump.transit.example/common/load?webapp=company_search");
						} else if (info.itemType == 6) {
							//更多类型
							if (info.isHasMoreEnterprise) {
								WebViewActivity.startThisActivity(mContext, "", "http://jump.transit.example/common/load?webapp=company_search");				
							}
						}
					}
				}
			}
		});
		
		// The loading screen stays up until initData's request is answered.
		showLoadingLayout();
	}
	
	@Override
	protected void initData() {
		// The loading screen is always shown first. A logged-out user sees the login button and
		// gets the publicity request directly. A logged-in user gets the employee request, which
		// may fall back to the publicity one.
		showLoadingLayout();
		if (GApp.instance().getUserInfo() == null) {			//未登录
			btnLogin.setVisibility(View.VISIBLE);
			requestGetCompanyLinesInfoByCompanyList();
		}else {													//登录
			btnLogin.setVisibility(View.GONE);
			requestGetCompanyLinesInfo();
		}

	}
	
	@Override
	public void onSuccess(ResultData resultData, int taskId,int token) {
		// The token, not the reply content, decides how the result is handled, since both requests
		// use the same call.
		switch (token) {
		case TOKEN_GET_COMPANY_LINES_INFO:
			
			if (resultData.isSuccess()) {
				CompanyLinesParser p = (CompanyLinesParser) resultData.inflater();
		
				// Only isCompanyEmployee equal to 1 fills and shows the detail view. Any other
				// value starts the publicity request and leaves the loading screen up until that
				// reply arrives.
				if (p.isCompanyEmployee == 1) {		//企业员工
					refreshMyselfDetailUI(p);
					showEnterpriseDetail();
					processAndRefreshUI(p);
				}else {								//宣传态
					requestGetCompanyLinesInfoByCompanyList();	//获取宣传态
				}

			}else {
				showErrorByMsg(resultData);
			}
			break;
		case TOKEN_GET_COMPANY_LINES_INFO_BY_COMPANY_LIST:
			
			if (resultData.isSuccess()) {
				CompanyLinesParser p = (CompanyLinesParser) resultData.inflater();
				// A null or empty company list still shows the guide screen, with an empty list,
				// rather than an error.
				if (p.companyList != null && p.companyList.size() > 0) {
					guideAdapter.refreshList(p.companyList);
					showPublicity();
				}else {
					List<CustomBusinessInfo> list = new ArrayList<CustomBusinessInfo>();
					guideAdapter.refreshList(list);
					showPublicity();
				}
				
			}else {
				showErrorByMsg(resultData);
			}
			break;
		default:
			break;
		}
		
		// This runs for every token, so a pull-down refresh ends on the first reply, even when a
		// second request has just been chained.
		guideLayout.onStopPullDownRefresh();
	}

	@Override
	public void onFailure(int responseCode, final String errorDesc, int taskId,int token, BaseError error) {
		switch (token) {
		case TOKEN_GET_COMPANY_LINES_INFO:
			// Both tokens fail the same way: no-network errors get their own image, and everything
			// else gets the generic error screen.
			showErrorByBaseError(responseCode, error);
			break;
		case TOKEN_GET_COMPANY_LINES_INFO_BY_COMPANY_LIST:
			showErrorByBaseError(responseCode, error);
			break;
		default:
			break;
		}
		
		guideLayout.onStopPullDownRefresh();
	}
	
	/**
	 * 根据错误内容显示错误界面
	 * @param resultData
	 */
	private void showErrorByMsg(ResultData resultData) {
		if (!TextUtils.isEmpty(resultData.getMsg())) {
			// The server message, or the default error text when the message is empty, gets the
			// result code appended in brackets. For example, message "Busy" with code 3 shows as
			// "Busy[3]".
			setErrorLayoutTextView(resultData.getMsg() + "[" + resultData.code+ "]");
		} else {
			setErrorLayoutTextView(getResources().getString(R.string.default_error_str) + "[" + resultData.code + "]");
		}
		showErrorLayout();
	}

	/**
	 * 根据错误内容显示错误界面
	 * @param responseCode
	 * @param error
	 */
	private void showErrorByBaseError(int responseCode, BaseError error) {
		// Only a NetworkError gets the no-network image; any other error, including null, gets the
		// generic one.
		if (error instanceof NetworkError) // 无网络
		{
			setErrorLayoutTextView(getResources().getString(R.string.default_nonetwork_str) + "[" + responseCode + "]");
			showNoNetworkLayout();
		}else {
			setErrorLayoutTextView(getResources().getString(R.string.default_error_str) + "[" + responseCode + "]");
			showErrorLayout();
		}
	}

	/**
	 * Description : 显示详细信息
	 */
	private void showEnterpriseDetail() {
		// Each show method sets the same four containers, loading, error, guide and detail, so
		// exactly one is visible. A new screen state must set all four.
		if (tabBottomBg.getVisibility() != View.GONE) {
			tabBottomBg.setVisibility(View.GONE);
		}
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		guideLayout.setVisibility(View.GONE);
		llDetail.setVisibility(View.VISIBLE);
		if (loadingAnim != null) {
			loadingAnim.stop();
		}
	}
	
	/**
	 * Description : 显示使用指南（说明书）
	 */
	private void showPublicity() {
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		guideLayout.setVisibility(View.VISIBLE);
		llDetail.setVisibility(View.GONE);
		if (loadingAnim != null) {
			loadingAnim.stop();
		}
	}
	
	private void showLoadingLayout() {
		if (tabBottomBg.getVisibility() != View.VISIBLE) {
			tabBottomBg.setVisibility(View.VISIBLE);
		}
		loadingLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		guideLayout.setVisibility(View.GONE);
		llDetail.setVisibility(View.GONE);
		if (loadingAnim != null) {
			// The animation runs only while the loading screen is up; every other show method
			// stops it.
			loadingAnim.start();
		}
	}
	
	/**
	 * 设置错误提示文案
	 * @param errorStr
	 */
	public void setErrorLayoutTextView(String errorStr) {
		// Only sets the text; callers then show the error or no-network layout.
		errorTextView.setText(errorStr);
	}
	
	/**
	 * 服务端问题显示错误界面（显示错误图片）
	 */
	private void showErrorLayout() {
		if (tabBottomBg.getVisibility() != View.VISIBLE) {
			tabBottomBg.setVisibility(View.VISIBLE);
		}
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		ivIcon.setImageResource(R.drawable.icon_common_error);
		guideLayout.setVisibility(View.GONE);
		llDetail.setVisibility(View.GONE);
		if (loadingAnim != null) {
			loadingAnim.stop();
		}
	}
	
	/**
	 * 网络问题显示错误界面（显示无网络图片）
	 */
	private void showNoNetworkLayout() {
		if (tabBottomBg.getVisibility() != View.VISIBLE) {
			tabBottomBg.setVisibility(View.VISIBLE);
		}
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		ivIcon.setImageResource(R.drawable.icon_common_no_net);
		guideLayout.setVisibility(View.GONE);
		llDetail.setVisibility(View.GONE);
		if (loadingAnim != null) {
			loadingAnim.stop();
		}		
	}
	
	/*****************************网络请求************************************/
	
	/**
	 * Description : 获取企业专线信息
	 */
	private void requestGetCompanyLinesInfo() {	
		// Both request methods make the same UrlHttpManager call and differ only in token, which
		// decides how onSuccess treats the reply.
		UrlHttpManager.getInstance().getCompanyLinesInfo(this, TOKEN_GET_COMPANY_LINES_INFO);
	}
	
	/**
	 * Description : 未登入用户获取企业宣传态
	 */
	private void requestGetCompanyLinesInfoByCompanyList() {
		UrlHttpManager.getInstance().getCompanyLinesInfo(this, TOKEN_GET_COMPANY_LINES_INFO_BY_COMPANY_LIST);
	}	
	
	/**********************************广播通知更新数据**************************************************/
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so any number of events that arrived while paused
		// cause a single reload.
		if (isNeedToUpdateRecommendLines) {
			isNeedToUpdateRecommendLines = false;
				initData();
		}
	}

	/**
	 * 登录成功后刷新
	 * @param event
	 */
	public void onEvent(LoginEvent event) {
		// Only marks the data stale; the reload happens on the next onResume.
		isNeedToUpdateRecommendLines = true;
	}

	/**
	 * 基本事件总线
	 * （支付状态改变）
	 * @param baseEvent
	 */
	public void onEvent(RefreshPayStateChangeEvent baseEvent) {
		isNeedToUpdateRecommendLines = true;
	}
	/**********************************广播通知更新数据**************************************************/
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; here that failure is swallowed.
			mContext.unregisterReceiver(enterpriseReceiver);
		} catch (Exception e) {
			//接收者可能已经被卸载，考虑过程中的异常
		}
		super.onDestroy();
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnLogin:   /* 登录*/
			LoginActivity.startThisActivity(getActivity());
			break;
		case R.id.tvBuyTicket://购票
			if(mContext!=null){
				// Treats mContext as the hosting MainActivity. It prefers its homeFragment field
				// and otherwise uses the fragment stored under the "tabBuyTicket" key, if present.
				MainActivity activity=(MainActivity)mContext;
				if(activity.homeFragment!=null){
					activity.homeFragment.showOnAndOffWork();
				}else{
				if(activity.fragmentHashMap!=null){
					if(activity.fragmentHashMap.containsKey("tabBuyTicket")){
						HomeFragment fragment=(HomeFragment)activity.fragmentHashMap.get("tabBuyTicket");
						fragment.showOnAndOffWork();
					}
				}
				}
				
			}
			break;
		case R.id.rlTopDetail:  /* 企业专区*/
			// A logged-in user opens the company page; otherwise login starts, and a later
			// LoginEvent marks the tab for reload.
			if(GApp.instance().getUserInfo()!=null){
				WebViewActivity.startThisActivity(mContext, "我的企业", "http://jump.transit.example/common/load?webapp=my_company");
			}else{
				LoginActivity.startThisActivity((MainActivity)mContext);
			}
			break;
		case R.id.tvOpen:     /* 开通企业班车 */
			WebViewActivity.startThisActivity(getActivity(), "开通企业班车", "http://jump.transit.example/common/load?webapp=company_custom");
			break;
		case R.id.retryBtn:          /* 重新加载 */
			// Retry repeats the full login-dependent load, including the loading screen.
			initData();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Description :处理企业班车数据
	 * 
	 * @param p
	 */
	private void processList(CompanyLinesParser p) {
		// A fresh list is built per reply. When lineList is null or empty it stays empty, and
		// refreshListUI turns that into the empty screen.
		resultList = new ArrayList<RecommendInfo>();
		// Row layout: a heading row, then the server lines, then an optional type-6 more row. For
		// example, 3 lines with totalStatus 1 give 5 rows.
		if (p.lineList != null && p.lineList.size() > 0) {
			//添加常用专线
			RecommendInfo info = new RecommendInfo();
			info.itemType = 0;
			info.content = "常用专线";
			info.imgId = R.drawable.icon_recommend_enterprise;
			// The heading row goes at index 0, ahead of the lines added next.
			resultList.add(0, info);
			
			//添加常用专线列表
			resultList.addAll(p.lineList);
			
			//添加更多的样式
			if (p.totalStatus == 0) {
				//无更多企业入口
				RecommendInfo moreInfo = new RecommendInfo();
				// totalStatus 0 adds a more row whose tap does nothing. A totalStatus other than 0
				// or 1 adds no more row.
				moreInfo.itemType = 6;
				moreInfo.isHasMoreEnterprise = false;
				resultList.add(moreInfo);
			}else if(p.totalStatus == 1){
				//显示更多企业入口
				RecommendInfo moreInfo = new RecommendInfo();
				// totalStatus 1 adds a more row that opens company search when tapped.
				moreInfo.itemType = 6;
				moreInfo.isHasMoreEnterprise = true;
				resultList.add(moreInfo);
			}
		}

	}
	/**
	 * Description :刷新专线列表数据
	 */
	private void refreshListUI() {
		if (resultList != null && resultList.size() > 0) {
			// Passing null when nothing was built clears the adapter's rows.
			adapter.refreshList(resultList);
			showEnterpriseContentLayout();
		}else {
			adapter.refreshList(null);
			showEnterpriseEmptyLayout();
		}
	}
	
	/**
	 * Description : 刷新数据并且刷新界面
	 * @param p
	 */
	private void processAndRefreshUI(CompanyLinesParser p) {
		processList(p);
		refreshListUI();
	}

	/**
	 * Description : 刷新头部专区信息
	 * 
	 * @param p
	 */
	private void refreshMyselfDetailUI(CompanyLinesParser p) {
		// The balance comes from StringUtil.getFormatCentPrice, and Html.fromHtml renders the font
		// tags so the values show in the highlight colour.
		tvCompanyName.setText(p.companyName);
		//ticketLimit：0不限，>0表示每日票数
		if (p.ticketLimit == 0) {			//显示不限  
			tvDesc.setText(Html.fromHtml("可用余额：<font color = '#F86066'>" + StringUtil.getFormatCentPrice(p.personBalance) + "</font>元，购票规则：<font color = '#F86066'>不限</font>"));
		}else {					//显示定量
			tvDesc.setText(Html.fromHtml("可用余额：<font color = '#F86066'>" + StringUtil.getFormatCentPrice(p.personBalance) + "</font>元，购票规则：<font color = '#F86066'>每日" + p.ticketLimit + "张</font>"));
		}
	}
		

	/**
	 * Description : 显示专线列表
	 */
	private void showEnterpriseContentLayout() {
		// Used inside the detail view, so it switches only between the list and the empty state,
		// not the four main screens.
		tabBottomBg.setVisibility(View.GONE);
		noTripLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Description ：显示专线空列表
	 */
	private void showEnterpriseEmptyLayout() {
		tabBottomBg.setVisibility(View.VISIBLE);
		noTripLayout.setVisibility(View.VISIBLE);
		// The empty-state icon is set at runtime, because the same no-trip layout is shared with
		// its own description text.
		ivNoTripIcon.setImageResource(R.drawable.icon_common_no_login); //动态设置无数据
		listView.setVisibility(View.GONE);
	}
	
	/**
	 * Description : 移除底部加载视图
	 */
	private void removeFooterView(){
		if (footerView != null) {
			if (listView.getFooterViewsCount() > 0)
				listView.removeFooterView(footerView);
		}
	}
	
	/**
	 * Descriptioon : 添加底部加载视图
	 */
	private void addFooterView(){
		if (footerView != null) {
			if (listView.getFooterViewsCount() == 0)
				listView.addFooterView(footerView);
		}
	}
	
	/**
	 * 企业上下班车广播接收者
	 *
	 */
	class EnterpriseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is ignored before getAction is read.
			if(intent == null){
				return;
			}
			String action = intent.getAction();
		
			// Only this action is registered in onCreate; it marks the list stale for the next
			// onResume rather than reloading at once.
			if (Global.RECEIVER_ACTION_NOTIFY_ENTERPRISE_BUS.equals(action)) {
				//需要通知更新列表
				isNeedToUpdateRecommendLines = true;
			}
		}

	}
	
}
