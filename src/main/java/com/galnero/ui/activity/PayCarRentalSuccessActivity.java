/*
 * Shows the confirmation screen after a charter payment, with a title-bar action back to the main
 * screen and a button to the order's detail screen. The CarRentalInfo passed by startThisActivity
 * is read in onCreate and used only for its orderId when the detail button is tapped.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.CarRentalInfo;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;

/**
 * 包车支付成功的页面
 */
@Tag(getTagName = "PayCarRentalSuccessActivity")
public class PayCarRentalSuccessActivity extends SecondaryActivity implements View.OnClickListener  {

    private View ivPaySuccess;
    private TextView tvSpecialText;
    private Button btGoToDetail;
    private TextView tvTip;
    private ImageView ivTip;
    private TextView rightView;
    private CarRentalInfo carRentalInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_car_rental_success);
        // Read from the serializable extra under the key that startThisActivity writes.
        carRentalInfo = (CarRentalInfo) getIntent().getSerializableExtra("carRentalInfo");
        // Title-bar action built in code; onClick identifies it by reference.
        rightView = new TextView(this);
        rightView.setText("返回首页");
        rightView.setTextColor(Color.WHITE);
        rightView.setOnClickListener(this);
        rightView.setTextSize(15);
        setTitleView("支付成功", rightView);
        findView();
        initData();
    }

    private void findView() {
        ivPaySuccess = findViewById(R.id.ivPaySuccess);
        tvSpecialText = (TextView) findViewById(R.id.tvSpecialText);
        btGoToDetail = (Button) findViewById(R.id.btGoToDetail);
        tvTip = (TextView) findViewById(R.id.tvTip);
        ivTip = (ImageView) findViewById(R.id.ivTip);
        btGoToDetail.setOnClickListener(this);

    }

    private void initData() {
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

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
            case R.id.btGoToDetail:
                // Opens the detail for the paid order and closes this screen so back does not
                // return here.
                CarRentalOrderDetailActivity.startThisActivity(this, carRentalInfo.orderId);
                finish();
                break;
        }
        // Checked apart from the switch because rightView is built in code and matched by
        // reference, not by a layout id.
        if (v == rightView) {
            // Returns to the main screen with the "tabBuyTicket" argument.
            MainActivity.startThisActivity(this, "tabBuyTicket");
            finish();
        }
    }

    public static void startThisActivity(Activity activity, CarRentalInfo carRentalInfo) {
        Intent intent = new Intent(activity, PayCarRentalSuccessActivity.class);
        // Stored under the "carRentalInfo" key that onCreate reads.
        intent.putExtra("carRentalInfo", carRentalInfo);
        activity.startActivity(intent);
    }
}
