/*
 * Runs the settings screen of a chat group conversation: member count, nickname status,
 * message-notice toggle, history clearing and leaving the group. It receives a ChatRoomInfoParser,
 * a conversation type and a target id through the intent. Notice state lives in one user
 * preference string of "|"-separated conversation ids that lists the muted conversations; static
 * isNotice reads it and setNotice rewrites it. Clearing history calls RongIMClient directly, while
 * leaving goes through UrlHttpManager under TOKEN_QUIT_GROUP. Each outcome is announced through
 * EventBus.
 */
package com.galnero.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.event.ChatNoticeMsgChangeEvent;
import com.galnero.event.ClearChatRoomHistoryEvent;
import com.galnero.event.LogoutChatRoomEvent;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ChatRoomInfoParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.ClearChatMessageDialog;
import com.galnero.ui.dialog.LogoutChatRoomDialog;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

@Tag(getTagName = "ChatRoomSettingActivity")
public class ChatRoomSettingActivity extends SecondaryActivity implements View.OnClickListener {

    private FrameLayout flUserInfo;
    private TextView tvUserInfoStatus;
    private TextView tvTotalPeople;
    private ImageView ivMessageNoticeStatus;
    private FrameLayout flClearChatMessage;
    private Button btLogoutChatRoom;

    /**
     * These extra keys are shared by startThisActivity and getIntentData and must stay in step.
     */
    private static final String KEY_CHAT_ROOM_INFO_PARSER = "key_chat_room_info_parser";
    private static final String KEY_CONVERSATION_TYPE = "key_conversation_type";
    private static final String KEY_TARGET_ID = "key_target_id";

    private ChatRoomInfoParser parser;
    /**
     * Defaults to -1 when the extra is missing; it is handed to ConversationType.setValue when
     * clearing history.
     */
    private int conversationType;
    private String targetId;

    public static void startThisActivity(Context context, ChatRoomInfoParser parser, int conversationType, String targetId) {
        Intent intent = new Intent(context, ChatRoomSettingActivity.class);
        intent.putExtra(KEY_CHAT_ROOM_INFO_PARSER, parser);
        intent.putExtra(KEY_CONVERSATION_TYPE, conversationType);
        intent.putExtra(KEY_TARGET_ID, targetId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_rom_setting);
        getIntentData();
        // getIntentData has already called finish for a missing parser; finish does not stop
        // onCreate, so this return skips all view setup.
        if (parser == null) {
            return;
        }
        if (parser.memberMap != null) {
            // The title carries the member count, e.g. 12 members gives "聊天室设置(12)".
            setTitleView("聊天室设置(" + parser.memberMap.size() + ")", null);
        } else {
            setTitleView("聊天室设置", null);
        }
        initView();
        initData();
    }

    private void getIntentData() {
        parser = (ChatRoomInfoParser) getIntent().getSerializableExtra(KEY_CHAT_ROOM_INFO_PARSER);
        conversationType = getIntent().getIntExtra(KEY_CONVERSATION_TYPE, -1);
        targetId = getIntent().getStringExtra(KEY_TARGET_ID);
        if (parser == null) {
            finish();
        }
    }

    private void initView() {
        flUserInfo = (FrameLayout) findViewById(R.id.flUserInfo);
        tvUserInfoStatus = (TextView) findViewById(R.id.tvUserInfoStatus);
        tvTotalPeople = (TextView) findViewById(R.id.tvTotalPeople);
        ivMessageNoticeStatus = (ImageView) findViewById(R.id.ivMessageNoticeStatus);
        flClearChatMessage = (FrameLayout) findViewById(R.id.flClearChatMessage);
        btLogoutChatRoom = (Button) findViewById(R.id.btLogoutChatRoom);

        ivMessageNoticeStatus.setOnClickListener(this);
        flUserInfo.setOnClickListener(this);
        flClearChatMessage.setOnClickListener(this);
        btLogoutChatRoom.setOnClickListener(this);
    }

    /**
     * True means notices are on, i.e. this conversation id is not in the muted list.
     */
    private boolean isNotice;

    private void initData() {
        isNotice = isNotice(parser.conversationId);
        // setCloseNotice receives the inverse, so with notices on it shows the
        // icon_notice_msg_close drawable, and with them off the open drawable.
        setCloseNotice(!isNotice);
        setUserInfoStatus();
        // With no member map the count reads as 0.
        tvTotalPeople.setText("共" + (parser.memberMap != null ? parser.memberMap.size() : 0) + "人");
    }

    private void setUserInfoStatus() {
        tvUserInfoStatus.setText(!TextUtils.isEmpty(GApp.instance().getUserInfo().nickname) ? "查看" : "未设置");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The nickname status is re-read from GApp on every resume, so it is current after
        // returning from another screen.
        setUserInfoStatus();
    }

    @Override
    public void onRetryClick() {

    }

    /**
     * Passed with the quit request and matched in both callbacks.
     */
    private final int TOKEN_QUIT_GROUP = 1;

    @Override
    public void onSuccess(final ResultData resultData, int taskId, int token) {
        // The progress dialog is dismissed for every reply before checking the token.
        dismissDialog();
        switch (token) {
            case TOKEN_QUIT_GROUP: {//退出群聊
                if (resultData.isSuccess()) {
                    ToastUtil.showShort("退出群聊成功");
                    EventBus.getDefault().post(new LogoutChatRoomEvent());
                    finish();
                } else {
                    ToastUtil.showShort(resultData.getMsg() + "[" + resultData.code + "]");
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(final int responseCode, final String errorDesc, int taskId, int token, BaseError error) {
        dismissDialog();
        switch (token) {
            case TOKEN_QUIT_GROUP: {//退出群聊
                ToastUtil.showShort("系统繁忙，请稍后重新尝试[" + responseCode + "]");
            }
        }
    }

    private LogoutChatRoomDialog logoutChatRoomDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flUserInfo://用户信息页
                UserInfoActivity.startThisActivity(this, false);
                break;
            case R.id.ivMessageNoticeStatus://通知状态切换
                // The flag is flipped in memory, then the icon is updated, the choice is
                // persisted, and an event is posted so other screens can re-read it.
                isNotice = !isNotice;
                setCloseNotice(!isNotice);
                setNotice(isNotice);
                EventBus.getDefault().post(new ChatNoticeMsgChangeEvent());
                break;
            case R.id.flClearChatMessage://清除消息
                // The dialog and its listener are created on the first click and reused
                // afterwards.
                if (clearChatMessageDialog == null)
                    clearChatMessageDialog = new ClearChatMessageDialog(this, new ClearChatMessageDialog.OnClearMessageListener() {
                        @Override
                        public void clearMessage() {
                            clearChatMessageDialog.dimiss();
                            showProgressDialog("清空聊天记录中~");
                            // Clears local messages of this conversation in the IM client. The
                            // clear event is posted whenever the success callback runs, whether
                            // aBoolean is true or false.
                            RongIMClient.getInstance().clearMessages(Conversation.ConversationType.setValue(conversationType),
                                    targetId, new RongIMClient.ResultCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean aBoolean) {
                                            dismissDialog();
                                            ToastUtil.showShort(aBoolean ? "清空聊天记录成功" : "清空聊天记录失败");
                                            EventBus.getDefault().post(new ClearChatRoomHistoryEvent());
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {
                                            dismissDialog();
                                            ToastUtil.showShort("清空聊天记录失败\n错误码:" + errorCode);
                                        }
                                    });
                        }
                    });
                clearChatMessageDialog.show();
                break;
            case R.id.btLogoutChatRoom://退出群聊
                if (logoutChatRoomDialog == null) {
                    logoutChatRoomDialog = new LogoutChatRoomDialog(this, new LogoutChatRoomDialog.OnLogoutChatRoomListener() {
                        @Override
                        public void logoutChatRoom() {
                            logoutChatRoomDialog.dimiss();
                            showProgressDialog("退出群组中");
                            // lineId is turned into a string by concatenation before it is sent.
                            UrlHttpManager.getInstance().quitGroup(ChatRoomSettingActivity.this, parser.lineId + "", TOKEN_QUIT_GROUP);
                        }
                    });
                }
                logoutChatRoomDialog.show();
                break;
        }
    }

    private void setCloseNotice(boolean isCloseNotice) {
        ivMessageNoticeStatus.setBackgroundResource(isCloseNotice?R.drawable.icon_notice_msg_open:R.drawable.icon_notice_msg_close);
    }

    private void setNotice(boolean isNotice) {
        // The list is stored as "|id1|id2…"; a missing preference reads as an empty string.
        String conversationStr = UserPrefManager.getPrefString("pref.key.chat.no.notice.list", "");
        if(!isNotice) {
            // Muting prepends "|id" without checking for an existing entry, e.g. "" becomes "|c1",
            // then "|c2|c1".
            UserPrefManager.setPrefString("pref.key.chat.no.notice.list", "|" + parser.conversationId + conversationStr);
        } else {
            // With an empty stored list there is nothing to remove, so nothing is written.
            if(!StringUtil.isEmptyString(conversationStr)) {
                // split takes a regex, so the bar is escaped; the leading "|" yields an empty
                // first element, which is skipped below.
                String[] ids = conversationStr.split("\\|");
                int i;
                for(i=0;i<ids.length;i++) {
                    // Only the first matching entry is cleared to null.
                    if(parser.conversationId.equals(ids[i])) {
                        ids[i] = null;
                        break;
                    }
                }
                String newStr = "";
                int maxLength = ids.length;
                // Only the first 20 split elements are kept, counting the empty leading one, so at
                // most 19 ids survive.
                if(ids.length>20) {
                    maxLength=20;
                }
                for(i=0;i<maxLength;i++) {
                    String str = ids[i];
                    if(!StringUtil.isEmptyString(str)) {
                        // Prepending reverses the order. For example "|c3|c2|c1" with c2 removed
                        // becomes "|c1|c3".
                        newStr = "|"+str+newStr;
                    }
                }
                UserPrefManager.setPrefString("pref.key.chat.no.notice.list", newStr);
            }
        }
    }

    /**
     * Static so other classes can check a conversation. It returns true for a null id or an empty
     * or missing list, and false only on an exact id match.
     */
    public static boolean isNotice(String conversationId) {
        boolean ret = true;
        if(conversationId != null) {
            String conversasionStr = UserPrefManager.getPrefString("pref.key.chat.no.notice.list", null);
            if(!StringUtil.isEmptyString(conversasionStr)) {
                String[] ids = conversasionStr.split("\\|");
                for(String str:ids) {
                    if(conversationId.equals(str)) {
                        ret = false;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    private ClearChatMessageDialog clearChatMessageDialog;

}
