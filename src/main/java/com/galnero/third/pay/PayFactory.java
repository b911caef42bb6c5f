/*
 * Builds the Pay objects for line-ticket and charter payments and defines the channel codes they
 * share. These codes are the payChannel values passed to the Pay classes and compared in
 * CarRentalPay. The codes are not consecutive: 4 and 6 are unused here, and the enterprise channel
 * is 5. Line payments have two builders, one taking the full booking details and one taking only
 * an order number.
 */
package com.galnero.third.pay;

import android.app.Activity;

import com.galnero.entity.PassengerInfo;
import com.galnero.entity.WXParams;
import com.galnero.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * 支付工厂
 */
public class PayFactory {

    //无需支付
    public static final int CHANNEL_FREE = 0;
    //微信渠道
    public static final int CHANNEL_WECHAT = 1;
    //支付宝渠道
    public static final int CHANNEL_ALI = 2;
    //银联渠道
    public static final int CHANNEL_UNIONPAY = 3;
    //余额渠道
    public static final int CHANNEL_WALLET = 7;
    //分期乐渠道
    public static final int CHANNEL_FEN_QI_LE = 8;

    //企业用户支付渠道
    public static final int CHANNEL_ENTERPRISE = 5;

    public static Pay createLinePay(Activity activity, int payChannel, String lineCode, String dateStr,
                                    long couponId, double totalPrice, double realPrice, String ticketModel,
                                    int number, String mobile, int totalInsurantePrice, ArrayList<PassengerInfo> passengerList,
                                    String inviteCode, LinePay.LinePayListener linePayListener) {

        return new LinePay(activity, payChannel, lineCode, dateStr, couponId, totalPrice,
                realPrice, ticketModel, number, mobile, totalInsurantePrice, passengerList, inviteCode, linePayListener);
    }

    public static Pay createLinePay(Activity activity, int payChannel, String orderNumber, LinePay.LinePayListener linePayListener) {
        return new LinePay(activity, payChannel, orderNumber, linePayListener);
    }

    /**
     * Passes CHANNEL_WECHAT. With non-null wxParams the charter pay launches WeChat at once; with
     * null it first requests WeChat order parameters from the server.
     */
    public static Pay createWXCarRentalPay(BaseActivity activity, String orderId, WXParams wxParams, int amout, Pay.OnResultListener resultListener, CarRentalPay.CarRentalPayListener carRentalPayListener) {
        return new CarRentalPay(activity, CHANNEL_WECHAT, wxParams, orderId, amout, resultListener, carRentalPayListener);
    }

    /**
     * Always passes null WeChat parameters, so the charter pay always asks the server for Alipay
     * order data before paying.
     */
    public static Pay createAliCarRentalPay(BaseActivity activity, String orderId, int amout, Pay.OnResultListener resultListener, CarRentalPay.CarRentalPayListener carRentalPayListener) {
        return new CarRentalPay(activity, CHANNEL_ALI, null, orderId, amout, resultListener, carRentalPayListener);
    }

}
