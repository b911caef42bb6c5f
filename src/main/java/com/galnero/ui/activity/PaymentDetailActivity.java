/*
 * Order confirmation screen for a line ticket: it reads the line, amount, count, date and optional
 * insurance from the launching intent, shows them, and works out the amount to pay. On start it
 * requests a recommended coupon and, only when no insurance was chosen, the insurance details; the
 * confirm button stays disabled until both of those requests have answered through onSuccess or
 * onFailure. Confirm first asks for unpaid orders on the same line and submits the order only if
 * there are none. The submit result opens PayActivity when money is due, or a success page when it
 * is not. A coupon picked in CouponListActivity returns through onActivityResult, and
 * refreshMoneyView redraws all amounts from the shared fields.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.ArithUtil;
import com.galnero.entity.CouponInfo;
import com.galnero.entity.LineDetailBaseInfo;
import com.galnero.entity.PassengerInfo;
import com.galnero.entity.UnPayOrderInfo;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.LineInsuranceParser;
import com.galnero.network.parser.PayLineParser;
import com.galnero.network.parser.RecommendCouponParser;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.UnPayOrdersParser;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@Tag(getTagName = "PaymentDetailActivity")
public class PaymentDetailActivity extends SecondaryActivity implements View.OnClickListener{

	/**
	 * Ticket model codes carried in the ticketModel extra and sent with the coupon and order
	 * requests; refreshMoneyView chooses the day or month label by comparing against them.
	 */
	public static final String TICKET_MODEL_DAY = "1";
	public static final String TICKET_MODEL_MONTH = "2";
	
	/**
	 * Matched in onActivityResult to take the coupon chosen in CouponListActivity.
	 */
	private static final int REQUEST_CODE_COUPON_CODE = 6; //请求优惠券
	
	private LineDetailBaseInfo lineInfo;
	/**
	 * Order amount before coupon and insurance, in whole currency units: it is formatted straight
	 * into the 元 label, unlike insurancePrice, which is in hundredths.
	 */
	private double totalMoney;
	private String ticketModel;
	private boolean isSeason = false; //是否是季票
	/**
	 * Number of days when mainLineType is 1 and number of passengers when it is 2; it is also sent
	 * as the ticket count only for type 2.
	 */
	private int buyCount;
	private String dateStr;
	
	private TextView tvTotalMoney;
	private TextView tvCountName; //天数/出行人数
	private TextView tvCountDesc;
	private View rlCouponLayout;
	private TextView tvCouponText;//优惠券
	private TextView tvCouponMoney;//优惠券金额
	private Button btConfirm;
	//头布局
	private TextView tvTime, tvOnSite, tvOffSite;
	private TextView tvDate;
	private View rlDate;
	private View layoutInsurance, lineInsurance;//保险
	//是否已经请求过保险和优惠卷
	private boolean isLoadingFinishByInsurance = false,isLoadingFinishByCoupon = false;
	private TextView tvInsuranceName, tvInsuranceTotalPrice;
	//保险说明
	private View layoutInsurancePresentation;
	private View lineInsurancePresentation;
	private TextView tvInsuranceRule;
	/**
	 * True when insurance was chosen on the previous screen; it decides whether insurance is added
	 * to the price and whether insurance details are fetched here.
	 */
	private boolean insuranceFlag;
	private ArrayList<PassengerInfo> insuranceMemberList;
	private String insuranceName;
	/**
	 * Price per insured passenger in hundredths, multiplied by the passenger count and divided by
	 * 100 wherever it is shown or added.
	 */
	private int insurancePrice;
	private String contactMobile;
	private String inviteCode;
	private TextView tvPayTotalMoney,tvLineCard;
	
	/**
	 * Description and type from the recommended-coupon response, shown in the coupon row only when
	 * no coupon with a non-zero price is held.
	 */
	private String couponDesc;
	private String couponType;
	
	//优惠券
	private CouponInfo couponInfo;
	
	/**
	 * Tokens tell onSuccess and onFailure which request is answering.
	 */
	private static final int TOKEN_GET_INSURANCE_INFO = 1;
	private static final int TOKEN_REQUEST_UNPAY_ORDER = 3;
	private static final int TOKEN_REQUEST_SUBMIT_ORDER = 4;
	private static final int TOKEN_RECOMMEND_COUPON = 5; // 推荐优惠券
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_detail);
		
		setTitleView("确认订单", null);
		Intent intent = getIntent();
		lineInfo = (LineDetailBaseInfo) intent.getSerializableExtra("lineInfo");
		totalMoney = intent.getDoubleExtra("totalMoney", 0);
		ticketModel = intent.getStringExtra("ticketModel");
		buyCount = intent.getIntExtra("buyCount", 0);
		dateStr = intent.getStringExtra("dateStr");
		contactMobile = intent.getStringExtra("contact_mobile");
		insuranceFlag = intent.getBooleanExtra("insuranceFlag", false);
		inviteCode = intent.getStringExtra("inviteCode");
		isSeason = intent.getBooleanExtra("isSeason", false);
		// With insurance chosen, a non-empty passenger list is required; without one the screen
		// closes at once.
		if (insuranceFlag) {
			insuranceName = intent.getStringExtra("insuranceName");
			insurancePrice = intent.getIntExtra("insurancePrice", 0);
			if (intent.hasExtra("insuranceMemberList"))
				insuranceMemberList = (ArrayList<PassengerInfo>) intent.getSerializableExtra("insuranceMemberList");
			if (insuranceMemberList == null || insuranceMemberList.size() == 0) {
				ToastUtil.showShort("请传入旅客信息");
				finish();
				// Returning here skips findView and initData, so no views are bound and no
				// requests are sent for a screen that is closing.
				return;
			}
		}
		// findView must run before initData, because initData writes into the views it binds.
		findView();
		initData();
	}
	
	private void findView() {
		tvTotalMoney = (TextView)findViewById(R.id.tvTotalMoney);
		tvCountName = (TextView)findViewById(R.id.tvCountName);
		tvCountDesc = (TextView)findViewById(R.id.tvCountDesc);
		rlCouponLayout = findViewById(R.id.rlCouponLayout);
		tvCouponText = (TextView)findViewById(R.id.tvCouponText);
		tvCouponMoney = (TextView)findViewById(R.id.tvCouponMoney);
		btConfirm = (Button)findViewById(R.id.btConfirm);
		
		findTopItemView();
		tvDate = (TextView)findViewById(R.id.tvDate);
		rlDate = findViewById(R.id.rlDate);
		
		//保险
		layoutInsurance = findViewById(R.id.layoutInsurance);
		lineInsurance = findViewById(R.id.lineInsurance);
		tvInsuranceName = (TextView)findViewById(R.id.tvInsuranceName);
		tvInsuranceTotalPrice = (TextView)findViewById(R.id.tvInsuranceTotalPrice);
		//保险说明
		layoutInsurancePresentation = findViewById(R.id.layoutInsurancePresentation);
		lineInsurancePresentation = findViewById(R.id.lineInsurancePresentation);
		tvInsuranceRule = (TextView)findViewById(R.id.tvInsuranceRule);
		tvPayTotalMoney = (TextView)findViewById(R.id.tvPayTotalMoney);
		
		tvLineCard = (TextView)findViewById(R.id.tvLineCard);
		
		rlCouponLayout.setOnClickListener(this);
		btConfirm.setOnClickListener(this);
	}

	private void findTopItemView(){
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvOnSite = (TextView) findViewById(R.id.tvOnSite);
		tvOffSite = (TextView) findViewById(R.id.tvOffSite);
	}
	
	private void initData () {
		//mainLineType为1时隐藏日期选择
		if (lineInfo.mainLineType == 1) {
			rlDate.setVisibility(View.GONE);
		} else {
			rlDate.setVisibility(View.VISIBLE);
			tvDate.setText(dateStr);
		}

        tvOnSite.setText(lineInfo.onSiteName);
		tvOffSite.setText(lineInfo.offSiteName);

        // A type 8 line with an end time shows a range, for example start "07:30" and end "08:00"
        // give "07:30-08:00"; otherwise only the start time is shown.
        if (lineInfo.lineType == 8 && !TextUtils.isEmpty(lineInfo.endTimeStr)) {
            String timePassage = lineInfo.startTimeStr + "-" + lineInfo.endTimeStr;
            tvTime.setText(timePassage);
        } else {
            tvTime.setText(lineInfo.startTimeStr);
        }

		//保险
		if (insuranceFlag) {
			layoutInsurance.setVisibility(View.VISIBLE);
			lineInsurance.setVisibility(View.VISIBLE);
			tvInsuranceName.setText(insuranceName);
			// Total insurance in hundredths, for example 3 passengers × 200 = 600, shown as 600 /
			// 100.00 = 6 元 after formatting.
			int totalInsurancePrice = insuranceMemberList.size() * (insurancePrice);
			tvInsuranceTotalPrice.setText(StringUtil.getFormatPriceString(totalInsurancePrice / 100.00) + "元");
			// The chosen insurance came with the order, so there is nothing to load for it.
			isLoadingFinishByInsurance = true;
		} else {
			layoutInsurance.setVisibility(View.GONE);
			lineInsurance.setVisibility(View.GONE);

			// Insurance details are requested only when none was chosen.
			requestGetInsuranceInfo();
		}
		//处理拼团
		if (lineInfo.preSaleFlag == 1) {
			tvLineCard.setVisibility(View.VISIBLE);
			tvLineCard.setBackgroundResource(R.drawable.shape_recommend_tab3_bg);
			tvLineCard.setText("拼团中");
		} else {
			tvLineCard.setBackgroundResource(R.drawable.bg_bus_number);
			if (!TextUtils.isEmpty(lineInfo.lineCard)) {
				tvLineCard.setText(lineInfo.lineCard);
				tvLineCard.setVisibility(View.VISIBLE);
			} else {
				tvLineCard.setVisibility(View.GONE);
			}
		}
		
		// Drawn once now with no coupon; the coupon response calls it again.
		refreshMoneyView();
		
		// 按线路类型更改数量名称
		if (lineInfo.mainLineType == 1) {
			tvCountName.setText("天数");
		} else if (lineInfo.mainLineType == 2) {
			tvCountName.setText("出行人数");
		}
		// Always disables the button here, since neither loading flag is set yet; onSuccess and
		// onFailure re-enable it later.
		paySetEnable(false);
		requestRecommendCoupon();
	}

	@Override
	public void onSuccess(final ResultData resultData, int taskId, int token) {
		// The insurance and coupon branches each set their flag before calling paySetEnable(true),
		// so the button turns on only when the later of the two answers arrives.
		switch (token) {
			//获取保险信息
			case TOKEN_GET_INSURANCE_INFO: {
				isLoadingFinishByInsurance = true;
				paySetEnable(true);
				if (resultData.isSuccess()) {
					final LineInsuranceParser parser = (LineInsuranceParser) resultData.inflater();
					setInsurancePresentationLayout(parser);
				}
			} break;
			//请求未支付的订单
			case TOKEN_REQUEST_UNPAY_ORDER: {
				if (resultData.isSuccess()) {
					UnPayOrdersParser parser = (UnPayOrdersParser) resultData.inflater();
					final ArrayList<UnPayOrderInfo> orderList = parser.orderList;
					// When unpaid orders exist, the user can open the first one or dismiss;
					// dismissing re-enables the button. With none, the order is submitted and the
					// progress dialog stays open until that answer.
					if (orderList != null && orderList.size() > 0) {
						dismissDialog();
						CustomDialog.showDialog(
								this,
								"购票提醒",
								"您本班次有待支付订单，\n支付或取消此订单可再次购票",
								"去支付", "稍后再说",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										MyOrderDetailActivity.startThisActivity(PaymentDetailActivity.this, orderList.get(0).orderNumber);
										dialog.dismiss();
									}
								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										paySetEnable(true);
									}
								});
					} else {
						//支付
						requestSubmitOrder();
					}

				} else {
					dismissDialog();
					ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
					paySetEnable(true);
				}
			}break;
			// 提交订单
			case TOKEN_REQUEST_SUBMIT_ORDER: {
				// Closes the progress dialog shown in onClick, which stayed open through the
				// unpaid-order check.
				dismissDialog();
				if (resultData.isSuccess()) {
					PayLineParser parser = (PayLineParser) resultData.inflater();
					String orderId = parser.orderInfo.orderNumber;
					double realPrice = parser.orderInfo.realPrice; // 实际支付
					// 跳转到支付页面
					if (realPrice > 0) {
						// PayActivity gets the amount in hundredths as a string, rounded to the
						// nearest whole number. For example, 12.5 becomes "1250".
						PayActivity.startThisActivity(PaymentDetailActivity.this, orderId, "" + (int) Math.round(realPrice * 100));
						finish();
					} else {
						WebViewActivity.startThisActivity(PaymentDetailActivity.this, "支付成功", parser.paySuccessUrl);
						EventBus.getDefault().post(new RefreshPayStateChangeEvent());
					}
				} else {
					// Re-enabled before resultFailure, so the button is usable again whichever
					// dialog or toast follows.
					paySetEnable(true);
					resultFailure(resultData, ticketModel);
				}
			}
				break;
			// 处理推荐优惠券列表
			case TOKEN_RECOMMEND_COUPON:
				isLoadingFinishByCoupon = true;
				paySetEnable(true);
				
				// On an unsuccessful result couponInfo keeps its current value, yet the view is
				// redrawn either way.
				if (resultData.isSuccess()) {
					RecommendCouponParser parser = (RecommendCouponParser)resultData.inflater();
					couponInfo = parser.couponInfo;
					couponDesc = parser.desc;
					couponType = parser.type;
				}
				refreshMoneyView(); 
				break;
		}
	}

	@Override
	public void onFailure(int errCode, String desc, int taskId, int token, BaseError err) {
		switch (token) {
			case TOKEN_GET_INSURANCE_INFO: {
				isLoadingFinishByInsurance = true;
				paySetEnable(true);
			} break;
			//请求未支付的订单
			case TOKEN_REQUEST_UNPAY_ORDER:
			// Failures of the unpaid-order check and of the submit are handled alike: close the
			// progress dialog, show the error code and allow another try.
			case TOKEN_REQUEST_SUBMIT_ORDER: {
				dismissDialog();
				ToastUtil.showShort("["+errCode+"]"+"网络异常，请重试");
				paySetEnable(true);
			} break;
			// 优惠券
			case TOKEN_RECOMMEND_COUPON:
				ToastUtil.showShort("获取优惠券失败");
				//优惠券失败加载已经完成
				isLoadingFinishByCoupon = true;
				paySetEnable(true);
				//刷新界面
				refreshMoneyView();
			break;
		}
	}

	@Override
	public void onRetryClick() {

	}
	
	/**
	 * 支付请求失败，提示信息
	 * @param resultData
	 */
	public void resultFailure(final ResultData resultData, String ticketModel){
		// A 1606 result sends the user to the full order list and closes this screen when they
		// choose to go and pay.
		if (resultData.code == 1606) {
			CustomDialog.showDialog(this, "支付提醒",
					"您有多个待支付订单，\n支付或取消订单后才可以支付",
					"去支付", "稍后再说",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							//跳转至待支付列表
							startActivity(new Intent(PaymentDetailActivity.this, MyAllOrderActivity.class));
							dialog.dismiss();
							finish();
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
		} else if (resultData.code == 1603 || resultData.code == 1605 ||
				resultData.code == 1604 || resultData.code == 1607) {
			String content = resultData.getMsg();
			
			Dialog resultDialog = CustomDialog.showDialog(this, "支付提醒", content, "重新选择", "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (resultData.code == 1603 || resultData.code == 1605) {
						setResult(RESULT_CANCELED, null);
						finish();
					} else if (resultData.code == 1604 || resultData.code == 1607){
						clearCouponInfoAndMoney();
					}
				}
			}, null);
			resultDialog.setCancelable(false);
			resultDialog.setCanceledOnTouchOutside(false);
		} else {
			ToastUtil.showShort(resultData.getMsg());
			paySetEnable(true);
		}
	}
	
	//清除优惠券
	private void clearCouponInfoAndMoney(){
		// With couponInfo null, getRealMoney falls back to totalMoney, and the coupon row shows
		// the recommended description, if any.
		couponInfo = null;
		refreshMoneyView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btConfirm: {
				// The progress dialog opened here is closed by whichever of the unpaid-order or
				// submit callbacks ends the chain.
				showProgressDialog("提交订单中...");
				requestUnPayOrder();
			} break;
			case R.id.rlCouponLayout: {
				// Choosing a coupon needs a logged-in user; otherwise the login screen opens
				// instead.
				if(GApp.instance().getUserInfo()==null){
					startActivity(new Intent(PaymentDetailActivity.this, LoginActivity.class));
				}else{
					// The count sent is 1 for day-based lines and buyCount for passenger lines,
					// matching requestRecommendCoupon and requestSubmitOrder.
					int number = 1;
					if (lineInfo.mainLineType == 1) {
						number = 1;
					} else if (lineInfo.mainLineType == 2) {
						number = buyCount;
					}
					CouponListActivity.startThisActivity(PaymentDetailActivity.this, lineInfo, totalMoney, dateStr, ticketModel, number, REQUEST_CODE_COUPON_CODE);
				}
			} break;
		}
	}
	
	public void refreshMoneyView(){
		// 天数/人数描述
		if (lineInfo.mainLineType == 1) {
			if (lineInfo.lineType == 8) {
				tvCountDesc.setText(buyCount + "天");
			} else if (ticketModel.equals(TICKET_MODEL_DAY)) {
				tvCountDesc.setText("(日票)"+buyCount + "天");
			} else if (ticketModel.equals(TICKET_MODEL_MONTH)) {
				if (isSeason) {
					tvCountDesc.setText("(季票)" + buyCount + "天");
				} else {
					tvCountDesc.setText("(月票)" + buyCount + "天");
				}
			}
		} else if (lineInfo.mainLineType == 2) {
			tvCountDesc.setText(buyCount + "人");
		}
		
		// The coupon row is always made clickable and visible again before its text is chosen.
		rlCouponLayout.setEnabled(true);
		tvCouponText.setEnabled(true);
		tvCouponMoney.setEnabled(true);
		tvCouponMoney.setVisibility(View.VISIBLE);
		
		// A held coupon with a non-zero price is shown as a deduction, for example price 5 gives
		// "-5元" after formatting.
		if (couponInfo != null && couponInfo.price != 0) { //可用优惠券
			tvCouponMoney.setTextColor(getResources().getColor(R.color.color_price_text));
			tvCouponMoney.setText("-"+ StringUtil.getFormatPriceString(couponInfo.price)+"元");
		} else {
			if (!TextUtils.isEmpty(couponDesc) && !TextUtils.isEmpty(couponType)) {
				// Type "4" uses the assist text color; any other type uses the grey color.
				if ("4".equals(couponType)) {
					tvCouponMoney.setTextColor(getResources().getColor(R.color.color_assist_text));
				} else {
					tvCouponMoney.setTextColor(Color.parseColor("#bbbbbb"));
				}
				tvCouponMoney.setText(couponDesc);
			} else {
				tvCouponMoney.setText("");
			}
		}
		
		tvTotalMoney.setText(StringUtil.getFormatPriceString(totalMoney) + "元");
		tvPayTotalMoney.setText(StringUtil.getFormatPriceString(getRealMoney())+"元");
	}
	
	//计算实付金额：优惠后金额加上保险金额
	private double getRealMoney() {
		// The coupon's own orderRealMoney replaces totalMoney, and insurance is added in whole
		// units, for example 15 + 600 / 100.0 = 21 for two passengers at 300 each.
		double realMoney = couponInfo == null ? totalMoney : couponInfo.orderRealMoney;

		return ArithUtil.add(realMoney, ArithUtil.div(getInsuranceTotalPrice(), 100.0));
	}

	//获取保险总金额
	private int getInsuranceTotalPrice() {
		// The member list is non-null whenever insuranceFlag is true, because onCreate closes the
		// screen otherwise.
		return insuranceFlag ? insurancePrice * insuranceMemberList.size() : 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_COUPON_CODE:
				// Any returned intent replaces the coupon; if it carries no "coupon" extra,
				// couponInfo becomes null and the full amount is shown.
				if (data != null) {
					couponInfo = (CouponInfo) data.getSerializableExtra("coupon");
					refreshMoneyView();
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		// Coming back from another screen re-enables the button, but only if both loading flags
		// are already set.
		paySetEnable(true);
		super.onResume();
	}
	
	/**
	 * The flag is honoured only after both the insurance and coupon loads have answered; before
	 * that the button is forced off whatever is passed.
	 */
	public void paySetEnable(boolean flag){
		if (isLoadingFinishByCoupon && isLoadingFinishByInsurance) {
			btConfirm.setEnabled(flag);
			btConfirm.setClickable(flag);
		} else {
			btConfirm.setEnabled(false);
			btConfirm.setClickable(false);
		}
	}

	private void requestGetInsuranceInfo() {
		// This request uses lineId, while the coupon, unpaid-order and submit requests use
		// lineCode.
		UrlHttpManager.getInstance().getInsuanceInfo(this, lineInfo.lineId, dateStr, TOKEN_GET_INSURANCE_INFO);
	}
	
	// 请求推荐优惠券
	private void requestRecommendCoupon() {
		int number = 1;
		if (lineInfo.mainLineType == 1) {
			number = 1;
		} else if (lineInfo.mainLineType == 2) {
			number = buyCount;
		}
		UrlHttpManager.getInstance().getRecommendCoupon(this, lineInfo.lineCode, dateStr, ticketModel, number, TOKEN_RECOMMEND_COUPON);
	}

	// 查询有无待支付订单
	private void requestUnPayOrder() {
		UrlHttpManager.getInstance().getUnpayOrders(this, lineInfo.lineCode, TOKEN_REQUEST_UNPAY_ORDER);
	}
	
	// 提交订单
	private void requestSubmitOrder() {
		long couponId = 0;
		if (couponInfo != null) {
			couponId = couponInfo.couponId;
		}
		int number = 1;
		if (lineInfo.mainLineType == 1) {
			number = 1;
		} else if (lineInfo.mainLineType == 2) {
			number = buyCount;
		}

		// Passenger ids greater than zero are joined with commas and the trailing comma is
		// removed, for example ids 12, 0, 34 give "12,34"; the string is empty when there are no
		// passengers.
		StringBuffer memberListStr = new StringBuffer();
		if (insuranceMemberList != null && insuranceMemberList.size() > 0) {
			for (PassengerInfo passengerInfo : insuranceMemberList) {
				if (passengerInfo.id > 0)
					memberListStr.append(passengerInfo.id).append(",");
			}
			if (memberListStr.length() > 0)
				memberListStr.deleteCharAt(memberListStr.length() - 1);
		}

		// The amount sent is the same getRealMoney shown on screen; insurance is sent as 1 when
		// chosen and 2 otherwise, with its total in hundredths.
		UrlHttpManager.getInstance().submitLineOrder(this, lineInfo.lineCode, dateStr, couponId, totalMoney, getRealMoney(),
				ticketModel, number, contactMobile, insuranceFlag ? 1 : 2,
				getInsuranceTotalPrice(), memberListStr.toString(), inviteCode, TOKEN_REQUEST_SUBMIT_ORDER);
	}

	private void setInsurancePresentationLayout(final LineInsuranceParser parser) {
		// When shown, the insurance rule text opens parser.descUrl in a web view.
		if (parser.isShow) {
			layoutInsurancePresentation.setVisibility(View.VISIBLE);
			lineInsurancePresentation.setVisibility(View.VISIBLE);
			tvInsuranceRule.setText(parser.name);
			tvInsuranceRule.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					WebViewActivity.startThisActivity(PaymentDetailActivity.this, "", parser.descUrl);
				}
			});
		} else {
			layoutInsurancePresentation.setVisibility(View.GONE);
			lineInsurancePresentation.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}
	
	/**
	 * Starts the screen without insurance, contact mobile or invite code, so insuranceFlag reads
	 * false and onCreate leads to an insurance details request.
	 */
	public static void startThisActivity(Activity activity, LineDetailBaseInfo lineInfo, double totalMoney,
			String ticketModel,boolean isSeason,int buyCount,String dateStr,int requestCode){
		Intent intent = new Intent(activity, PaymentDetailActivity.class);
		intent.putExtra("lineInfo", lineInfo);
		intent.putExtra("totalMoney", totalMoney);
		intent.putExtra("ticketModel", ticketModel);
		intent.putExtra("buyCount", buyCount);
		intent.putExtra("dateStr", dateStr);
		intent.putExtra("isSeason", isSeason);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts the screen with insurance data; totalMoney is line price × buyCount, the ticket model
	 * is fixed to day, and isSeason is left false.
	 */
	public static void startThisActivity(Activity activity, LineDetailBaseInfo lineInfo, String contactMobile,
			int buyCount, String dateStr, boolean insuranceFlag, String insuranceName, int insurancePrice,
			ArrayList<PassengerInfo> insuranceMemberList, String inviteCode, int requestCode){
		Intent intent = new Intent(activity, PaymentDetailActivity.class);
		intent.putExtra("lineInfo", lineInfo);
		intent.putExtra("totalMoney", ArithUtil.mul(lineInfo.price, buyCount));
		intent.putExtra("ticketModel", TICKET_MODEL_DAY);
		intent.putExtra("buyCount", buyCount);
		intent.putExtra("dateStr", dateStr);
		intent.putExtra("contact_mobile", contactMobile);
		intent.putExtra("insuranceFlag", insuranceFlag);
		intent.putExtra("insuranceName", insuranceName);
		intent.putExtra("insurancePrice", insurancePrice);
		intent.putExtra("insuranceMemberList", insuranceMemberList);
		intent.putExtra("inviteCode", inviteCode);
		activity.startActivityForResult(intent, requestCode);
	}

}
