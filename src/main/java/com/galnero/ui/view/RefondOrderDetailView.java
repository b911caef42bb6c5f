/*
 * Builds one month page of the refund-detail calendar: create inflates the layout and keeps its
 * title and grid, then init fills the grid's week rows from the cell descriptors. For each day,
 * initData looks up the yyyy-MM-dd string in the refund list. On a match it shows the amount and a
 * state text that getStateText picks from the single order status. Days outside the month are then
 * disabled and their text made invisible.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.ui.adapter.RefondOrderDetailAdapter;
import com.galnero.ui.view.calendar.month.CalendarCellDecorator;
import com.galnero.ui.view.calendar.month.MonthCellDescriptor;
import com.galnero.ui.view.calendar.month.MonthDescriptor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 退票明细的月历：退掉的日期显示票价和退票状态
 */
public class RefondOrderDetailView {
    public Context context;
    /**
     * 月份标题
     */
    TextView title;
    /**
     * Six week rows, each a LinearLayout whose children are day cells holding tvDate, tvState,
     * tvMoney and tvLabels; init reads both rows and cells by index.
     */
    LinearLayout grid;

    /**
     * 退票单状态(1、3、5、6退票中，2、4、7审核未通过，8退票成功)
     */
    private int orderStatus = 8;

    /**
     * Read while init runs, so it must be set before init to take effect; one status applies to
     * every refunded day of the view.
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * 创建视图
     */
    public View create(Context context, DateFormat weekdayNameFormat, Calendar today,
                       List<CalendarCellDecorator> decorators) {
        // create must run before init, which uses the context, title and grid set here; the view
        // is inflated with no parent, so the caller attaches it.
        this.context = context;

        View view = View.inflate(context, R.layout.view_day_ticket, null);

        title = (TextView) view.findViewById(R.id.title);
        grid = (LinearLayout) view.findViewById(R.id.calendar_grid);

        return view;
    }

    public void init(MonthDescriptor month, List<List<MonthCellDescriptor>> cells,
                     List<RefondOrderDetailAdapter.RefondOrder> refondOrderList) {

        //设置月份
        String formatDate = TimeUtil.dateFormatToString(month.getDate(), "yyyy-MM");
        // Splits the yyyy-MM string at the dash into year and month, so the month keeps its
        // leading zero before 月.
        title.setText(formatDate.split("-")[0] + "年" + formatDate.split("-")[1] + "月");

        int numRows = cells.size();
        // The loop always walks six rows; rows past the month's week count are hidden, so a four-
        // or five-week month leaves no empty rows showing.
        for (int i = 0; i < 6; i++) {
            LinearLayout weekRow = (LinearLayout) grid.getChildAt(i);
            if (i < numRows) {
                weekRow.setVisibility(View.VISIBLE);
                List<MonthCellDescriptor> week = cells.get(i);
                for (int c = 0; c < week.size(); c++) {
                    MonthCellDescriptor cell = week.get(c);
                    View calendarCellView = weekRow.getChildAt(c);
                    // The cell descriptor is stored on the view as its tag, so code that gets the
                    // view back can read its date.
                    calendarCellView.setTag(cell);
                    TextView cellView = (TextView) calendarCellView.findViewById(R.id.tvDate);
                    TextView tvState = (TextView) calendarCellView.findViewById(R.id.tvState);
                    TextView tvMoney = (TextView) calendarCellView.findViewById(R.id.tvMoney);
                    TextView tvLabels = (TextView) calendarCellView.findViewById(R.id.tvLabels);
                    tvLabels.setVisibility(View.GONE);

                    Date date = cell.getDate();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // Compared as a string with RefondOrder.date, which uses the same yyyy-MM-dd
                    // form.
                    String dateStr = sdf.format(date);

                    cellView.setText(Integer.toString(cell.getValue()));

                    // Runs before the out-of-month check below, so a neighbouring-month day that
                    // matches a refund is still disabled and transparent.
                    initData(refondOrderList, calendarCellView, cellView, tvState, tvMoney, dateStr);

                    // 非本月日期不可点击，文字透明
                    if (!cell.isCurrentMonth()) {
                        calendarCellView.setEnabled(false);
                        cellView.setTextColor(0);
                        tvMoney.setTextColor(0);
                        tvState.setTextColor(0);
                    }
                }
            } else {
                weekRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A refunded day shows its price and the refund state; other days are disabled and show
     * neither. A null list leaves the state and price text as they were.
     */
    private void initData(List<RefondOrderDetailAdapter.RefondOrder> refondOrderList, View calendarCellView,
                          TextView cellView, TextView tvState, TextView tvMoney, String dateStr) {
        // Reset first so a cell enabled or selected by an earlier init of the same view does not
        // stay that way.
        calendarCellView.setEnabled(false);
        calendarCellView.setSelected(false);
        if (refondOrderList != null) {
            boolean hasData = false;
            for (RefondOrderDetailAdapter.RefondOrder refondOrder : refondOrderList) {
                // Exact string match; the loop stops at the first match, so with duplicate dates
                // only the first entry's amount is shown.
                if (dateStr.equals(refondOrder.date)) {
                    hasData = true;
                    calendarCellView.setEnabled(true);
                    cellView.setTextColor(context.getResources().getColor(R.color.color_main_text));
                    tvMoney.setText("¥" + refondOrder.money);
                    tvMoney.setTextColor(context.getResources().getColor(R.color.color_main_text));
                    tvState.setText(getStateText());
                    tvState.setTextColor(context.getResources().getColor(R.color.color_assist_text));
                    break;
                }
            }
            if (!hasData) {
                tvState.setText("");
                tvMoney.setText("");
            }
        }
    }

    /**
     * Any status other than 1, 3, 5, 6 and 8, including the not-approved ones 2, 4 and 7, gives
     * empty text.
     */
    private String getStateText() {
        switch (orderStatus) {
            case 1:
            case 3:
            case 5:
            case 6:
                return "退票中";
            case 8:
                return "已退";
            default:
                return "";
        }
    }

}
