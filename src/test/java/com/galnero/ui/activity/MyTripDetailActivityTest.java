/*
 * Drives the trip calendar through to rating a finished ride, against the test server with the
 * demo user logged in. The test opens MyTripActivity and pages the week strip back until it holds
 * the day two days ago. It taps that day, opens the first ride in the list, and builds
 * MyTripDetailActivity from the intent that tap started. It then follows the rate button to
 * WebViewActivity and sends the evaluation page's URL itself with a score. Pausing and resuming
 * the detail screen then shows the rated state.
 */
package com.galnero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.DemoUser;
import com.galnero.R;
import com.galnero.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MyTripDetailActivityTest {

    /**
     * Runs before each test, so every test starts with the server up and the demo user signed in.
     */
    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void aFinishedTripOpensFromTheCalendarAndItsDriverGetsRated() throws Exception {
        MyTripActivity trips = Robolectric.buildActivity(MyTripActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyTripActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the seed's demo user rode two days ago
        String day = String.valueOf(LocalDate.now().minusDays(2).getDayOfMonth());
        View cell = null;
        // Looks in the week shown first and taps back only while the day is still missing, so a
        // day in the current week needs no paging.
        for (int week = 0; week < 2 && (cell = dayCell(trips, day)) == null; week++) {
            trips.findViewById(R.id.tvWeekPrev).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Tapping the day loads its rides, so the list must be shown and have at least one row
        // before its first row is clicked.
        cell.performClick();
        ListView rides = (ListView) trips.findViewById(R.id.mListView);
        TestServer.waitFor(() -> rides.isShown() && rides.getChildCount() > 0);
        rides.performItemClick(rides.getChildAt(0), 0, 0);
        // The intent the row click started is reused to build the detail screen, so the detail
        // gets the same extras the list passed.
        Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyTripDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        ActivityController<MyTripDetailActivity> controller = Robolectric.buildActivity(MyTripDetailActivity.class, detailIntent).setup();
        MyTripDetailActivity detail = controller.get();
        Button rate = (Button) detail.findViewById(R.id.btnTicket);
        // Waiting for the button to be enabled keeps the text assertion from running before the
        // detail has filled it in.
        TestServer.waitFor(() -> rate.isEnabled());
        assertEquals("行程已结束，点击评价", rate.getText().toString());
        // The detail must show the same boarding stop text as the list row it was opened from.
        assertEquals(((TextView) rides.getChildAt(0).findViewById(R.id.tvOnSite)).getText(),
                ((TextView) detail.findViewById(R.id.tvOnSite)).getText());

        rate.performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String page = web.getStringExtra("url");
        // The evaluation URL carries the ticket code as a query parameter, and the score is
        // appended after it below.
        assertTrue(page, page.contains("webapp=evaluate&ticket_code="));
        // the evaluation page is a web form; sending it with five stars is what the page does
        try (InputStream in = new URL(page + "&score=5").openStream()) {
            // The \A delimiter makes Scanner return the whole response body as one token, so a
            // single contains check covers the page.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("5 of 5"));
        }

        // Pause then resume is how the test gets the detail to show a rating made outside it,
        // checked as the button's new text.
        controller.pause().resume();
        TestServer.waitFor(() -> "已评价".equals(rate.getText().toString()));
    }

    /**
     * Returns the strip's child whose second child (index 1) shows exactly the given day text, or
     * null when no cell in the shown week matches; each child is cast to a ViewGroup with a
     * TextView at index 1.
     */
    private static View dayCell(MyTripActivity trips, String day) {
        ViewGroup strip = (ViewGroup) trips.findViewById(R.id.llWeekDays);
        for (int i = 0; i < strip.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) strip.getChildAt(i);
            if (((TextView) cell.getChildAt(1)).getText().toString().equals(day)) return cell;
        }
        return null;
    }
}
