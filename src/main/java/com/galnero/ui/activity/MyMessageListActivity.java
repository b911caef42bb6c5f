package com.galnero.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.entity.ActivityAdInfo;
import com.galnero.entity.ChatMember;
import com.galnero.entity.MemberGroupInfo;
import com.galnero.entity.MemberMessageInfo;
import com.galnero.entity.MyMessageInfo;
import com.galnero.event.ChatNoticeMsgChangeEvent;
import com.galnero.event.ClearUnReadEvent;
import com.galnero.event.LoginEvent;
import com.galnero.event.LogoutChatRoomEvent;
import com.galnero.methods.MsgListenerManager;
import com.galnero.methods.MyMessageReadStatusHelper;
import com.galnero.methods.Tag;
import com.galnero.methods.chat.ChatManager;
import com.galnero.methods.chat.ConversationHelper;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ActivityAdParser;
import com.galnero.network.parser.ChatRoomInfoParser;
import com.galnero.network.parser.MemberGroupListParser;
import com.galnero.network.parser.MemberMessageParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.MyMessageAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.DoubleAgent;
import com.galnero.utils.IntentUtils;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Tag(getTagName = "MyMessageListActivity")
public class MyMessageListActivity extends SecondaryActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, PullDownRefreshLayout.OnPullDownListener, MsgListenerManager.MsgListener {

    private PullToRefreshListView mPullToListView;
    private MyMessageAdapter mAdapter;
    private final int TOKEN_GET_MEMBER_GROUP_LIST = 0;
    private final int TOKEN_GET_ACTIVITY_AD = 1;
    private final int TOKEN_SYSTEM_MESSAGE = 2;
    private Handler mHandler = new Handler();
    private int tempSize = 0;
    private long lineId;

    public static void startThisActivity(Context context) {
        Intent intent = new Intent(context, MyMessageListActivity.class);
        context.startActivity(intent);
    }


    public static void startThisActivityWhenOpenChat(Context context, long lineId) {
        Intent intent = new Intent(context, MyMessageListActivity.class);
        intent.putExtra("lineId", lineId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("我的消息", null);
        setContentView(R.layout.activity_my_message_list);
        // -1 means no chat should be opened after loading.
        lineId = getIntent().getLongExtra("lineId", -1L);
        findView();
        initData();
        MsgListenerManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
    }

    private void initData() {
        clearCache();
        showLoadingLayout();
        // Without a logged-in user, only a placeholder system-notice row is shown and no request
        // is sent.
        if (GApp.instance().getUserInfo() == null) {
            showContentLayout();
            processNoLoginData();
            //未登录的情况只显示系统通知
            mAdapter.refreshList(mDataList);
        } else {
            //已登录的情况显示群组、系统消息
            UrlHttpManager.getInstance().getGroupListByCurrentMember(this, TOKEN_GET_MEMBER_GROUP_LIST);
            // Offset 0 asks for the first page. Only its first entry is used for the system row.
            UrlHttpManager.getInstance().getMemberMessageList(this, 0, TOKEN_SYSTEM_MESSAGE);
        }
    }

    private void findView() {
        mPullToListView = (PullToRefreshListView) findViewById(R.id.mPullToListView);
        setPullDownRefresh(true, this);
        setSpecialScrollView(mPullToListView);
        mPullToListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new MyMessageAdapter(this, null);
        mPullToListView.setAdapter(mAdapter);
        mPullToListView.setOnRefreshListener(this);
        mPullToListView.setOnItemClickListener(this);
    }


    @Override
    public void onRetryClick() {
        reloadData();
    }

    private List<MyMessageInfo> mDataList;

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case TOKEN_GET_MEMBER_GROUP_LIST:
                if (resultData.isSuccess()) {
                    UserPrefManager.setPrefString(Global.PREF_KEY_MEMBER_GROUP_LIST, resultData.getDataStr());
                    processNetData();
                } else {
                    // The error text shows the server message with the code in brackets, for
                    // example "msg[500]".
                    setErrorLayoutTextView(resultData.getMsg() + "[" + resultData.code + "]");
                    showErrorLayout();
                }
                break;
            case TOKEN_SYSTEM_MESSAGE:
                if (resultData.isSuccess()) {
                    MemberMessageParser mp = (MemberMessageParser) resultData.inflater();
                    ArrayList<MemberMessageInfo> dataList = mp.memberMessageInfoList;
                    if (dataList != null && dataList.size() > 0) {
                        MemberMessageInfo info = dataList.get(0);
                        if (info != null) {
                            String id = String.valueOf(info.getMessageId());
                            // The newest system message is recorded only when it is not already
                            // read, so an already-read message does not count as unread again.
                            if (!TextUtils.isEmpty(id) && !MyMessageReadStatusHelper.isReadThisSystemMessage(id)) {
                                MyMessageReadStatusHelper.setLastSystemMessage(id);
                            }
                        }
                    } else {
                        // An empty result records "" as the last system message.
                        MyMessageReadStatusHelper.setLastSystemMessage("");
                    }
                    UserPrefManager.setPrefString(Global.PREF_KEY_CACHE_SYSTEM_MESSAGE, resultData.getDataStr());
                    processNetData();
                } else {
                    setErrorLayoutTextView(resultData.getMsg() + "[" + resultData.code + "]");
                    showErrorLayout();
                }
                break;
        }
        // The pull-down indicator stops on every response, including unhandled tokens.
        onStopPullDownRefresh();
    }

    private void processNoLoginData() {
        checkListNull();
        MyMessageInfo systemInfo = new MyMessageInfo();
        systemInfo.title = "系统通知";
        systemInfo.messageType = 0;
        systemInfo.lastMessageText = "暂无新消息";
        mDataList.add(systemInfo);
    }

    private void processNetData() {
        String cacheSystemMessage = UserPrefManager.getPrefString(Global.PREF_KEY_CACHE_SYSTEM_MESSAGE, "");
        String cacheMemberGroupList = UserPrefManager.getPrefString(Global.PREF_KEY_MEMBER_GROUP_LIST, "");
        // Rows are built only once both the system-message and the group-list responses have been
        // cached, whichever arrives second. initData clears both caches first, so data from an
        // earlier load cannot pass this check. The system row is always added before the group
        // rows.
        if (checkLoadComplete(cacheSystemMessage, cacheMemberGroupList)) {
            checkListNull();
            processSystemMessageData(cacheSystemMessage);
            processMemberGroupData(cacheMemberGroupList);
        }
    }

    private void clearCache() {
        UserPrefManager.setPrefString(Global.PREF_KEY_CACHE_SYSTEM_MESSAGE, "");
        UserPrefManager.setPrefString(Global.PREF_KEY_MEMBER_GROUP_LIST, "");
    }

    private boolean checkLoadComplete(String systemMessage, String memberGroupList) {
        return !TextUtils.isEmpty(systemMessage) && !TextUtils.isEmpty(memberGroupList);
    }

    private void checkListNull() {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
    }

    private void processActivityAdData(String cacheActivityAdData) {
        ActivityAdParser parser = new ActivityAdParser();
        parser.parser(cacheActivityAdData);
        List<ActivityAdInfo> adList = parser.dataList;
        MyMessageInfo info = new MyMessageInfo();
        info.title = "嗒嗒活动专区";
        info.messageType = 1;
        if (adList != null && adList.size() > 0) {
            ActivityAdInfo adInfo = adList.get(0);
            info.msgId = adInfo.id;
            info.lastMessageText = adInfo.title;
            info.receiverTime = adInfo.createDate != null ? adInfo.createDate.getTime() : 0;
            MyMessageReadStatusHelper.setLastActivityAd(info.msgId);
        }
        mDataList.add(info);
    }

    private void processSystemMessageData(String cacheSystemMessage) {
        MemberMessageParser parser = new MemberMessageParser();
        parser.parser(cacheSystemMessage);
        ArrayList<MemberMessageInfo> messageList = parser.memberMessageInfoList;
        MyMessageInfo info = new MyMessageInfo();
        info.title = "系统通知";
        info.messageType = 0;
        if (messageList != null && messageList.size() > 0) {
            MemberMessageInfo messageInfo = messageList.get(0);
            info.msgId = String.valueOf(messageInfo.getMessageId());
            info.lastMessageText = messageInfo.getContent();
            info.receiverTime = messageInfo.getMessageDate() != null ? messageInfo.getMessageDate().getTime() : 0;
            MyMessageReadStatusHelper.setLastSystemMessage(info.msgId);
        } else {
            info.lastMessageText = "暂无新消息";
        }
        mDataList.add(info);
    }

    private void processMemberGroupData(String cacheMemberGroupList) {
        MemberGroupListParser parser = new MemberGroupListParser();
        parser.parser(cacheMemberGroupList);
        transformUIListWaitCallBack(parser.dataList, new LoadGroupLastMessageListener() {
            @Override
            public void loadComplete(List<MyMessageInfo> list) {
                showContentLayout();
                mDataList.addAll(list);
                mAdapter.refreshList(mDataList);
                // A lineId passed in by startThisActivityWhenOpenChat opens that chat once. It is
                // then set back to -1, so later reloads do not reopen it.
                if (lineId != -1) {
                    openChatRoom(lineId);
                    lineId = -1;
                }
                // Only group rows (messageType 2) query an unread count.
                for (int i = 0; i < mDataList.size(); i++) {
                    final int finalI = i;
                    MyMessageInfo info = mDataList.get(i);
                    if (info.messageType == 2) {
                        RongIMClient.getInstance()
                                .getUnreadCount(Conversation.ConversationType.GROUP, info.lineId + "", new RongIMClient.ResultCallback<Integer>() {
                                    @Override
                                    public void onSuccess(Integer integer) {
                                        // The unread answer arrives later. By then mDataList may
                                        // have been set to null or rebuilt by a reload, so the
                                        // index is checked before it is written.
                                        if (mDataList != null && mDataList.size() > finalI) {
                                            mDataList.get(finalI).unReadCount = integer;
                                            mAdapter.refreshList(mDataList);
                                        }
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {

                                    }
                                });
                    }
                }
            }
        });
    }

    public interface LoadGroupLastMessageListener {
        void loadComplete(List<MyMessageInfo> list);
    }


    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        switch (token) {
            case TOKEN_GET_MEMBER_GROUP_LIST:
                setErrorLayoutTextView("网络异常[" + responseCode + "]");
                showErrorLayout();
                break;
            case TOKEN_GET_ACTIVITY_AD:
                setErrorLayoutTextView("网络异常[" + responseCode + "]");
                showErrorLayout();
                break;
            case TOKEN_SYSTEM_MESSAGE:
                setErrorLayoutTextView("网络异常[" + responseCode + "]");
                showErrorLayout();
                break;
        }
        onStopPullDownRefresh();
    }

    /**
     * Builds one group row per server group and calls listener.loadComplete only after every
     * getLatestMessages callback (success or error) has come back. The tempSize field counts those
     * answers and is reset to 0 here, so two overlapping loads share one counter. An empty or null
     * serverList completes at once with an empty list.
     */
    private void transformUIListWaitCallBack(final List<MemberGroupInfo> serverList, final LoadGroupLastMessageListener listener) {
        final List<MyMessageInfo> list = new ArrayList<>();
        if (serverList != null && serverList.size() > 0) {
            tempSize = 0;
            for (int i = 0; i < serverList.size(); i++) {
                final int finalI = i;
                MyMessageInfo messageInfo = new MyMessageInfo();
                final MemberGroupInfo info = serverList.get(i);
                messageInfo.messageType = 2;
                messageInfo.title = info.groupName;
                messageInfo.lineId = DoubleAgent.parseLong(info.groupId);
                messageInfo.descTag = info.groupTag;
                messageInfo.icon = info.groupIcon;
                // Each row is added before its async query starts, so list.get(finalI) in the
                // callback always finds the row at that index.
                list.add(messageInfo);//先放进去。不然异步会当掉。
                // 每个群组的最新消息都返回后才回调 loadComplete
                ChatManager.getInstance().getIMClient()
                        .getLatestMessages(Conversation.ConversationType.GROUP, info.groupId + "", 1, new RongIMClient.ResultCallback<List<Message>>() {
                            @Override
                            public void onSuccess(List<Message> messages) {
                                if (messages != null && messages.size() > 0) {
                                    Message msg = messages.get(0);
                                    if (msg != null) {
                                        long lineId = DoubleAgent.parseLong(msg.getTargetId());
                                        ChatRoomInfoParser chatRoomInfoParser = getCacheConversation(lineId);
                                        list.get(finalI).lastMessageText = generateText(msg, chatRoomInfoParser, lineId);
                                        // Falls back to the received time when the sent time is 0.
                                        long time = msg.getSentTime() != 0 ? msg.getSentTime() : msg.getReceivedTime();
                                        list.get(finalI).receiverTime = time;
                                    }
                                }
                                tempSize++;
                                // Both branches count the answer, so a failing group still lets
                                // the load finish, just without last-message text or time.
                                if (tempSize == serverList.size()) {
                                    listener.loadComplete(list);
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                tempSize++;
                                if (tempSize == serverList.size()) {
                                    listener.loadComplete(list);
                                }
                            }
                        });
            }
        } else {
            listener.loadComplete(list);
        }
    }

    /**
     * Returns whatever is cached now, even null or an entry with lineId 0. In that case a fresh
     * copy is only requested in the background for later calls, and the caller gets null or the
     * stale entry.
     */
    public static ChatRoomInfoParser getCacheConversation(long lineId) {
        ChatRoomInfoParser chatRoomInfoParser = ConversationHelper.getCacheConversationData(lineId);
        if (chatRoomInfoParser == null || (chatRoomInfoParser.lineId == 0)) {
            reloadCacheConversation(lineId);
        }
        return chatRoomInfoParser;
    }

    private static void reloadCacheConversation(long lineId) {
        ConversationHelper.removeCacheConversationData(lineId);
        ConversationHelper.getConversationDataOnLine(lineId, null, null);
    }


    /**
     * Builds the preview text as sender prefix plus content. Role 2 gives label + nickname + ":".
     * A non-empty onSiteName gives "nickname(onSiteName):". Otherwise it is "nickname:". An
     * unknown sender gets no prefix and triggers a reload of the member cache. Non-text content
     * becomes, for example, "发送了一条语音消息".
     */
    public static String generateText(Message messages, ChatRoomInfoParser chatRoomInfo, long lineId) {
        String name = "";
        if (chatRoomInfo != null && chatRoomInfo.memberMap != null) {
            HashMap<String, ChatMember> memberMap = chatRoomInfo.memberMap;
            ChatMember chatMember = memberMap.get(messages.getSenderUserId());
            if (chatMember == null) {
                reloadCacheConversation(lineId);
            }
            if (chatMember != null) {
                if (chatMember.role == 2) {
                    name = chatMember.label + chatMember.nickname + ":";
                } else if (!TextUtils.isEmpty(chatMember.onSiteName)) {
                    name = chatMember.nickname + "(" + chatMember.onSiteName + "):";
                } else {
                    name = chatMember.nickname + ":";
                }
            }
        }
        String content = "";
        if (messages != null) {
            MessageContent msgContent = messages.getContent();
            if (msgContent instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) msgContent;
                content = name + textMessage.getContent();
            } else {
                String type = checkMessageType(msgContent);
                content = name + "发送了一条" + type + "消息";
            }
        }
        return content;
    }

    public static String checkMessageType(MessageContent msgContent) {
        String type;
        if (msgContent instanceof VoiceMessage) {
            type = "语音";
        } else if (msgContent instanceof LocationMessage) {
            type = "地理位置";
        } else if (msgContent instanceof ImageMessage) {
            type = "图片";
        } else {
            type = "新的";
        }
        return type;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include the header views, so the header count is subtracted to get the
        // adapter index.
        MyMessageInfo info = mAdapter.getList().get(position - mPullToListView.getRefreshableView().getHeaderViewsCount());
        if (info != null) {
            // messageType 0 is the system-notice row, 1 the activity-ad row and 2 a group chat
            // row.
            switch (info.messageType) {
                case 0:
                    // Without a logged-in user, tapping the system row leads to login instead of
                    // the message list.
                    if (GApp.instance().getUserInfo() == null) {
                        IntentUtils.startActivity(this, LoginActivity.class);
                    } else {
                        MyMessageReadStatusHelper.readSystemMessage(info.msgId);
                        mAdapter.notifyDataSetChanged();
                        IntentUtils.startActivity(this, MemberMessageActivity.class);
                    }
                    break;
                case 1:
                    MyMessageReadStatusHelper.readActivityAD(info.msgId);
                    mAdapter.notifyDataSetChanged();
                    WebViewActivity.startThisActivity(this, "嗒嗒活动专区", "http://jump.example/common/load?page=event_list");
                    break;
                case 2:
                    openChatRoom(info.lineId);
                    break;
            }
        }
    }

    private void openChatRoom(final long lineId) {
        // A lineId of 0 comes from a group id that parsed to 0, and no chat is opened for it.
        if (lineId == 0) {
            ToastUtil.showShort("线路信息异常，ID为0");
            return;
        }
        showProgressDialog("获取会话中，请稍候...");
        ConversationHelper.getConversationDataOnLine(lineId, null, new ConversationHelper.OnConversationListener() {
            @Override
            public void onSuccess(ChatRoomInfoParser parser) {
                try {
                    // The dialog is dismissed only after the chat activity has started. If
                    // starting throws, the exception is only printed.
                    ChatRoomActivity.startThisActivity(MyMessageListActivity.this, lineId);
                    dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int responseCode, String errorDesc) {
                dismissDialog();
                ToastUtil.showShort("网络异常，错误码[" + responseCode + "]");
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void pullDownRefresh() {
        reloadData();
    }

    @Override
    public void receiveMsg(final Message msg, RongIMClient.ErrorCode errorCode) {
          // The IM callback is passed to mHandler, which belongs to the thread that created this
          // activity, so the adapter update runs there.
          mHandler.post(new Runnable() {
              @Override
              public void run() {
                  String groupId = msg.getTargetId();
                  mAdapter.refreshMessageByGroupId(groupId, msg);
              }
          });
    }

    public void onEvent(LogoutChatRoomEvent event) {
        reloadData();
    }

    public void onEvent(ChatNoticeMsgChangeEvent event){
        mAdapter.notifyDataSetChanged();
    }

    public void onEvent(LoginEvent baseEvent){
        reloadData();
    }

    /**
     * Setting mDataList to null makes checkListNull start a fresh list, so rows are not appended
     * to the old ones.
     */
    private void reloadData() {
        mDataList = null;
        initData();
    }

    /**
     * Rebuilds the rows from the cached responses without a network request. If a reload has just
     * cleared the caches, no rows are built here.
     */
    public void onEvent(ClearUnReadEvent event) {
        mDataList =null;
        processNetData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate, so no events or messages reach this
        // activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        MsgListenerManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
