package com.galnero.ui.view.calendar.month;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A vertical list of months. init fills months and cells; the screens build their own month
 * adapter from these public lists and set it. The list objects are created once and refilled in
 * place by every init, so an adapter built before or after init sees the current range after
 * notifyDataSetChanged.
 *
 * Weeks start on Sunday.
 */
public class CalendarPickerView extends ListView {

  public enum SelectionMode {
    SINGLE
  }

  public final List<MonthDescriptor> months = new ArrayList<>();
  /** Per month, the week rows of seven cells each; parallel to months. */
  public final List<List<List<MonthCellDescriptor>>> cells = new ArrayList<>();
  public final List<CalendarCellDecorator> decorators = new ArrayList<>();
  public final Calendar today;
  public final DateFormat weekdayNameFormat;

  private final Locale locale;
  private boolean innerType;

  public CalendarPickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    locale = Locale.getDefault();
    today = Calendar.getInstance(locale);
    weekdayNameFormat = new SimpleDateFormat("EEE", locale);
  }

  /**
   * Builds one month for every month from the one holding minDate to the one holding maxDate, so a
   * last day on the 1st of a month still gets its month. A range whose end is not after its start
   * gives no months.
   */
  public CalendarPickerView init(Date minDate, Date maxDate) {
    today.setTimeInMillis(System.currentTimeMillis());
    months.clear();
    cells.clear();

    Calendar cursor = Calendar.getInstance(locale);
    cursor.setTime(minDate);
    setMidnight(cursor);
    cursor.set(Calendar.DAY_OF_MONTH, 1);
    while (minDate.before(maxDate) && !cursor.getTime().after(maxDate)) {
      months.add(new MonthDescriptor(cursor.getTime()));
      cells.add(buildWeeks(cursor));
      cursor.add(Calendar.MONTH, 1);
    }
    return this;
  }

  /** Only single selection exists. */
  public CalendarPickerView inMode(SelectionMode mode) {
    return this;
  }

  /** Scrolls to the month of the date, as scrollToDate does. */
  public CalendarPickerView withSelectedDate(Date selectedDate) {
    scrollToDate(selectedDate);
    return this;
  }

  /**
   * Shows the month holding the date at the top. Runs after the current message, so it also
   * works when the adapter is set right after init. A date outside the months does nothing.
   */
  public void scrollToDate(Date date) {
    Calendar cal = Calendar.getInstance(locale);
    cal.setTime(date);
    int found = -1;
    for (int i = 0; i < months.size(); i++) {
      Calendar m = Calendar.getInstance(locale);
      m.setTime(months.get(i).getDate());
      if (m.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
          && m.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
        found = i;
        break;
      }
    }
    if (found < 0) {
      return;
    }
    final int index = found;
    post(new Runnable() {
      @Override
      public void run() {
        setSelection(index + getHeaderViewsCount());
      }
    });
  }

  /**
   * When true the list measures to the full height of all its rows, for use inside a scrolling
   * parent.
   */
  public void setInnerType(boolean innerType) {
    this.innerType = innerType;
    requestLayout();
  }

  /** Pins the current size, so a dialog holding the list keeps its dimensions. */
  public void fixDialogDimens() {
    ViewGroup.LayoutParams lp = getLayoutParams();
    lp.width = getMeasuredWidth();
    lp.height = getMeasuredHeight();
    setLayoutParams(lp);
  }

  /** Lets the list fill its parent again, before a configuration change relays it out. */
  public void unfixDialogDimens() {
    ViewGroup.LayoutParams lp = getLayoutParams();
    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    setLayoutParams(lp);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (innerType) {
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /** Four to six weeks from the Sunday on or before the 1st to the week holding the last day. */
  private List<List<MonthCellDescriptor>> buildWeeks(Calendar monthStart) {
    Calendar nextMonth = (Calendar) monthStart.clone();
    nextMonth.add(Calendar.MONTH, 1);
    int month = monthStart.get(Calendar.MONTH);

    Calendar cal = (Calendar) monthStart.clone();
    int offset = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    cal.add(Calendar.DATE, -offset);

    List<List<MonthCellDescriptor>> weeks = new ArrayList<>();
    while (cal.before(nextMonth)) {
      List<MonthCellDescriptor> week = new ArrayList<>(7);
      for (int d = 0; d < 7; d++) {
        Date date = cal.getTime();
        boolean isToday = cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
            && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        week.add(new MonthCellDescriptor(date, cal.get(Calendar.DAY_OF_MONTH),
            cal.get(Calendar.MONTH) == month, isToday));
        cal.add(Calendar.DATE, 1);
      }
      weeks.add(week);
    }
    return weeks;
  }

  private static void setMidnight(Calendar cal) {
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
  }
}
