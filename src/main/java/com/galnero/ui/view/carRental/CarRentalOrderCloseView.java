/*
 * Builds the closed-order summary panel for a car rental order from a CarRentalInfo. The caller
 * inflates the layout and looks up its fields through assignViews, then fills them through
 * initData, so assignViews must run first or initData dereferences null fields. Clicking the rule
 * label opens the refund rules page in WebViewActivity.
 */
package com.galnero.ui.view.carRental;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.ArithUtil;
import com.galnero.entity.CarRentalInfo;
import com.galnero.ui.activity.WebViewActivity;

public class CarRentalOrderCloseView implements View.OnClickListener {
    Activity activity;
    CarRentalInfo carRentalInfo;

    public CarRentalOrderCloseView(Activity activity, CarRentalInfo carRentalInfo) {
        this.carRentalInfo = carRentalInfo;
        this.activity = activity;
    }

    private View view;
    private TextView tvBuyRule;
    private TextView tvCarCount;
    private TextView tvMoney;

    public View assignViews() {
        // Inflated with no parent, so the caller must add the returned view to its own container.
        view = View.inflate(activity, R.layout.view_car_rental_order_close, null);
        tvBuyRule = (TextView) view.findViewById(R.id.tvBuyRule);
        tvCarCount = (TextView) view.findViewById(R.id.tvCarCount);
        tvMoney = (TextView) view.findViewById(R.id.tvMoney);


        tvBuyRule.setOnClickListener(this);
        return view;
    }

    public void initData() {
        // Both the car count and the amount must be non-zero; if either is zero the whole panel
        // goes INVISIBLE, which keeps its layout space, rather than GONE.
        if (carRentalInfo.carCount != 0 && carRentalInfo.amout != 0) {
            tvCarCount.setText(carRentalInfo.carCount + "辆");
            tvMoney.setText(ArithUtil.fenToYuanString(carRentalInfo.amout) + "元");
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        // The listener is also set in assignViews; setting it again here just replaces it with the
        // same listener.
        tvBuyRule.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBuyRule:
                //退款规则
                WebViewActivity.startThisActivity(activity, "", "http://jump.carrental.example/common/load?page=chartered_bus_refund_rules");
                break;
        }
    }
}
