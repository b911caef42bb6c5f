/*
 * Tests how MainActivity applies the server's common data at start: the https switch and
 * customer-service phone stored through PrefManager, the My tab's red dot, the home menu, and a
 * dated skin. The skin is fetched by DownloadService and applied through the ChangeSkin library's
 * SkinManager. A second test shows that a skin whose end date has passed is removed at start.
 * setUp starts the server, logs the demo user in and fixes the city code before any activity is
 * built. skinPrefs reads the library's own preferences to see which skin is applied.
 */
package com.galnero.ui.activity;

import com.galnero.DemoUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.common.data.PrefManager;
import com.galnero.methods.MyLocationManager;
import com.galnero.services.DownloadService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.changeskin.SkinManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class CommonDataTest {

    /**
     * The application shadow records the services MainActivity starts, which the first test reads
     * in order.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestServer.start();
        DemoUser.logIn();
        // Fixed before any MainActivity exists, so every test starts from the same city.
        MyLocationManager.getInstance().setCurrentCityCode("0755");
    }

    @Test
    public void theServersCommonDataSetsTheSwitchesRedDotAndHomeMenuAndHandsItsSkinToSkinManager() {
        // The server's stored common payload is edited as JSON to add a skin window from yesterday
        // to thirty days ahead, so today falls inside it whenever the test runs.
        JsonObject common = JsonParser.parseString(TestServer.server.state("common")).getAsJsonObject();
        common.add("ui_config", JsonParser.parseString("{\"start_date\":\"" + LocalDate.now().minusDays(1)
                + "\",\"end_date\":\"" + LocalDate.now().plusDays(30) + "\",\"url\":\"http://api.commuteapp.example/download/spring.skin\"}"));
        // Writing the edited copy back is what makes the server answer with the skin window.
        TestServer.server.state("common", common.toString());
        // an earlier start kept the common data (the skin is fetched once that copy exists) and
        // an earlier server had switched https on
        PrefManager.setPrefString("pref_key_common_json", "{\"ret\":0,\"msg\":\"ok\",\"data\":" + common + "}");
        // Storing true first lets the wait below see the server's false replace it.
        PrefManager.setPrefBoolean(Global.PREF_KEY_OPEN_HTTPS, true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All three effects arrive asynchronously after the common-data answer, so one condition
        // waits for all of them together.
        TestServer.waitFor(() -> !PrefManager.getPrefBoolean(Global.PREF_KEY_OPEN_HTTPS, true)
                && main.findViewById(R.id.myRedPoint).getVisibility() == View.VISIBLE
                && PrefManager.getPrefString(Global.PREF_KEY_INDEX_MENU, "").contains("城际直通"));
        assertEquals("400-000-0000", PrefManager.getPrefString(Global.PREF_KEY_CUSTOMER_SERVICE_PHONE, null));

        // MainActivity may start other services first, so the queue is read in start order until
        // DownloadService's intent turns up.
        Intent download = app.getNextStartedService();
        while (!DownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = app.getNextStartedService();
        }
        // The test expects the skin download to be requested with type 3.
        assertEquals(3, download.getIntExtra("type", 0));
        // Robolectric records started services without running them. Building the service from the
        // captured intent and calling startCommand runs the download here.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        File skin = new File(GApp.SKIN_PATH, "spring.skin");
        // The library stores the applied skin's path under key_plugin_path. Once it equals the
        // downloaded file's path, the file has been saved and applied.
        TestServer.waitFor(() -> skin.getAbsolutePath().equals(skinPrefs().getString("key_plugin_path", null)));
        assertEquals("3.4.3", PrefManager.getPrefString(Global.PREF_KEY_CHANGE_SKIN_VERSION, null));

        // the My tab drops its red dot once seen
        main.findViewById(R.id.flUser).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.myRedPoint).getVisibility());
    }

    @Test
    public void aSkinPastItsWindowIsTakenOffAtTheStart() throws Exception {
        // createNewFile returns false when the file is already there, and the OR keeps the
        // assertion true in that case.
        File skin = new File(GApp.SKIN_PATH, "old.skin");
        assertTrue(skin.createNewFile() || skin.exists());
        // Applying the file through SkinManager fills key_plugin_path, which is the state the
        // start is expected to clear.
        SkinManager.getInstance().changeSkin(skin.getAbsolutePath(), Global.skinPackageName, null);
        PrefManager.setPrefString(Global.PREF_KEY_CHANGE_SKIN_VERSION, "3.4.3");
        // The cached common data gives a window that ended yesterday. It is the copy MainActivity
        // reads at start.
        PrefManager.setPrefString("pref_key_common_json", "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"ui_config\":{\"start_date\":\"2020-01-01\","
                + "\"end_date\":\"" + LocalDate.now().minusDays(1) + "\",\"url\":\"http://api.commuteapp.example/download/old.skin\"}}}");
        // Confirms a skin is applied before start, so a later null can only come from
        // MainActivity.
        assertFalse(skinPrefs().getString("key_plugin_path", "").isEmpty());

        Robolectric.buildActivity(MainActivity.class).setup();
        // Null rather than empty shows the key was removed, not overwritten.
        assertNull(skinPrefs().getString("key_plugin_path", null));
    }

    /** Where the ChangeSkin library keeps the skin it applies. */
    private static SharedPreferences skinPrefs() {
        // The file name must match the one the ChangeSkin library writes to, or these reads would
        // see nothing.
        return RuntimeEnvironment.getApplication().getSharedPreferences("skin_plugin_pref", Context.MODE_PRIVATE);
    }
}
