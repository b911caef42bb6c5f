/*
 * Shows one wallet flow record passed in the "walletInfo" extra by startThisAcitity. It makes no
 * network requests, so the network callbacks are left empty.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.ArithUtil;
import com.galnero.entity.WalletFlowInfo;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;

@Tag(getTagName = "BalanceDetailActivity")
public class BalanceDetailActivity extends SecondaryActivity
{
	private TextView tvMoney, tvNumber, tvType, tvTime;
	private WalletFlowInfo walletInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_detail);
		walletInfo = (WalletFlowInfo) getIntent().getSerializableExtra("walletInfo");
		assignViews();
		initData();
	}

	private void initData()
	{
		setTitleView("明细", null);
		// Without the extra, the views keep their layout defaults.
		if (walletInfo != null)
		{
			// Type 1 gets a plus sign and any other type a minus sign, in front of the amount as
			// formatted by ArithUtil.fenToYuanString.
			if (walletInfo.type == 1)
			{
				tvMoney.setText("+" + ArithUtil.fenToYuanString(walletInfo.money));
			} else
			{
				tvMoney.setText("-" + ArithUtil.fenToYuanString(walletInfo.money));
			}
			tvNumber.setText(walletInfo.flowId);
			tvTime.setText(walletInfo.createTime);
			// The concatenation shows a null description as the text "null".
			tvType.setText("" + walletInfo.description);
		}
	}

	private void assignViews()
	{
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvNumber = (TextView) findViewById(R.id.tvNumber);
		tvType = (TextView) findViewById(R.id.tvType);
		tvTime = (TextView) findViewById(R.id.tvTime);
	}

	@Override
	public void onRetryClick()
	{

	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token)
	{
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error)
	{
	}
	public static void startThisAcitity(Activity activity, WalletFlowInfo walletInfo){
		Intent intent=new Intent(activity, BalanceDetailActivity.class);
		intent.putExtra("walletInfo", walletInfo);
		activity.startActivity(intent);
	}
}
