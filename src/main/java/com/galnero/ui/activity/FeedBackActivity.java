/*
 * Collects a complaint or suggestion. The caller's Intent extras choose a default category and a
 * source code, and when a line code is present they also fill a trip summary card at the top.
 * Tapping a grid cell or calling setCurrentPositon keeps selectPosition (the highlighted cell) and
 * feedBackType (the server code) in step. Submitting validates the text, shows a progress dialog
 * and sends the text through UrlHttpManager with FEED_BACK_TOKEN; the reply arrives in onSuccess
 * or onFailure, and both dismiss that dialog. Other taps open the dialer, the order list or login,
 * the FAQ page, or the user's past feedback.
 */
package com.galnero.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.widget.InnerGridView;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CallBackResultDialog;
import com.galnero.utils.IntentUtils;
import com.galnero.utils.ToastUtil;

@Tag(getTagName = "FeedBackActivity")
public class FeedBackActivity extends SecondaryActivity implements
		OnClickListener, OnItemClickListener {

	/** 路线详情 */
	public final static String FLAG_LINE_CLASS_DETAIL = "flag_line_class_detail";
	/** 我的订单详情 */
	public final static String FLAG_MY_ORDER_DETAIL = "flag_my_order_detail";
	/** 我的班车路线*/
	public final static String FLAG_MY_BUS_LINE = "flag_my_bus_line";


	/** 请求开通 */
	public final static String FLAG_REQUEST_OPEN = "flag_request_open";

	private InnerGridView mGridView;
	private Button btSubmit;
	private EditText etFeedBack;
	/**
	 * Token passed with the feedback request and matched in onSuccess to recognise its response.
	 */
	private final int FEED_BACK_TOKEN = 0;
	private UrlHttpManager httpManager;
	private AssessMentAdapter mAdapter;

	/**
	 * Index into assessMentStrs of the highlighted category; -1 means none, which clears the
	 * highlight and also blocks submission.
	 */
	private int selectPosition = -1;
	/** 入口标识 */
	private String flag;
	/** 0 其他，1线路优化，2功能/操作，3司机服务，4车辆配置，5订单/费用 */
	private String feedBackType = "0";
	/** 1线路详情，2我的订单详情，3我的班车路线，4其他 */
	private String feedbackSource;

	/**
	 * Trip details copied from Intent extras in onCreate; lineCode is sent with every feedback
	 * request, and a non-empty lineCode also makes the trip card visible.
	 */
	private String lineCode, startTime, startDate, onSiteName, offSiteName, km,
			min, company, companyId;
	private LinearLayout llLocationLayout;
	private View llTopItemLayout;
	private TextView tvMoneyRightFlag, tvTime, tvOnSite, tvSiteLabel, tvOffSite,
			tvDesc, tvMoney;
	private LinearLayout llBottomText;
	private TextView tvNumber;
	private TextView tvMoneyLeft, tvMoneyLeftFlag;
	private String money;
	private int onSiteType;
	private ImageView iv1;
	private String orderId;
	private TextView topRightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topRightView = new TextView(this);
		topRightView.setText("我的建议");
		topRightView.setTextColor(Color.WHITE);
		topRightView.setOnClickListener(this);
		setTitleView("投诉建议",topRightView);
		setContentView(R.layout.activity_feed_back);
		httpManager = UrlHttpManager.getInstance();
		// findView must run before any setCurrentPositon call, because that method notifies
		// mAdapter, which findView creates.
		findView();
		Intent feedBackIntent = getIntent();
		flag = feedBackIntent.getStringExtra("flag");

		lineCode = feedBackIntent.getStringExtra("lineCode");
		startTime = feedBackIntent.getStringExtra("startTime");
		startDate = feedBackIntent.getStringExtra("startDate");
		onSiteName = feedBackIntent.getStringExtra("onSiteName");
		offSiteName = feedBackIntent.getStringExtra("offSiteName");
		km = feedBackIntent.getStringExtra("km");
		min = feedBackIntent.getStringExtra("min");
		company = feedBackIntent.getStringExtra("company");// 没有用
		companyId = feedBackIntent.getStringExtra("companyId");// 没有用
		money = feedBackIntent.getStringExtra("money");
		onSiteType = feedBackIntent.getIntExtra("onSiteType", -1);
		orderId = feedBackIntent.getStringExtra("orderId");
		// Each entry point preselects a category and sets the source code. For example,
		// FLAG_MY_ORDER_DETAIL selects position 4, which setFeedBackType turns into type "5"
		// (订单/费用), with source "2". Any unmatched flag, including the empty one from the
		// no-argument starter, selects 其他 with source "4".
		if (flag.equals(FLAG_LINE_CLASS_DETAIL)) {

			setCurrentPositon(0);
			feedbackSource = "1";
		} else if (flag.equals(FLAG_MY_ORDER_DETAIL)) {
			setCurrentPositon(4);
			feedbackSource = "2";
		} else if (flag.equals(FLAG_MY_BUS_LINE)) {
			setCurrentPositon(0);
			feedbackSource = "3";
		} else if (flag.equals(FLAG_REQUEST_OPEN)) {
			// This branch sets no source, so feedbackSource keeps its current value, which is null
			// on a fresh instance.
			setCurrentPositon(0);
		} else {
			setCurrentPositon(5);
			feedbackSource = "4";
		}

		// The trip card is filled only when a line code was supplied; otherwise it is hidden and
		// setData is skipped.
		if (TextUtils.isEmpty(lineCode)) {
			llTopItemLayout.setVisibility(View.GONE);
		} else {
			llTopItemLayout.setVisibility(View.VISIBLE);
			setData();
		}
	}

	/**
	 * Fills the trip card from the extras read in onCreate.
	 */
	private void setData() {

		tvOnSite.setText(onSiteName);
		tvOffSite.setText(offSiteName);
		tvTime.setText(startTime);
		// With km "12" and min "30" this shows 12公里，约30分钟.
		tvDesc.setText(km + "公里，约" + min + "分钟");
		// The money value and its right-hand marker are shown or hidden together.
		if (!TextUtils.isEmpty(money)) {
			tvMoney.setText(money);
			tvMoney.setVisibility(View.VISIBLE);
			tvMoneyRightFlag.setVisibility(View.VISIBLE);
		} else {
			tvMoney.setVisibility(View.GONE);
			tvMoneyRightFlag.setVisibility(View.GONE);
		}

		tvSiteLabel.setVisibility(View.VISIBLE);
		// onSiteType 1 marks the boarding stop as the line's origin; any other value, including
		// the -1 default, shows it as a stop along the way.
		if (onSiteType == 1) {
			tvSiteLabel.setText("-始发");
			iv1.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_departure));
		} else {
			tvSiteLabel.setText("-途经");
			iv1.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_passing));
		}

	}

	private void findView() {
		mGridView = (InnerGridView) findViewById(R.id.mGridView);
		etFeedBack = (EditText) findViewById(R.id.etFeedBack);
		btSubmit = (Button) findViewById(R.id.btSubmit);
		llBottomText = (LinearLayout) findViewById(R.id.llBottomText);
		tvNumber = (TextView) findViewById(R.id.tvNumber);

		llTopItemLayout = findViewById(R.id.llTopItemLayout);
		tvTime = (TextView) findViewById(R.id.tvTime);
		llLocationLayout = (LinearLayout) findViewById(R.id.llLocationLayout);
		tvOnSite = (TextView) findViewById(R.id.tvOnSite);
		tvSiteLabel = (TextView) findViewById(R.id.tvSiteLabel);
		tvOffSite = (TextView) findViewById(R.id.tvOffSite);
		iv1 = (ImageView) findViewById(R.id.iv1);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvMoneyRightFlag = (TextView) findViewById(R.id.tvMoneyRightFlag);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvMoneyLeft = (TextView) findViewById(R.id.tvMoneyLeft);
		tvMoneyLeftFlag = (TextView) findViewById(R.id.tvMoneyLeftFlag);
		// Grid clicks and the submit, phone, order and FAQ views all route to this activity's
		// onItemClick and onClick.
		mAdapter = new AssessMentAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		btSubmit.setOnClickListener(this);
		llBottomText.setOnClickListener(this);
		findViewById(R.id.tvMyOrder).setOnClickListener(this);
		findViewById(R.id.tvUsuallyQuestion).setOnClickListener(this);
	}

	/**
	 * Sends the text with the current lineCode, orderId, feedBackType and feedbackSource; the
	 * result arrives later in onSuccess or onFailure tagged with FEED_BACK_TOKEN.
	 */
	public void requestFeedBack(String data) {
		httpManager.feedBack(this, data, lineCode, orderId, feedBackType,
				feedbackSource, FEED_BACK_TOKEN);
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		dismissDialog();
		switch (token) {
		case FEED_BACK_TOKEN:

			// After a successful submission the text is cleared and the selection reset to -1, so
			// the user must pick a category again before the next submit; feedBackType itself
			// keeps its last value.
			if (resultData.isSuccess()) {
				CallBackResultDialog.showSuccessDialog(FeedBackActivity.this,
						"提交成功", "感谢您的宝贵意见  \n我们将尽快处理！");
				etFeedBack.setText("");
				setCurrentPositon(-1);
			} else {
				ToastUtil.showShort("反馈失败");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId,
			int token, BaseError error) {
		dismissDialog();
		// Every failure shows the same network-error dialog, whatever the token.
		CallBackResultDialog.showFailureDialog(FeedBackActivity.this, "提交失败",
				"网络异常..");
	}

	@Override
	public void onRetryClick() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSubmit:
			// Checks run in order: empty text, then fewer than 5 characters after trimming ("好的"
			// has 2 and is rejected), then no category chosen. The first failing check shows its
			// dialog and stops the submit.
			String content = etFeedBack.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				CallBackResultDialog.showFailureDialog(FeedBackActivity.this,
						"提交失败", "请输入您的宝贵意见");
				return;
			} else if (content.length() < 5) {
				CallBackResultDialog.showFailureDialog(FeedBackActivity.this,
						"提交失败", "至少输入5个字哦");
				return;
			} else if (selectPosition == -1) {
				CallBackResultDialog.showFailureDialog(FeedBackActivity.this,
						"提交失败", "请选择建议类型");
				return;
			}
			showProgressDialog("提交中..");
			requestFeedBack(content);
			break;
		case R.id.llBottomText:
			// ACTION_DIAL only opens the dialer with the number from tvNumber filled in; it does
			// not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + tvNumber.getText().toString().trim()));

			startActivity(intent);
			break;
		case R.id.tvMyOrder: // 我的订单

			// Null user info means no one is logged in, so the login screen opens instead of the
			// order list.
			if (GApp.instance().getUserInfo() == null) {
				IntentUtils.startActivity(this, LoginActivity.class);
			} else {
				Intent myOrderIntent = new Intent(this, MyAllOrderActivity.class);
				startActivity(myOrderIntent);
			}
			break;
		case R.id.tvUsuallyQuestion: // 常见问题
			WebViewActivity.startThisActivity(this, "常见问题",
					"http://jump.transit-app.example/common/load?page=faq");
			break;
		default:
			// topRightView is built in code without an id, so it cannot match a case and is
			// recognised by reference here.
			if (v == topRightView) {
				startActivity(new Intent(FeedBackActivity.this, MyFeedBackListActivity.class));
			}
			break;
		}
	}

	/**
	 * Single entry point for changing the category: it updates the highlight index, redraws the
	 * grid and maps the index to feedBackType.
	 */
	public void setCurrentPositon(int position) {
		selectPosition = position;
		mAdapter.notifyDataSetChanged();
		setFeedBackType(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		setCurrentPositon(position);
	}

	/**
	 * Draws one cell per entry in assessMentStrs. The cell whose position equals selectPosition
	 * gets a yellow background with white text, and the others get white with black text. getView
	 * inflates a fresh view on every call.
	 */
	private class AssessMentAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(FeedBackActivity.this,
					R.layout.item_feed_back_assessment, null);
			TextView tvText = (TextView) view.findViewById(R.id.tvText);
			View rlSelect = view.findViewById(R.id.rlSelect);
			if (position == selectPosition) {
				rlSelect.setBackgroundResource(R.color.color_main_yellow);
				tvText.setTextColor(Color.WHITE);
			} else {
				rlSelect.setBackgroundColor(Color.WHITE);
				tvText.setTextColor(Color.BLACK);
			}
			tvText.setText(assessMentStrs[position]);
			return view;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return assessMentStrs.length;
		}
	}

	/**
	 * Grid labels in display order; their indexes are the positions that setFeedBackType maps to
	 * server codes.
	 */
	private String[] assessMentStrs = { "线路优化", "功能/操作", "司机服务", "车辆配置",
			"订单/费用", "其他" };

	/**
	 * 设置反馈类型
	 */
	private void setFeedBackType(int selectPositon) {
		// Positions 0 to 4 map to codes "1" to "5", and position 5 (其他) maps to "0"; so position 2
		// (司机服务) gives "3". Any other position, such as -1, leaves feedBackType unchanged.
		switch (selectPositon) {
		case 0:
			feedBackType = "1";
			break;
		case 1:
			feedBackType = "2";
			break;
		case 2:
			feedBackType = "3";
			break;
		case 3:
			feedBackType = "4";
			break;
		case 4:
			feedBackType = "5";
			break;
		case 5:
			feedBackType = "0";
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the screen with empty extras and an empty flag, so onCreate takes its default branch
	 * and hides the trip card.
	 */
	public static void startThisActivity(Context mContext) {
		startThisActivity(mContext, "", "", "", "", "", "", "", "", "", "", -1,
				"", "");
	}

	public static void startThisActivity(Context mContext, String lineCode,
			String startTime, String startDate, String onSiteName,
			String offSiteName, String km, String min, String company,
			String companyId, String flag, int onSiteType, String money,
			String orderId) {
		// These extra keys must match the ones read in onCreate.
		Intent feedBackIntent = new Intent(mContext, FeedBackActivity.class);
		feedBackIntent.putExtra("lineCode", lineCode);
		feedBackIntent.putExtra("startTime", startTime);
		feedBackIntent.putExtra("startDate", startDate);
		feedBackIntent.putExtra("onSiteName", onSiteName);
		feedBackIntent.putExtra("offSiteName", offSiteName);
		feedBackIntent.putExtra("km", km);
		feedBackIntent.putExtra("min", min);
		feedBackIntent.putExtra("company", company); // 没有用
		feedBackIntent.putExtra("companyId", companyId); // 没有用
		feedBackIntent.putExtra("flag", flag);
		feedBackIntent.putExtra("onSiteType", onSiteType);
		feedBackIntent.putExtra("money", money);
		feedBackIntent.putExtra("orderId", orderId);
		mContext.startActivity(feedBackIntent);
	}
}
