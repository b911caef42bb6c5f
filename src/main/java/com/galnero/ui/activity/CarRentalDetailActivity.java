/*
 * Shows one charter order from the CarRentalInfo passed in the intent, either as a preview with a
 * submit button or as read-only order info. onCreate reads the extras, binds the views and fills
 * them from info. In preview mode the button checks the network, may rewrite the invoice region
 * fields, and sends the order through UrlHttpManager tagged with TOKEN_SUBMIT_ORDER. The reply
 * comes back through onSuccess or onFailure, matched by that token. On success the screen posts
 * MyCarRentalRefrshEvent and opens MyCarRentalListActivity.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.CarRentalInfo;
import com.galnero.event.MyCarRentalRefrshEvent;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CallBackResultDialog;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * 包车订单预览 / 下单信息
 */
@Tag(getTagName = "CarRentalDetailActivity")
public class CarRentalDetailActivity extends SecondaryActivity implements View.OnClickListener {
	/**
	 * Set by the caller through startThisActivity; it decides whether the button is shown and
	 * whether a click on it submits.
	 */
	private boolean isPreview;
	private TextView tvOnSite;
	private TextView tvOffSite;
	private TextView tvCarRentalStatus;
	private TextView tvStartTime;
	private TextView tvEndTime;
	private TextView tvPeopleCount;
	private TextView tvName;
	private TextView tvMobileNumber;
	private TextView tvDesc;
	private TextView tvInvoiceTitle;
	private TextView tvInvoiceDesc;
	private TextView tvDaDaBusProtocol;
	private Button btConfirm;
	private View flSingle;
	private View llInvoiceLayout;
	/**
	 * The order being shown and submitted; its invoice fields can be rewritten in place just
	 * before submitting.
	 */
	private CarRentalInfo info;
	private View timeCenterLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_rental_detail);
		info=(CarRentalInfo) getIntent().getSerializableExtra("info");
		isPreview=getIntent().getBooleanExtra("isPreview", false);
		// Views are bound before the null check, so both branches below can use them.
		findView();
		// Without an order there is nothing to show: the screen toasts and finishes, and no view
		// is filled.
		if(info==null){
			ToastUtil.showShort("数据异常!");
			finish();
		}else{
			if(isPreview){
				setTitleView("包车订单预览", null);
				btConfirm.setVisibility(View.VISIBLE);
				btConfirm.setText("提交");
				btConfirm.setOnClickListener(this);			
			}else {
				setTitleView("下单信息", null);
				btConfirm.setVisibility(View.GONE);
			}
			// The invoice block is hidden when there is no invoice or its title is empty; initData
			// still fills the invoice texts whenever an invoice object exists.
			llInvoiceLayout.setVisibility(info.invoice==null||TextUtils.isEmpty(info.invoice.invoiceTitle)?View.GONE:View.VISIBLE);
			initData();
		}
	}
	private void initData() {
		if(info.invoice !=null){
			tvInvoiceTitle.setText(info.invoice.invoiceTitle);
			tvInvoiceDesc.setText(info.invoice.province+info.invoice.city+info.invoice.area+info.invoice.address);
		}
		tvOnSite.setText(info.startPlaceDetail);
		tvOffSite.setText(info.endPlaceDetail);
		// tripType codes map to labels: "1" one-way, "2" round trip, "3" by the day; any other
		// value leaves the label as laid out. equals is called on tripType, so it must not be
		// null.
		if(info.tripType.equals("1")){
			tvCarRentalStatus.setText("单程");
		}else if(info.tripType.equals("2")){
			tvCarRentalStatus.setText("往返");
		}else if(info.tripType.equals("3")){
			tvCarRentalStatus.setText("包天");
		}
		// For a one-way trip ("1") this block and the time divider are hidden; for "2" or "3" both
		// are shown.
		flSingle.setVisibility(info.tripType.equals("1")?View.GONE:View.VISIBLE);
		timeCenterLine.setVisibility(info.tripType.equals("1")?View.GONE:View.VISIBLE);
		tvStartTime.setText(info.startTimeStr);
		tvEndTime.setText(info.endTimeStr);
		tvPeopleCount.setText(info.passengerCount);
		tvName.setText(info.contactName);
		tvMobileNumber.setText(info.contactMobile);
		tvDesc.setText(info.userComments);
	}
	private void findView() {
		tvOnSite=(TextView) findViewById(R.id.tvOnSite);
		tvOffSite=(TextView) findViewById(R.id.tvOffSite);
		tvCarRentalStatus=(TextView) findViewById(R.id.tvCarRentalStatus);
		tvStartTime=(TextView) findViewById(R.id.tvStartTime);
		tvEndTime=(TextView) findViewById(R.id.tvEndTime);
		tvPeopleCount=(TextView) findViewById(R.id.tvPeopleCount);
		tvName=(TextView) findViewById(R.id.tvName);
		tvMobileNumber=(TextView) findViewById(R.id.tvMobileNumber);
		tvDesc=(TextView) findViewById(R.id.tvDesc);
		btConfirm=(Button) findViewById(R.id.btConfirm);
		flSingle=findViewById(R.id.flSingle);
		tvInvoiceTitle=(TextView) findViewById(R.id.tvInvoiceTitle);
		tvInvoiceDesc=(TextView) findViewById(R.id.tvInvoiceDesc);
		tvDaDaBusProtocol=(TextView) findViewById(R.id.tvDaDaBusProtocol);
		llInvoiceLayout=findViewById(R.id.llInvoiceLayout);
		timeCenterLine=findViewById(R.id.timeCenterLine);
		// setFlags replaces every paint flag with underline only, so anti-aliasing has to be
		// switched back on after it.
		tvDaDaBusProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
		tvDaDaBusProtocol.getPaint().setAntiAlias(true);//抗锯齿
		tvDaDaBusProtocol.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvDaDaBusProtocol://查看协议
			WebViewActivity.startThisActivity(this, "嗒嗒巴士包车协议", "http://jump.ridehub.example/common/load?page=chartered_bus_agreement");
			break;
		case R.id.btConfirm://提交
			// The listener is only attached in preview mode, but the check keeps a submit from
			// happening in read-only mode.
			if(isPreview){
				// When offline the method returns before the progress dialog opens, so no dialog
				// is left showing.
				if(!Utils.isNetworkConnected(this)){
					ToastUtil.showShort(getResources().getString(R.string.network_error_msg));
					return;
				}
				showProgressDialog("提交中..");
				// When area is empty the region fields shift down one level. For example province
				// "P", city "C", area "" becomes province "P", city "P", area "C". Area must be
				// copied before city is overwritten.
				if(info.invoice!=null&&TextUtils.isEmpty(info.invoice.area)){
					info.invoice.area=info.invoice.city;
					info.invoice.city=info.invoice.province;
				}
				submitOrder();
			}
			break;
		}
	}


	@Override
	public void onRetryClick() {

	}

	@Override
	public void onSuccess(final ResultData resultData, int taskId, int token) {
		// Only the submit token is handled; replies with any other token are ignored.
		switch (token) {
			case TOKEN_SUBMIT_ORDER:{//提交订单
				dismissDialog();
				if(resultData.isSuccess()){
					CallBackResultDialog.showSuccessDialog(this, "提交成功", "");
					EventBus.getDefault().post(new MyCarRentalRefrshEvent());
					startActivity(new Intent(this, MyCarRentalListActivity.class));
				}else {
					// The failure text joins the server message and code, e.g. message "busy" and
					// code 500 give "busy[500]".
					CallBackResultDialog.showFailureDialog(this, "提交失败", resultData.getMsg()+"["+resultData.code+"]");
				}
				break;
			}
		}
	}

	@Override
	public void onFailure(final int responseCode,final String errorDesc, int taskId, int token, BaseError error) {
		switch (token) {
			case TOKEN_SUBMIT_ORDER:{//提交订单
				dismissDialog();
				// A transport failure shows only the response code in brackets, since there is no
				// server message.
				CallBackResultDialog.showFailureDialog(this, "提交失败", "["+responseCode+"]");
			}
		}
	}
	
	/**
	 * The token is passed with the request and matched in both callbacks to recognise the submit
	 * reply.
	 */
	private static final int TOKEN_SUBMIT_ORDER=2;
	private static final int CANCEL_ORDER=4;
	/**
	 * 提交订单
	 */
	private void submitOrder(){
		UrlHttpManager.getInstance().submitCarRentalOrder(this, info, TOKEN_SUBMIT_ORDER);
	}
	
	/**
	 * The extra keys "isPreview" and "info" must match the ones read in onCreate.
	 */
	public static void startThisActivity(Activity activity,boolean isPreview,CarRentalInfo info){
		Intent intent=new Intent(activity, CarRentalDetailActivity.class);
		intent.putExtra("isPreview", isPreview);
		intent.putExtra("info",info);
		activity.startActivity(intent);
	}

}
