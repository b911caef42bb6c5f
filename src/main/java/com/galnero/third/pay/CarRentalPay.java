/*
 * Runs a charter payment from order parameters to server confirmation, with this object acting as
 * the UrlHttpListener for both of its requests. The two replies are told apart only by the token
 * passed with each request. A successful order reply launches the Alipay or WeChat strategy
 * through PayContext. That strategy reports back through payResultListener, which starts the
 * confirmation request, and the confirmation outcome goes to the OnResultListener. Failed order
 * requests and failed payments call CarRentalPayListener so the screen can offer the pay button
 * again.
 */
package com.galnero.third.pay;

import com.galnero.entity.WXParams;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.PayCarRentalParser;
import com.galnero.network.parser.PayConfirmParser;
import com.galnero.network.parser.ResultData;
import com.galnero.third.pay.paychannel.AliPayStrategy;
import com.galnero.third.pay.paychannel.PayResultListener;
import com.galnero.third.pay.paychannel.WXPayStrategy;
import com.galnero.ui.base.BaseActivity;
import com.galnero.utils.ToastUtil;

/**
 * 包车支付流程：
 * 1.已有微信支付参数时直接调起微信支付
 * 2.否则先请求下单参数，再按渠道调起支付宝或微信支付
 * 3.支付完成后请求服务端确认支付结果
 */
public class CarRentalPay extends Pay implements UrlHttpListener {
    /**
     * Tokens echoed back in onSuccess and onFailure; REQUEST_PAY marks the order-parameter reply,
     * REQUEST_CONFIRM the confirmation reply.
     */
    private static final int REQUEST_PAY = 1;
    private static final int REQUEST_CONFIRM = 2;

    private int payChannel;
    private String orderNumber;
    private int amout;
    private BaseActivity activity;
    private CarRentalPayListener carRentalPayListener;

    /**
     * When non-null at pay(), the order request is skipped entirely; createAliCarRentalPay always
     * passes null here.
     */
    public WXParams wxParams;

    private Pay.OnResultListener resultListener;

    public CarRentalPay(BaseActivity activity, int payChannel, WXParams wxParams, String orderNumber, int amout, Pay.OnResultListener resultListener, CarRentalPayListener listener) {
        super(activity);
        this.activity = activity;
        this.payChannel = payChannel;
        this.carRentalPayListener = listener;
        this.amout = amout;
        this.orderNumber = orderNumber;
        this.wxParams = wxParams;
        this.resultListener = resultListener;
    }

    @Override
    public void pay() {
        if (wxParams != null) {
            showPayResultDialog();
            new PayContext(new WXPayStrategy(activity, wxParams, payResultListener)).pay();
            return;
        }

        // 没有微信支付参数时，先请求下单参数
        activity.showProgressDialog("请稍等...");
        requestCarRentalPay();
    }

    @Override
    public void requestPayConfirm() {
        UrlHttpManager.getInstance().getCarRentalConfirm(this, orderNumber, REQUEST_CONFIRM);
    }

    public void requestCarRentalPay() {
        UrlHttpManager.getInstance().getCarRentalPayToken(this, orderNumber, payChannel, amout, REQUEST_PAY);
    }

    @Override
    public void onSuccess(ResultData data, int taskid, int token) {
        // Each reply first closes the progress dialog opened by pay() or payResultSuccess,
        // whichever token it carries.
        activity.dismissDialog();
        switch (token) {
            case REQUEST_PAY:
                if (data.isSuccess()) {
                    // The cast relies on the REQUEST_PAY request producing a PayCarRentalParser;
                    // its payOrderInfo holds the parameters for both channels.
                    PayCarRentalParser payCarRentalParser = (PayCarRentalParser) data.inflater();
                    // Only the Alipay and WeChat channel constants start a payment in this branch.
                    if (payChannel == PayFactory.CHANNEL_ALI) {
                        showPayResultDialog();

                        new PayContext(new AliPayStrategy(activity, payCarRentalParser.payOrderInfo.aliPayParams, payResultListener)).pay();

                    } else if (payChannel == PayFactory.CHANNEL_WECHAT) {
                        showPayResultDialog();

                        new PayContext(new WXPayStrategy(activity, payCarRentalParser.payOrderInfo.wxParams, payResultListener)).pay();

                    }

                } else {
                    activity.dismissDialog();
                    ToastUtil.showShort(data.getMsg());
                    // A rejected order request hands the pay button back so the user can try
                    // again.
                    canContinueToPay();
                }
                break;
            case REQUEST_CONFIRM:
                activity.dismissDialog();
                // The server decides the outcome: a successful reply still ends in payFailure when
                // isPaySuccess is false, any unsuccessful reply counts as failure, and with no
                // resultListener the result is dropped.
                if (data.isSuccess()) {
                    PayConfirmParser confirmParser = (PayConfirmParser) data.inflater();
                    if (resultListener != null) {
                        if (confirmParser.isPaySuccess()) {
                            resultListener.paySuccess();
                        } else {
                            resultListener.payFailure();
                        }
                    }
                } else if (resultListener != null) {
                    resultListener.payFailure();
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        activity.dismissDialog();
        ToastUtil.showShort("网络异常，请重试");
        // Only a failed order request re-enables paying; a failed confirmation request shows the
        // toast and does not call resultListener.
        if (token == REQUEST_PAY) {
            canContinueToPay();
        }
    }

    private void canContinueToPay() {
        carRentalPayListener.payButtonInit();
    }

    /**
     * Receives the outcome from whichever strategy was launched; both callbacks do nothing once
     * the activity is destroyed, so no dialog or request is started for a closed screen.
     */
    private PayResultListener payResultListener = new PayResultListener() {
        @Override
        public void payResultSuccess() {
            if (!activity.isDestroyed()) {
                dismissPayResultDialog();
                activity.showProgressDialog("请稍后...");
                requestPayConfirm();
            }
        }

        @Override
        public void payResultFailure(String errMsg) {
            if (!activity.isDestroyed()) {
                dismissPayResultDialog();
                // On failure the listener is asked to lock the channel first, then the pay button
                // is reset.
                carRentalPayListener.lockPayChannel();
                canContinueToPay();
            }
        }
    };

    /**
     * Implemented by the screen that owns the pay button; called only on the failure paths above.
     */
    public interface CarRentalPayListener {
        void payButtonInit();

        void lockPayChannel();
    }
}
