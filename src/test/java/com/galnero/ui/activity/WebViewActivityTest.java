/*
 * Drives the in-app web screen and the script bridge its pages call, against the local test server
 * with the demo user logged in. open builds the activity and takes the platform WebView from
 * inside the SDK wrapper in the screen's fragment, storing it in page for the other helpers.
 * loaded replays the start, progress and finish callbacks that a real page load would send. call
 * imitates the page's script: it sends a JSON prompt message carrying the bridge's marker to the
 * chrome client and returns what the bridge writes into the prompt result. The bridge's answers to
 * page functions are observed as javascript: URLs loaded into page.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.TestServer;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The platform view behind the SDK WebView of the screen opened last; open sets it, and every
     * helper reads it.
     */
    private android.webkit.WebView page;

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
    }

    @Test
    public void walletPageFromTheMyTabOpensAndItsBridgeCallsReachTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.flUser).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tvWallet).performClick();
        WebViewActivity web = open(nextStarted()).get();

        assertEquals("我的钱包", web.tvTitle.getText().toString());
        // The loaded address has a tag carrying the app version appended to it.
        assertEquals("http://portal.example/common/load?webapp=wallet&ADTAG=android.passenger.3_4_3",
                shadowOf(page).getLastLoadedUrl());
        loaded();
        // The loading layout is hidden once the page reports that it has finished.
        assertEquals(View.GONE, web.findViewById(R.id.loadingLayout).getVisibility());

        // the page reads the app's request parameters, the logged-in user's token among them
        String params = call("getCommonParams", "[]", "[]");
        // Code 200 marks success, and the parameters carry the demo user's ID and token.
        assertTrue(params, params.startsWith("{\"code\":200,") && params.contains("user_id=1001")
                && params.contains("ddb_token=demo-token-1001"));
        // and opens a page of an own domain in a new window, which gets the common parameters
        call("openUrlOnNewWindow", "[\"string\",\"string\"]", "[\"帮助\",\"http://m.busone.example/faq\"]");
        Intent second = nextStarted();
        assertEquals(WebViewActivity.class.getName(), second.getComponent().getClassName());
        // The new window's URL has the common parameters appended as a query string, starting with
        // version and user_id.
        assertTrue(second.getStringExtra("url"), second.getStringExtra("url").startsWith("http://m.busone.example/faq?version=3.4.3&user_id=1001"));
    }

    @Test
    public void pageFunctionsAnswerThroughCallbacksBadCallsGetAnErrorAndBackWalksTheHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "活动").putExtra("url", "http://jump.transit.example/common/load?page=event_list");
        ActivityController<WebViewActivity> controller = open(intent);
        WebViewActivity web = controller.get();
        loaded();

        // a custom back button: its tap runs the page's function instead of going back
        call("setNavLeftButton", "[\"string\",\"function\"]", "[\"完成\",0]");
        // The first argument becomes the back button's label, and the function argument 0 is the
        // callback ID.
        assertEquals("完成", ((TextView) web.findViewById(R.id.webviewBackBtn)).getText().toString());
        // Back now runs the registered function 0 with true instead of leaving the page.
        web.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // A callback URL carries the function ID and a success flag, then any value, as in the
        // next check.
        assertEquals("javascript:DDBApp.__callback(0,true);", shadowOf(page).getLastLoadedUrl());
        assertFalse(web.isFinishing());

        // H5 pay through WeChat where WeChat is not installed: the page's function hears "false"
        call("payment", "[\"string\",\"string\",\"function\"]", "[\"wxpay\",\"{\\\"prepay_id\\\":\\\"wx1\\\"}\",1]");
        // Function 1 hears success true with the string "false", because the payment cannot go
        // through WeChat.
        assertEquals("javascript:DDBApp.__callback(1,true,\"false\");", shadowOf(page).getLastLoadedUrl());

        // clearCache is one of the page's functions too
        call("clearCache", "[\"number\"]", "[1]");
        // clearCache with argument 1 clears the cache including disk files.
        assertTrue(shadowOf(page).wasClearCacheCalled() && shadowOf(page).didClearCacheIncludeDiskFiles());
        // Code 500 marks a call the bridge rejects; here these are closeWindow with no arguments
        // and setTitleLayout with a string.
        assertTrue(call("closeWindow", "[]", "[]").startsWith("{\"code\":500,"));
        assertTrue(call("setTitleLayout", "[\"string\"]", "[\"yes\"]").startsWith("{\"code\":500,"));

        // a new page resets the button; back then walks the history before it closes the window
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://jump.transit.example/common/load?page=faq", null);
        // Two history entries give the page something to go back to, so the first back goes back
        // one page.
        shadowOf(page).pushEntryToHistory("http://jump.transit.example/common/load?page=event_list");
        shadowOf(page).pushEntryToHistory("http://jump.transit.example/common/load?page=faq");
        // The page start restored the default back label.
        assertEquals("返回", ((TextView) web.findViewById(R.id.webviewBackBtn)).getText().toString());
        web.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(web.isFinishing());
        // The second back finds no earlier page and closes the window.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        // Destroying the activity ends its lifecycle so the web view is released.
        controller.destroy();
    }

    private ActivityController<WebViewActivity> open(Intent intent) {
        // setup runs the activity through resume, so the fragment's view exists when it is read
        // below.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        ViewGroup root = (ViewGroup) controller.get().webviewFragment.getView();
        // The first child of the fragment's root is the SDK WebView, and getView returns the
        // platform view that Robolectric shadows.
        page = (android.webkit.WebView) ((WebView) root.getChildAt(0)).getView();
        return controller;
    }

    /** What the browser reports while the page loads; the bridge is put into the page on the way. */
    private void loaded() {
        ShadowWebView shadow = shadowOf(page);
        String url = page.getUrl();
        shadow.getWebViewClient().onPageStarted(page, url, null);
        shadow.getWebChromeClient().onProgressChanged(page, 10);
        shadow.getWebChromeClient().onProgressChanged(page, 80);
        shadow.getWebViewClient().onPageFinished(page, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call of DDBApp.name(...) as the script the bridge put into the page sends it. */
    private String call(String name, String types, String args) {
        // The confirm handler does nothing, and the string result is read after the call returns.
        JsPromptResult result = new JsPromptResult(r -> { });
        // For example, clearCache with types ["number"] and args [1] becomes
        // {"method":"clearCache","types":["number"],"args":[1]}.
        String message = "{\"method\":\"" + name + "\",\"types\":" + types + ",\"args\":" + args + "}";
        // The prompt's default value "__DDBApp_bridge__" is the marker that makes the chrome
        // client treat the prompt as a bridge call.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), message, "__DDBApp_bridge__", result);
        // Idling runs work the call posted to the main looper, such as loading callback URLs,
        // before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result.getStringResult();
    }

    private static Intent nextStarted() {
        // Takes the next activity the application recorded as started and removes it from the
        // queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
