/*
 * Draws one month into a title and a grid of six week rows, where each day cell's first child is
 * the date text and its second child is the ticket marker. init runs on every bind. Each step
 * therefore resets what a recycled view may carry over from another month: enabled state, text
 * color, background, marker visibility and click listener. Colors depend on whether the cell is in
 * the month, is today, or falls before the server time.
 */
package com.galnero.ui.view.calendar.month;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.MonthTicketInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * 功能：显示一个月的日历
 */
public class MonthView extends LinearLayout {

  /** A factory used when creating new instances of this class during inflation. */
  public static MonthView create(ViewGroup parent, LayoutInflater inflater,
                                 DateFormat weekdayNameFormat, Calendar today) {
    return create(parent, inflater, weekdayNameFormat, today, null);
  }

  public static MonthView create(ViewGroup parent, LayoutInflater inflater,
                                 DateFormat weekdayNameFormat, Calendar today, List<CalendarCellDecorator> decorators) {
    // Inflating without attaching to the parent returns the MonthView itself; title and grid are
    // found in onFinishInflate during this call.
    final MonthView view = (MonthView) inflater.inflate(R.layout.month, parent, false);
    int firstDayOfWeek = today.get(Calendar.DAY_OF_WEEK);
    today.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
    return view;
  }

  TextView title;
  LinearLayout grid;

  public MonthView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    title = (TextView) findViewById(R.id.title);
    grid = (LinearLayout) findViewById(R.id.calendar_grid);
  }

  /**
   * 刷新日历
   * @param month  日历单位
   * @param cells
   * @param monthDayList 有车票的日期列表
   * @param onShowDateListenner 显示日期的监听
   */
  public void init(MonthDescriptor month, List<List<MonthCellDescriptor>> cells,
                   List<MonthTicketInfo.MonthDay> monthDayList, MonthAdapter.OnShowDateListener onShowDateListenner) {
    //显示年月
    String dates = TimeUtil.dateFormatToString(month.getDate(), "yyyy-MM");
    // The yyyy-MM string is split on '-', so part 0 is the year and part 1 the two-digit month,
    // shown with the 年 and 月 suffixes.
    title.setText(dates.split("-")[0]+"年"+dates.split("-")[1]+"月");
    int numRows = cells.size();
    //total rows is 6, we need keep this height even if there are less rows.
    // Some months have 4, 5 or 6 weeks.
    for(int i=0;i< 6;i++) {
      // Assumes calendar_grid has at least six row children and each row has at least as many cell
      // children as the week list holds.
      LinearLayout weekRow = (LinearLayout) grid.getChildAt(i);
      if (i < numRows) {
        weekRow.setVisibility(View.VISIBLE);
        List<MonthCellDescriptor> week = cells.get(i);
        for (int c=0; c < week.size(); c++) {
          final MonthCellDescriptor cell = week.get(c);
          ViewGroup calendarCellView = (ViewGroup) weekRow.getChildAt(c);
          calendarCellView.setTag(cell);
          TextView dateText = (TextView)calendarCellView.getChildAt(0);
          TextView isSaleText = (TextView)calendarCellView.getChildAt(1);

          //日历当前日期
          final Date cellDate = cell.getDate();
          String dayText = Integer.toString(cell.getValue());
          dateText.setText(dayText);

          Resources res = getContext().getResources();
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
          String cellDateStr=sdf.format(cellDate);//日历cell日期
          // Server time, not the device clock, decides which day is today and which days are past,
          // and it is read again for each cell.
          Date ServerDate = new Date(TimeUtil.getServerTime());
          String curentDateStr=sdf.format(ServerDate);//服务器日期


          ColorStateList noTodayCsl = res.getColorStateList(R.color.calendar_month_notoday_text_color);
          ColorStateList todayCsl = res.getColorStateList(R.color.calendar_month_today_text_color);
          ColorStateList grayDayCsl=res.getColorStateList(R.color.calendar_month_gray_day_text_color);

          if(cell.isCurrentMonth()){//属于当月
            // Re-enabling is needed because a recycled cell may have been disabled when it last
            // showed a day outside the month.
            dateText.setEnabled(true);
            dateText.setTextColor(noTodayCsl);
            if (cell.isToday()){//是当天
              dateText.setTextColor(todayCsl);
            }else {//非当天 前后比较
              // A positive difference means the cell's time is earlier than the server time, so
              // the day is past and shown gray; today was already handled by isToday.
              if(ServerDate.getTime()-cellDate.getTime() > 0){//不属于后面日期
                dateText.setTextColor(grayDayCsl);//置灰
              }else {
                dateText.setTextColor(noTodayCsl);
              }
            }
          }else{
            //置灰
            dateText.setTextColor(Color.WHITE);
            dateText.setClickable(false);
            dateText.setEnabled(false);
          }

          // The default background is set first, so a recycled cell that was today before loses
          // the today background.
          dateText.setBackgroundResource(R.drawable.calendar_month_text_bg);

            // Compares whole days through the formatted strings and does not check isCurrentMonth,
            // so an adjacent-month cell on today's date also gets this background.
            if(cellDateStr.equals(curentDateStr)){//今天
                dateText.setBackgroundResource(R.drawable.month_calendar_today_bg);
            }

          isSaleText.setVisibility(View.INVISIBLE);
          //有票的日期显示标记
          if(monthDayList!=null && monthDayList.size()>0 && cell.isCurrentMonth()){
            for (int m=0;m<monthDayList.size();m++){
              MonthTicketInfo.MonthDay monthDay = monthDayList.get(m);
              String monthDayS = monthDay.date;
               if(monthDayS.equals(cellDateStr)){
                 isSaleText.setVisibility(View.VISIBLE);
                 break;
               }
            }

          }
          dateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              if(onShowDateListenner!=null){
              onShowDateListenner.showDate(cellDate);}
            }
          });

        }
      } else {
        weekRow.setVisibility(View.GONE);
      }
    }

  }
}
