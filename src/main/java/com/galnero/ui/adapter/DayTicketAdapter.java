/*
 * Supplies one DayTicketView per month to a list, binding each row with the MonthDescriptor and
 * the entry of cells at the same index, plus the listener and the two schedule lists. The setters
 * only store references and do not redraw, so values set after a row is bound reach it on its next
 * bind. One selectedList instance is handed to every row view; clearSelectedList empties it and
 * asks the list to rebind all rows.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnero.entity.LineMonthScheduleInfo;
import com.galnero.entity.LineScheduleInfo;
import com.galnero.ui.view.DayTicketView;
import com.galnero.ui.view.calendar.month.CalendarCellDecorator;
import com.galnero.ui.view.calendar.month.MonthCellDescriptor;
import com.galnero.ui.view.calendar.month.MonthDescriptor;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayTicketAdapter extends BaseAdapter {

    private Context context;
    /**
     * Parallel to cells: cells.get(i) holds the cell grid for months.get(i), so cells must be at
     * least as long as months.
     */
    List<MonthDescriptor> months;
    List<List<List<MonthCellDescriptor>>> cells;
    DateFormat weekdayNameFormat;
    Calendar today;

    public OnShowDateListener onShowDateListener;
    ArrayList<LineScheduleInfo> scheduleList;
    ArrayList<LineMonthScheduleInfo> monthScheduleList;
    /**
     * The same list object goes to every row's view, so it persists across recycling and across
     * months.
     */
    private ArrayList<String> selectedList = new ArrayList<String>();

    public DayTicketAdapter(Context context, List<MonthDescriptor> months,
                            DateFormat weekdayNameFormat, Calendar today,
                            List<CalendarCellDecorator> decorators,
                            List<List<List<MonthCellDescriptor>>> cells) {
        this.context = context;
        this.months = months;
        this.weekdayNameFormat = weekdayNameFormat;
        this.today = today;
        this.cells = cells;
        // 清空选中时间；
        selectedList.clear();
    }

    public void setScheduleList(ArrayList<LineScheduleInfo> scheduleList) {
        this.scheduleList = scheduleList;
    }

    public void setMonthScheduleList(ArrayList<LineMonthScheduleInfo> monthScheduleList) {
        this.monthScheduleList = monthScheduleList;
    }

    @Override
    public boolean isEnabled(int position) {
        // disable this row from receiving click events
        return false;
    }

    @Override
    public int getCount() {
        // The count comes from months alone, so a shorter cells list makes getView throw
        // IndexOutOfBoundsException at its cells.get(position) call.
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

        DayTicketView dayTicketView;

        // A new row builds its DayTicketView and stores it as the tag, so a recycled row can get
        // it back without creating it again.
        if (convertView == null) {

            dayTicketView = new DayTicketView();
            convertView = dayTicketView.create(context, weekdayNameFormat, today, null);
            convertView.setTag(dayTicketView);
        } else {
            dayTicketView = (DayTicketView) convertView.getTag();
        }

        // The shared list is handed over before init, so init already sees the current selection.
        dayTicketView.setSelectedList(selectedList);
        // The listener and schedule lists are read at bind time, so they should be set before the
        // list first draws.
        dayTicketView.init(months.get(position), cells.get(position),onShowDateListener, monthScheduleList, scheduleList);
        return convertView;
    }

    /**
     * 设置整个日历的数据
     */
    public void setCells(List<List<List<MonthCellDescriptor>>> cells) {
        // Only replaces the reference; call notifyDataSetChanged afterwards to redraw rows with
        // the new grid.
        this.cells = cells;
    }

    public void setOnShowDateListenner(OnShowDateListener onShowDateListenner) {
        this.onShowDateListener = onShowDateListenner;
    }

    public interface OnShowDateListener {
        void showDate(LineScheduleInfo info);
    }

    public void clearSelectedList() {
        // Clearing alone changes no visible row; the notify makes every visible month rebind with
        // the emptied list.
        selectedList.clear();
        this.notifyDataSetChanged();
    }
}
