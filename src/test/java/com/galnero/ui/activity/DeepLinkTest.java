/*
 * Tests how links lead to native screens. Inside WebViewActivity, the page's WebViewClient
 * intercepts a URL whose fragment names the line-detail screen and starts LineDetailActivity with
 * the link's query as extras, while other links stay in the web view. From outside, VIEW intents
 * for the app's web pages resolve to MainActivity. MainActivity shows the matching tab both when
 * it is created and when a running instance gets a new intent. assertVisible drains the main
 * looper first, since the tab's fragment transaction runs there.
 */
package com.galnero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.galnero.TestServer;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aLinkToALineInAWebPageOpensTheLineDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "").putExtra("url", "http://jump.transit.example/common/load?page=event_list");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The fragment's first child is the com.tencent.smtt WebView, and getView gives the
        // platform WebView whose shadow holds the client.
        android.webkit.WebView page = (android.webkit.WebView)
                ((WebView) ((ViewGroup) web.webviewFragment.getView()).getChildAt(0)).getView();

        // the page follows a link that names the native line screen in its fragment
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "http://wechat.commuteapp.example/webapp/index.html?line_code=S001&start_date=#line_detail"));
        // The started activity is read from the application shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LineDetailActivity.class.getName(), next.getComponent().getClassName());
        // the link's query becomes the screen's extras, its values as the link wrote them
        assertEquals("S001", next.getStringExtra("line_code"));

        // a fragment that names no native screen, or use_native_page=false, keeps the page in the web view
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "http://wechat.commuteapp.example/webapp/index.html?line_code=S001#seats"));
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "http://wechat.commuteapp.example/webapp/mine.html?use_native_page=false"));
        // Null confirms that neither kept link started an activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void browserLinksToTheAppsPagesOpenTheirTabs() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://wechat.commuteapp.example/webapp/mine.html"));
        // Resolving through the package manager checks that the manifest's filters send this page
        // URL to MainActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        // Made explicit so the screen is built from the same intent the resolver chose.
        link.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, link).setup();
        assertVisible(main.get(), MainActivity.TAB_MY);

        // the running main screen takes the next link
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wechat.commuteapp.example/webapp/travel_around.html")));
        assertVisible(main.get(), MainActivity.TAB_PLAY);
    }

    private static void assertVisible(MainActivity main, String tag) {
        // Idling runs pending main-thread work such as fragment commits, so isVisible reflects the
        // tab switch.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag, fragment != null && fragment.isVisible());
    }
}
