/*
 * Tests a line's chat room against the test server and the IM client: sending texts and a
 * location, an unread message that arrives while the room is closed, clearing the history and
 * leaving the group, joining a new line's group, and refusing a blank message. openRoom does what
 * the line detail does, syncing the line's conversation data and then opening ChatRoomActivity
 * with the line id. rows and row read messages back through the list adapter, skipping or
 * offsetting the pull-down header. syncGroup returns the code the server gives for the line's
 * group, so a test can compare it before and after joining or leaving.
 */
package com.galnero.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnero.DemoUser;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.TestServer;
import com.galnero.common.data.PrefManager;
import com.galnero.entity.AddressInfo;
import com.galnero.methods.chat.ChatManager;
import com.galnero.methods.chat.ConversationHelper;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ChatRoomInfoParser;
import com.galnero.network.parser.ResultData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    @Before
    public void setUp() {
        TestServer.start();
        // The demo user is logged in before each test, because the room and its group calls act
        // for a member.
        DemoUser.logIn();
        // the room's extra functions as MainActivity stores them from get_common_data
        PrefManager.setPrefBoolean(Global.PREF_KEY_CHAT_CONFIG_POSITION, true);
    }

    @Test
    public void riderChatsInTheLineRoomThenClearsItAndLeaves() {
        // The controller is kept so that the room can later be taken through the rest of its
        // lifecycle.
        ActivityController<ChatRoomActivity> roomScreen = openRoom(1, "S001");
        ChatRoomActivity room = roomScreen.get();
        // The title is the line code followed by the line's two end stops.
        assertEquals("S001 Science Park North - Civic Center", text(room, R.id.titleTextView));
        // the IM client connects with the token the server hands out
        TestServer.waitFor(() -> ChatManager.getInstance().isConnect());

        send(room, "早上好");
        send(room, "车到哪了");
        room.findViewById(R.id.ivMore).performClick();
        room.findViewById(R.id.tvLocation).performClick();
        // The location entry opens address selection for a result.
        Intent pick = shadowOf(room).getNextStartedActivity();
        assertEquals(SelectAddressActivity.class.getName(), pick.getComponent().getClassName());
        AddressInfo place = new AddressInfo();
        place.mainAddress = "Science Park North";
        place.descAddress = "Bus bay at exit B";
        place.latitude = 22.548;
        place.longitude = 113.946;
        // A chosen place is handed back as RESULT_OK under "address", and the room sends it as a
        // location message.
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address", place));
        TestServer.waitFor(() -> rows(room).size() == 3);
        // rows reads a bubble's text or a location's main address, so the sent location appears
        // under its place name.
        assertEquals("[早上好, 车到哪了, Science Park North]", rows(room).toString());
        row(room, 2).findViewById(R.id.rlContentLayout).performClick();
        // Tapping the location bubble starts the map screen, built here from the room's started
        // intent.
        LocationActivity map = Robolectric.buildActivity(LocationActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        assertEquals("Bus bay at exit B", text(map, R.id.tvDescLocation));

        // away from the room, another member writes: it counts as unread until the room opens again
        room.onBackPressed();
        // The room is destroyed completely, so the next message arrives with no room on screen.
        roomScreen.pause().stop().destroy();
        // Another member, 1002, writes in group "1"; idling the looper delivers the message.
        RongIMClient.receive(Conversation.ConversationType.GROUP, "1", "1002", TextMessage.obtain("快到了"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.GROUP, "1"));
        ChatRoomActivity again = openRoom(1, "S001").get();
        // Reopening loads the history, now four rows with the new message last.
        TestServer.waitFor(() -> rows(again).size() == 4);
        assertEquals("快到了", rows(again).get(3));
        // The sender's name is shown together with a place in brackets.
        assertEquals("Second Rider0001(Science Park North)", ((TextView) row(again, 3).findViewById(R.id.tvName)).getText().toString());
        // Opening the room marks the group's messages as read.
        assertEquals(0, RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.GROUP, "1"));

        ViewGroup title = again.findViewById(R.id.titleLayout);
        // The settings button is the last child of the title bar.
        title.getChildAt(title.getChildCount() - 1).performClick();
        Intent open = shadowOf(again).getNextStartedActivity();
        ChatRoomSettingActivity setting = Robolectric.buildActivity(ChatRoomSettingActivity.class, open).setup().get();
        assertEquals("共2人", text(setting, R.id.tvTotalPeople));
        setting.findViewById(R.id.flClearChatMessage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvClearMessage).performClick();
        // Waits both for the cleared list and for the success toast, since the clear is
        // asynchronous.
        TestServer.waitFor(() -> rows(again).isEmpty() && "清空聊天记录成功".equals(toast()));

        setting.findViewById(R.id.btLogoutChatRoom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        // Leaving closes both the settings screen and the room.
        TestServer.waitFor(() -> again.isFinishing() && setting.isFinishing());
        assertEquals(9999, syncGroup(1));
    }

    @Test
    public void aRiderNewToTheLineJoinsItsGroupFirst() {
        assertEquals(9999, syncGroup(2));
        ChatRoomActivity room = openRoom(2, "S002").get();
        assertEquals("S002 Civic Center - Science Park North", text(room, R.id.titleTextView));
        // openRoom joined the group, so the same request now answers 0.
        assertEquals(0, syncGroup(2));
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        ChatRoomActivity room = openRoom(3, "S003").get();
        // no text: no send button; blanks only: sending trims them and refuses
        assertFalse(room.findViewById(R.id.tvSend).isShown());
        // performClick still works on the hidden button, so blank text is sent anyway.
        send(room, "   ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入文字内容", toast());
        // The trimmed text is refused, and no row is added.
        assertTrue(rows(room).isEmpty());
    }

    private static ActivityController<ChatRoomActivity> openRoom(long lineId, String lineCode) {
        // what the line detail's chat icon does (LineDetailActivity.openChatRoom)
        boolean[] synced = new boolean[1];
        // Syncs the line's conversation first, as the chat icon does; any failure ends the test
        // with the server's message and code.
        ConversationHelper.getConversationDataOnLine(lineId, lineCode, new ConversationHelper.OnConversationListener() {
            @Override
            public void onSuccess(ChatRoomInfoParser p) {
                synced[0] = true;
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                fail(errorMsg + code);
            }
        });
        TestServer.waitFor(() -> synced[0]);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class).putExtra("lineId", lineId);
        // The room receives only the line id, so the data synced above must already be in place.
        ActivityController<ChatRoomActivity> room = Robolectric.buildActivity(ChatRoomActivity.class, open).setup();
        // Runs the work that the room posts while starting up.
        shadowOf(Looper.getMainLooper()).idle();
        return room;
    }

    /**
     * Sets the input and taps send without idling the looper; callers wait on rows or toasts
     * themselves.
     */
    private static void send(ChatRoomActivity room, String text) {
        ((EditText) room.findViewById(R.id.editText)).setText(text);
        room.findViewById(R.id.tvSend).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the app's last toast (ToastUtil shows its own TextView). */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The texts of the room's rows, top to bottom: a bubble's text or a location's place. */
    private static List<String> rows(ChatRoomActivity room) {
        ListView list = ((PullToRefreshListView) room.findViewById(R.id.listView)).getRefreshableView();
        List<String> texts = new ArrayList<>();
        // Covers every adapter position, the header included; rows with neither text view are
        // skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(R.id.tvContent) != null ? row.findViewById(R.id.tvContent) : row.findViewById(R.id.tvLocation);
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    /** The view of the room's message at this position (the list also holds the pull-down header). */
    private static View row(ChatRoomActivity room, int position) {
        ListView list = ((PullToRefreshListView) room.findViewById(R.id.listView)).getRefreshableView();
        // Adds the header count, so position 0 is the first message.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    /** The server's answer code to syncing the line's group, as the app asks it. */
    private static int syncGroup(long lineId) {
        // MIN_VALUE marks that no answer has arrived yet, since real answers such as 0 and 9999
        // both count.
        int[] code = {Integer.MIN_VALUE};
        UrlHttpManager.getInstance().getChatRoomInfo(new UrlHttpListener<String>() {
            @Override
            public void onSuccess(ResultData resultData, int taskId, int token) {
                code[0] = resultData.code;
            }

            @Override
            public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
                // A failed request records its response code, so the caller still gets a number to
                // compare.
                code[0] = responseCode;
            }
        }, "", lineId, 0);
        TestServer.waitFor(() -> code[0] != Integer.MIN_VALUE);
        return code[0];
    }
}
