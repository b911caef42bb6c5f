package com.galnero.ui.view.calendar.month;

import java.util.Date;

/**
 * One day cell of a month grid. Cells that fill the first and last week from the neighbouring
 * months are not current-month cells.
 */
public class MonthCellDescriptor {

  private final Date date;
  private final int value;
  private final boolean isCurrentMonth;
  private final boolean isToday;

  /**
   * @param date  midnight of the day
   * @param value day of month
   */
  MonthCellDescriptor(Date date, int value, boolean currentMonth, boolean today) {
    this.date = date;
    this.value = value;
    this.isCurrentMonth = currentMonth;
    this.isToday = today;
  }

  public Date getDate() {
    return date;
  }

  public int getValue() {
    return value;
  }

  public boolean isCurrentMonth() {
    return isCurrentMonth;
  }

  public boolean isToday() {
    return isToday;
  }
}
