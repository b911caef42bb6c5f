/*
 * Covers searching lines between two places and the custom-line sign-up flow against the test
 * server. A search link with coordinates opens the list. cusLine fetches nearby proposed lines
 * through the same request the list uses and picks one by id. members and rider read or edit the
 * server's state to check or steer the screens. The tests follow a sign-up that raises the join
 * count, a refused sign-up for a line the server has meanwhile marked open, and a propose button
 * whose target depends on the user's has_customed flag.
 */
package com.galnero.ui.activity;

import static com.galnero.Rows.tapRow;
import static com.galnero.Rows.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.DemoUser;
import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.Views;
import com.galnero.entity.LineInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CusLineListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.Ui;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LineListActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void theLinkBetweenTwoPlacesListsTheLinesAndAnUnopenedOneTakesASignUp() {
        // the search-result link carries the two places
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LineListActivity.class).setData(Uri.parse(
                "http://jump.transit.example/webapp/search.html?on_site=SZU&on_site_lat=22.5333&on_site_lng=113.9362&on_city_code=0755"
                        + "&off_site=Civic%20Center&off_site_lat=22.5431&off_site_lng=114.0579&off_city_code=0755"));
        LineListActivity list = Robolectric.buildActivity(LineListActivity.class, link).setup().get();
        ListView lines = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // Tapping the Civic Center row starts the line detail screen, which is recorded on the
        // list's shadow.
        tapRow(lines, "Civic Center");
        assertEquals(LineDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // a proposed line near the same places, not running yet
        LineInfo unopened = cusLine(503, 22.5333, 113.9362, 22.5431, 114.0579);
        // Starts the sign-up screen directly with the fetched line, passing the two false flags as
        // they stand.
        RequestOpenActivity.startThisActivity(list, unopened, false, false);
        RequestOpenActivity open = Robolectric.buildActivity(RequestOpenActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("待报名", text(open, R.id.tvLineCard));
        // The seed has one member before the request. After it the count is 2 and the demo user is
        // among the line's members.
        assertEquals("1人报名", text(open, R.id.tvJoinCount));

        open.findViewById(R.id.tvRequestOpen).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvText1) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("定制线路报名成功!", ((TextView) done.findViewById(R.id.tvText1)).getText().toString());
        assertEquals("已报名", text(open, R.id.tvLineCard));
        assertEquals("2人报名", text(open, R.id.tvJoinCount));
        assertTrue(members(503).contains(DemoUser.ID));

        // signed up, the button now invites friends
        assertEquals("邀请好友一起来坐车", text(open, R.id.tvRequestOpen));
        // Once signed up, the same button opens the share sheet instead of signing up again.
        open.findViewById(R.id.tvRequestOpen).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnWxFriends) != null);
    }

    @Test
    public void aLineThatStartedMeanwhileTakesNoSignUpAndSaysWhy() {
        LineInfo listed = cusLine(501, 22.5933, 113.9540, 22.5470, 113.9450);
        for (JsonElement line : TestServer.state().getAsJsonArray("custom_lines")) {
            if (line.getAsJsonObject().get("line_id").getAsLong() == 501) line.getAsJsonObject().addProperty("open_status", 1);
        }
        RequestOpenActivity open = Robolectric.buildActivity(RequestOpenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestOpenActivity.class).putExtra("lineInfo", listed)).setup().get();
        open.findViewById(R.id.tvRequestOpen).performClick();
        // The toast carries the server's message followed by its code in brackets.
        TestServer.waitFor(() -> "this line has already started[1304]".equals(toast()));
        // The button switches to inviting friends even though no sign-up happened.
        assertEquals("邀请好友一起来坐车", text(open, R.id.tvRequestOpen));
        assertTrue(!members(501).contains(DemoUser.ID));
    }

    @Test
    public void theCustomLineButtonOpensTheProposalOrOnceProposedItsSuccessPage() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), LineListActivity.class)
                .setData(Uri.parse("http://jump.transit.example/webapp/search.html?on_site_lat=22.6&on_site_lng=114.3&off_site_lat=22.7&off_site_lng=114.4"));
        LineListActivity list = Robolectric.buildActivity(LineListActivity.class, link).setup().get();
        // no line runs there: the server's message and the button show
        TestServer.waitFor(() -> Views.text(list.getWindow().getDecorView(), "Propose a new line") != null);
        Ui.click(list, "发起定制班车");
        TestServer.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(StartNewLineActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Setting has_customed on the server's user record changes where the same button leads,
        // without reopening the list.
        rider().addProperty("has_customed", 1);
        Ui.click(list, "发起定制班车");
        TestServer.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(OrderNewLineSuccessActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the demo user's live record in the server state; throws when the seed lacks it.
     */
    private static JsonObject rider() {
        for (JsonElement u : TestServer.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("user_id").getAsLong() == DemoUser.ID) return u.getAsJsonObject();
        }
        throw new AssertionError();
    }

    /** The custom line among those near both places, as the list's unopened tab asks for them. */
    static LineInfo cusLine(long id, double onLat, double onLng, double offLat, double offLng) {
        // One-slot array through which the callback hands back its result: the parsed list on
        // success, or the error text on failure.
        Object[] reply = new Object[1];
        // Longitudes come before latitudes in the request's arguments, the reverse of this
        // method's parameters.
        UrlHttpManager.getInstance().cusLines(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                reply[0] = ((CusLineListParser) resultData.inflater()).list;
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
                reply[0] = errorDesc;
            }
        }, onLng, onLat, offLng, offLat, "20", "1", "", "", 0);
        // Waits for either callback. On failure reply[0] is a String, and the cast below then
        // throws ClassCastException.
        TestServer.waitFor(() -> reply[0] != null);
        @SuppressWarnings("unchecked") List<LineInfo> lines = (List<LineInfo>) reply[0];
        // Lines are matched on joinLineId as a string against the numeric id; for example, 503
        // matches "503".
        for (LineInfo line : lines) if (String.valueOf(id).equals(line.joinLineId)) return line;
        throw new AssertionError("line " + id + " not near");
    }

    /**
     * Collects the member ids of every custom line with this id in the server state; an unknown id
     * yields an empty list.
     */
    static List<Long> members(long lineId) {
        List<Long> ids = new java.util.ArrayList<>();
        for (JsonElement line : TestServer.state().getAsJsonArray("custom_lines")) {
            JsonObject l = line.getAsJsonObject();
            if (l.get("line_id").getAsLong() == lineId) for (JsonElement m : l.getAsJsonArray("members")) ids.add(m.getAsLong());
        }
        return ids;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
