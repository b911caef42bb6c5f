/*
 * Builds the car-rental payment panel and starts payment. assignViews inflates the layout and
 * binds its views; it must run before initData, which fills in the car count and amount and sets
 * the starting channel from payType. Tapping a channel row checks its box and unchecks the other.
 * Submit disables itself and starts a WeChat or Alipay payment through PayFactory, depending on
 * which box is checked. Both pay outcomes post a refresh event and finish the activity. The
 * channel callbacks can lock the current channel or re-enable submit.
 */
package com.galnero.ui.view.carRental;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.ArithUtil;
import com.galnero.entity.CarRentalInfo;
import com.galnero.event.MyCarRentalRefrshEvent;
import com.galnero.third.pay.CarRentalPay;
import com.galnero.third.pay.Pay;
import com.galnero.third.pay.PayFactory;
import com.galnero.ui.activity.CarRentalOrderDetailActivity;
import com.galnero.ui.activity.PayCarRentalSuccessActivity;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.base.BaseActivity;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

public class CarRentalPayView implements View.OnClickListener
{
    private BaseActivity activity;
    /**
     * amout is shown through ArithUtil.fenToYuanString and passed unchanged to the pay factory.
     */
    CarRentalInfo carRentalInfo;

    private View view;
    private TextView tvBuyRule;
    private TextView tvCarCount;
    private TextView tvMoney;
    private RelativeLayout rlWechat;
    private TextView tvWechatText;
    private CheckBox cbWechat;
    private RelativeLayout rlAlipay;
    private CheckBox cbAlipay;
    private LinearLayout llBottomButtonLayout;
    private TextView tvCancel;
    private TextView tvSubmitOrder;

    public CarRentalPayView(BaseActivity activity, CarRentalInfo carRentalInfo)
    {
        this.activity = activity;
        this.carRentalInfo = carRentalInfo;
    }

    /**
     * Returns the inflated panel for the caller to attach; the channel rows get their click
     * listeners only later, in initData.
     */
    public View assignViews()
    {
        view = View.inflate(activity, R.layout.view_car_rental_order_pay, null);
        tvBuyRule = (TextView) view.findViewById(R.id.tvBuyRule);
        tvCarCount = (TextView) view.findViewById(R.id.tvCarCount);
        tvMoney = (TextView) view.findViewById(R.id.tvMoney);
        rlWechat = (RelativeLayout) view.findViewById(R.id.rlWechat);
        tvWechatText = (TextView) view.findViewById(R.id.tvWechatText);
        cbWechat = (CheckBox) view.findViewById(R.id.cbWechat);
        rlAlipay = (RelativeLayout) view.findViewById(R.id.rlAlipay);
        cbAlipay = (CheckBox) view.findViewById(R.id.cbAlipay);
        llBottomButtonLayout = (LinearLayout) view.findViewById(R.id.llBottomButtonLayout);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvSubmitOrder = (TextView) view.findViewById(R.id.tvSubmitOrder);
        tvCancel.setOnClickListener(this);
        tvSubmitOrder.setOnClickListener(this);
        tvBuyRule.setOnClickListener(this);
        return view;
    }

    public void initData()
    {
        tvCarCount.setText(carRentalInfo.carCount + "辆");
        tvMoney.setText(ArithUtil.fenToYuanString(carRentalInfo.amout) + "元");
        tvSubmitOrder.setText("确认支付" + ArithUtil.fenToYuanString(carRentalInfo.amout) + "元");
        rlAlipay.setOnClickListener(this);
        rlWechat.setOnClickListener(this);
        // payType 0 selects both rows with WeChat checked, 1 locks to WeChat, 2 locks to Alipay;
        // any other value leaves the boxes as inflated.
        if( carRentalInfo.payType == 0)
        {
            rlWechat.setSelected(true);
            rlAlipay.setSelected(true);
            cbWechat.setChecked(true);
            cbAlipay.setChecked(false);
        }
        else if( carRentalInfo.payType == 1)
        {
            setOnlyWXPay();
        }
        else if( carRentalInfo.payType == 2)
        {
            setOnlyAliPay();
        }
    }

    /**
     * Disables the WeChat row and box so the channel can no longer be switched; tapping the Alipay
     * row only re-checks Alipay.
     */
    public void setOnlyAliPay()
    {
        rlWechat.setSelected(false);
        rlAlipay.setSelected(true);
        cbAlipay.setChecked(true);
        cbWechat.setChecked(false);
        rlWechat.setEnabled(false);
        cbWechat.setEnabled(false);
    }

    /**
     * Mirror of setOnlyAliPay with Alipay disabled.
     */
    public void setOnlyWXPay()
    {
        rlWechat.setSelected(true);
        rlAlipay.setSelected(false);
        cbWechat.setChecked(true);
        cbAlipay.setChecked(false);
        rlAlipay.setEnabled(false);
        cbAlipay.setEnabled(false);

    }

    /**
     * Success additionally shows a toast and opens the success screen; both outcomes refresh
     * rental lists via EventBus and close this activity.
     */
    private Pay.OnResultListener payResultListener = new Pay.OnResultListener()
    {

        @Override
        public void paySuccess()
        {
            ToastUtil.showShort("支付成功");
            PayCarRentalSuccessActivity.startThisActivity(activity, carRentalInfo);
            EventBus.getDefault().post(new MyCarRentalRefrshEvent());
            activity.finish();
        }

        @Override
        public void payFailure()
        {
            EventBus.getDefault().post(new MyCarRentalRefrshEvent());
            activity.finish();
        }
    };

    private CarRentalPay.CarRentalPayListener carRentalPayListener = new CarRentalPay.CarRentalPayListener()
    {
        @Override
        public void lockPayChannel()
        {
            // Locks to whichever channel is checked at the moment the pay flow asks.
            if (cbWechat.isChecked())
            {
                setOnlyWXPay();
            } else if (cbAlipay.isChecked())
            {
                setOnlyAliPay();
            }
        }

        @Override
        public void payButtonInit()
        {
            // Undoes the disable done on submit so payment can be tried again.
            tvSubmitOrder.setEnabled(true);
        }
    };



    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // activity must be a CarRentalOrderDetailActivity here, or the cast throws.
            case R.id.tvCancel:
                ((CarRentalOrderDetailActivity) activity).cancelOrderDialog();
                break;
            case R.id.tvBuyRule:
                WebViewActivity.startThisActivity(activity, "", "http://jump.example/common/load?page=chartered_bus_refund_rules");
                break;
            case R.id.tvSubmitOrder:
                // Disabled before starting payment so repeated taps do not start a second payment;
                // only payButtonInit enables it again.
                tvSubmitOrder.setEnabled(false);
                if (cbWechat.isChecked())
                {
                    Pay pay = PayFactory.createWXCarRentalPay(activity, carRentalInfo.orderId, null, carRentalInfo.amout, payResultListener, carRentalPayListener);
                    pay.pay();
                } else if (cbAlipay.isChecked())
                {
                    Pay aliPay = PayFactory.createAliCarRentalPay(activity, carRentalInfo.orderId, carRentalInfo.amout, payResultListener, carRentalPayListener);
                    aliPay.pay();
                }
                break;
            // Once a channel is locked the other row is disabled and no longer delivers clicks
            // here.
            case R.id.rlWechat:
                cbWechat.setChecked(true);
                cbAlipay.setChecked(false);
                break;
            case R.id.rlAlipay:
                cbAlipay.setChecked(true);
                cbWechat.setChecked(false);
                break;
        }
    }


}
