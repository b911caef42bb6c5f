/*
 * Checks two guards around tickets, with the demo user logged in against the local test server.
 * Started without extras, the e-ticket screen closes at once with a toast. Given a ticket code the
 * server does not know, it shows its error text. The trip detail screen, given a ticket from the
 * next ten days starting tomorrow, shows its ticket button disabled with its wait-for-the-day
 * text.
 */
package com.galnero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.galnero.DemoUser;
import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.entity.ValidLineInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.DayTicketsParser;
import com.galnero.network.parser.ResultData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class TicketRulesTest {

    /**
     * Set asynchronously by the day-tickets callback in the second test; the test waits until it
     * is non-null before using it.
     */
    private ValidLineInfo trip;

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void anETicketNeedsATicketAndTheServerMustKnowIt() {
        ETicketActivity none = Robolectric.buildActivity(ETicketActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ETicketActivity.class)).setup().get();
        // With no extras at all, the screen finishes during setup, and the latest toast carries
        // its complaint.
        assertTrue(none.isFinishing());
        assertEquals("传入线路ID为空或无发车时间", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // Both the code and today's date are present, so the screen gets past its own check and
        // asks the server, whose answer leads to the error view.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), ETicketActivity.class)
                .putExtra("intent_key_ticket_code", "D00000000-1").putExtra("intent_key_start_date", LocalDate.now().toString());
        ETicketActivity eticket = Robolectric.buildActivity(ETicketActivity.class, unknown).setup().get();
        TextView message = (TextView) eticket.findViewById(R.id.errorTextView);
        TestServer.waitFor(() -> message.isShown());
        assertEquals("无适用电子票，请返回并刷新界面", message.getText().toString());
    }

    @Test
    public void aTripStillToComeOffersNoRating() {
        // the seed's demo user has tickets on the line's next bookable days
        String from = LocalDate.now().plusDays(1).toString(), to = LocalDate.now().plusDays(10).toString();
        // Starting the range tomorrow keeps every returned ticket in the future.
        UrlHttpManager.getInstance().getDayTickets(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                // Takes the first ticket; an empty list would throw inside the callback and leave
                // trip null.
                trip = ((DayTicketsParser) resultData.mParser).dayTicketsInfo.ticketList.get(0);
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
            }
        }, from, to, 20, 1, 1);
        TestServer.waitFor(() -> trip != null);
        MyTripDetailActivity detail = Robolectric.buildActivity(MyTripDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyTripDetailActivity.class).putExtra("info", trip)).setup().get();
        Button rate = (Button) detail.findViewById(R.id.btnTicket);
        // A trip that is still to come gets a disabled button whose label tells the rider to look
        // on the day of travel.
        assertFalse(rate.isEnabled());
        assertEquals("请在乘车当天查看电子票", rate.getText().toString());
    }
}
