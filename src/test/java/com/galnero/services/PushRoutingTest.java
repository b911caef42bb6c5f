/*
 * Taps notifications of each routed msg_type and delivers them to the running MainActivity through
 * newIntent, then checks the screen each one opens. A notice push must update the home screen's
 * notice bar instead of adding a notification. Pushes go through PushIntentServiceTest's helpers,
 * so each follows the same service path.
 */
package com.galnero.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.ui.activity.LineDetailActivity;
import com.galnero.ui.activity.MainActivity;
import com.galnero.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void everyOtherRoutedTypeOpensItsScreenAndANoticeGoesToTheOpenHomeScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the notice bar exists, since the type 14 content at the end is written into
        // it.
        TestServer.waitFor(() -> main.get().findViewById(R.id.tvNotice) != null);
        // Counts the notifications already present, so the final check covers only those this test
        // adds.
        int before = PushIntentServiceTest.notifications().size();

        // Type 2 opens custom.open_url in WebViewActivity as its "url" extra.
        main.newIntent(tapOn("{\"title\":\"活动\",\"msg_type\":2,\"custom\":{\"open_url\":\"http://jump.transit.example/common/load?page=event_list\"}}"));
        Intent web = PushIntentServiceTest.nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://jump.transit.example/common/load?page=event_list", web.getStringExtra("url"));

        // Type 10 names the line code directly. Type 13 carries an app url whose line_code query
        // parameter has to be read out. Both open LineDetailActivity.
        main.newIntent(tapOn("{\"title\":\"发车提醒\",\"msg_type\":10,\"custom\":{\"line_code\":\"S001\"}}"));
        assertEquals("S001", lineDetail(PushIntentServiceTest.nextStarted()));
        main.newIntent(tapOn("{\"title\":\"新线路\",\"msg_type\":13,\"custom\":{\"app_url\":\"galnero://app/line_detail?line_code=S002\"}}"));
        assertEquals("S002", lineDetail(PushIntentServiceTest.nextStarted()));

        // Type 12 switches the running main screen to the bus tab. Idling lets the fragment
        // transaction finish before visibility is checked.
        main.newIntent(tapOn("{\"title\":\"班车\",\"msg_type\":12,\"custom\":{}}"));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment bus = main.get().getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_BUS_LINE);
        assertTrue(bus != null && bus.isVisible());
        // The click on flBuyTicket is idled through before the notice push, so its tab change is
        // complete when tvNotice is read.
        main.get().findViewById(R.id.flBuyTicket).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a notice (type 14) goes to the home screen's notice bar; with the app in front no
        // notification is added for it
        PushIntentServiceTest.push("{\"title\":\"公告\",\"msg\":\"m\",\"msg_type\":14,\"custom\":{\"announce_id\":7,\"announce_type\":1,"
                + "\"start_time\":\"2020-01-01 00:00:00\",\"end_time\":\"2099-12-31 23:59:59\",\"content\":\"S001 今天晚点十分钟\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("S001 今天晚点十分钟", ((TextView) main.get().findViewById(R.id.tvNotice)).getText().toString());
        // Four notifications came from the tapped pushes (types 2, 10, 13 and 12). The notice adds
        // none, hence before + 4.
        assertEquals(before + 4, PushIntentServiceTest.notifications().size());
    }

    /**
     * Pushes the payload, then returns the intent of the newest notification, the last in the
     * list.
     */
    private Intent tapOn(String payload) {
        PushIntentServiceTest.push(payload);
        List<Notification> shown = PushIntentServiceTest.notifications();
        return PushIntentServiceTest.tap(shown.get(shown.size() - 1));
    }

    /**
     * Asserts that the intent targets LineDetailActivity and returns its line_code extra.
     */
    private static String lineDetail(Intent intent) {
        assertEquals(LineDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("line_code");
    }
}
