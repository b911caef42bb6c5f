/*
 * Shows the detail page of a bus line the user can sign up for, built from the LineInfo carried by
 * the launching intent. onCreate reads the extras, builds the title bar, binds the views in
 * findView and fills them in initData according to infoType and joinStatus. A click on
 * tvRequestOpen sends a join request, fetches share data or opens LineListActivity, depending on
 * those two fields. Both requests are answered in onSuccess or onFailure and told apart by token.
 * lineInfo is shared state: after a successful join its joinStatus is set to 1, so the next click
 * takes the share path.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.LineInfo;
import com.galnero.entity.OnAndOffSiteInfo;
import com.galnero.event.JoinLineSuccessEvent;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.ShareDataParser;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CallBackResultDialog;
import com.galnero.ui.dialog.ShareDialog;
import com.galnero.ui.fragment.OnAndOffSiteFragment;
import com.galnero.utils.IntentUtils;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 报名线路--详情
 *
 */
@Tag(getTagName = "RequestOpenActivity")
public class RequestOpenActivity extends SecondaryActivity implements
		View.OnClickListener {

	/**
	 * Token values passed with each request and handed back to onSuccess, whose switch uses them
	 * to tell a join reply from a share-data reply.
	 */
	private static final int JOIN_LINE_TOKEN = 0;// 报名
	private static final int GET_SHARE_TOKEN = 1;// 获取分享的信息

	private TextView tvLineOpenNumber;
	private TextView tvJoinCount;
	private TextView tvRequestOpen;


	private TextView tvOnSite;
	private TextView tvOffSite;
	private TextView tvTime;
	private TextView tvMoney;

	private View llLineCard;
	private ImageView ivLineCard;
	private TextView tvMoneyLeftFlag;
	private TextView tvMoneyRightFlag;

	private ImageView iv1;

	private TextView tvLineCard;
	private int sharePlatformType;
	private boolean isStartNewLineSuccess;

	/**
	 * Assumed non-null: initData and onClick dereference it without a check, so the launching
	 * intent must carry "lineInfo", as startThisActivity does.
	 */
	private LineInfo lineInfo;// 线路信息


	/**
	 * Read from the intent; when true, topRightView is passed to the title bar as a right-side
	 * action.
	 */
	private boolean showRightTop;// 显示右上角 “我的定制”
	private TextView topRightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_open);

		Intent intent = getIntent();
		// The extra keys must match the ones written in startThisActivity.
		lineInfo = (LineInfo) intent.getSerializableExtra("lineInfo");
		isStartNewLineSuccess = intent.getBooleanExtra("isStartNewLineSuccess",
				false);
		showRightTop = getIntent().getBooleanExtra("showRightTop", false);
		// Built before setTitleView so it can be handed over. It is given no id, so onClick
		// recognises it by reference comparison rather than in the id switch.
		topRightView = new TextView(this);
		topRightView.setText("我的定制");
		topRightView.setTextColor(Color.WHITE);
		int padding = Utils.dipToPx(this, 10.0f);
		topRightView.setPadding(padding, padding, padding, padding);
		topRightView.setOnClickListener(this);

		if (showRightTop) {
			setTitleView("报名线路", topRightView);
		} else {
			setTitleView("报名线路", null);
		}

		// findView must run before initData, because initData writes into the view fields it
		// assigns.
		findView();
		initData();

		// 告诉用户发起线路已经成功
		if (isStartNewLineSuccess) {
			CallBackResultDialog.showSuccessDialog(RequestOpenActivity.this,
					"发起定制成功!", "我们已收录您的线路信息，\n如有开通会即刻提醒您");
		}
	}

	/**
	 * 监听views
	 */
	private void findView() {
		tvLineOpenNumber = (TextView) findViewById(R.id.tvLineOpenNumber);
		tvJoinCount = (TextView) findViewById(R.id.tvJoinCount);
		tvRequestOpen = (TextView) findViewById(R.id.tvRequestOpen);

		tvOnSite = (TextView) findViewById(R.id.tvOnSite);
		tvOffSite = (TextView) findViewById(R.id.tvOffSite);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvMoney.getPaint().setFakeBoldText(true);

		tvLineCard = (TextView) findViewById(R.id.tvLineCard);
		tvMoneyLeftFlag = (TextView) findViewById(R.id.tvMoneyLeftFlag);
		tvMoneyRightFlag = (TextView) findViewById(R.id.tvMoneyRightFlag);
		llLineCard = findViewById(R.id.llLineCard);
		ivLineCard = (ImageView) findViewById(R.id.ivLineCard);
		iv1 = (ImageView) findViewById(R.id.iv1);

		tvRequestOpen.setOnClickListener(this);
	}

	/**
	 * 初始化view
	 */
	private void initData() {
		// The fragment comes from the layout by id; if it were absent, setPathData would throw a
		// NullPointerException.
		OnAndOffSiteFragment onAndOffSiteFragment = (OnAndOffSiteFragment) getSupportFragmentManager()
				.findFragmentById(R.id.onAndOffSiteFragment);

		// The boarding stop is tagged type 0 and the alighting stop type 1, and they are added to
		// the list in that order.
		OnAndOffSiteInfo onAndOffSiteInfo = new OnAndOffSiteInfo();
		onAndOffSiteInfo.lat = lineInfo.onSiteLat;
		onAndOffSiteInfo.lng = lineInfo.onSiteLng;
		onAndOffSiteInfo.name = lineInfo.onSiteName;
		onAndOffSiteInfo.type = 0;
		OnAndOffSiteInfo offAndOffSiteInfo = new OnAndOffSiteInfo();
		offAndOffSiteInfo.lat = lineInfo.offSiteLat;
		offAndOffSiteInfo.lng = lineInfo.offSiteLng;
		offAndOffSiteInfo.name = lineInfo.offSiteName;
		offAndOffSiteInfo.type = 1;
		ArrayList<OnAndOffSiteInfo> onAndOffSiteInfoList = new ArrayList<OnAndOffSiteInfo>();
		onAndOffSiteInfoList.add(onAndOffSiteInfo);
		onAndOffSiteInfoList.add(offAndOffSiteInfo);
		onAndOffSiteFragment.setPathData(onAndOffSiteInfoList,
				onAndOffSiteInfoList, false, true);
		onAndOffSiteFragment.showFullRouteView();

		tvOnSite.setText(lineInfo.onSiteName);
		tvOffSite.setText(lineInfo.offSiteName);
		tvTime.setText(lineInfo.startTimeStr);

		// The price and its right-hand flag are shown only when the formatted price string is
		// non-empty; otherwise both are hidden together.
		if (!TextUtils.isEmpty(StringUtil
				.getFormatPriceString(lineInfo.price))) {
			tvMoney.setText(StringUtil.getFormatPriceString(lineInfo.price));
			tvMoney.setVisibility(View.VISIBLE);
			tvMoneyRightFlag.setVisibility(View.VISIBLE);
		} else {
			tvMoney.setVisibility(View.GONE);
			tvMoneyRightFlag.setVisibility(View.GONE);
		}

		// An infoType of 1 gets the yellow opened card. Every other value gets the orange card,
		// with the label chosen by joinStatus below.
		if (lineInfo.infoType == 1) {
			ivLineCard.setBackgroundResource(R.drawable.icon_line_card_logo);
			tvMoneyLeftFlag.setVisibility(View.GONE);
			tvLineCard.setTextColor(0xff191919);
			llLineCard.setBackgroundResource(R.drawable.shape_yellow_round_solid_normal);
			ivLineCard.setBackgroundResource(R.drawable.icon_line_card_logo);
			tvLineCard.setText("已开通");
		} else {
			tvMoneyLeftFlag.setVisibility(View.VISIBLE);
			tvMoneyLeftFlag.setText("约");
			iv1.setImageDrawable(getResources().getDrawable(R.drawable.icon_departure));
			tvLineCard.setTextColor(0xffffffff);
			llLineCard.setBackgroundResource(R.drawable.shape_orange_round_solid_normal);
			ivLineCard.setBackgroundResource(R.drawable.icon_white_elephant);

			// A joinStatus other than 0, 1 or 2 keeps the orange background and leaves the label
			// text as the layout set it.
			if (lineInfo.joinStatus == 0) {// 1.待报名
				tvLineCard.setText("待报名");
			} else if (lineInfo.joinStatus == 1) {// 2.已报名
				llLineCard.setBackgroundResource(R.drawable.shape_light_gray_rect_solid_normal);
				tvLineCard.setText("已报名");
			} else if (lineInfo.joinStatus == 2) {// 3.已发起
				llLineCard.setBackgroundResource(R.drawable.shape_light_gray_rect_solid_normal);
				tvLineCard.setText("已发起");
			}
		}

		if (lineInfo.infoType == 0) {
			tvLineOpenNumber.setVisibility(View.VISIBLE);
			// The threshold comes from preferences and defaults to "50", which gives for example
			// "满50人线路优先开通".
			tvLineOpenNumber.setText("满" + PrefManager
					.getPrefString("pref_key_compensate_line_open_number",
							"50") + "人线路优先开通");
			tvJoinCount.setText(lineInfo.joinCount + "人报名");
		} else if (lineInfo.infoType == 1) {
			tvLineOpenNumber.setVisibility(View.GONE);
			tvJoinCount.setTextColor(0xffff9c00);
			tvJoinCount.setText("相关线路已开通，\n立刻选择班次购票吧！");
		}

		// For infoType 0 with joinStatus 0, and for any infoType other than 0 or 1, the button
		// keeps its look from the layout.
		if (lineInfo.infoType == 0) {
			if (lineInfo.joinStatus != 0) {// 已报名或已发起
				tvRequestOpen.setText("邀请好友一起来坐车");
				tvRequestOpen.setTextColor(Color.rgb(124, 124, 124));
				tvRequestOpen.setBackgroundResource(R.drawable.selector_gray_round_rect_hollow_full_line);
			}
		} else if (lineInfo.infoType == 1) {// 已开通
			tvRequestOpen.setText("购票");
			tvRequestOpen.setTextColor(Color.WHITE);
			tvRequestOpen.setBackgroundResource(R.drawable.search_address_result_button);
		}
	}

	@Override
	public void onSuccess(ResultData result, int taskId, int token) {
		// The progress dialog is dismissed for every token before the reply is examined.
		dismissDialog();
		switch (token) {
			case JOIN_LINE_TOKEN:// 报名
				if (result.isSuccess()) {
					//报名成功發EventBus
					EventBus.getDefault().post(new JoinLineSuccessEvent());

					CallBackResultDialog.showSuccessDialog(RequestOpenActivity.this,
							"定制线路报名成功!", "满" + PrefManager
									.getPrefString("pref_key_compensate_line_open_number",
											"50") + "人线路优先开通");

					// Setting joinStatus to 1 makes the next click on tvRequestOpen request share
					// data instead of joining again.
					lineInfo.joinStatus = 1;
					llLineCard.setVisibility(View.VISIBLE);
					llLineCard.setBackgroundResource(R.drawable.shape_light_gray_rect_solid_normal);
					ivLineCard.setBackgroundResource(R.drawable.icon_white_elephant);
					tvLineCard.setText("已报名");

					// lineInfo.joinCount itself is not incremented; only the label adds one, so a
					// count of 12 shows "13人报名".
					tvJoinCount.setText((lineInfo.joinCount + 1) + "人报名");

					tvRequestOpen.setText("邀请好友一起来坐车");
					tvRequestOpen.setTextColor(Color.rgb(124, 124, 124));
					tvRequestOpen.setBackgroundResource(R.drawable.selector_gray_round_rect_hollow_full_line);
					lineInfo.joinStatus = 1;
				} else if (result.code == 1305) {
					ToastUtil.showShort(result.getMsg() + "["
							+ result.code + "]");
				} else if (result.code == 1303) {
					ToastUtil.showShort(result.getMsg() + "["
							+ result.code + "]");
					//设置线路的状态
					setLineIsRequestView();
				} else if (result.code == 1304) {
					ToastUtil.showShort(result.getMsg() + "["
							+ result.code + "]");
					//设置线路的状态
					setLineIsRequestView();
				} else {
					ToastUtil.showShort(result.getMsg() + "["
							+ result.code + "]");
				}
				break;
			case GET_SHARE_TOKEN:// 获取分享的数据
				if (result.isSuccess()) {
					dismissDialog();
					// inflater() is cast to ShareDataParser. A null result leads to a toast saying
					// the share data is unavailable.
					ShareDataParser shareData = (ShareDataParser) result
							.inflater();
					if (shareData != null) {
						ShareDialog shareDialog = new ShareDialog(
								RequestOpenActivity.this, shareData.shareUrl,
								shareData.shareTitle, shareData.shareDetail,
								shareData.shareChannelList,
								new ShareDialog.OnShareCallback() {

									// Share results are ignored by this empty callback.
									@Override
									public void onShare(int platFormType,
														int isSuccess, String errMsg) {
									}
								});

					} else {
						ToastUtil.showShort("获取不到分享数据,暂时无法分享");
					}
				}

				break;

			default:
				break;
		}
	}

	/**
	 * 设置线路的状态
	 */
	private void setLineIsRequestView() {
		// Unlike a successful join, this keeps joinCount without adding one and leaves the status
		// card as it was; it only restyles the button and sets joinStatus to 1.
		tvJoinCount.setText((lineInfo.joinCount) + "人报名");
		tvRequestOpen.setText("邀请好友一起来坐车");
		tvRequestOpen.setTextColor(Color.rgb(124, 124, 124));
		tvRequestOpen
				.setBackgroundResource(R.drawable.selector_gray_round_rect_hollow_full_line);
		lineInfo.joinStatus = 1;
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId,
						  int token, BaseError error) {
		// The same failure dialog appears for both tokens, with an empty message.
		CallBackResultDialog.showFailureDialog(RequestOpenActivity.this,
				"发送失败!", "");
		dismissDialog();

	}

	@Override
	public void onRetryClick() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvRequestOpen:
				if (lineInfo.infoType == 0) {
					// An unjoined line sends a join request; a joined or initiated line fetches
					// share data, whose reply comes back under GET_SHARE_TOKEN.
					if (lineInfo.joinStatus == 0) {
						showProgressDialog("操作中...");
						// joinLineId is a String; a non-numeric value makes Long.parseLong throw
						// NumberFormatException.
						joinLine(Long
								.parseLong(lineInfo.joinLineId));//拼单ID
					} else {
						showProgressDialog("请耐心等待..");
						UrlHttpManager.getInstance().getShareData(RequestOpenActivity.this, 2, lineInfo.joinLineId, null, GET_SHARE_TOKEN);
					}
				} else if (lineInfo.infoType == 1) {//已开通--点击跳转到线路列表页面
					// Only the coordinates of the two stops and the start time are passed on; the
					// stop names are not.
					AddressInfo start = new AddressInfo();
					AddressInfo end = new AddressInfo();

					start.latitude = lineInfo.onSiteLat;
					start.longitude = lineInfo.onSiteLng;
					end.latitude = lineInfo.offSiteLat;
					end.longitude = lineInfo.offSiteLng;
					LineListActivity.startThisActivity(RequestOpenActivity.this,
							start, end, lineInfo.startTimeStr);
				}
				break;
			case R.id.flShare:
				//分享按钮
				if (lineInfo != null) {
					showProgressDialog("请耐心等待..");
					UrlHttpManager.getInstance().getShareData(
							RequestOpenActivity.this, 2,
							lineInfo.joinLineId, null, GET_SHARE_TOKEN);
				}

				break;

			default:
				break;
		}

		// Checked after the switch because topRightView has no id of its own, so it falls through
		// to the default case there.
		if (v == topRightView) {//我的定制
			IntentUtils.startActivity(this, MyLineActivity.class);
		}
	}

	/**
	 * 报名
	 */
	private void joinLine(long lineInfoId) {
		// The reply arrives in onSuccess or onFailure under JOIN_LINE_TOKEN.
		UrlHttpManager.getInstance().joinLine(this, lineInfoId,
				JOIN_LINE_TOKEN);
	}

	/**
	 * 跳转到当前的Activity
	 *
	 * @param activity
	 * @param lineInfo
	 * @param isStartNewLineSuccess
	 * @param showRightTop
	 */
	public static void startThisActivity(Activity activity, LineInfo lineInfo,
										 boolean isStartNewLineSuccess, boolean showRightTop) {
		// The extras are read back in onCreate under the same keys; lineInfo travels as a
		// Serializable, matching getSerializableExtra there.
		Intent intent = new Intent(activity, RequestOpenActivity.class);
		intent.putExtra("lineInfo", lineInfo);
		intent.putExtra("isStartNewLineSuccess", isStartNewLineSuccess);
		intent.putExtra("showRightTop", showRightTop);
		activity.startActivity(intent);
	}

}
