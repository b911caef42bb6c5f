/*
 * Renders a list of CarRentalInfo orders as rows showing trip type, times, passenger count, start
 * and end places, a status name and a money line. getView first resets the optional parts of a
 * recycled row. It then switches on the numeric status to choose which amount to show and its
 * label, in some statuses computing it from deposit, coupon and final amounts. For the two
 * pay-pending statuses it calls setPayEndTime, which uses formatDiffTime to turn a deadline string
 * into remaining-time text and hides the bottom bar once the deadline has passed.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.ArithUtil;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.CarRentalInfo;

import java.text.ParseException;
import java.util.List;

/**
 * @ClassName MyCarRentalListAdapter
 * @Description 包车list列表适配器
 */
public class MyCarRentalListAdapter extends BaseAdapter {
    private Context mContext;
    private List<CarRentalInfo> dataList;

    public MyCarRentalListAdapter(Context context, List<CarRentalInfo> dataList) {
        mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null, but an out-of-range position still throws from List.get.
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_my_car_rental_list, null);
            mHolder.tvRentalCarType = (TextView) convertView.findViewById(R.id.tvRentalCarType);
            mHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            mHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            mHolder.tvOnSite = (TextView) convertView.findViewById(R.id.tvOnSite);
            mHolder.tvOffSite = (TextView) convertView.findViewById(R.id.tvOffSite);
            mHolder.bottomLayout = convertView.findViewById(R.id.bottomLayout);
            mHolder.tvRefundDesc = (TextView) convertView.findViewById(R.id.tvRefundDesc);

            mHolder.tvPayEndTime = (TextView) convertView.findViewById(R.id.tvPayEndTime);

            mHolder.tvMoneyLeftFlag = (TextView) convertView.findViewById(R.id.tvMoneyLeftFlag);
            mHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
            mHolder.tvMoneyRightFlag = (TextView) convertView.findViewById(R.id.tvMoneyRightFlag);

            mHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
            mHolder.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
            mHolder.tvPeopleCount = (TextView) convertView.findViewById(R.id.tvPeopleCount);
            mHolder.tvOverTime = (TextView) convertView.findViewById(R.id.tvOverTime);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        CarRentalInfo info = dataList.get(position);

        mHolder.tvCreateTime.setText("下单时间:" + info.createTime);
        mHolder.tvStartTime.setText("出发 : " + TimeUtil.setSpecialTimeByCarRental(info.startTime));
        mHolder.tvPeopleCount.setText("乘车人数 : " + info.passengerCount);
        // Trip types 1, 2 and 3 set the row label and the second time line: one-way makes it
        // INVISIBLE, which keeps its space, round trip shows the return time, and day hire shows
        // the end time.
        if (info.tripType.equals("1")) {
            mHolder.tvRentalCarType.setText("包车 | 单程");
            mHolder.tvOverTime.setVisibility(View.INVISIBLE);
        } else if (info.tripType.equals("2")) {
            mHolder.tvRentalCarType.setText("包车 | 往返");
            mHolder.tvOverTime.setVisibility(View.VISIBLE);
            mHolder.tvOverTime.setText("返程 : " + TimeUtil.setSpecialTimeByCarRental(info.endTime));
        } else if (info.tripType.equals("3")) {
            mHolder.tvRentalCarType.setText("包车 | 包天");
            mHolder.tvOverTime.setVisibility(View.VISIBLE);
            mHolder.tvOverTime.setText("结束 : " + TimeUtil.setSpecialTimeByCarRental(info.endTime));
        }

        // Reset before the switch because a recycled row may still show these from its earlier
        // order; only the pay-pending statuses turn the bottom bar back on.
        mHolder.bottomLayout.setVisibility(View.GONE);
        mHolder.tvPayEndTime.setVisibility(View.GONE);
        mHolder.tvRefundDesc.setVisibility(View.GONE);

        mHolder.tvStatus.setText(info.statusName);
        mHolder.tvMoney.setVisibility(View.GONE);
        mHolder.tvMoneyRightFlag.setVisibility(View.GONE);
        // Coupon amount in the same units as the other amounts; case 8 may overwrite this local.
        int couponAmount = info.couponUseAmount;

        switch (info.status) {
            case 0: //转1
            case 1:

                mHolder.tvMoneyLeftFlag.setText("报价中...");
                break;
            case 2:

                // Status 2 has no break: after setting the deposit deadline it runs on into the 4
                // and 3 case. A parse failure is only logged, and the bottom bar stays hidden from
                // the reset above.
                try {
                    setPayEndTime(mHolder, info);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // 继续显示待付订金

            case 4:
            case 3:
                mHolder.tvMoney.setVisibility(View.VISIBLE);
                mHolder.tvMoneyRightFlag.setVisibility(View.VISIBLE);
                // Deposit due = advanceAmount − coupon, shown as 0 when not positive: 5000 − 2000
                // passes 3000 to fenToYuanString, while 5000 − 6000 shows "0".
                int money = info.advanceAmount - couponAmount;
                String strMoney;
                if (money <= 0) {
                    strMoney = "0";
                } else {
                    strMoney = ArithUtil.fenToYuanString(money);
                }
                mHolder.tvMoney.setText(strMoney);
                mHolder.tvMoneyLeftFlag.setText("待付");
                break;

            case 5: //显示实付订金金额
            case 6:
            case 7:

                mHolder.tvMoney.setVisibility(View.VISIBLE);
                mHolder.tvMoneyRightFlag.setVisibility(View.VISIBLE);

                mHolder.tvMoney.setText(ArithUtil.fenToYuanString(info.advanceRealAmount));
                mHolder.tvMoneyLeftFlag.setText("实付");
                break;
            case 8:

                mHolder.tvMoney.setVisibility(View.VISIBLE);
                mHolder.tvMoneyRightFlag.setVisibility(View.VISIBLE);

                int payAmount;
                // For orderType 1 only the part of the coupon beyond the deposit is taken off
                // finalAmount. Coupon 3000 and deposit 2000 leave 1000, so final 10000 gives 9000;
                // coupon 1000 leaves 0 off. Other orders take the whole coupon off amount.
                if (info.orderType == 1) {
                    couponAmount = couponAmount - info.advanceAmount;
                    if (couponAmount < 0) {
                        couponAmount = 0;
                    }
                    payAmount = info.finalAmount - couponAmount;
                } else {
                    payAmount = info.amount - couponAmount;
                }
                mHolder.tvMoney.setText(ArithUtil.fenToYuanString(payAmount));
                mHolder.tvMoneyLeftFlag.setText("待付");
                // Status 8 shows the final payment deadline, picked in setPayEndTime because the
                // status is not 2.
                try {
                    setPayEndTime(mHolder, info);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            // Statuses 9 to 12 all show realAmount with the paid label.
            case 11:
            case 9:
            case 10:
                mHolder.tvMoney.setVisibility(View.VISIBLE);
                mHolder.tvMoneyRightFlag.setVisibility(View.VISIBLE);

                mHolder.tvMoney.setText(ArithUtil.fenToYuanString(info.realAmount));
                mHolder.tvMoneyLeftFlag.setText("实付");

                break;

            case 12:
                mHolder.tvMoney.setVisibility(View.VISIBLE);
                mHolder.tvMoneyRightFlag.setVisibility(View.VISIBLE);

                mHolder.tvMoney.setText(ArithUtil.fenToYuanString(info.realAmount));
                mHolder.tvMoneyLeftFlag.setText("实付");
                break;
            default:
                // Unknown statuses show only this label; the amount stays hidden from the reset
                // above.
                mHolder.tvMoneyLeftFlag.setText("异常状态");
                break;
        }
        mHolder.tvOnSite.setText(info.startCityName + " " + info.startPlaceDetail);
        mHolder.tvOffSite.setText(info.endCityName + " " + info.endPlaceDetail);
        return convertView;
    }

    private void setPayEndTime(ViewHolder mHolder, CarRentalInfo info) throws ParseException {
        String expireTimeS;
        // Status 2 uses the deposit deadline; any other status, here only 8, uses the final
        // payment deadline.
        if (info.status == 2) {
            expireTimeS = formatDiffTime(info.advancePayEndTime);
        } else {
            expireTimeS = formatDiffTime(info.finalPayEndTime);
        }

        // An empty string means the deadline has passed, so the bar stays hidden; whenever the
        // timer shows, the refund description is hidden.
        if (!TextUtils.isEmpty(expireTimeS)) {
            mHolder.tvRefundDesc.setVisibility(View.GONE);
            mHolder.tvPayEndTime.setVisibility(View.VISIBLE);
            mHolder.bottomLayout.setVisibility(View.VISIBLE);
            mHolder.tvPayEndTime.setText("剩余支付时间:" + expireTimeS);
        } else {
            mHolder.bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the caller's list reference, and getDataList returns that same object.
     */
    public void refreshList(List<CarRentalInfo> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public List<CarRentalInfo> getDataList() {
        return dataList;
    }

    private static class ViewHolder {
        TextView tvRentalCarType;
        TextView tvTime;
        TextView tvStatus;
        TextView tvOnSite;
        TextView tvOffSite;
        TextView tvCreateTime;
        TextView tvStartTime;
        TextView tvPeopleCount;
        TextView tvOverTime;


        View bottomLayout;
        TextView tvRefundDesc;
        TextView tvPayEndTime;
        TextView tvMoneyLeftFlag;
        TextView tvMoney;
        TextView tvMoneyRightFlag;


    }


    /**
     * Returns the time from now to endDate as day, hour and minute text, leaving out zero parts,
     * or an empty string once endDate is past; a ParseException from TimeUtil goes to the caller.
     */
    private String formatDiffTime(String endDate) throws ParseException {
        String result = "";
        // 剩余分钟数
        long diff = TimeUtil.parseStringToDate(endDate).getTime() / 1000 / 60 - TimeUtil.getServerTime() / 1000 / 60;
        // Both times are cut to whole minutes before subtracting, the server time being scaled
        // like the Date milliseconds. Only a negative diff returns empty, so a diff of exactly 0
        // still shows 0 minutes.
        if (diff < 0) {
            return result;
        }
        if (diff < 60) {
            result = diff + "分钟";
        } else {
            int hour = (int) ((diff) / 60);
            int minute = (int) ((diff) % 60);

            // Example: 1530 minutes is 25 h 30 min, which becomes 1 day, 1 hour and 30 minutes;
            // 1440 gives just 1 day, and 1470 gives 1 day and 30 minutes with the zero hour left
            // out.
            if (hour >= 24) {
                int day = hour / 24;
                hour = hour % 24;
                if (minute == 0 && hour == 0) {
                    result = day + "天";
                } else if (minute == 0) {
                    result = day + "天" + hour + "小时";
                } else if (hour == 0) {
                    result = day + "天" + minute + "分钟";
                } else {
                    result = day + "天" + hour + "小时" + minute + "分钟";
                }
            } else if (minute == 0) {
                result = hour + "小时";
            } else {
                result = hour + "小时" + minute + "分钟";
            }
        }
        return result;
    }


}
