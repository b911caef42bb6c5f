/*
 * Supplies one ListView row per month. Each row is a RefondOrderDetailView created through a
 * ViewHolder and filled with that month's descriptor, its cell grid from cells, the current order
 * status and the refund schedule list. months and cells are matched by position, so cells must
 * hold an entry for every month. The setters only store values, and changes show when rows are
 * next bound.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnero.ui.view.RefondOrderDetailView;
import com.galnero.ui.view.calendar.month.CalendarCellDecorator;
import com.galnero.ui.view.calendar.month.MonthCellDescriptor;
import com.galnero.ui.view.calendar.month.MonthDescriptor;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class RefondOrderDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * The default status passed to every row until setOrderStatus replaces it.
     */
    private int orderStatus = 8;
    List<MonthDescriptor> months;
    List<List<List<MonthCellDescriptor>>> cells;
    DateFormat weekdayNameFormat;
    Calendar today;
    /**
     * Null until setScheduleList is called; it is passed to each row's init as is.
     */
    List<RefondOrder> subOrderList;

    public RefondOrderDetailAdapter(Context context, List<MonthDescriptor> months, DateFormat weekdayNameFormat, Calendar today,List<CalendarCellDecorator> decorators, List<List<List<MonthCellDescriptor>>> cells) {
        this.context = context;
        this.months = months;
        this.weekdayNameFormat = weekdayNameFormat;
        this.today = today;
        this.cells = cells;
    }

    public  void setScheduleList(List<RefondOrder> subOrderList){
        this.subOrderList = subOrderList;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returns false for every row, so no month row can be selected or clicked as a list item.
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The holder's view object builds the row view from the stored weekday format and
            // today's date.
            convertView = viewHolder.refondOrderDetailView.create(context, weekdayNameFormat, today, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The status is set before init on every bind, so a recycled row picks up both the current
        // status and its new month.
        viewHolder.refondOrderDetailView.setOrderStatus(orderStatus);
        viewHolder.refondOrderDetailView.init(months.get(position), cells.get(position), subOrderList);
        return convertView;
    }

    public void setCells(List<List<List<MonthCellDescriptor>>> cells) {
        // Only swaps the reference; rows show the new cells when they are next bound.
        this.cells = cells;
    }

    /**
     * 设置订单状态
     */
    public void setOrderStatus(int orderStatus) {
        // Takes effect only at the next getView, because no redraw is requested here.
        this.orderStatus = orderStatus;
    }

    public class ViewHolder {
        RefondOrderDetailView refondOrderDetailView;

        public ViewHolder() {
            refondOrderDetailView = new RefondOrderDetailView();
        }
    }

    /**
     * 退改签车票明细
     */
    public class RefondOrder{
        /**
         * The date and the amount are both kept as plain strings.
         */
        public String date;
        public String money;

    }
}
