/*
 * Drives an order payment through the server and a payment channel. pay() shows a progress dialog,
 * then either submits a new order and pays the number the server returns, or pays the given order
 * number at once. Each server reply is routed in onSuccess by its request token. A payment reply
 * with a positive real price hands the server's parameters to a channel strategy through
 * PayContext. The strategy's result comes back through payResultListener, and on success the
 * server is asked to confirm. The confirm reply ends in LinePayListener.paySuccess or payFailure,
 * while a rejected or failed request ends in payBreak.
 */
package com.galnero.third.pay;

import android.app.Activity;

import com.galnero.entity.PassengerInfo;
import com.galnero.entity.PayResultInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.PayConfirmParser;
import com.galnero.network.parser.PayLineParser;
import com.galnero.network.parser.ResultData;
import com.galnero.third.pay.paychannel.AliPayStrategy;
import com.galnero.third.pay.paychannel.EnterprisePayStrategy;
import com.galnero.third.pay.paychannel.PayResultListener;
import com.galnero.third.pay.paychannel.WXPayStrategy;
import com.galnero.third.pay.paychannel.WalletPayStrategy;
import com.galnero.ui.base.BaseActivity;
import com.galnero.utils.ToastUtil;

import java.util.ArrayList;

public class LinePay extends Pay implements UrlHttpListener {

    private static final String TAG = LinePay.class.getName();

    /**
     * Channel codes are passed to payOrder unchanged and are not contiguous. onSuccess starts a
     * payment only for CHANNEL_ALI, CHANNEL_WECHAT, CHANNEL_ENTERPRISE and CHANNEL_WALLET.
     */
    public static final int CHANNEL_FREE = 0;  // 0:免充值

    public static final int CHANNEL_WECHAT = 1; // 1:微信支付

    public static final int CHANNEL_ALI = 2; //2:支付宝支付

    public static final int CHANNEL_UNIONPAY = 3; //3:银联支付

    public static final int CHANNEL_FEN_QI_LE = 8; // 8:分期乐

    public static final int CHANNEL_ENTERPRISE = 5; // 5:企业支付

    public static final int CHANNEL_WALLET = 7; // 7:钱包支付

    /**
     * The token tells onSuccess and onFailure which request answered.
     */
    private static final int REQUEST_PAY_ORDER_TOKEN = 1;

    private static final int REQUEST_CONFIRM_PAY = 2;

    private static final int REQUEST_SUBMIT_ORDER = 3;

    private Activity activity;

    /**
     * Null means no order exists yet, which makes pay() submit one first. Replies to the submit
     * and payment requests overwrite it, and the confirm request and every listener call read it.
     */
    public String orderNumber;

    private int payChannel;

    private LinePayListener linePayListener;

    /**
     * Starts as the caller's value in the order-data constructor. The server's real price from the
     * payment reply then replaces it and decides whether a channel payment is needed.
     */
    private double realPrice;

    /**
     * Set only by the order-data constructor; pay() then submits that order before paying it.
     */
    private String lineCode, dateStr, ticketModel, mobile, inviteCode;
    private long couponId;
    private double totalPrice;
    private int number, totalInsurantePrice;
    private ArrayList<PassengerInfo> passengerList;

    /**
     * Instances come from createLinePay here or in PayFactory.
     */
    LinePay(Activity activity, int payChannel,
            String orderNumber, LinePayListener linePayListener) {
        super(activity);
        this.activity = activity;
        this.payChannel = payChannel;
        this.orderNumber = orderNumber;
        this.linePayListener = linePayListener;
    }

    /**
     * For an order not placed yet: pay() submits it with these values, then pays the order number
     * the server returns.
     */
    LinePay(Activity activity, int payChannel, String lineCode, String dateStr, long couponId, double totalPrice,
            double realPrice, String ticketModel, int number, String mobile, int totalInsurantePrice,
            ArrayList<PassengerInfo> passengerList, String inviteCode, LinePayListener linePayListener) {
        // Passes a null order number, which is what later sends pay() down the submit path.
        this(activity, payChannel, null, linePayListener);
        this.lineCode = lineCode;
        this.dateStr = dateStr;
        this.couponId = couponId;
        this.totalPrice = totalPrice;
        this.realPrice = realPrice;
        this.ticketModel = ticketModel;
        this.number = number;
        this.mobile = mobile;
        this.totalInsurantePrice = totalInsurantePrice;
        this.passengerList = passengerList;
        this.inviteCode = inviteCode;
    }

    @Override
    public void pay() {
        ((BaseActivity) activity).showProgressDialog("请稍等...");
        if (orderNumber == null) {
            requestSubmitOrder();
        } else {
            requestPayOrder(orderNumber, payChannel);
        }
    }

    /**
     * Insurance is on when its price is above 0; the insured passengers go out as a comma list of
     * their positive ids.
     */
    private void requestSubmitOrder() {
        StringBuilder memberList = new StringBuilder();
        if (passengerList != null) {
            for (PassengerInfo passengerInfo : passengerList) {
                if (passengerInfo.id > 0) {
                    // The separator is added only once something has been appended, so ids 5, 0
                    // and 9 give "5,9" with no leading comma. A null or empty list sends an empty
                    // string.
                    memberList.append(memberList.length() > 0 ? "," : "").append(passengerInfo.id);
                }
            }
        }
        UrlHttpManager.getInstance().submitLineOrder(this, lineCode, dateStr, couponId, totalPrice, realPrice,
                ticketModel, number, mobile, totalInsurantePrice > 0 ? 1 : 2, totalInsurantePrice,
                memberList.toString(), inviteCode, REQUEST_SUBMIT_ORDER);
    }

    private void requestPayOrder(String orderNumber, int payChannel) {
        UrlHttpManager.getInstance().payOrder(this, orderNumber, payChannel, REQUEST_PAY_ORDER_TOKEN);
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_SUBMIT_ORDER:
                if (resultData.isSuccess()) {
                    // The new order number is kept in the field so the payment request, the later
                    // confirm and the listener calls all use it. The progress dialog stays up for
                    // the chained request.
                    orderNumber = ((PayLineParser) resultData.inflater()).orderInfo.orderNumber;
                    requestPayOrder(orderNumber, payChannel);
                } else {
                    ((BaseActivity) activity).dismissDialog();
                    ToastUtil.showShort(resultData.getMsg());
                    canContinueToPay();
                }
                break;
            case REQUEST_PAY_ORDER_TOKEN:
                if (resultData.isSuccess()) {
                    PayLineParser parser = (PayLineParser) resultData.inflater();
                    orderNumber = parser.orderInfo.orderNumber;
                    // The server's order number and real price replace the local ones, so the
                    // value passed in at construction does not decide whether to pay.
                    realPrice = parser.orderInfo.realPrice;
                    // 如果实际价格大于0则需要进入支付流程，否则不需要
                    if (realPrice > 0) {
                        // 支付宝支付
                        if (payChannel == CHANNEL_ALI) {
                            // The payment-result dialog opens before the channel app launches, so
                            // the user can trigger confirmation on returning. When Alipay
                            // parameters are missing, the failure path closes it again at once.
                            showPayResultDialog();
                            if (parser.payOrderInfo != null && parser.payOrderInfo.aliPayParams != null) {
                                PayContext payContext = new PayContext(new AliPayStrategy(activity,
                                        parser.payOrderInfo.aliPayParams, payResultListener));
                                payContext.pay();
                            } else {
                                payResultListener.payResultFailure("支付宝支付凭证获取失败");
                            }
                        } else if (payChannel == CHANNEL_WECHAT) {
                            showPayResultDialog();
                            if (parser.payOrderInfo != null && parser.payOrderInfo.wxParams != null) {
                                PayContext payContext = new PayContext(new WXPayStrategy(activity,
                                        parser.payOrderInfo.wxParams, payResultListener));
                                payContext.pay();
                            } else {
                                payResultListener.payResultFailure("微信支付凭证获取失败");
                            }
                        } else if (payChannel == CHANNEL_ENTERPRISE) {
                            // Enterprise and wallet payments show no result dialog and need no
                            // server parameters. Any other channel value matches no branch here,
                            // so no strategy runs and no listener is called.
                            PayContext payContext = new PayContext(new EnterprisePayStrategy(activity, payResultListener));
                            payContext.pay();
                        } else if (payChannel == CHANNEL_WALLET) {
                            PayContext payContext = new PayContext(new WalletPayStrategy(activity, payResultListener));
                            payContext.pay();
                        }
                    } else {
                        // A real price of 0 or below skips the channel and goes straight to server
                        // confirmation through payResultSuccess. Dismissing the result dialog
                        // there does nothing when none was created.
                        payResultListener.payResultSuccess();
                    }
                } else {
                    ((BaseActivity) activity).dismissDialog();
                    ToastUtil.showShort(resultData.getMsg());
                    canContinueToPay();
                }
                break;
            case REQUEST_CONFIRM_PAY:
                ((BaseActivity) activity).dismissDialog();

                // payResultInfo is stored before branching so confirmPayResultSuccess can pass it
                // on. A failed reply and an unpaid verdict both end in payFailure.
                if (resultData.isSuccess()) {
                    PayConfirmParser confirmP = (PayConfirmParser) resultData.inflater();
                    payResultInfo = confirmP.payResultInfo;
                    if(confirmP.isPaySuccess()){
                        confirmPayResultSuccess();
                    }else{
                        confirmPayResultFailure();
                    }
                } else {
                    confirmPayResultFailure();
                }

                break;
        }
    }

    /**
     * Null until a successful confirm reply fills it.
     */
    private PayResultInfo payResultInfo;
    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        ((BaseActivity) activity).dismissDialog();
        ToastUtil.showShort("[" + responseCode + "]网络异常，请重试");
        canContinueToPay();
    }


    @Override
    public void requestPayConfirm() {
        //确认是否真正支付成功
        UrlHttpManager.getInstance().confirmPayToken(this, getOrderNumber(), REQUEST_CONFIRM_PAY);
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void confirmPayResultSuccess() {
        if (linePayListener != null) {
            linePayListener.paySuccess(orderNumber, payResultInfo);
        }
    }

    public void confirmPayResultFailure() {
        if(linePayListener != null){
            linePayListener.payFailure(orderNumber);
        }
    }

    public void canContinueToPay() {
        if(linePayListener != null){
            linePayListener.payBreak();
        }
    }

    /**
     * Each callback checks for null, so setting null silences the outcome.
     */
    public void setLinePayListener(LinePayListener linePayListener) {
        this.linePayListener = linePayListener;
    }

    public static LinePay createLinePay(Activity activity, int payChannel, String orderNumber, LinePayListener linePayListener){
        return new LinePay(activity, payChannel, orderNumber, linePayListener);
    }

    public interface LinePayListener {
        //支付确认接口验证后的结果
        public void paySuccess(String orderNumber, PayResultInfo payResultInfo);

        public void payFailure(String orderNumber);

        public void payBreak();
    }

    /**
     * Channel strategies report here. Success is not taken as final: it only closes the result
     * dialog and asks the server to confirm. Failure closes both dialogs and reports payFailure
     * without any confirm request.
     */
    private PayResultListener payResultListener = new PayResultListener() {

        @Override
        public void payResultSuccess() {
            dismissPayResultDialog();
            requestPayConfirm();
        }

        @Override
        public void payResultFailure(String errorDesc) {
            dismissPayResultDialog();
            ((BaseActivity)activity).dismissDialog();
            if(linePayListener != null){
                linePayListener.payFailure(orderNumber);
            }
        }
    };
}
