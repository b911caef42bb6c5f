/*
 * Reads the demo user's trips straight from the server, then checks MyTripActivity against them.
 * The week strip is stepped to the next trip day, tapping that day lists its ride, and the month
 * calendar must mark exactly the days that have trips. The field trips is filled by the server
 * callback, and the test waits on it before going on.
 */
package com.galnero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.DemoUser;
import com.galnero.R;
import com.galnero.ui.Ui;
import com.galnero.TestServer;
import com.galnero.entity.ValidLineInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.DayTicketsParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.view.calendar.month.CalendarPickerView;
import com.galnero.ui.view.calendar.month.MonthCellDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyTripActivityTest {

    /**
     * Set by the getDayTickets callback; it stays null until the server answers, which is what the
     * wait checks.
     */
    private List<ValidLineInfo> trips;

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void aBoughtDayListsItsRideAndIsMarkedOnTheMonthCalendar() {
        // the demo user's trips as the server keeps them: the seed's past trip and the next bookable days
        UrlHttpManager.getInstance().getDayTickets(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                trips = ((DayTicketsParser) resultData.mParser).dayTicketsInfo.ticketList;
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
            }
        }, LocalDate.now().minusDays(60).toString(), LocalDate.now().plusDays(60).toString(), 50, 1, 1);
        // The range asked for runs 60 days either side of today.
        TestServer.waitFor(() -> trips != null);
        // yyyy-MM-dd strings compare in calendar order and match LocalDate.toString, so plain
        // string comparison works below.
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        Set<String> bought = new HashSet<>();
        ValidLineInfo next = null;
        // Collects every trip day. next is the first trip, in list order, whose day is today or
        // later.
        for (ValidLineInfo t : trips) {
            bought.add(ymd.format(t.startTime));
            if (next == null && ymd.format(t.startTime).compareTo(LocalDate.now().toString()) >= 0) next = t;
        }

        MainActivity main = Ui.main();
        main.findViewById(R.id.flUser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tripLayout).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyTripActivity.class.getName(), intent.getComponent().getClassName());
        MyTripActivity screen = Robolectric.buildActivity(MyTripActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // on the week strip, go to the next bought day and tap it: its ride is listed
        String day = new SimpleDateFormat("d").format(next.startTime);
        View cell = null;
        // Checks the shown week, then steps forward up to three weeks, stopping as soon as the day
        // appears. A trip further out leaves cell null.
        for (int week = 0; week < 3 && (cell = dayCell(screen, day)) == null; week++) {
            screen.findViewById(R.id.tvWeekNext).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        cell.performClick();
        ListView rides = (ListView) screen.findViewById(R.id.mListView);
        TestServer.waitFor(() -> rides.isShown() && rides.getChildCount() > 0);
        assertEquals(next.onSiteName, ((TextView) rides.getChildAt(0).findViewById(R.id.tvOnSite)).getText().toString());
        assertEquals(next.startTimeStr, ((TextView) rides.getChildAt(0).findViewById(R.id.tvTime)).getText().toString());

        // the month calendar opens at that day, and marks the bought days and no others
        screen.findViewById(R.id.tvWeekMonth).performClick();
        CalendarPickerView calendar = (CalendarPickerView) screen.findViewById(R.id.calendar_view);
        TestServer.waitFor(() -> calendar.isShown() && calendar.getChildCount() > 0);
        // Only the first month page is checked.
        ViewGroup month = (ViewGroup) calendar.getChildAt(0).findViewById(R.id.calendar_grid);
        int marked = 0;
        for (int w = 0; w < month.getChildCount(); w++) {
            ViewGroup row = (ViewGroup) month.getChildAt(w);
            // Week rows that are not shown, in a month needing fewer weeks, are skipped.
            for (int d = 0; row.isShown() && d < row.getChildCount(); d++) {
                ViewGroup c = (ViewGroup) row.getChildAt(d);
                MonthCellDescriptor date = (MonthCellDescriptor) c.getTag();
                // Days of neighbouring months are skipped, so only the shown month's own days are
                // checked.
                if (!date.isCurrentMonth()) continue;
                boolean isBought = bought.contains(ymd.format(date.getDate()));
                // Child 1 of the cell is the mark. The date is the failure message, so a failure
                // names the day.
                assertEquals(ymd.format(date.getDate()), isBought, c.getChildAt(1).getVisibility() == View.VISIBLE);
                if (isBought) marked++;
            }
        }
        // At least one mark must be seen, so a month with no bought day cannot pass by checking
        // nothing.
        assertTrue(marked > 0);
    }

    /**
     * Returns the strip cell whose second child reads the day, or null when the shown week lacks
     * it.
     */
    private static View dayCell(MyTripActivity screen, String day) {
        ViewGroup strip = (ViewGroup) screen.findViewById(R.id.llWeekDays);
        for (int i = 0; i < strip.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) strip.getChildAt(i);
            if (((TextView) cell.getChildAt(1)).getText().toString().equals(day)) return cell;
        }
        return null;
    }
}
