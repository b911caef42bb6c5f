/*
 * Keeps the main screen's ActivityController so the test can pause and resume the screen after
 * logging in. As a guest, the company page lists companies in lvGuide, and its login button starts
 * LoginActivity. The login is then simulated by DemoUser.logIn plus a posted LoginEvent. The pause
 * and resume make the page load the employee's lines into a second list, and the first line row
 * opens LineDetailActivity with its line code.
 */
package com.galnero.ui.fragment.home;

import com.galnero.DemoUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.event.LoginEvent;
import com.galnero.ui.Screens;
import com.galnero.ui.activity.LineDetailActivity;
import com.galnero.ui.activity.LoginActivity;
import com.galnero.ui.activity.MainActivity;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J11: the company tab shows a guest the companies and a login; after login an employee sees the company's lines. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTabTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aGuestSeesTheCompanyGuideAndAnEmployeeAfterLoginTheCompanysLines() {
        ActivityController<MainActivity> controller = Screens.mainController();
        MainActivity main = controller.get();
        main.findViewById(R.id.flTab3).performClick();
        View company = Screens.homePage(main, EnterpriseBusFragment.class).getView();
        ListView guide = company.findViewById(R.id.lvGuide);
        // Counts only rows beyond the headers and footers, so the guide row read next, at the
        // header count, is a real company row.
        TestServer.waitFor(() -> guide.getAdapter().getCount() > guide.getHeaderViewsCount() + guide.getFooterViewsCount());
        assertEquals("Harbor Tech", text(guide.getAdapter().getView(guide.getHeaderViewsCount(), null, guide), R.id.tvBusLineName));
        company.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // back from logging in as the seed user, an employee of Harbor Tech
        DemoUser.logIn();
        // LoginActivity never runs here, so the page learns of the login only through this event
        // on the default EventBus.
        EventBus.getDefault().post(new LoginEvent());
        // Pausing and then resuming the activity runs the page's resume path after the login.
        controller.pause().resume();
        ListView lines = company.findViewById(R.id.listView);
        // The count must exceed 1 plus the footers, so that position 1, read below, holds a line.
        TestServer.waitFor(() -> lines.getAdapter().getCount() > 1 + lines.getFooterViewsCount());
        assertEquals("Harbor Tech", ((TextView) company.findViewById(R.id.tvCompanyName)).getText().toString());
        View line = lines.getAdapter().getView(1, null, lines);
        assertEquals("Xixiang", text(line, R.id.tvOnSite));

        // Clicks the same position the row came from, so the item listener starts the detail
        // screen with that line's code.
        lines.performItemClick(line, 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(LineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("S003", detail.getStringExtra("line_code"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
