/*
 * Drives the app's version check and hot patch against the test server. Each test sets the
 * server's "version" and "patch" state, starts MainActivity, waits for the reply to be cached,
 * then starts MainActivity again, because the update dialog only opens from a cached version.
 * Started activities and services are taken in order from the shadow application's queues. Intents
 * left over from one start must be consumed before the next start is examined. The dialog's
 * buttons decide whether it finishes and whether DownloadService fetches the apk and asks for its
 * install.
 */
package com.galnero.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.services.DownloadService;
import com.galnero.ui.activity.MainActivity;
import com.galnero.ui.activity.UpdateDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {

    /**
     * The shadow application records every started activity and service in order; the tests read
     * that record and consume it as they go.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestServer.start();
        // City code 0755 is set before any activity starts, so every start in these tests runs
        // with the same city.
        MyLocationManager.getInstance().setCurrentCityCode("0755");
    }

    @Test
    public void aNewerServerVersionShowsTheUpdateDialogOnTheNextStartAndItsUpdateDownloadsTheApk() throws Exception {
        TestServer.server.state("version", "{\"latest\":\"3.5.0\",\"url\":\"http://api.commuteapp.example/download/app-3.5.0.apk\","
                + "\"update_msg\":\"新增电子票\",\"force\":0}");
        // the first start only learns of the version; the dialog comes with the next start
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first start only caches the version reply under this key; waiting for it ensures the
        // second start finds it.
        TestServer.waitFor(() -> CacheFromSDUtil.getCacheSync("pref_key_new_version_cache_key") != null);
        // startedOf consumes the queue up to a match, so this check also drains everything the
        // first start opened.
        assertNull(startedOf(UpdateDialogActivity.class));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog is built from the exact intent MainActivity started, so it receives the same
        // extras.
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, startedOf(UpdateDialogActivity.class)).setup().get();
        assertEquals("发现新版本V3.5.0", text(dialog, R.id.tvUpdateTitle));
        assertEquals("新增电子票", text(dialog, R.id.tvUpdateContent));
        // With force 0 the cancel button stays visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btCancel).getVisibility());

        dialog.findViewById(R.id.btUpdate).performClick();
        assertTrue(dialog.isFinishing());
        Intent download = app.getNextStartedService();
        // Other services may be started before DownloadService, so the loop discards intents until
        // it reaches the one naming it.
        while (!DownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = app.getNextStartedService();
        }
        // Creating the service and delivering the intent with start id 1 begins the download; the
        // test then waits for the install screen the service opens when it is done.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        TestServer.waitFor(() -> app.peekNextStartedActivity() != null);
        Intent install = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is named after the last segment of the url and must hold exactly the bytes the
        // server returned for that path.
        File apk = new File(GApp.DOWNLOAD_APP_PATH, "app-3.5.0.apk");
        assertEquals("stand-in file /download/app-3.5.0.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void aVersionWithFewerDigitsIsStillNewer() {
        // "4.0" is newer than this build's 3.4.3, though 40 is less than 343
        TestServer.server.state("version", "{\"latest\":\"4.0\",\"url\":\"http://api.commuteapp.example/download/app-4.0.apk\","
                + "\"update_msg\":\"\",\"force\":0}");
        // The test expects 4.0 to count as newer. Compared part by part, 4 beats 3 at the first
        // part, whereas joined digits would give 40 against 343.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the cached reply that names app-4.0.apk specifically, not merely for any
        // cached value.
        TestServer.waitFor(() -> String.valueOf(CacheFromSDUtil.getCacheSync("pref_key_new_version_cache_key")).contains("app-4.0.apk"));
        // Drains everything the first start opened, so startedOf after the second start sees only
        // new intents.
        while (app.getNextStartedActivity() != null) {
            // what the first start opened
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(startedOf(UpdateDialogActivity.class));
    }

    @Test
    public void aForcedUpdateCannotBeDismissedAndAHotPatchComesAndGoesAsTheServerSays() throws Exception {
        TestServer.server.state("version", "{\"latest\":\"3.5.0\",\"url\":\"http://api.commuteapp.example/download/app-3.5.0.apk\","
                + "\"update_msg\":\"必须升级\",\"force\":1}");
        // The patch is offered for version 3.4.3. The first start must both download it, recording
        // its path in a preference, and cache the forced version reply.
        TestServer.server.state("patch", "{\"name\":\"1\",\"url\":\"http://api.commuteapp.example/download/patch-1.apatch\",\"for_version\":\"3.4.3\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> PrefManager.getPrefString("pref_key_patch_file_path", null) != null
                && String.valueOf(CacheFromSDUtil.getCacheSync("pref_key_new_version_cache_key")).contains("必须升级"));
        File patch = new File(PrefManager.getPrefString("pref_key_patch_file_path", null));
        // The recorded path must be the file ApkPatchHelper derives for patch name "1".
        assertEquals(ApkPatchHelper.getInstance().getPatchFile("1", null), patch);
        assertTrue(patch.exists());

        while (app.getNextStartedActivity() != null) {
            // what the first start opened
        }
        // The patch reply now has an empty url; the app is expected to treat this as the patch
        // being withdrawn.
        TestServer.server.state("patch", "{\"name\":\"1\",\"url\":\"\",\"for_version\":\"3.4.3\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, startedOf(UpdateDialogActivity.class)).setup().get();
        assertEquals(View.GONE, dialog.findViewById(R.id.btCancel).getVisibility());
        dialog.onBackPressed();
        // performClick runs the listener even on a GONE view. Neither back nor cancel may finish a
        // forced dialog.
        dialog.findViewById(R.id.btCancel).performClick();
        assertFalse(dialog.isFinishing());
        // the server no longer offers the patch: the app forgets it
        TestServer.waitFor(() -> PrefManager.getPrefString("pref_key_patch_file_path", null) == null);
        // The patch file itself must be deleted, not only its preference.
        assertFalse(patch.exists());
    }

    /**
     * Consumes started-activity intents in order until one names the given class. Skipped intents
     * are lost, and it returns null once the queue is empty.
     */
    private Intent startedOf(Class<?> activity) {
        Intent intent;
        while ((intent = app.getNextStartedActivity()) != null) {
            if (activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static String text(UpdateDialogActivity dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
