/*
 * Renders one month of a single-date picker as a fixed 6x7 grid of CalendarItemView cells. create
 * must run first: it builds the grid once, loads the spring travel window from cached common JSON,
 * or from fixed dates when nothing is cached, and returns the root view. init then fills the
 * existing cells for a given month: the day number, the lunar label, ticket availability through
 * initData, the selection taken from the shared selectedList, the handling of past and other-month
 * days, and the travel-window flag. A click on a cell edits selectedList and then tells the caller
 * through DaySelectAdapter.Listener.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.AreaLineCalenderInfo;
import com.galnero.entity.CommonDataInfo;
import com.galnero.network.parser.CommonDataParser;
import com.galnero.ui.adapter.DaySelectAdapter;
import com.galnero.ui.view.calendar.month.CalendarCellDecorator;
import com.galnero.ui.view.calendar.month.MonthCellDescriptor;
import com.galnero.ui.view.calendar.month.MonthDescriptor;
import com.galnero.utils.LunarCalendarUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DaySelectView {
    public Context context;
    /**
     * Holds six horizontal week rows of seven cells each; create builds it once and every init
     * call reuses it.
     */
    LinearLayout grid;
    TextView title;
    /**
     * Shared with the caller by reference, so dates that a click adds or removes in init are seen
     * by the caller directly; entries are yyyy-MM-dd strings compared with each cell's formatted
     * date.
     */
    private ArrayList<String> selectedList;
    /**
     * Inclusive bounds of the travel window used in init to flag unselected days from today on;
     * only create sets them.
     */
    private Date sprintTransportStart;
    private Date sprintTransportStop;

    public View create(Context context, DateFormat weekdayNameFormat, Calendar today, List<CalendarCellDecorator> decorators) {
        this.context = context;
        final View view = View.inflate(context, R.layout.view_day_select, null);
        final int originalDayOfWeek = today.get(Calendar.DAY_OF_WEEK);
        title = (TextView) view.findViewById(R.id.title);
        grid = (LinearLayout) view.findViewById(R.id.calendar_grid);
        // Six rows are enough for any month, since a month spans at most six calendar weeks; init
        // hides the rows a given month does not need.
        for (int i = 0; i < 6; i++) {
            LinearLayout vLinearLayout = new LinearLayout(context);
            vLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams hLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hLayoutParams.topMargin = 1;
            hLayoutParams.bottomMargin = 1;
            vLinearLayout.setLayoutParams(hLayoutParams);
            for (int j = 0; j < 7; j++) {
                CalendarItemView calendarView = new CalendarItemView(context);

                // Zero width with weight 1 splits each row into seven equal columns, and the
                // 1-pixel margins make the gaps between cells.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.leftMargin = 1;
                layoutParams.rightMargin = 1;
                calendarView.setLayoutParams(layoutParams);
                vLinearLayout.addView(calendarView);
            }
            grid.addView(vLinearLayout);
        }
        // An empty preference means no cached common data. Cached JSON that parses to no
        // CommonDataInfo makes create return null instead of the view.
        String jStr = PrefManager.getPrefString("pref_key_common_json", "");
        if (!TextUtils.isEmpty(jStr)) {//获取缓存的春运时间
            CommonDataParser dataInfo = new CommonDataParser();
            dataInfo.parser(jStr);
            CommonDataInfo mCommonDataInfo = dataInfo.commonDataInfo;
            if (null != mCommonDataInfo) {
                sprintTransportStart = TimeUtil.getDate(mCommonDataInfo.springConfig.startDate, "yyyy-MM-dd");
                sprintTransportStop = TimeUtil.getDate(mCommonDataInfo.springConfig.endDate, "yyyy-MM-dd");
            } else {
                return null;
            }
        } else {
            // Without cached data, a fixed window is used.
            sprintTransportStart = TimeUtil.getDate("2016-01-24", "yyyy-MM-dd");
            sprintTransportStop = TimeUtil.getDate("2016-03-03", "yyyy-MM-dd");
        }

        today.set(Calendar.DAY_OF_WEEK, originalDayOfWeek);
        return view;
    }

    public void setSelectedList(ArrayList<String> selectedList) {
        this.selectedList = selectedList;
    }

    public void init(final MonthDescriptor month, List<List<MonthCellDescriptor>> cells, ArrayList<AreaLineCalenderInfo> scheduleDate, final DaySelectAdapter.Listener listener) {
        // Formatting today and parsing it back drops the time of day, so currentDate is midnight
        // today and today itself does not count as past.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = null;
        try {
            currentDate = sdf.parse(sdf.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final SimpleDateFormat finalSdf = sdf;
        final int numRows = cells.size();
        String formatDate = TimeUtil.dateFormatToString(month.getDate(), "yyyy-MM");
        // The month is formatted as yyyy-MM and split, so the title shows the year part followed
        // by 年 and the month part followed by 月.
        title.setText(formatDate.split("-")[0] + "年" + formatDate.split("-")[1] + "月");
        for (int i = 0; i < 6; i++) {
            final LinearLayout weekRow = (LinearLayout) grid.getChildAt(i);
            // Rows past the month's week count are hidden, so a five-week month shows five rows.
            if (i < numRows) {
                weekRow.setVisibility(View.VISIBLE);
                List<MonthCellDescriptor> week = cells.get(i);
                for (int c = 0; c < week.size(); c++) {
                    final MonthCellDescriptor cell = week.get(c);
                    final CalendarItemView calendarCellView = (CalendarItemView) weekRow.getChildAt(c);
                    final Date date = cell.getDate();
                    final String dateStr = finalSdf.format(date);
                    // Each cell is reset first, because the same cell objects are reused for every
                    // month shown.
                    calendarCellView.setEnabled(false);
                    calendarCellView.setInThisMonth(false);
                    // The day number is the last two characters of the yyyy-MM-dd string with a
                    // leading zero removed: a string ending in 05 shows 5, and one ending in 21
                    // shows 21.
                    String datenew = dateStr.substring(dateStr.length() - 2, dateStr.length());
                    if (datenew.startsWith("0")) {
                        datenew = datenew.substring(datenew.length() - 1, datenew.length());
                    }
                    calendarCellView.setDateText(datenew);
                    Calendar calCalendar = Calendar.getInstance();
                    calCalendar.setTime(date);
                    String lunarDate = new LunarCalendarUtil(calCalendar).toString();
                    calendarCellView.setLunarText(lunarDate);
                    // The next day's lunar label is checked: if it is 春节, this cell is the eve
                    // before it and is labelled 除夕 instead.
                    calCalendar.add(Calendar.DAY_OF_YEAR, 1);
                    String nextLunarDate = new LunarCalendarUtil(calCalendar).toString();
                    if (nextLunarDate.equals("春节")) {
                        calendarCellView.setLunarText("除夕");
                    }
                    if (calendarCellView.getLunarText().equals("春节") || calendarCellView.getLunarText().equals("除夕")) {
                        calendarCellView.setLunarFestival(true);
                    } else {
                        calendarCellView.setLunarFestival(false);
                    }
                    // initData runs before the month checks below, so its setEnabled(false) is
                    // overwritten for today and later days of this month.
                    initData(scheduleDate, cell, calendarCellView, dateStr);
                    // A cell is selected only if its date string appears in selectedList; a null
                    // or empty list clears the selection on every cell.
                    if (null != selectedList && selectedList.size() > 0) {
                        boolean has = false;
                        for (String date1 : selectedList) {
                            if (dateStr.equals(date1)) {
                                has = true;
                                calendarCellView.setSelected(true);
                                break;
                            }
                        }
                        if (!has) {
                            calendarCellView.setSelected(false);
                        }
                    } else {
                        calendarCellView.setSelected(false);
                    }
                    if (cell.isCurrentMonth()) {
                        // Days before midnight today are still shown as part of the month but are
                        // disabled; today and later days of the month are enabled.
                        if (currentDate.getTime() - date.getTime() > 0) {//过去时间
                            calendarCellView.setInThisMonth(true);
                            calendarCellView.setEnabled(false);
                            if (!calendarCellView.isSelected()) {
                            }
                        } else {
                            calendarCellView.setEnabled(true);
                            calendarCellView.setInThisMonth(true);
                            // Only unselected cells get their travel-window flag updated, by
                            // comparing milliseconds against the inclusive start and stop; a
                            // selected cell keeps whatever flag it had.
                            if (!calendarCellView.isSelected()) {
                                if (date.getTime() >= sprintTransportStart.getTime() && date.getTime() <= sprintTransportStop.getTime()) {
                                    calendarCellView.setInSprint(true);
                                } else {
                                    calendarCellView.setInSprint(false);
                                }
                            }
                        }
                    } else {
                        calendarCellView.setEnabled(false);
                        calendarCellView.setInThisMonth(false);
                    }
                    // selectedList must have been set through setSelectedList, since it is used
                    // here without a null check. Clicking a listed date removes it; otherwise the
                    // list is cleared and only this date is added, so after a click the list holds
                    // at most one date. doSuccess is called in both cases.
                    calendarCellView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            calendarCellView.setSelected(!calendarCellView.isSelected());
                            calendarCellView.setSelected(!calendarCellView.isSelected());
                            if (selectedList.contains(dateStr)) {
                                selectedList.remove(dateStr);
                            } else {
                                selectedList.clear();
                                selectedList.add(dateStr);
                            }
                            listener.doSuccess();

                        }
                    });
                }
            } else {
                weekRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the availability label for one cell: the first schedule entry whose date matches the
     * cell's date string shows 有票 only when its status is 2, while any other status or no matching
     * entry clears the label. With a null list the label is left as an earlier init set it on this
     * reused cell.
     */
    private void initData(ArrayList<AreaLineCalenderInfo> scheduleDate, MonthCellDescriptor cell, CalendarItemView calendarCellView, String dateStr) {
        calendarCellView.setEnabled(false);
        if (scheduleDate != null) {
            boolean hasData = false;
            for (AreaLineCalenderInfo lineScheduleInfo : scheduleDate) {
                if (dateStr.equals(lineScheduleInfo.date)) {
                    hasData = true;
                    if (lineScheduleInfo.status == 1) {
                        calendarCellView.setStateText(null);
                    } else if (lineScheduleInfo.status == 2) {
                        calendarCellView.setStateText("有票");
                    } else {
                        calendarCellView.setStateText(null);
                    }
                    break;
                }
            }
            if (!hasData) {
                calendarCellView.setStateText(null);
            }
        }
    }
}
