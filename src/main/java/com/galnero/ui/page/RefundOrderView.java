/*
 * Builds one row view for a refund record of an order. initView inflates the row, finds its fields
 * and then fills them through initData, so initData must not run before initView. The row shows
 * the apply date, item count, amount and a status label, and tapping it opens the refund detail
 * screen with both the order and the refund record. When either record is null, the fields keep
 * their inflated defaults and no click handler is set.
 */
package com.galnero.ui.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.MyOrderDetailInfo;
import com.galnero.entity.RefundOrderInfo;
import com.galnero.ui.activity.RefundDetailActivity;
import com.galnero.ui.base.BasePage;
import com.galnero.utils.DoubleAgent;
import com.galnero.utils.StringUtil;

/***
 * 退款view
 */
public class RefundOrderView extends BasePage {
    private View convertView;
    private TextView tvDate;
    private TextView tvDayCount;
    private TextView tvMoney;
    private TextView tvStatus;
    private ImageView ivStatusIcon;
    private RefundOrderInfo info;
    private MyOrderDetailInfo.OrderInfo orderInfo;

    public RefundOrderView(Context mContext, RefundOrderInfo refundOrderInfo, MyOrderDetailInfo.OrderInfo orderInfo) {
        super(mContext);
        this.info = refundOrderInfo;
        this.orderInfo = orderInfo;
    }

    @Override
    public View initView() {
        convertView = View.inflate(mContext, R.layout.item_refund_ticket_list, null);
        tvDate = (TextView) convertView.findViewById(R.id.tvDate);
        tvDayCount = (TextView) convertView.findViewById(R.id.tvDayCount);
        tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
        tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
        ivStatusIcon = (ImageView) convertView.findViewById(R.id.ivStatusIcon);
        initData();
        return convertView;
    }

    @Override
    public void initData() {
        if (info != null && orderInfo != null) {
            // Keeps the first ten characters of createTime, which is the date part of a
            // "YYYY-MM-DD hh:mm:ss" value; a createTime shorter than ten characters makes
            // substring throw.
            tvDate.setText(info.createTime.substring(0, 10) + "申请");
            // Main line type 1 counts the items as days (天); any other type counts them as tickets
            // (张).
            if (orderInfo.mainLineType == 1) {
                tvDayCount.setText("共" + info.itemNum + "天");
            } else {
                tvDayCount.setText("共" + info.itemNum + "张");
            }
            // The refund amount string is parsed to a double and passed to
            // StringUtil.getFormatCentPrice before the 元 suffix is added.
            tvMoney.setText(StringUtil.getFormatCentPrice(DoubleAgent.parseDouble(info.refundAmount)) + "元");
            String status = info.status;
            // Codes 1, 3, 5 and 6 show the in-progress label, 2, 4 and 7 the failed label, and 8
            // the success label, each with its own colour. Any other code leaves the status text
            // and colour as inflated, and a null status throws here.
            if (status.equals("1") || status.equals("3") || status.equals("5") || status.equals("6")) {//退款中
                tvStatus.setText("退票中");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_tip_text));
            } else if (status.equals("2") || status.equals("4") || info.status.equals("7")) {//退款失败
                tvStatus.setText("退票失败");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_warn_text));
            } else if (info.status.equals("8")) {//退款成功
                tvStatus.setText("退票成功");
                tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_assist));
            }
            // The listener is attached only when both records exist, so rows with missing data are
            // not clickable; the cast requires the context to be an Activity.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RefundDetailActivity.startThisActivity((Activity) mContext, orderInfo, info);
                }
            });
        }
    }
}
