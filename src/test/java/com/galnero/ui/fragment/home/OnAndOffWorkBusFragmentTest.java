/*
 * A Robolectric test drives the home screen against the local test server. setUp starts the
 * server, opens the main activity and waits until the server's menu has rebuilt the home pages.
 * The test then posts a notice event and checks the empty-destination prompt. It picks both places
 * through the address screen using pick, then searches. Finally it checks that tapping the
 * matching line row starts the line detail screen with that line's code.
 */
package com.galnero.ui.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galnero.Rows.rowWith;
import static com.galnero.Rows.tapRow;
import static com.galnero.Rows.texts;
import static com.galnero.Rows.toast;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.ui.Ui;
import com.galnero.TestServer;
import com.galnero.entity.NoticeMsgInfo;
import com.galnero.event.NoticeMsgEvent;
import com.galnero.ui.activity.LineDetailActivity;
import com.galnero.ui.activity.MainActivity;
import com.galnero.ui.activity.QueryAddressActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OnAndOffWorkBusFragmentTest {

    /**
     * Created anew in setUp before each test and shared with pick, which reads its views and its
     * shadow's recorded intents.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestServer.start();
        main = Ui.main();
        // the server's menu rebuilds the home pages: wait for it before using them
        TestServer.waitFor(() -> "城际直通".equals(((TextView) main.findViewById(R.id.tvTab2)).getText().toString())
                && main.findViewById(R.id.tvQueryOnSite) != null);
    }

    @Test
    public void searchBetweenTwoPickedPlacesListsTheServersLinesAndOpensOne() throws Exception {
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The list fills from the server asynchronously; waiting for this row means home content
        // has loaded before anything else is checked.
        TestServer.waitFor(() -> rowWith(list, "班车推荐") >= 0);
        // a notice pushed with msg_type 14 shows in the bar above the list
        EventBus.getDefault().post(new NoticeMsgEvent(new NoticeMsgInfo().parse(new JSONObject(
                "{\"announce_id\":7,\"start_time\":\"2020-01-01 00:00:00\",\"end_time\":\"2099-01-01 00:00:00\","
                        + "\"content\":\"S001 runs late today\",\"announce_type\":1}"))));
        assertEquals(View.VISIBLE, main.findViewById(R.id.llNotice).getVisibility());
        assertEquals("S001 runs late today", ((TextView) main.findViewById(R.id.tvNotice)).getText().toString());

        // searching with the destination left empty gets the prompt (the start may hold the located position)
        boolean noStart = ((TextView) main.findViewById(R.id.tvQueryOnSite)).getText().length() == 0;
        main.findViewById(R.id.ivQuery).performClick();
        // The expected toast depends on whether the start field was empty before the click.
        assertEquals(noStart ? "请输入出发地和目的地" : "请输入目的地", toast());

        pick(R.id.tvQueryOnSite, "深圳大学");
        pick(R.id.tvQueryOffSite, "市民中心");
        main.findViewById(R.id.ivQuery).performClick();
        // Search results arrive asynchronously, so the test waits for a row naming the destination
        // instead of reading the list at once.
        TestServer.waitFor(() -> rowWith(list, "Civic Center") >= 0);
        assertTrue(texts(list.getChildAt(rowWith(list, "Civic Center"))).contains("Shenzhen University"));
        tapRow(list, "Civic Center");
        // Robolectric records started activities rather than showing them, so the tap is checked
        // through the next recorded intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LineDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("S001", next.getStringExtra("line_code"));
    }

    /** Taps a place field, types in the address screen it opens and takes the suggestion. */
    private void pick(int field, String keyword) {
        main.findViewById(field).performClick();
        // The click starts the address screen for a result, which Robolectric only records; the
        // test builds that activity itself from the same intent.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QueryAddressActivity.class.getName(), asked.intent.getComponent().getClassName());
        QueryAddressActivity query = Robolectric.buildActivity(QueryAddressActivity.class, asked.intent).setup().get();
        ((EditText) query.findViewById(R.id.etAddress)).setText(keyword);
        // Advances the main looper by one second of fake time so work posted after typing runs and
        // fills the suggestion list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The rows sit inside a pull-to-refresh wrapper; getRefreshableView yields the inner
        // ListView that tapRow reads.
        ListView rows = ((PullToRefreshListView) query.findViewById(R.id.flAddressContent).findViewById(R.id.listView)).getRefreshableView();
        tapRow(rows, keyword);
        assertTrue(query.isFinishing());
        // The built screen is not linked to main, so its result intent is handed back by hand, as
        // if it had returned RESULT_OK.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(query).getResultIntent());
        assertEquals(keyword, ((TextView) main.findViewById(field)).getText().toString());
    }
}
