/*
 * Checks how IMNotificationReceiver turns a chat push for a line into a notification. setUp logs
 * in the demo user and caches his valid lines before any push arrives. Each test then calls the
 * receiver directly, with the line id as the message's target id. Tapping the notification must
 * open MainActivity on the bus tab with the line's chat room above it. A line in the "no notice"
 * preference must get no new notification.
 */
package com.galnero.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galnero.DemoUser;
import com.galnero.TestServer;
import com.galnero.common.data.UserCacheFromSDUtil;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.ChatRoomActivity;
import com.galnero.ui.activity.MainActivity;

import io.rong.push.notification.PushNotificationMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMNotificationReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.start();
        // the demo user is logged in and the bus tab has cached his trips (line 1 today or later)
        DemoUser.logIn();
        // A one-element array lets the anonymous listener set a flag that the lambda passed to
        // waitFor can read.
        final boolean[] cached = {false};
        UrlHttpManager.getInstance().getMyValidLineList(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                UserCacheFromSDUtil.saveCache("my.valid.list", resultData.getDataStr());
                cached[0] = true;
            }

            @Override
            public void onFailure(int code, String msg, int taskId, int token, BaseError error) {
            }
        }, 1);
        TestServer.waitFor(() -> cached[0]);
    }

    @Test
    public void chatPushOfATripLineOpensItsRoomAboveTheBusTabUnlessTheLineIsMuted() {
        arrived("1", "司机：车已到站");
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("司机：车已到站", shadowOf(shown.get(0)).getContentText().toString());
        // The content intent holds a stack of two intents. opens[0] is MainActivity on the bus
        // tab, underneath, and opens[1] is the room, whose lineId is read as a long.
        Intent[] opens = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        assertEquals(2, opens.length);
        assertEquals(MainActivity.class.getName(), opens[0].getComponent().getClassName());
        assertEquals("tabBusLine", opens[0].getStringExtra("tab"));
        assertEquals(ChatRoomActivity.class.getName(), opens[1].getComponent().getClassName());
        assertEquals(1L, opens[1].getLongExtra("lineId", 0));

        // the room's "no notice" setting mutes it
        UserPrefManager.setPrefString("pref.key.chat.no.notice.list", "2|1");
        arrived("1", "司机：出发了");
        assertEquals("司机：车已到站", shadowOf(notifications().get(0)).getContentText().toString());
    }

    /**
     * Builds the push as the IM SDK hands it over: the line id as target id, the text as push
     * content.
     */
    private void arrived(String lineId, String content) {
        PushNotificationMessage message = new PushNotificationMessage();
        message.setTargetId(lineId);
        message.setPushContent(content);
        new IMNotificationReceiver().onNotificationMessageArrived(app, message);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
