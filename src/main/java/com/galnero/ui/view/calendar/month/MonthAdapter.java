/*
 * Feeds one MonthView per month to a list-style widget, pairing each entry of months with the week
 * rows at the same index in cells. getView reuses a recycled MonthView or creates one. It then
 * always rebinds it with that month, its cells, the shared ticket-day list and the date listener,
 * so changes made through the setters show on the next bind.
 */
package com.galnero.ui.view.calendar.month;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnero.entity.MonthTicketInfo;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthAdapter extends BaseAdapter {

  private final LayoutInflater inflater;
  private Context context;

  List<MonthDescriptor> months;

  /**
   * Indexed as month, then week row, then day cell; its outer size must be at least months.size(),
   * because getCount counts months.
   */
  List<List<List<MonthCellDescriptor>>> cells;

  Calendar today;


  DateFormat weekdayNameFormat;


  List<MonthTicketInfo.MonthDay> monthDayList;


  public MonthAdapter(Context context, List<MonthDescriptor> months, DateFormat weekdayNameFormat,
                      Calendar today, List<CalendarCellDecorator> cellDecorators, List<List<List<MonthCellDescriptor>>> cells) {
    inflater = LayoutInflater.from(context);
    this.months = months;
    this.weekdayNameFormat = weekdayNameFormat;
    this.today = today;
    this.cells = cells;
  }

  public void setMonthList(List<MonthTicketInfo.MonthDay> monthDayList) {
    this.monthDayList = monthDayList;
  }

  /**
   * Returning false makes no list row selectable as a whole; day taps are handled by the listeners
   * MonthView puts on each date text.
   */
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
    MonthView monthView = (MonthView) convertView;
    if (monthView == null) {
      monthView = MonthView.create(parent, inflater, weekdayNameFormat, today);
    }
    monthView.init(months.get(position), cells.get(position), monthDayList,onShowDateListener);
    return monthView;
  }


  public void setCells(List<List<List<MonthCellDescriptor>>> cells){
    this.cells = cells;
  }

  public interface OnShowDateListener{
    void showDate(Date date);
    };
  public OnShowDateListener onShowDateListener;
  public void setOnShowDateListenner(OnShowDateListener onShowDateListener) {
    this.onShowDateListener = onShowDateListener;
  }


}
