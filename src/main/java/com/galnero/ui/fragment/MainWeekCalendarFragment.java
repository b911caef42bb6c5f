/*
 * Week calendar strip with a day page below it. selectDate is the single state: setSelectDate
 * changes it, rebuilds the strip through showWeek and reloads the DayTicketPage for that date. Day
 * cells, the previous and next arrows, and setToday all go through setSelectDate. initData creates
 * the page and draws the first week, and setSelectDate only updates the screen once that page
 * exists.
 */
package com.galnero.ui.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.ui.activity.MyTripActivity;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.page.DayTicketPage;
import com.galnero.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Week calendar for MyTripActivity: a strip with the seven days around the selected date, and a
 * DayTicketPage below it with that day's rides. A tap on a day selects it, the arrows move the
 * selection by a week, and the month title opens the month calendar at the selected date.
 */
public class MainWeekCalendarFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private TextView tvWeekMonth;
    private LinearLayout llWeekDays;
    private FrameLayout flWeekDayContent;
    private DayTicketPage dayTicketPage;

    /**
     * Dates reach DayTicketPage and TimeUtil.getWeek as yyyy-MM-dd strings.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Starts at the server's current time. It is a field, so the chosen date survives a recreated
     * view.
     */
    private Date selectDate = new Date(TimeUtil.getServerTime());

    @Override
    protected View initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_main_week_calendar, null);
        tvWeekMonth = (TextView) rootView.findViewById(R.id.tvWeekMonth);
        llWeekDays = (LinearLayout) rootView.findViewById(R.id.llWeekDays);
        flWeekDayContent = (FrameLayout) rootView.findViewById(R.id.flWeekDayContent);
        tvWeekMonth.setOnClickListener(this);
        rootView.findViewById(R.id.tvWeekPrev).setOnClickListener(this);
        rootView.findViewById(R.id.tvWeekNext).setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void initData() {
        // A new page for every view, so it never holds views of an earlier one.
        dayTicketPage = new DayTicketPage(getActivity(), sdf.format(selectDate));
        // The container may still hold the page of an earlier view, so it is emptied before the
        // new one is added.
        flWeekDayContent.removeAllViews();
        flWeekDayContent.addView(dayTicketPage.initView());
        dayTicketPage.initData();
        showWeek();
    }

    /**
     * May be called before the view exists; the date is then shown once it does.
     */
    public void setSelectDate(Date date) {
        selectDate = date;
        // The page is null until initData has run. In that case only the date is stored, and
        // initData uses it later.
        if (dayTicketPage != null) {
            showWeek();
            dayTicketPage.setDate(sdf.format(selectDate));
            // Reloads the rides for the new date in the existing page instead of building a new
            // one.
            dayTicketPage.initData();
        }
    }

    public void setToday() {
        setSelectDate(new Date(TimeUtil.getServerTime()));
    }

    /**
     * Rebuilds the strip for the week that holds selectDate.
     */
    private void showWeek() {
        tvWeekMonth.setText(TimeUtil.dateFormatToString(selectDate, "yyyy年MM月") + " ▼");

        Calendar day = Calendar.getInstance();
        day.setTime(selectDate);
        // Steps back to the first day of the week. If the week starts on Sunday (1) and the date
        // is a Wednesday (4), (4 - 1 + 7) % 7 = 3 days back. If it starts on Monday (2) and the
        // date is a Sunday (1), (1 - 2 + 7) % 7 = 6 days back. Adding 7 keeps the remainder from
        // going negative.
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));

        llWeekDays.removeAllViews();
        // Every cell has width 0 and weight 1, so the seven days share the strip equally.
        for (int i = 0; i < 7; i++) {
            llWeekDays.addView(createDayView(getActivity(), day.getTime()),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            day.add(Calendar.DATE, 1);
        }
    }

    private View createDayView(Context context, final Date date) {
        // A difference of zero days marks the selected cell, whatever the time of day in either
        // date.
        boolean isSelected = TimeUtil.howManyDays(selectDate, date) == 0;
        // The selected colour wins over the today colour, and the today colour wins over the
        // normal one.
        int textColor = getResources().getColor(isSelected ? R.color.h_week_selected_text
                : TimeUtil.isToday(date) ? R.color.h_week_today_text : R.color.h_week_text);

        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        int padding = Utils.dipToPx(context, 6);
        cell.setPadding(0, padding, 0, padding);
        if (isSelected) {
            cell.setBackgroundColor(getResources().getColor(R.color.h_week_selected_bg));
        }

        TextView tvWeek = new TextView(context);
        tvWeek.setText(TimeUtil.getWeek(sdf.format(date)));
        tvWeek.setTextSize(12);
        // The weekday label has its own colour, except in the selected cell, where it matches the
        // day number.
        tvWeek.setTextColor(isSelected ? textColor : getResources().getColor(R.color.h_week_weekday_text));
        cell.addView(tvWeek);

        TextView tvDay = new TextView(context);
        tvDay.setText(TimeUtil.dateFormatToString(date, "d"));
        tvDay.setTextSize(16);
        tvDay.setTextColor(textColor);
        cell.addView(tvDay);

        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setSelectDate rebuilds the whole strip, so this cell is replaced by a new one.
                setSelectDate(date);
            }
        });
        return cell;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvWeekPrev:
                // Moving by exactly seven days keeps the weekday and lands in the previous or next
                // week.
                setSelectDate(TimeUtil.getRelativeDate(selectDate, -7));
                break;
            case R.id.tvWeekNext:
                setSelectDate(TimeUtil.getRelativeDate(selectDate, 7));
                break;
            case R.id.tvWeekMonth:
                ((MyTripActivity) getActivity()).getMainContentFragment().switchToMonthCalendar(selectDate);
                break;
            default:
                break;
        }
    }
}
