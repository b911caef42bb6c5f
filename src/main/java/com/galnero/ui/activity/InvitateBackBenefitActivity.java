/*
 * Displays invitation details from a MyWalletParser passed in as an Intent extra. From here the
 * user can view the rules, open the cash or coupon earnings screens, or share. Sharing is
 * asynchronous: onClick shows a progress dialog and getShareUrl requests share data. onSuccess
 * then turns the parsed ShareDataParser into a ShareDialog, while onFailure only shows a toast;
 * both dismiss the progress dialog.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.ArithUtil;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.parser.MyWalletParser;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.ShareDataParser;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.ShareDialog;
import com.galnero.ui.dialog.ShareDialog.OnShareCallback;
import com.galnero.utils.IntentUtils;
import com.galnero.utils.ToastUtil;

@Tag(getTagName = "InvitateBackBenefitActivity")
public class InvitateBackBenefitActivity extends SecondaryActivity implements OnClickListener{
	private LinearLayout llCoupon,llMoney;
	private TextView tvRule,tvShare,tvInvitateCode,tvDesc,tvMoney,tvCoupon;
	private MyWalletParser walletParser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitate_back_benefit);
		// This is null when the extra is absent, and initData then leaves the text views unfilled.
		walletParser = (MyWalletParser) getIntent().getSerializableExtra("walletParser");
		// Views must be looked up before initData writes to them and attaches listeners.
		assignViews();
		initData();
	}
	private void initData() {
		setTitleView("邀请有礼", null);
		
		if (walletParser != null) {
			// The description is rendered as HTML markup rather than plain text.
			tvDesc.setText(Html.fromHtml(walletParser.description));
			tvInvitateCode.setText(walletParser.invitationCode);
			// income is formatted through ArithUtil.fenToYuanString before display, while coupon
			// is shown as its raw number.
			tvMoney.setText(ArithUtil.fenToYuanString(walletParser.income));
			tvCoupon.setText(walletParser.coupon+"");
		}
		
		tvRule.setOnClickListener(this);
		tvShare.setOnClickListener(this);
		llMoney.setOnClickListener(this);
		llCoupon.setOnClickListener(this);
	}
	private void assignViews() {
		tvRule = (TextView) findViewById(R.id.tvRule);
		// 邀请码
		tvInvitateCode = (TextView) findViewById(R.id.tvInvitateCode);
		// 描述
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		// 分享
		tvShare = (TextView) findViewById(R.id.tvShare);
		// 红包有礼
		llMoney = (LinearLayout)findViewById(R.id.llMoney);
		tvMoney = (TextView)findViewById(R.id.tvMoney);
		// 优券有礼
		llCoupon = (LinearLayout)findViewById(R.id.llCoupon);
		tvCoupon = (TextView)findViewById(R.id.tvCoupon);
	}
	@Override
	public void onRetryClick() {
		
	}
	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		dismissDialog();
		// The token is not checked, so any success is treated as share data; in this class
		// getShareUrl is the only request made. A null parse result falls back to a toast.
		ShareDataParser p = (ShareDataParser) resultData.inflater();
		if (p != null) {
			// The share callback ignores the outcome, so nothing on this screen changes after
			// sharing.
			ShareDialog shareDialog = new ShareDialog(InvitateBackBenefitActivity.this, p.shareUrl, p.shareTitle, p.shareDetail, p.shareChannelList, new OnShareCallback() {
				@Override
				public void onShare(int platFormType, int result, String msg) {

				}
			});
			shareDialog.show();
		} else {
			ToastUtil.showShort("获取不到分享数据,暂时无法分享");
		}
	}
	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
		dismissDialog();
		ToastUtil.showShort("网络异常");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvRule:
			WebViewActivity.startThisActivity(this, "", "http://jump.transit-app.example/common/load?page=invite_rule");
			break;
		case R.id.tvShare:
			// The dialog shown here is dismissed by onSuccess or onFailure.
			showProgressDialog("请稍后...");
			getShareUrl();
			break;
		case R.id.llCoupon:
			//优惠	
			IntentUtils.startActivity(InvitateBackBenefitActivity.this,CoupontEarningsActivity.class);
			break;
		case R.id.llMoney:
			//红包		
			IntentUtils.startActivity(InvitateBackBenefitActivity.this,CashEarningsActivity.class);
			
			break;
		default:
			break;
		}
	}
	public void getShareUrl() {
		UrlHttpManager.getInstance().getShareData(InvitateBackBenefitActivity.this, 6, "", "", 11);
	}

	/**
	 * walletParser travels as a Serializable extra under the key that onCreate reads.
	 */
	public static void startThisActivity(Activity activity,MyWalletParser walletParser) {
		Intent intent = new Intent(activity,InvitateBackBenefitActivity.class);
		intent.putExtra("walletParser", walletParser);
		activity.startActivity(intent);
	}
	

}
