/*
 * Drives the e-ticket screen end to end against the test server. It first renames a stop so its
 * name contains an apostrophe, then opens the ticket page twice, once with the server up and once
 * with it stopped, and each time reads the ticket the app injects into the page. It then posts a
 * ticket check through the page's prompt bridge while offline, restarts the server, and polls the
 * server until it reports the ticket as checked. The field checked is written by the HTTP callback
 * and read by the polling loop.
 */
package com.galnero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galnero.DemoUser;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.ui.Ui;
import com.galnero.TestServer;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.TicketInfoParser;
import com.google.gson.JsonElement;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ETicketActivityTest {

    /**
     * Last is_checked value the server returned for the ticket. It stays null until the first
     * reply arrives, and the polling loop stops once it is "1".
     */
    private String checked;

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void theTicketShowsOfflineAndACheckMadeOfflineReachesTheServerOnceItIsBack() throws Exception {
        // the ticket's stop has an apostrophe in its name, as Bao'an's stops do
        for (JsonElement site : TestServer.state().getAsJsonArray("sites"))
            if ("Science Park North".equals(site.getAsJsonObject().get("name").getAsString()))
                site.getAsJsonObject().addProperty("name", "Bao'an Science Park");
        // The renaming happens before the UI loads, so the ticket the app fetches carries the new
        // name. The apostrophe then has to survive the JavaScript string literal that ticketOn
        // parses.
        MainActivity main = Ui.main();
        main.findViewById(R.id.flBus).performClick();
        TestServer.waitFor(() -> main.findViewById(R.id.mbContentLayout) != null && main.findViewById(R.id.mbContentLayout).isShown());
        main.findViewById(R.id.btnMbETicket).performClick();
        // The click only records the intent; that one intent is reused to open the ticket both
        // online and offline.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ETicketActivity.class.getName(), intent.getComponent().getClassName());

        // the page comes from the assets zip and gets the ticket once it has loaded
        JSONObject ticket = ticketOn(open(intent));
        String code = ticket.getString("ticket_code");
        assertEquals("Bao'an Science Park", ticket.getString("on_site_name"));
        assertEquals("0", ticket.getString("is_checked"));
        // The first open leaves the page's index file on disk.
        assertTrue(new File(Global.NAVITE_HTML_INDEX_FILE).isFile());

        BackendServer server = TestServer.server();
        server.stop();
        // With the server stopped, reopening still yields the same ticket code, so the ticket
        // comes from data held on the device.
        WebView offline = open(intent);
        assertEquals(code, ticketOn(offline).getString("ticket_code"));
        // the page's check button calls DDBApp.checkTicket, which reaches the app as a prompt
        JSONObject call = new JSONObject().put("method", "checkTicket")
                .put("types", new org.json.JSONArray().put("string").put("number"))
                .put("args", new org.json.JSONArray().put(code).put(7200));
        // The message is the bridge's JSON call, and the default value marks the prompt as a
        // bridge call. Answer ignores the prompt's reply, so the outcome is read from the server
        // instead.
        offline.getWebChromeClient().onJsPrompt(offline, offline.getUrl(), call.toString(), "__DDBApp_bridge__", new Answer());
        // the first send fails while the server is down; the app keeps the check and sends it again every 5 s
        Thread.sleep(1000);
        server.restart();
        // Each round advances the main looper one virtual second, so the 5 s resend timer fires
        // about every fifth round, and then asks the server for the ticket. The 15 rounds leave
        // room for about three resends after the restart.
        for (int s = 0; s < 15 && !"1".equals(checked); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
            UrlHttpManager.getInstance().getTicket(new UrlHttpListener<String>() {
                @Override
                public void onSuccess(ResultData resultData, int taskId, int token) {
                    checked = ((TicketInfoParser) resultData.mParser).ticketInfo.isChecked;
                }

                @Override
                public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
                }
            }, code, 1);
            // Blocks until the ticket query has answered at least once, so checked is no longer
            // null.
            TestServer.waitFor(() -> checked != null);
        }
        assertEquals("1", checked);
    }

    /** Opens the e-ticket and returns its page. */
    private static WebView open(Intent intent) {
        // setup() takes the activity through create, start and resume. The page is the first
        // WebView found in its view tree.
        return find(Robolectric.buildActivity(ETicketActivity.class, intent).setup().get().getWindow().getDecorView());
    }

    /** Lets the page finish loading and returns the ticket the app then hands to up_ticket. */
    private static JSONObject ticketOn(WebView web) throws Exception {
        assertEquals("file://" + Global.NAVITE_HTML_INDEX_FILE, web.getUrl().split("\\?")[0]);
        // Calling onPageFinished by hand triggers the app's up_ticket call. The shadow of the
        // underlying Android WebView records that call as its last loaded URL.
        web.getWebViewClient().onPageFinished(web, web.getUrl());
        String js = shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:up_ticket(\"") && js.endsWith("\")"));
        // the argument is one JavaScript string literal that holds the JSON text
        String argument = (String) new JSONTokener(js.substring("javascript:up_ticket(".length(), js.length() - 1)).nextValue();
        return new JSONObject(argument).getJSONObject("eticket");
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    /**
     * No-op prompt result handed to onJsPrompt; none of its calls are checked.
     */
    private static class Answer implements JsPromptResult {
        @Override
        public void confirm(String result) {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void confirm() {
        }
    }
}
