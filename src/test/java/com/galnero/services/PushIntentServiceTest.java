/*
 * Feeds Getui pass-through payloads straight into PushIntentService and checks the notification it
 * posts and where tapping it leads. The static helpers are shared with PushRoutingTest. push
 * builds and delivers a message, notifications lists what the NotificationManager shadow holds,
 * tap takes the intent saved in a notification's content intent, and nextStarted pops the next
 * started activity.
 */
package com.galnero.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galnero.TestServer;
import com.galnero.ui.activity.MainActivity;
import com.galnero.ui.activity.MyOrderDetailActivity;
import com.google.gson.JsonParser;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushIntentServiceTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void orderPushNotifiesAndItsTapOpensThatOrder() {
        // Uses the order number of the server's first order, so the detail screen opened by the
        // tap refers to an existing order.
        String order = JsonParser.parseString(TestServer.server.state("orders")).getAsJsonArray()
                .get(0).getAsJsonObject().get("order_number").getAsString();
        push("{\"title\":\"订单提醒\",\"msg\":\"您的车票已出票\",\"msg_type\":11,\"custom\":{\"order_number\":\"" + order + "\"}}");

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("订单提醒", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("您的车票已出票", shadowOf(shown.get(0)).getContentText().toString());
        // The tap is replayed by starting MainActivity with the notification's intent.
        // MainActivity is expected to go on to the order detail, passing the order number along.
        Robolectric.buildActivity(MainActivity.class, tap(shown.get(0))).setup();
        Intent next = nextStarted();
        assertEquals(MyOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order, next.getStringExtra("order_number"));
    }

    /** The push service hands the app a pass-through message as Getui delivers it. */
    static void push(String payload) {
        // Task and message ids are fixed; the payload travels as UTF-8 bytes, as the service
        // receives it.
        GTTransmitMessage message = new GTTransmitMessage();
        message.setTaskId("task-1");
        message.setMessageId("msg-1");
        message.setPayload(payload.getBytes(StandardCharsets.UTF_8));
        // A new service instance is created for each push.
        Robolectric.buildService(PushIntentService.class).create().get().onReceiveMessageData(RuntimeEnvironment.getApplication(), message);
    }

    static Intent tap(Notification notification) {
        // Returns the single intent wrapped by the notification's PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static Intent nextStarted() {
        // Pops from the application's queue, so each call consumes one started activity.
        return shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
