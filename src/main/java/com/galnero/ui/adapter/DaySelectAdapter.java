/*
 * Feeds a list of months to a list view, one DaySelectView per row. The view is built once per
 * inflated row and re-initialised on every bind with that month's descriptor, its cell grid, the
 * schedule list and the listener. Every row is handed the same selectedList, so selections live in
 * the adapter rather than in any single row. clearSelectedList empties that list and redraws.
 * isEnabled returns false for every position, so rows cannot be selected as list items.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnero.entity.AreaLineCalenderInfo;
import com.galnero.entity.LineMonthScheduleInfo;
import com.galnero.ui.view.DaySelectView;
import com.galnero.ui.view.calendar.month.CalendarCellDecorator;
import com.galnero.ui.view.calendar.month.MonthCellDescriptor;
import com.galnero.ui.view.calendar.month.MonthDescriptor;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DaySelectAdapter extends BaseAdapter {

    ArrayList<LineMonthScheduleInfo> monthScheduleList;
    List<MonthDescriptor> months;
    DateFormat weekdayNameFormat;
    Calendar today;
    /**
     * Indexed in step with months: cells.get(position) is the cell grid for months.get(position),
     * so both lists need the same length.
     */
    List<List<List<MonthCellDescriptor>>> cells;

    private Context context;
    private Listener listener;

    private ArrayList<String> selectedList = new ArrayList<>();

    /**
     * May be null until setScheduleList is called; it is passed to DaySelectView.init as is.
     */
    ArrayList<AreaLineCalenderInfo> scheduleList;

    /**
     * Notifies the list view so that visible months are rebound with the new schedule.
     */
    public void setScheduleList(ArrayList<AreaLineCalenderInfo> scheduleList) {
        this.scheduleList = scheduleList;
        notifyDataSetChanged();
    }

    public DaySelectAdapter(Context context, List<MonthDescriptor> months,
                            DateFormat weekdayNameFormat, Calendar today, List<CalendarCellDecorator> calendarCellDecorators,
                            List<List<List<MonthCellDescriptor>>> cells) {
        this.context = context;
        this.months = months;
        this.weekdayNameFormat = weekdayNameFormat;
        this.today = today;
        this.cells = cells;
        selectedList.clear();
    }

    @Override public boolean isEnabled(int position) {
        return false;
    }

    @Override public int getCount() {
        return months.size();
    }

    @Override public Object getItem(int position) {
        return months.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            viewHolder.daySelectView = new DaySelectView();
            // The built view is what the list view holds; the DaySelectView object stays in the
            // holder so later binds can re-initialise it.
            convertView = viewHolder.daySelectView.create(context, weekdayNameFormat, today, null);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set before init on every bind, so each month starts from the shared selection list.
        viewHolder.daySelectView.setSelectedList(selectedList);
        viewHolder.daySelectView.init(months.get(position), cells.get(position), scheduleList, listener);
        return convertView;
    }

    /**
     * Does not notify the list view; the new cells take effect on the next redraw.
     */
    public void setCells(List<List<List<MonthCellDescriptor>>> cells){
        this.cells = cells;
    }

    /**
     * Clears the shared list in place, so every row already holding it sees the change, then
     * redraws.
     */
    public void clearSelectedList(){
        selectedList.clear();
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy; changes made through it appear on the next redraw.
     */
    public ArrayList<String> getSelectedList() {
        return selectedList;
    }

    public class ViewHolder{
        DaySelectView daySelectView;
    }

    /**
     * Passed to every DaySelectView through init.
     */
    public interface Listener{
        void doSuccess();
    }
}
