/*
 * With the demo user logged in, follows the unread system message from the home message icon,
 * through the message list, to the member message screen. It then checks that the red dot is gone
 * once the message has been opened. Each next screen is built by hand from the intent the previous
 * screen started.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.galnero.Views.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galnero.R;
import com.galnero.ui.Ui;
import com.galnero.TestServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void homeMessageIconListsTheServersMessagesAndOpeningThemClearsTheRedDot() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        // Confirms the city prompt that the main screen shows, so the dialog is not left open over
        // the test.
        Ui.cityPrompt().findViewById(R.id.tvDialogPositive).performClick();
        View icon = mainController.get().findViewById(R.id.ivMessage);
        // the newest system message is unread: the home message icon shows its red dot
        TestServer.waitFor(icon::isSelected);
        icon.performClick();

        // The list is built from the intent the icon tap started, so it gets the same extras.
        MyMessageListActivity list = Robolectric.buildActivity(MyMessageListActivity.class, next()).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.mPullToListView)).getRefreshableView();
        // the system row shows the newest message (the seed order's payment), the line's chat room has its own row
        TestServer.waitFor(() -> row(rows, "系统通知") != null && row(rows, "S001") != null);
        View system = row(rows, "系统通知");
        assertEquals(View.VISIBLE, system.findViewById(R.id.tvRedPoint).getVisibility());
        // The row holding the message text is the system row itself, so its preview is the newest
        // message.
        assertEquals(system, row(rows, "is paid"));

        rows.performItemClick(system, rows.getPositionForView(system), 0);
        // The dot clears only after the row is opened, so the list is polled until it is gone.
        TestServer.waitFor(() -> row(rows, "系统通知").findViewById(R.id.tvRedPoint).getVisibility() == View.GONE);
        MemberMessageActivity messages = Robolectric.buildActivity(MemberMessageActivity.class, next()).setup().get();
        ListView messageRows = ((PullToRefreshListView) messages.findViewById(R.id.listView)).getRefreshableView();
        // the newest first: the payment of the user's latest seed order
        TestServer.waitFor(() -> row(messageRows, "Order paid") != null);

        // After a pause and resume of the main screen, the icon must no longer be selected.
        mainController.pause().resume();
        assertFalse(icon.isSelected());
    }

    /**
     * Takes the oldest queued start from the application and removes it from the queue, so each
     * call returns the next screen started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
