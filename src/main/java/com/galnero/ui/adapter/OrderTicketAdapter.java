/*
 * Shows one OrderTicketView per month, driven by parallel month descriptors and per-month cell
 * grids that share the same index. getView hands each view the month, its cells, the stored
 * sub-orders and the current order status. The setters only store values, so the owner must
 * trigger a redraw for them to take effect.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnero.entity.MyOrderDetailInfo;
import com.galnero.ui.view.OrderTicketView;
import com.galnero.ui.view.calendar.month.CalendarCellDecorator;
import com.galnero.ui.view.calendar.month.MonthCellDescriptor;
import com.galnero.ui.view.calendar.month.MonthDescriptor;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class OrderTicketAdapter extends BaseAdapter {

    private Context context;
    List<MonthDescriptor> months;
    DateFormat weekdayNameFormat;
    Calendar today;
    List<List<List<MonthCellDescriptor>>> cells;
    List<MyOrderDetailInfo.SubOrder> subOrderList;
    List<MyOrderDetailInfo.MyOrderSchedule> scheduleList;
    /**
     * Stays 0 until setOrderStatus is called, and is pushed into every view at bind time.
     */
    private int orderStatus = 0;

    public OrderTicketAdapter(Context context, List<MonthDescriptor> months, DateFormat weekdayNameFormat,
                              Calendar today, List<CalendarCellDecorator> decorators,
                              List<List<List<MonthCellDescriptor>>> cells) {
        this.context = context;
        this.months = months;
        this.weekdayNameFormat = weekdayNameFormat;
        this.today = today;
        this.cells = cells;
    }

    /**
     * Stores sub-orders, which getView passes into every month view. Nothing is redrawn until the
     * list is refreshed.
     */
    public void setScheduleList(List<MyOrderDetailInfo.SubOrder> scheduleList) {
        this.subOrderList = scheduleList;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return months.size();
    }

    @Override
    public Object getItem(int position) {
        return months.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderTicketView orderTicketView;
        if (convertView == null) {
            orderTicketView = new OrderTicketView();
            convertView = orderTicketView.create(context, weekdayNameFormat, today, null);
            convertView.setTag(orderTicketView);
        } else {
            orderTicketView = (OrderTicketView) convertView.getTag();
        }

        // The status must be set before init, so the view already knows it while laying out the
        // month's cells.
        orderTicketView.setOrderStatus(orderStatus);
        orderTicketView.init(months.get(position), cells.get(position), subOrderList);

        return convertView;
    }

    /**
     * The replacement grid must have one entry per month in the same order as months, because
     * getView indexes both with the same position.
     */
    public void setCells(List<List<List<MonthCellDescriptor>>> cells){
        this.cells = cells;
    }

    public void setOrderStatus(int status){
        this.orderStatus = status;
    }
}
