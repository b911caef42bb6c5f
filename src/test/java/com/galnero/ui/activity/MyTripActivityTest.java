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
import com.galnero.TestServer;
import com.galnero.entity.TicketInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.MyTicketListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.view.calendar.month.CalendarPickerView;
import com.galnero.ui.view.calendar.month.MonthCellDescriptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyTripActivityTest {

    private List<TicketInfo> tickets;

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void aBoughtDayListsItsRideAndIsMarkedOnTheMonthCalendar() {
        UrlHttpManager.getInstance().getCurrentTicket(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                tickets = ((MyTicketListParser) resultData.mParser).ticketList;
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
            }
        }, 1);
        TestServer.waitFor(() -> tickets != null);
        Map<String, TicketInfo> byDay = new HashMap<>();
        TicketInfo first = null;
        for (TicketInfo t : tickets) {
            byDay.put(t.startDate, t);
            if (first == null || t.startDate.compareTo(first.startDate) < 0) first = t;
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
        main.findViewById(R.id.flUser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tripLayout).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyTripActivity.class.getName(), intent.getComponent().getClassName());
        MyTripActivity trips = Robolectric.buildActivity(MyTripActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // on the week strip, go to the first bought day and tap it: its ride is listed
        String day = String.valueOf(Integer.parseInt(first.startDate.substring(8)));
        View cell = null;
        for (int week = 0; week < 3 && (cell = dayCell(trips, day)) == null; week++) {
            trips.findViewById(R.id.tvWeekNext).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        cell.performClick();
        ListView rides = (ListView) trips.findViewById(R.id.mListView);
        TestServer.waitFor(() -> rides.isShown() && rides.getChildCount() > 0);
        assertEquals(first.onSiteName, ((TextView) rides.getChildAt(0).findViewById(R.id.tvOnSite)).getText().toString());
        assertEquals(first.startTime.substring(0, 5), ((TextView) rides.getChildAt(0).findViewById(R.id.tvTime)).getText().toString());

        // the month calendar opens at that day, and marks the bought days and no others
        trips.findViewById(R.id.tvWeekMonth).performClick();
        CalendarPickerView calendar = (CalendarPickerView) trips.findViewById(R.id.calendar_view);
        TestServer.waitFor(() -> calendar.isShown() && calendar.getChildCount() > 0);
        ViewGroup month = (ViewGroup) ((ViewGroup) calendar.getChildAt(0)).findViewById(R.id.calendar_grid);
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        int marked = 0;
        for (int w = 0; w < month.getChildCount(); w++) {
            ViewGroup row = (ViewGroup) month.getChildAt(w);
            for (int d = 0; row.isShown() && d < row.getChildCount(); d++) {
                ViewGroup c = (ViewGroup) row.getChildAt(d);
                MonthCellDescriptor date = (MonthCellDescriptor) c.getTag();
                if (!date.isCurrentMonth()) continue;
                boolean bought = byDay.containsKey(ymd.format(date.getDate()));
                assertEquals(ymd.format(date.getDate()), bought, c.getChildAt(1).getVisibility() == View.VISIBLE);
                if (bought) marked++;
            }
        }
        assertTrue(marked > 0);
    }

    private static View dayCell(MyTripActivity trips, String day) {
        ViewGroup strip = (ViewGroup) trips.findViewById(R.id.llWeekDays);
        for (int i = 0; i < strip.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) strip.getChildAt(i);
            if (((TextView) cell.getChildAt(1)).getText().toString().equals(day)) return cell;
        }
        return null;
    }
}
