/*
 * Covers the feedback form: submitted text later appears in the user's feedback list with its
 * type, next to a seeded reply. It also checks the prompts the form shows for empty or too-short
 * input. Each screen is built from the intent recorded by Robolectric's application shadow.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static com.galnero.Views.row;
import static com.galnero.Views.text;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galnero.R;
import com.galnero.TestServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void sentFeedbackIsListedInMyFeedback() {
        FeedBackActivity form = open();
        ((EditText) form.findViewById(R.id.etFeedBack)).setText("请增加早上七点的班次");
        form.findViewById(R.id.btSubmit).performClick();
        // Submitting goes to the test server, so the success dialog is awaited rather than
        // expected at once.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交成功") != null);

        text(form.getWindow().getDecorView(), "我的建议").performClick();
        // Tapping the list entry only records its intent; next() takes that intent to build the
        // list screen.
        Activity list = Robolectric.buildActivity(MyFeedBackListActivity.class, next()).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.mListView)).getRefreshableView();
        // The list fills from the server asynchronously, hence the wait for the new row.
        TestServer.waitFor(() -> row(rows, "请增加早上七点的班次") != null);
        // the type preselected for this entry is "other"; the seed feedback shows its reply
        assertNotNull(text(row(rows, "请增加早上七点的班次"), "其他"));
        assertNotNull(row(rows, "Thanks, we are collecting requests."));
    }

    @Test
    public void emptyOrShortFeedbackIsRefusedWithTheAppsPrompt() {
        FeedBackActivity form = open();
        form.findViewById(R.id.btSubmit).performClick();
        // The empty-input check shows its dialog immediately, with no waitFor, so no server reply
        // is needed for it.
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请输入您的宝贵意见"));
        ((EditText) form.findViewById(R.id.etFeedBack)).setText(" 太慢 ");
        form.findViewById(R.id.btSubmit).performClick();
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "至少输入5个字哦"));
    }

    private static FeedBackActivity open() {
        // nothing in the app opens this screen: it is started with its own starter's intent
        FeedBackActivity.startThisActivity(Robolectric.buildActivity(Activity.class).setup().get());
        return Robolectric.buildActivity(FeedBackActivity.class, next()).setup().get();
    }

    /**
     * Removes and returns the next intent recorded application-wide. Each call consumes one, so
     * calls must follow the order in which screens were started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
