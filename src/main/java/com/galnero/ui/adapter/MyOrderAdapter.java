/*
 * Lists the user's orders, one item_my_order row per MyOrderInfo.Order, showing route, start time,
 * amount, line type, refund note, status and creation time. getView binds the order at the
 * position into a ViewHoder cached in the row's tag, choosing labels from the order's status,
 * onSiteType, preSaleFlag, mainLineType and isRefund fields. For a pending order it replaces the
 * refund note with the time left to pay, counted from payEndTime against the server clock.
 * refreshList swaps in a new list and redraws.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.ArithUtil;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.MyOrderInfo;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * 我的订单ListView的Adapter
 */
public class MyOrderAdapter extends BaseAdapter {

    private Context mContext;

    private List<MyOrderInfo.Order> orderList;//订单列表数据集合
    /**
     * Overwritten by each getView call, so it holds only the order bound last, not the one at any
     * given position.
     */
    private MyOrderInfo.Order order;//订单对象

    public MyOrderAdapter(Context mContext, List<MyOrderInfo.Order> orderList) {
        super();
        this.mContext = mContext;
        this.orderList = orderList;
    }

    @Override
    public int getCount() {
        // orderList must be non-null; neither this method nor getView checks it.
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder mHolder = null;
        if (convertView == null) {
            mHolder = new ViewHoder();
            convertView = View.inflate(mContext, R.layout.item_my_order, null);

            mHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            mHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

            mHolder.llLabelLayout = (LinearLayout) convertView.findViewById(R.id.llLabelLayout);
            mHolder.llLocationLayout = (LinearLayout) convertView.findViewById(R.id.llLocationLayout);
            mHolder.tvOnSite = (TextView) convertView.findViewById(R.id.tvOnSite);
            mHolder.tvSiteLabel = (TextView) convertView.findViewById(R.id.tvSiteLabel);
            mHolder.tvOffSite = (TextView) convertView.findViewById(R.id.tvOffSite);
            mHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
            mHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            mHolder.tvMoneyRightFlag = (TextView) convertView.findViewById(R.id.tvMoneyRightFlag);
            mHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
            mHolder.tvMoneyLeft = (TextView) convertView.findViewById(R.id.tvMoneyLeft);
            mHolder.tvMoneyLeftFlag = (TextView) convertView.findViewById(R.id.tvMoneyLeftFlag);
            mHolder.tvMoneyLeftTicket = (TextView) convertView.findViewById(R.id.tvMoneyLeftTicket);
            mHolder.bottomLine = convertView.findViewById(R.id.bottomLine);
            mHolder.bottomViewColor = convertView.findViewById(R.id.bottomViewColor);
            mHolder.tvOrderType = (TextView) convertView.findViewById(R.id.tvOrderType);
            mHolder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tvOrderStatus);
            mHolder.tvRefundDesc = (TextView) convertView.findViewById(R.id.tvRefundDesc);
            mHolder.tvOrderDate = (TextView) convertView.findViewById(R.id.tvOrderDate);
            mHolder.tvTimeDetail = (TextView) convertView.findViewById(R.id.tvTimeDetail);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHoder) convertView.getTag();
        }

        order = orderList.get(position);

        if (!TextUtils.isEmpty(order.descript)) {
            mHolder.tvTimeDetail.setVisibility(View.VISIBLE);
            mHolder.tvTimeDetail.setText(order.descript);
        } else {
            mHolder.tvTimeDetail.setVisibility(View.GONE);
        }

        mHolder.tvOnSite.setText(order.onSiteName);
        mHolder.tvOffSite.setText(order.offSiteName);
        mHolder.tvTime.setText(order.startTime);
        // status must be non-null, as equals is called on it; status 0 or 2 labels the amount 应付
        // ("payable") and any other value 实付 ("paid").
        if(order.status.equals("0") || order.status.equals("2")){
            mHolder.tvDesc.setText("应付");
        }else{
            mHolder.tvDesc.setText("实付");
        }
        mHolder.tvMoney.setText(ArithUtil.fenToYuanString(order.totalAmount));
        mHolder.tvSiteLabel.setVisibility(View.VISIBLE);
        // onSiteType 1 marks the boarding stop as the origin with the departure icon; any other
        // value marks it as a stop along the way with the passing icon.
        if (order.onSiteType == 1) {
            mHolder.tvSiteLabel.setText("-始发");
            mHolder.iv1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_departure));
        } else {
            mHolder.tvSiteLabel.setText("-途经");
            mHolder.iv1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_passing));
        }

        // Made visible first so a recycled row hidden for an earlier order shows again when this
        // order has a known line type.
        mHolder.tvOrderType.setVisibility(View.VISIBLE);
        // Only mainLineType 1 or 2 shows the line type name, with a 拼团 ("group buy") suffix when
        // preSaleFlag is 1; any other type hides the label.
        if (order.preSaleFlag == 1) {    //预售
            if (order.mainLineType == 1) {
                mHolder.tvOrderType.setText(order.lineTypeName + "\t|\t拼团");
            } else if (order.mainLineType == 2) {
                mHolder.tvOrderType.setText(order.lineTypeName + "\t|\t拼团");
            } else {
                mHolder.tvOrderType.setVisibility(View.GONE);
            }
        } else {
            if (order.mainLineType == 1) {
                mHolder.tvOrderType.setText(order.lineTypeName);
            } else if (order.mainLineType == 2) {
                mHolder.tvOrderType.setText(order.lineTypeName);
            } else {
                mHolder.tvOrderType.setVisibility(View.GONE);
            }
        }
        // isRefund must be non-null; the note set here can still be replaced below for a pending
        // order.
        if (order.isRefund.equals("1")) {
            mHolder.tvRefundDesc.setVisibility(View.VISIBLE);
            mHolder.tvRefundDesc.setText("含退款信息");
        } else {
            mHolder.tvRefundDesc.setVisibility(View.GONE);
        }
        //订单状态：0:待支付;1:已支付;2:已取消
        if (order.status.equals("0")) {
            mHolder.tvOrderStatus.setText("待支付");
            try {
                Date date = TimeUtil.parseStringToDate(order.payEndTime);

                // Both times are cut to whole minutes before subtracting. For example, 90 minutes
                // left gives 1 hour and 30 minutes; exactly 60 stays in the minutes branch and
                // shows 60分钟; a passed deadline gives a negative value and hides the note.
                long min = date.getTime() / 1000 / 60 - TimeUtil.getServerTime() / 1000 / 60;
                if (min >= 0) {
                    mHolder.tvRefundDesc.setVisibility(View.VISIBLE);
                    if (min > 60) {
                        int hour = (int) (min / 60);
                        int mins = (int) (min % 60);
                        mHolder.tvRefundDesc.setText("剩余支付时间:" + hour + "小时" + mins + "分钟");
                    } else {
                        mHolder.tvRefundDesc.setText("剩余支付时间:" + min + "分钟");
                    }
                } else {
                    mHolder.tvRefundDesc.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                mHolder.tvRefundDesc.setVisibility(View.GONE);
            }
        } else if (order.status.equals("1")) {
            mHolder.tvOrderStatus.setText("已支付");
        } else if (order.status.equals("2")) {
            mHolder.tvOrderStatus.setText("已取消");
        }

        // The creation time is shown with the prefix 下单时间 ("order time") in yyyy-MM-dd HH:mm:ss
        // form.
        mHolder.tvOrderDate.setText("下单时间：" + TimeUtil.dateFormatToString(order.createTime, "yyyy-MM-dd HH:mm:ss"));
        return convertView;
    }

    public void refreshList(List<MyOrderInfo.Order> orderList) {
        this.orderList = orderList;
        notifyDataSetChanged();
    }

    public List<MyOrderInfo.Order> getOrderList() {
        return orderList;
    }

    /**
     * Holds the views of one item_my_order row and is stored in that row's tag so a recycled row
     * can reuse them.
     */
    public class ViewHoder {
        TextView tvDate;//日期
        TextView tvTime;//时间
        LinearLayout llLabelLayout;//标签布局
        LinearLayout llLocationLayout;//站点布局
        TextView tvOnSite;//上车站点
        TextView tvSiteLabel;//上车站点标签
        TextView tvOffSite;//下车站点
        ImageView iv1;
        TextView tvDesc;//描述
        TextView tvMoneyRightFlag;
        TextView tvMoney;//金额
        TextView tvMoneyLeft;//左边金额
        TextView tvMoneyLeftFlag;//左边金额标识
        TextView tvMoneyLeftTicket;
        View bottomLine;//底部线条
        View bottomViewColor;//底部颜色
        TextView tvOrderType;//班次类型
        TextView tvOrderStatus;//订单状态
        TextView tvRefundDesc;//退款说明
        TextView tvOrderDate;//下单日期
        TextView tvTimeDetail;//时间段详情说明
    }

}
