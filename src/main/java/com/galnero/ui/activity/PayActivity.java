/*
 * Shows the checkout screen for one order. It reads the order number and integer price from the
 * starting intent, lists payment methods as rows in llPay, and starts the chosen payment through
 * LinePay when the confirm button is pressed. Two local default rows are shown first and are
 * replaced when the pay-type request for the order returns a non-empty list. The fields
 * currentCheckPayment and currentCheckPayName hold the chosen method: row building and row taps
 * write them, and the confirm button and its label read them. The confirm button is enabled only
 * while the agreement icon is selected and no payment is running.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.ArithUtil;
import com.galnero.entity.PayResultInfo;
import com.galnero.entity.PayTypeInfo;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.PayTypeParser;
import com.galnero.network.parser.ResultData;
import com.galnero.third.pay.LinePay;
import com.galnero.third.pay.Pay;
import com.galnero.third.pay.wxapi.Util;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PayActivity extends SecondaryActivity implements View.OnClickListener {
    /**
     * Token sent with the pay-type request and matched in onSuccess to route its result.
     */
    private static final int REQUEST_PAY_TYPE = 7;
    /**
     * View tag key under which each row stores its display name; View.setTag(int, Object) needs a
     * resource id as key, which an R.id value is.
     */
    private static final int TAG_PAY_NAME = R.id.tag_pay_name;
    private static String STR_NEED_PAY = "%s元";
    private TextView tvHowToUsePay;
    // 下单获取orderNumber取money
    private String orderNumber;
    /**
     * Price as passed in the intent, an integer string in the unit taken by
     * ArithUtil.fenToYuanString; it is parsed again on every label refresh.
     */
    private String orderPrice;
    /**
     * Rows to draw; it starts with the two local defaults and is replaced whole by a non-empty
     * server list, never merged.
     */
    private List<PayTypeInfo> payTypeInfoList = new ArrayList<>();

    private Button btConfirm;
    private LinearLayout llPay;
    private ImageView ivRead;
    private TextView tvRule;
    private TextView tvPrice;

    /**
     * Chosen payment type and its display name; the defaults match the first default row, and they
     * keep their last value when a rebuilt list marks no row as selected.
     */
    private int currentCheckPayment=1;
    private String currentCheckPayName ="微信支付";

    private LinePay.LinePayListener linePayListener;
    /**
     * Set when a payment starts and cleared only by payBreak, so toggling the agreement cannot
     * re-enable the button while a payment runs.
     */
    private boolean payInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setTitleView("支付", null);
        Intent intent = getIntent();
        orderNumber = intent.getStringExtra("order_number");
        orderPrice = intent.getStringExtra("real_price");
        findView();
        initData();
    }

    private void findView() {
        tvHowToUsePay = (TextView) findViewById(R.id.tvHowToUsePay);
        btConfirm = (Button) findViewById(R.id.btConfirm);
        llPay = (LinearLayout) findViewById(R.id.llPay);
        ivRead = (ImageView) findViewById(R.id.ivRead);
        tvRule = (TextView) findViewById(R.id.tvRule);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        // The agreement starts accepted, so the button can be enabled as soon as pay types load.
        ivRead.setSelected(true);
        // Wraps the layout's rule text in an underline tag so it reads as a link.
        tvRule.setText(Html.fromHtml("<u>" + tvRule.getText().toString() + "</u>"));

        tvHowToUsePay.setOnClickListener(this);
        ivRead.setOnClickListener(this);
        tvRule.setOnClickListener(this);
        btConfirm.setOnClickListener(this);
    }

    private void initData() {
        // 显示支付金额
        if (orderPrice != null) {
            try {
                tvPrice.setText(String.format(STR_NEED_PAY,
                        ArithUtil.fenToYuanString(Integer.valueOf(orderPrice))));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // 默认添加微信、支付宝支付方式
        PayTypeInfo payTypeInfo = new PayTypeInfo();
        payTypeInfo.payType = 1;
        payTypeInfo.recommend = 1;
        payTypeInfo.selected = 1;
        payTypeInfo.name = "微信支付";
        payTypeInfoList.add(payTypeInfo);
        PayTypeInfo alipayTypeInfo = new PayTypeInfo();
        alipayTypeInfo.payType = 2;
        alipayTypeInfo.name = "支付宝支付";
        payTypeInfoList.add(alipayTypeInfo);
        addPayItem();
        // The button stays disabled until the pay-type request succeeds; onFailure does nothing,
        // so a failed request leaves it disabled.
        paySetEnable(false);
        requestPayType();

        // Callbacks from the LinePay payment started in onClick.
        this.linePayListener = new LinePay.LinePayListener() {
            /**
             * 支付成功
             *
             * @param orderNumber
             */
            @Override
            public void paySuccess(String orderNumber, PayResultInfo payResultInfo) {
                ToastUtil.showShort("支付成功");
                // Opens the server-supplied success page, then posts the refresh event so other
                // screens reload payment state, then closes this screen.
                WebViewActivity.startThisActivity(PayActivity.this,"支付成功", payResultInfo.successUrl, true);
                notificationPayUpdates();
                finish();
            }

            /**
             * 支付失败
             *
             * @param orderNumber
             */
            @Override
            public void payFailure(String orderNumber) {
                // On failure the user is sent to the order's detail screen and this screen closes.
                MyOrderDetailActivity.startThisActivity(PayActivity.this, orderNumber);
                finish();
            }

            /**
             * 支付中断, 需要用户重新拉起支付
             */
            @Override
            public void payBreak() {
                // Lets the user retry; the button comes back only if the agreement is still
                // accepted.
                payInProgress = false;
                paySetEnable(ivRead.isSelected());
            }
        };
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_PAY_TYPE:
                if (resultData.isSuccess()) {
                    // This enables the button, if the agreement is accepted and no payment is
                    // running, even when the returned list is null or empty. In that case the two
                    // default entries stay.
                    paySetEnable(ivRead.isSelected() && !payInProgress);
                    PayTypeParser payTypeParser = (PayTypeParser) resultData.inflater();
                    if (payTypeParser.payTypeInfoList != null && payTypeParser.payTypeInfoList.size() > 0) {
                        // The server list replaces the defaults, so row selection now comes from
                        // its selected flags.
                        payTypeInfoList = payTypeParser.payTypeInfoList;
                        boolean ifHasEnterprisePay = false;
                        // The how-to link is shown only if some entry has type 5; with an empty
                        // list its visibility is left as it was.
                        for (int i = 0; i < payTypeInfoList.size(); i++) {
                            if (payTypeInfoList.get(i).payType == 5) {
                                ifHasEnterprisePay = true;
                                break;
                            }
                        }
                        if (ifHasEnterprisePay) {
                            tvHowToUsePay.setVisibility(View.VISIBLE);
                        } else {
                            tvHowToUsePay.setVisibility(View.GONE);
                        }
                        // Rebuilding rows re-runs PayItemView.init, which may change the chosen
                        // method, and refreshes the button label.
                        addPayItem();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btConfirm:
                // Type 1 needs its app installed and supported; otherwise a toast is shown and the
                // button is left as it was.
                if (currentCheckPayment == 1 && !Util.isWXAppInstalledAndSupported(this)) {
                    ToastUtil.showShort(getString(R.string.install_wx_first));
                    break;
                }
                // Disabled before starting so a second tap cannot start another payment; payBreak
                // turns it back on.
                paySetEnable(false);
                if (currentCheckPayment >= 0) {
                    payInProgress = true;
                    // LinePay.createLinePay picks the payment from the numeric type, and the order
                    // number and listener tie the result back to this screen.
                    Pay pay = LinePay.createLinePay(this, currentCheckPayment, orderNumber, linePayListener);
                    pay.pay();
                }
                break;
            case R.id.tvRule:
                WebViewActivity.startThisActivity(this, "使用协议",
                        "http://jump.bus-app.example/common/load?page=register_agreement");
                break;
            case R.id.tvHowToUsePay:
                WebViewActivity.startThisActivity(this, "企业支付",
                        "http://jump.bus-app.example/common/load?page=company_payment_agreement");
                break;
            case R.id.ivRead:
                // Accepting re-enables the button only when no payment is running, while
                // unaccepting always disables it.
                ivRead.setSelected(!ivRead.isSelected());
                if (ivRead.isSelected()) {
                    paySetEnable(!payInProgress);
                } else {
                    paySetEnable(false);
                }
                break;
        }
    }

    /**
     * Drops all rows and inflates one PayItemView per entry in list order. Each row's init may
     * overwrite the chosen method, so if two entries are marked selected, the later one wins while
     * both rows look selected.
     */
    public void addPayItem() {
        llPay.removeAllViews();
        for (int i = 0; i < payTypeInfoList.size(); i++) {
            PayItemView payItemView = new PayItemView(this, payTypeInfoList.get(i));
            llPay.addView(payItemView.view);
        }
        refreshMoneyView();
    }

    /**
     * Sets enabled and clickable together so the button neither looks active nor takes taps when
     * off.
     */
    public void paySetEnable(boolean b) {
        btConfirm.setEnabled(b);
        btConfirm.setClickable(b);
    }

    /**
     * Handles a row tap. It reads the type from the row's string tag (for example "5" becomes 5)
     * and the name from the TAG_PAY_NAME tag. It then clears selection on every row, selects the
     * tapped one and updates the button label.
     */
    public class PayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Rows whose type had no case in init carry no tag, so taps on them are ignored.
            if (v.getTag() != null) {
                currentCheckPayment = Integer.valueOf(v.getTag().toString());
                currentCheckPayName = (String) v.getTag(TAG_PAY_NAME);
                for (int i = 0; i < llPay.getChildCount(); i++) {
                    llPay.getChildAt(i).setSelected(false);
                }
                v.setSelected(true);
                refreshMoneyView();
            }
        }
    }

    /**
     * Wraps one inflated row and fills it from a PayTypeInfo; its view is what goes into llPay.
     */
    public class PayItemView {
        View view;
        Context context;
        PayTypeInfo payTypeInfo;
        private TextView tvPayType;
        private ImageView ivPayType;
        private ImageView ivRecommend;
        private ImageView ivPayChoose;
        private TextView tvPayStatus;

        PayItemView(Context ctx, PayTypeInfo payTypeInfo) {
            this.context = ctx;
            this.payTypeInfo = payTypeInfo;
            // Type 5 uses its own layout, which holds the status text filled in init.
            if (payTypeInfo.payType == 5) {
                view = View.inflate(ctx, R.layout.view_pay_item_by_enterprise, null);
            } else {
                view = View.inflate(ctx, R.layout.view_pay_item, null);
            }
            tvPayType = (TextView) view.findViewById(R.id.tvPayType);

            ivPayType = (ImageView) view.findViewById(R.id.ivPayType);
            ivRecommend = (ImageView) view.findViewById(R.id.ivRecommend);
            ivPayChoose = (ImageView) view.findViewById(R.id.ivPayChoose);
            tvPayStatus = (TextView) view.findViewById(R.id.tvPayStatus);
            init();
            // Each row gets its own listener instance, and all of them write the activity's shared
            // selection fields.
            view.setOnClickListener(new PayClickListener());
        }

        public void init() {
            // Each handled case tags the row with its type as a string, which PayClickListener
            // parses back, and a row with selected 1 also sets the activity's chosen method. Types
            // other than 1, 2, 5 and 7 are inflated but left blank and untagged.
            switch (payTypeInfo.payType) {
                case 1:
                    ivPayType.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_payment_wechat));
                    tvPayType.setText(payTypeInfo.name + "");
                    view.setTag("1");
                    view.setTag(TAG_PAY_NAME, payTypeInfo.name);
                    ivRecommend.setVisibility(payTypeInfo.recommend == 1 ? View.VISIBLE : View.GONE);
                    view.setSelected(payTypeInfo.selected == 1 ? true : false);
                    if (payTypeInfo.selected == 1) {
                        currentCheckPayment = 1;
                        currentCheckPayName = payTypeInfo.name;
                    }
                    break;
                case 2:
                    ivPayType.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_payment_alipay));
                    tvPayType.setText(payTypeInfo.name + "");
                    view.setTag("2");
                    view.setTag(TAG_PAY_NAME, payTypeInfo.name);
                    ivRecommend.setVisibility(payTypeInfo.recommend == 1 ? View.VISIBLE : View.GONE);
                    view.setSelected(payTypeInfo.selected == 1 ? true : false);
                    if (payTypeInfo.selected == 1) {
                        currentCheckPayment = 2;
                        currentCheckPayName = payTypeInfo.name;
                    }
                    break;
                case 5:
                    // 企业支付
                    view.setTag("5");
                    view.setTag(TAG_PAY_NAME, payTypeInfo.name);
                    tvPayType.setText(payTypeInfo.name + "");
                    // Status 1 enables the row, statuses 2 to 6 disable it so it delivers no
                    // clicks, and any other value keeps the layout's enabled state.
                    if (payTypeInfo.status == 2) {
                        view.setEnabled(false);
                        ivPayChoose.setSelected(false);
                        ivPayType.setEnabled(false);
                    } else if (payTypeInfo.status == 3) {
                        view.setEnabled(false);
                        ivPayChoose.setSelected(false);
                        ivPayType.setEnabled(false);
                    } else if (payTypeInfo.status == 4) {
                        view.setEnabled(false);
                        ivPayChoose.setSelected(false);
                        ivPayType.setEnabled(false);
                    } else if (payTypeInfo.status == 1) {
                        ivPayType.setEnabled(true);
                        view.setEnabled(true);
                    } else if (payTypeInfo.status == 5) {
                        view.setEnabled(false);
                        ivPayChoose.setSelected(false);
                        ivPayType.setEnabled(false);
                    } else if (payTypeInfo.status == 6) {
                        view.setEnabled(false);
                        ivPayChoose.setSelected(false);
                        ivPayType.setEnabled(false);
                    }
                    // Any status but 1, including values with no branch above, shows the blocked
                    // selection icon.
                    if (payTypeInfo.status != 1) {
                        ivPayChoose.setImageResource(R.drawable.icon_pay_ban_selection);
                    }
                    // The server's desc is rendered as HTML below the name.
                    tvPayStatus.setText(Html.fromHtml(payTypeInfo.desc));
                    tvPayStatus.setVisibility(View.VISIBLE);
                    ivRecommend.setVisibility(payTypeInfo.recommend == 1 ? View.VISIBLE : View.GONE);
                    view.setSelected(payTypeInfo.selected == 1 ? true : false);
                    if (payTypeInfo.selected == 1) {
                        currentCheckPayment = 5;
                        currentCheckPayName = payTypeInfo.name;
                    }
                    break;
                case 7:
                    // 钱包支付
                    view.setTag("7");
                    view.setTag(TAG_PAY_NAME, payTypeInfo.name);
                    ivPayType.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_payment_wallet));
                    tvPayType.setText(payTypeInfo.name + "");
                    // Type 7 rows are disabled for any status other than 1.
                    if (payTypeInfo.status != 1) {
                        view.setEnabled(false);
                        ivPayChoose.setSelected(false);
                    }
                    ivRecommend.setVisibility(payTypeInfo.recommend == 1 ? View.VISIBLE : View.GONE);
                    view.setSelected(payTypeInfo.selected == 1 ? true : false);
                    if (payTypeInfo.selected == 1) {
                        currentCheckPayment = 7;
                        currentCheckPayName = payTypeInfo.name;
                    }
                    break;
            }
        }
    }

    private void requestPayType() {
        // The response arrives in onSuccess under the REQUEST_PAY_TYPE token.
        UrlHttpManager.getInstance().getPayType(this, orderNumber, REQUEST_PAY_TYPE);
    }

    /**
     * Returns the price, converted by ArithUtil.fenToYuanString, as a double. For a null or
     * non-integer orderPrice, Integer.valueOf throws NumberFormatException and the result stays 0,
     * so the label is built from 0.
     */
    private double getRealMoney() {
        // 分转换为元
        int money;
        double m = 0d;
        try {
            money = Integer.valueOf(orderPrice);
            m = Double.valueOf(ArithUtil.fenToYuanString(money));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return m;
    }

    public void refreshMoneyView() {
        // The label is the chosen method name, a full-width colon, the formatted price and the
        // yuan sign; it must be refreshed after every change to the chosen method.
        btConfirm.setText(currentCheckPayName + "：" + StringUtil.getFormatPriceString(getRealMoney()) + "元");
    }

    private static final String STR_BACK = "离开";

    /**
     * 发送付款通知，付款成功后更新数据
     */
    private void notificationPayUpdates() {
        // Posts to the default EventBus so subscribers to RefreshPayStateChangeEvent reload after
        // a successful payment.
        EventBus.getDefault().post(new RefreshPayStateChangeEvent());
    }

    @Override
    public void onBackPressed() {
        // Back asks first instead of closing; leaving finishes this screen and opens the order
        // list page, and cancel keeps the user here.
        String tip = getString(R.string.pay_time_tip);
        CustomDialog.showDialog(this, "", tip, STR_BACK, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                WebViewActivity.startThisActivity(PayActivity.this, "我的订单",
                        "http://jump.bus-app.example/common/load?webapp=order_list");
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 跳转到支付页面
     *
     * @param activity
     * @param orderNumber
     * @param price
     */
    public static void startThisActivity(Activity activity, String orderNumber, String price) {
        // The extra keys must match those read in onCreate, and price should be an integer string,
        // or the button shows a zero amount.
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("order_number", orderNumber);
        intent.putExtra("real_price", price);
        activity.startActivity(intent);
    }


}
