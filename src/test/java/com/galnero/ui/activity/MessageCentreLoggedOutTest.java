/*
 * Opens the message list with no user logged in. It checks that the list holds a single row, the
 * empty system row, and that tapping that row starts LoginActivity.
 */
package com.galnero.ui.activity;

import static com.galnero.Views.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.galnero.R;
import com.galnero.TestServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreLoggedOutTest {

    @Test
    public void aLoggedOutUserSeesOnlyTheEmptySystemRowWhichLeadsToLogIn() {
        TestServer.start();
        MyMessageListActivity list = Robolectric.buildActivity(MyMessageListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.mPullToListView)).getRefreshableView();
        // The rows fill in after loading, so the test waits for the empty-message text.
        TestServer.waitFor(() -> row(rows, "暂无新消息") != null);
        // The adapter also counts the pull-to-refresh header and footer views, so they are taken
        // off: one header, one row and no footer give 2 - 1 - 0 = 1.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        View system = row(rows, "系统通知");
        // The position comes from the view itself, so the header offset is already included.
        rows.performItemClick(system, rows.getPositionForView(system), 0);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
