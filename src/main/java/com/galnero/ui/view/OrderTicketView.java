/*
 * Renders one month of a calendar as a ticket stub that marks the days of an order with price or
 * refund state. create inflates the layout and keeps the title and grid views, so it must run
 * before init. init writes the month title, shows one grid row per week and fills each day cell
 * through initData, which matches the cell's date against the sub-orders and styles it by
 * orderStatus. Days outside the month are then disabled and made transparent.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.MyOrderDetailInfo;
import com.galnero.ui.view.calendar.month.CalendarCellDecorator;
import com.galnero.ui.view.calendar.month.MonthCellDescriptor;
import com.galnero.ui.view.calendar.month.MonthDescriptor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 每日订单票根
 */
public class OrderTicketView {
    /**
     * Set by create and used for colour lookups in initData.
     */
    public Context context;
    /**
     * 月份标题
     */
    TextView title;
    /**
     * Holds six week rows, each with one cell view per day position.
     */
    LinearLayout grid;

    /**
     * 订单状态(0、2显示票价，1按退款状态显示已购/已退)
     */
    private int orderStatus = 0;

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * 创建视图
     */
    public View create(Context context, DateFormat weekdayNameFormat, Calendar today,
                       List<CalendarCellDecorator> decorators) {
        this.context = context;

        View view = View.inflate(context, R.layout.view_day_ticket, null);

        int originalDayOfWeek = today.get(Calendar.DAY_OF_WEEK);

        title = (TextView) view.findViewById(R.id.title);
        grid = (LinearLayout) view.findViewById(R.id.calendar_grid);

        today.set(Calendar.DAY_OF_WEEK, originalDayOfWeek);

        return view;
    }

    public void init(MonthDescriptor month, List<List<MonthCellDescriptor>> cells,
                     List<MyOrderDetailInfo.SubOrder> subOrderList) {

        //设置月份
        String formatDate = TimeUtil.dateFormatToString(month.getDate(), "yyyy-MM");
        // The month is formatted as "yyyy-MM" and split on the dash, so the title reads the year
        // followed by 年 and the month followed by 月, the month keeping its leading zero.
        title.setText(formatDate.split("-")[0] + "年" + formatDate.split("-")[1] + "月");


        // 有几行
        int numRows = cells.size();
        // The grid always has six rows; rows past the number of weeks in cells are hidden, e.g. a
        // month spanning five weeks hides the last row.
        for (int i = 0; i < 6; i++) {
            LinearLayout weekRow = (LinearLayout) grid.getChildAt(i);
            if (i < numRows) {
                weekRow.setVisibility(View.VISIBLE);
                List<MonthCellDescriptor> week = cells.get(i);
                for (int c = 0; c < week.size(); c++) {
                    MonthCellDescriptor cell = week.get(c);
                    // Entry c of the week maps to child c of the row, so a week may not hold more
                    // entries than the row has children.
                    View calendarCellView = weekRow.getChildAt(c);
                    calendarCellView.setTag(cell);
                    TextView cellView = (TextView) calendarCellView.findViewById(R.id.tvDate);
                    TextView tvState = (TextView) calendarCellView.findViewById(R.id.tvState);
                    TextView tvMoney = (TextView) calendarCellView.findViewById(R.id.tvMoney);
                    TextView tvLabels = (TextView) calendarCellView.findViewById(R.id.tvLabels);
                    tvLabels.setVisibility(View.GONE);

                    Date date = cell.getDate();
                    // Same "yyyy-MM-dd" form that is compared with each sub-order's startDate.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String dateStr = sdf.format(date);


                    String cellDate = Integer.toString(cell.getValue());
                    cellView.setText(cellDate);

                    //处理状态
                    initData(subOrderList, calendarCellView, cellView, tvState, tvMoney, dateStr);

                    // 非本月日期不可点击，文字透明
                    if (!cell.isCurrentMonth()) {
                        // Applied after initData so it overrides any enabled state set there; text
                        // colour 0 is fully transparent.
                        calendarCellView.setEnabled(false);
                        cellView.setTextColor(0);
                        tvMoney.setTextColor(0);
                        tvState.setTextColor(0);
                    }
                }
            } else {
                weekRow.setVisibility(View.GONE);
            }
        }
    }

    private void initData(List<MyOrderDetailInfo.SubOrder> subOrderList, View calendarCellView, TextView cellView, TextView tvState, TextView tvMoney, String dateStr) {
        // Every cell starts disabled; only a date matching a sub-order is enabled again below.
        calendarCellView.setEnabled(false);
        // With a null list the cell stays disabled and its state and money texts are left as they
        // were.
        if (subOrderList != null) {
            boolean hasData = false;
            for (MyOrderDetailInfo.SubOrder subOrder : subOrderList) {
                // Exact string match, so startDate must use the same "yyyy-MM-dd" form; for
                // statuses 0, 1 and 2 the first matching sub-order decides the cell and the loop
                // stops.
                if (dateStr.equals(subOrder.startDate)) {
                    hasData = true;
                    // Other orderStatus values set hasData but change nothing and keep scanning.
                    if (orderStatus == 0 || orderStatus == 2) {
                        cellView.setTextColor(context.getResources().getColor(R.color.color_main_text));
                        calendarCellView.setEnabled(true);
                        calendarCellView.setSelected(true);
                        tvState.setText("");
                        // The price is prefixed with ¥, e.g. datePrice 120 shows "¥120".
                        tvMoney.setText("¥" + subOrder.datePrice);
                        tvMoney.setTextColor(context.getResources().getColor(R.color.color_main_text));
                        break;
                    } else if (orderStatus == 1) {
                        cellView.setTextColor(context.getResources().getColor(R.color.color_main_text));
                        // refundStatus "1" shows the day as refunded with no price, "0" shows it
                        // as bought with its price, and any other value only changes the date
                        // colour.
                        if (subOrder.refundStatus.equals("1")) {
                            tvMoney.setText("");
                            tvMoney.setTextColor(context.getResources().getColor(R.color.color_assist_text));
                            calendarCellView.setEnabled(true);
                            calendarCellView.setSelected(false);
                            tvState.setText("已退");
                            tvState.setTextColor(context.getResources().getColor(R.color.color_assist_text));
                        } else if (subOrder.refundStatus.equals("0")) {
                            tvMoney.setText("¥" + subOrder.datePrice);
                            tvMoney.setTextColor(context.getResources().getColor(R.color.color_main_text));
                            calendarCellView.setEnabled(true);
                            calendarCellView.setSelected(false);
                            tvState.setText("已购");
                            tvState.setTextColor(context.getResources().getColor(R.color.color_assist));
                        }
                        break;
                    }
                }
            }
            // A day with no matching sub-order has its state and money texts cleared.
            if (!hasData) {
                tvState.setText("");
                tvMoney.setText("");
            }
        }
    }

}
