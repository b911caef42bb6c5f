/*
 * Shows an existing charter order, taken either from a CarRentalInfo in the intent or fetched from
 * the server by order id. onCreate binds the views and starts a detail request when only the id is
 * given. It then calls initData, which fills fields only once carRentalInfo is set. The
 * TOKEN_ORDER_DETAIL reply stores the parsed order and calls initData again. Tapping the route row
 * opens CarRentalDetailActivity read-only for this order. Tapping cancel asks for confirmation,
 * then sends a cancel request under TOKEN_CANCEL_ORDER; its success posts MyCarRentalRefrshEvent
 * and closes the screen.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.CarRentalInfo;
import com.galnero.event.MyCarRentalRefrshEvent;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CarRentalParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 包车详情页
 */
@Tag(getTagName = "CarRentalOrderDetailActivity")
public class CarRentalOrderDetailActivity extends SecondaryActivity implements View.OnClickListener{

    private ImageView ivStatus;
    private TextView tvOrderNumber;
    private TextView tvOrderTime;
    private TextView tvOrderClose;
    private TextView tvTime;
    private TextView tvOnSite;
    private TextView tvOffSite;
    private ImageView ivSiteLabel;
    private FrameLayout flContent;
    private TextView tvCancel;
    /**
     * Null until it is passed in or loaded; the cancel flow and the route-row click both read it.
     */
    private CarRentalInfo carRentalInfo;
    private String orderId;
    private RelativeLayout rlLine;
    /**
     * Both requests report through the same callbacks, so these tokens tell their replies apart.
     */
    private static final int TOKEN_ORDER_DETAIL = 1;
    private static final int TOKEN_CANCEL_ORDER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_rental_order_detail);
        carRentalInfo = (CarRentalInfo) getIntent().getSerializableExtra("carRentalInfo");
        orderId = getIntent().getStringExtra("order_id");
        assignViews();
        setTitleView("订单详情", null);
        // The order is fetched only when no object was passed and an id was. If both are missing,
        // nothing loads and the fields keep their layout defaults.
        if(carRentalInfo == null && orderId != null) {
            showProgressDialog("请稍后...");
            requestOrderDetail(orderId);
        }
        // Called unconditionally; it does nothing while carRentalInfo is null, and the fetch path
        // calls it again once the reply arrives.
        initData();
    }

    private void assignViews() {
        ivStatus = (ImageView) findViewById(R.id.ivStatus);
        tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
        tvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
        tvOrderClose = (TextView) findViewById(R.id.tvOrderClose);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvOnSite = (TextView) findViewById(R.id.tvOnSite);
        tvOffSite = (TextView) findViewById(R.id.tvOffSite);
        ivSiteLabel = (ImageView) findViewById(R.id.ivSiteLabel);
        flContent = (FrameLayout) findViewById(R.id.flContent);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        rlLine = (RelativeLayout) findViewById(R.id.rlLine);

        rlLine.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }


    private void initData() {
        if(carRentalInfo != null) {
            tvOrderNumber.setText("订单编号:" + carRentalInfo.orderId);
            // createTime is formatted with the pattern given here into a full date and time.
            tvOrderTime.setText("下单时间:" + TimeUtil.dateFormatToString(carRentalInfo.createTime, "yyyy-MM-dd HH:mm:ss"));
            tvTime.setText(carRentalInfo.startTimeStr);
            tvOnSite.setText(carRentalInfo.startPlaceDetail);
            tvOffSite.setText(carRentalInfo.endPlaceDetail);
            // A non-empty remark is shown as the close reason; otherwise the line is hidden.
            if(!TextUtils.isEmpty(carRentalInfo.remark)) {
                tvOrderClose.setText("关闭原因："+carRentalInfo.remark);
            } else {
                tvOrderClose.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // A failed reply has already shown the server's message as a toast.
        dismissDialog();
        switch (token) {
            case TOKEN_ORDER_DETAIL:
                if (resultData.isSuccess()) {
                    // The detail reply's parser is cast to CarRentalParser to reach the loaded
                    // order.
                    carRentalInfo = ((CarRentalParser) resultData.mParser).carRentalInfo;
                    initData();
                }
                break;
            case TOKEN_CANCEL_ORDER:
                if (resultData.isSuccess()) {
                    // The refresh event is posted before finishing, so listeners on the bus learn
                    // that the order changed.
                    EventBus.getDefault().post(new MyCarRentalRefrshEvent());
                    finish();
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        // Every failure, for either token, dismisses the dialog and shows the same toast.
        dismissDialog();
        ToastUtil.showShort("网络错误");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlLine:
                //包车详情页
                CarRentalDetailActivity.startThisActivity(this,false, carRentalInfo);
                break;

            case R.id.tvCancel:
                //取消订单
                cancelOrderDialog();
                break;
        }
    }

    public void cancelOrderDialog() {
        // Cancelling needs a loaded order with a non-empty order id; otherwise only a toast is
        // shown.
        if(carRentalInfo != null && !TextUtils.isEmpty(carRentalInfo.orderId)){
            CustomDialog.showDialog(this, "取消订单", "您是否要取消订单?", "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                    // The progress dialog opened here is closed in onSuccess or onFailure.
                    showProgressDialog("请稍后...");
                    requestCancleOrder();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });

        }else{
            ToastUtil.showShort("订单号异常!");
        }
    }

    /**
     * 取消订单
     */
    public void requestCancleOrder() {
        // Reads carRentalInfo.orderId without a null check; it is only reached through the dialog,
        // after the guard in cancelOrderDialog.
        UrlHttpManager.getInstance().cancelCarRentalOrder(this, carRentalInfo.orderId, TOKEN_CANCEL_ORDER);
    }

    /**
     * 获取订单详情,在只传递了orderID的时候会调用
     * @param orderId
     */
    public void requestOrderDetail(String orderId) {
        UrlHttpManager.getInstance().getCarRentalOrderDetail(this, orderId, TOKEN_ORDER_DETAIL);
    }

    /**
     * Entry point for a caller that already holds the order; no network request is made.
     */
    public static void startThisActivity(Activity activity, CarRentalInfo carRentalInfo){
        Intent intent = new Intent(activity,CarRentalOrderDetailActivity.class);
        intent.putExtra("carRentalInfo",carRentalInfo);
        activity.startActivity(intent);
    }
    /**
     * Entry point with only an id; onCreate then fetches the order under TOKEN_ORDER_DETAIL.
     */
    public static void startThisActivity(Activity activity, String orderID) {
        Intent intent = new Intent(activity,CarRentalOrderDetailActivity.class);
        intent.putExtra("order_id", orderID);
        activity.startActivity(intent);
    }

}
