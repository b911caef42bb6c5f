/*
 * Builds the paid-order panel for a car rental order from a CarRentalInfo, showing car count,
 * amount, pay time and pay method. It then shows exactly one of three sections: refund details
 * when the order is refunded, a row per scheduled car with its driver and phone, or a placeholder
 * when no cars are scheduled. assignViews must run before initData, which reads the fields it
 * sets. Clicking the rule label opens the refund rules page.
 */
package com.galnero.ui.view.carRental;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.ArithUtil;
import com.galnero.entity.CarRentalInfo;
import com.galnero.ui.activity.WebViewActivity;

public class CarRentalOrderPayLineView implements View.OnClickListener {
    Activity activity;
    CarRentalInfo carRentalInfo;

    public CarRentalOrderPayLineView(Activity activity, CarRentalInfo carRentalInfo) {
        this.activity = activity;
        this.carRentalInfo = carRentalInfo;
    }

    private View view;
    private TextView tvBuyRule;
    private TextView tvCarCount;
    private TextView tvMoney;
    private TextView tvPayType;
    private LinearLayout llLineDetail;
    private LinearLayout llLineNoDetail;
    private LinearLayout llLineRefundDetail;
    private TextView tvPayTime;
    private TextView tvRefundTime;
    private TextView tvRefundWho;
    private TextView tvRefundMoney;

    /**
     * Looks up every label and section that initData later fills or hides, and returns the view
     * for the caller to attach.
     */
    public View assignViews() {
        view = View.inflate(activity, R.layout.view_car_rental_order_pay_line, null);
        tvBuyRule = (TextView) view.findViewById(R.id.tvBuyRule);
        tvCarCount = (TextView) view.findViewById(R.id.tvCarCount);
        tvMoney = (TextView) view.findViewById(R.id.tvMoney);
        tvPayTime = (TextView) view.findViewById(R.id.tvPayTime);
        tvPayType = (TextView) view.findViewById(R.id.tvPayType);
        llLineDetail = (LinearLayout) view.findViewById(R.id.llLineDetail);
        llLineNoDetail = (LinearLayout) view.findViewById(R.id.llLineNoDetail);
        llLineRefundDetail = (LinearLayout) view.findViewById(R.id.llLineRefundDetail);

        tvRefundMoney = (TextView) view.findViewById(R.id.tvRefundMoney);
        tvRefundTime = (TextView) view.findViewById(R.id.tvRefundTime);
        tvRefundWho = (TextView) view.findViewById(R.id.tvRefundWho);

        tvBuyRule.setOnClickListener(this);
        return view;
    }

    public void initData() {

        tvCarCount.setText(carRentalInfo.carCount + "辆");
        tvMoney.setText(ArithUtil.fenToYuanString(carRentalInfo.amout) + "元");
        tvPayTime.setText(carRentalInfo.payTime);
        // Only pay types 1 and 2 have a label; any other value leaves the text from the layout.
        if (carRentalInfo.payType == 1) {
            tvPayType.setText("微信");
        } else if (carRentalInfo.payType == 2) {
            tvPayType.setText("支付宝");
        }

        // Refund status 2 takes priority over the schedule, so a refunded order hides its car rows
        // even if schedulingList has entries.
        if (carRentalInfo.refundStatus == 2) {
//            已经退款
            llLineNoDetail.setVisibility(View.GONE);
            llLineDetail.setVisibility(View.GONE);
            llLineRefundDetail.setVisibility(View.VISIBLE);

            tvRefundMoney.setText(ArithUtil.fenToYuanString(carRentalInfo.refundTotalAmount) + "元");
            tvRefundTime.setText(carRentalInfo.lastRefundTime);
            // The refund destination is taken from payType, with the same two labels as the
            // payment method.
            if (carRentalInfo.payType == 1) {
                tvRefundWho.setText("微信");
            } else if (carRentalInfo.payType == 2) {
                tvRefundWho.setText("支付宝");
            }

        } else {
            // A null list and an empty list both fall through to the placeholder section.
            if (carRentalInfo.schedulingList != null && carRentalInfo.schedulingList.size() > 0) {
                llLineNoDetail.setVisibility(View.GONE);
                llLineDetail.setVisibility(View.VISIBLE);
                llLineRefundDetail.setVisibility(View.GONE);

                // Each entry gets its own inflated row appended to llLineDetail, so two scheduled
                // cars give two rows. Nothing is removed first, so calling initData again adds the
                // rows a second time.
                for (int i = 0; i < carRentalInfo.schedulingList.size(); i++) {
                    // This local view shadows the panel's view field inside the loop.
                    View view = View.inflate(activity, R.layout.view_car_rental_line_detail, null);
                    TextView tvNumber = (TextView) view.findViewById(R.id.tvCarNumber);
                    TextView tvDriver = (TextView) view.findViewById(R.id.tvCarDriver);
                    TextView tvTel = (TextView) view.findViewById(R.id.tvCarTel);

                    tvNumber.setText(carRentalInfo.schedulingList.get(i).carNO);
                    tvDriver.setText(carRentalInfo.schedulingList.get(i).dirverName);
                    tvTel.setText(carRentalInfo.schedulingList.get(i).mobile);

                    llLineDetail.addView(view);
                }
            } else {
                llLineNoDetail.setVisibility(View.VISIBLE);
                llLineDetail.setVisibility(View.GONE);
                llLineRefundDetail.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the refund rules page with an empty title.
            case R.id.tvBuyRule:
                //退款规则
                WebViewActivity.startThisActivity(activity, "", "http://jump.carrental.example/common/load?page=chartered_bus_refund_rules");
                break;
        }
    }
}
