/*
 * Shows one RefundTicketView per month descriptor. The view for each row gets that month's cell
 * grid, the refund list, the sub orders and both listeners. getView reads these fields on every
 * bind, so values set through the setters reach a row the next time the list rebinds it. No setter
 * calls notifyDataSetChanged, so the caller has to trigger that refresh itself.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnero.entity.MyOrderDetailInfo;
import com.galnero.ui.view.RefundTicketView;
import com.galnero.ui.view.calendar.month.CalendarCellDecorator;
import com.galnero.ui.view.calendar.month.MonthCellDescriptor;
import com.galnero.ui.view.calendar.month.MonthDescriptor;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RefondTicketAdapter extends BaseAdapter {

    private boolean hasMonney;

    /**
     * Every row reports itself disabled, so the list delivers no item clicks for any position;
     * taps can only be handled by views inside the month row.
     */
    @Override public boolean isEnabled(int position) {
        return false;
    }

    List<String> refundList;

    public class ViewHolder {
        public RefundTicketView refundTicketView = new RefundTicketView();
    }

    private Context context;
    DateFormat weekdayNameFormat;

    Calendar today;

    List<MonthDescriptor> months;
    List<List<List<MonthCellDescriptor>>> cells;

    /**
     * The same list object is handed to every RefundTicketView this adapter creates.
     */
    private ArrayList<String> selectedList = new ArrayList<String>();
    public interface OnShowDateListener {
        public void showDate(MyOrderDetailInfo.SubOrder subOrder);
    }

    public OnShowDateListener onShowDateListener;

    /**
     * Writes the same field as setDelDateListener; whichever of the two is called last wins.
     */
    public void setOnDelDateListenr(onDelDateListener onDelDateListenr) {
        this.onDelDateListener = onDelDateListenr;
    }

    public onDelDateListener onDelDateListener;

    public RefondTicketAdapter(final Context context, final List<MonthDescriptor> months,
                               final DateFormat weekdayNameFormat, final Calendar today,
                               final List<CalendarCellDecorator> decorators,
                               final List<List<List<MonthCellDescriptor>>> cells) {
        this.context = context;
        this.months = months;
        this.weekdayNameFormat = weekdayNameFormat;
        this.today = today;
        this.cells = cells;

    }

    List<MyOrderDetailInfo.SubOrder> subOrderList;

    public void setScheduleList(List<MyOrderDetailInfo.SubOrder> scheduleList) {
        this.subOrderList = scheduleList;
    }

    /**
     * The count comes from months alone, so cells must hold at least as many entries as months,
     * otherwise cells.get(position) in getView throws IndexOutOfBoundsException.
     */
    @Override public int getCount() {
        return months.size();
    }

    @Override public Object getItem(int position) {
        return months.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * A new row is created only when there is no view to reuse. Recycled rows keep their holder in
     * the view tag. The refund list, the delete listener and init are applied again on every bind
     * because a recycled row may have shown a different month.
     */
    @Override public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = viewHolder.refundTicketView.create(context, weekdayNameFormat, today, null);
            // Set only at creation, because every row receives the same list object and there is
            // nothing to change on rebind.
            viewHolder.refundTicketView.setSelectedList(selectedList);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.refundTicketView.setRefundList(refundList);
        viewHolder.refundTicketView.setOnDelDateListenr(onDelDateListener);
        viewHolder.refundTicketView.init(months.get(position), cells.get(position), onShowDateListener, subOrderList);

        return view;
    }

    /**
     * 设置显示数据
     *
     * @param cells
     */
    public void setCells(List<List<List<MonthCellDescriptor>>> cells) {
        // Replaces the grid indexed by month position without refreshing; rows pick it up on their
        // next bind.
        this.cells = cells;
    }

    /**
     * 设置每个日期的监听事件
     *
     * @param onDateListener
     */
    public void setListener(OnShowDateListener onDateListener) {
        this.onShowDateListener = onDateListener;
    }

    public interface onDelDateListener {
        public void whichDate(MyOrderDetailInfo.SubOrder subOrder);
    }

    /**
     * 设置每个日期的监听事件
     *
     * @param onDateListener
     */
    public void setDelDateListener(onDelDateListener onDateListener) {
        this.onDelDateListener = onDateListener;
    }

    public void setHasMonney(boolean hasMonney) {
        this.hasMonney = hasMonney;
    }

    public void setRefundList(List<String> refundList) {
        this.refundList = refundList;
    }
}
