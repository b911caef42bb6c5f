package com.galnero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.DemoUser;
import com.galnero.R;
import com.galnero.ui.Ui;
import com.galnero.TestServer;
import com.galnero.entity.LineScheduleInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.LineScheduleListParser;
import com.galnero.network.parser.PayLineParser;
import com.galnero.network.parser.ResultData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLineActivityTest {

    private final List<ResultData> replies = new ArrayList<>();
    private final UrlHttpListener<String> listener = new UrlHttpListener<String>() {
        @Override
        public void onSuccess(ResultData resultData, int taskId, int token) {
            replies.add(resultData);
        }

        @Override
        public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        }
    };

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void aJoinedGroupBuyLineIsListedWithItsProgressAndOpens() {
        // join the group buy of the pre-sale line P001 by buying its first bookable day
        UrlHttpManager.getInstance().getLineScheduleList(listener, "P001", 1);
        TestServer.waitFor(() -> replies.size() == 1);
        String day = null;
        for (LineScheduleInfo s : ((LineScheduleListParser) replies.get(0).mParser).scheduleList) {
            if (day == null && "1".equals(s.status)) day = s.date;
        }
        UrlHttpManager.getInstance().submitLineOrder(listener, "P001", day, 0, 10.0, 10.0, "1", 1, DemoUser.MOBILE, 2, 0, "", "", 2);
        TestServer.waitFor(() -> replies.size() == 2);
        UrlHttpManager.getInstance().payOrder(listener, ((PayLineParser) replies.get(1).mParser).orderInfo.orderNumber, 7, 3);
        TestServer.waitFor(() -> replies.size() == 3 && replies.get(2).isSuccess());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.cityPrompt().findViewById(R.id.tvDialogPositive).performClick();
        main.findViewById(R.id.flUser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.myLineView).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyLineActivity.class.getName(), intent.getComponent().getClassName());
        MyLineActivity lines = Robolectric.buildActivity(MyLineActivity.class, intent).setup().get();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) lines.findViewById(R.id.listView)).getRefreshableView();
        TestServer.waitFor(() -> list.isShown() && list.getChildCount() > 1);
        View row = list.getChildAt(1);
        assertEquals("拼团中", ((TextView) row.findViewById(R.id.tvLineCard)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreSellLineDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        PreSellLineDetailActivity detail = Robolectric.buildActivity(PreSellLineDetailActivity.class, detailIntent).setup().get();
        assertEquals(((TextView) row.findViewById(R.id.tvOnSite)).getText(), ((TextView) detail.findViewById(R.id.tvOnSite)).getText());
        assertTrue(((TextView) detail.findViewById(R.id.tvJoinCount)).getText().toString().startsWith("1 of 10"));
        // its route comes from the server: the stops are listed in the drawer
        ListView stops = (ListView) detail.findViewById(R.id.siteListView);
        TestServer.waitFor(() -> stops.getAdapter().getCount() == 3);
    }
}
