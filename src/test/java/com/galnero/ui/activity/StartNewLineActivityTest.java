/*
 * Drives the screen where a rider proposes a new commute line, end to end against the local test
 * server, with the demo user logged in and a fresh StartNewLineActivity built in setUp. The first
 * test fills home by searching on the map picker and company from the rider's current position. It
 * keeps both preset times, submits, follows the started success screen, and then reads the
 * server's stored state to check the user record and the new custom line. The second test submits
 * with nothing filled in and then opens the process explanation. For each field, pickOnMap must
 * come before confirm, because confirm consumes the for-result request that pickOnMap only peeks
 * at.
 */
package com.galnero.ui.activity;

import static com.galnero.Rows.rowWith;
import static com.galnero.Rows.tapRow;
import static com.galnero.Rows.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.DemoUser;
import com.galnero.R;
import com.galnero.TestServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartNewLineActivityTest {

    /**
     * The activity under test, rebuilt in setUp so nothing carries over between tests.
     */
    private StartNewLineActivity start;

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
        start = Robolectric.buildActivity(StartNewLineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartNewLineActivity.class)).setup().get();
    }

    @Test
    public void aCommuteProposedFromHomeAndCompanyShowsTheSuccessPageAndIsStored() {
        // home: searched for on the map picker
        SelectAddressActivity map = pickOnMap(R.id.tvOnSite);
        map.findViewById(R.id.addressTextView).performClick();
        // Taking the request from the map picker lets the search screen be built from the exact
        // intent the picker sent.
        ShadowActivity.IntentForResult search = shadowOf(map).getNextStartedActivityForResult();
        SearchAddressActivity searching = Robolectric.buildActivity(SearchAddressActivity.class, search.intent).setup().get();
        ((EditText) searching.findViewById(R.id.etAddress)).setText("深圳大学");
        // Advancing the main looper clock by one second lets delayed work posted after typing run
        // before the result list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapRow(((PullToRefreshListView) searching.findViewById(R.id.addressContentFragment).findViewById(R.id.listView)).getRefreshableView(), "深圳大学");
        // Hands the search screen's result back to the map picker, as the system would on return,
        // so the picker then lists the chosen place.
        shadowOf(map).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(searching).getResultIntent());
        confirm(map, "深圳大学");
        // company: where the rider stands now (the Civic Centre)
        confirm(pickOnMap(R.id.tvOffSite), "[我的位置]福中三路");
        assertTrue(text(start, R.id.tvOnSite).endsWith("深圳大学"));
        assertTrue(text(start, R.id.tvOffSite).endsWith("福中三路"));

        // Each time dialog is confirmed without changes, so its preset is kept: 09:00 and 18:00,
        // shown in 12-hour form as the assertions below expect.
        start.findViewById(R.id.tvTimeStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        start.findViewById(R.id.tvTimeEnd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        assertEquals("公司上班时间： 上午 09:00", text(start, R.id.tvTimeStart));
        assertEquals("公司下班时间： 下午 06:00", text(start, R.id.tvTimeEnd));

        start.findViewById(R.id.btStartNewLine).performClick();
        // Submitting finishes the screen once the server answers, so waiting for finishing waits
        // for the request to complete.
        TestServer.waitFor(start::isFinishing);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(OrderNewLineSuccessActivity.class.getName(), next.getComponent().getClassName());
        OrderNewLineSuccessActivity done = Robolectric.buildActivity(OrderNewLineSuccessActivity.class, next).setup().get();
        assertTrue(text(done, R.id.tvOnSite).endsWith("深圳大学"));
        done.findViewById(R.id.btnShare).performClick();
        // The success screen's share button must bring up a dialog that has the WeChat friends
        // button.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnWxFriends) != null);

        // On the server the demo user now carries the custom flag, and times are stored as
        // HH:mm:ss; for example, the dialog's 下午 06:00 becomes 18:00:00.
        JsonObject rider = rider();
        assertEquals(1, rider.get("has_customed").getAsInt());
        assertEquals("深圳大学", rider.getAsJsonObject("home").get("title").getAsString());
        assertEquals("09:00:00", rider.getAsJsonObject("home").get("start_time").getAsString());
        assertEquals("18:00:00", rider.getAsJsonObject("company").get("start_time").getAsString());
        JsonObject proposed = null;
        // Keeps the last custom line that has a proposer field; if none has one, proposed stays
        // null and the next line fails with a NullPointerException.
        for (JsonElement line : TestServer.state().getAsJsonArray("custom_lines")) {
            if (line.getAsJsonObject().has("proposer")) proposed = line.getAsJsonObject();
        }
        assertEquals("深圳大学", proposed.get("on_site_name").getAsString());
        assertEquals(DemoUser.ID, proposed.get("proposer").getAsLong());
    }

    @Test
    public void proposingWithoutAPlaceGetsThePromptAndTheProcessIsExplained() {
        // With no place chosen, submitting is rejected with a toast and the screen stays open.
        start.findViewById(R.id.btStartNewLine).performClick();
        assertEquals("请输入出发位置", toast());
        assertTrue(!start.isFinishing());

        start.findViewById(R.id.tvKnow).performClick();
        RealizeOrderBusProcessActivity process = Robolectric.buildActivity(RealizeOrderBusProcessActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals("定制班车及流程说明", text(process, R.id.titleTextView));
    }

    /** Taps a place field; the map picker it opens centres on the rider's position. */
    private SelectAddressActivity pickOnMap(int field) {
        start.findViewById(field).performClick();
        // Peeking leaves the request queued, so confirm can take it later and return the result
        // under the same intent.
        Intent asked = shadowOf(start).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SelectAddressActivity.class, asked).setup().get();
    }

    /** Waits for the place heading the map picker's list, takes it, and hands it back. */
    private void confirm(SelectAddressActivity map, String place) {
        ListView rows = ((PullToRefreshListView) map.findViewById(R.id.listView)).getRefreshableView();
        // The row index is looked up again on each check because the list fills as places load; a
        // negative index means no row holds the place yet.
        TestServer.waitFor(() -> rowWith(rows, place) >= 0 && rows.getChildAt(rowWith(rows, place)).findViewById(R.id.tvOk).isShown());
        rows.getChildAt(rowWith(rows, place)).findViewById(R.id.tvOk).performClick();
        // Consumes the request that pickOnMap left queued, so the next field's pick starts from an
        // empty queue.
        ShadowActivity.IntentForResult asked = shadowOf(start).getNextStartedActivityForResult();
        shadowOf(start).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
    }

    /**
     * Finds the demo user in the server state by user_id and fails with a bare AssertionError if
     * that user is absent.
     */
    private static JsonObject rider() {
        for (JsonElement u : TestServer.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("user_id").getAsLong() == DemoUser.ID) return u.getAsJsonObject();
        }
        throw new AssertionError();
    }

    /**
     * Reads a view's text; the id must belong to a TextView or the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
