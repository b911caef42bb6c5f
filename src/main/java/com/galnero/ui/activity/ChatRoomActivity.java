/*
 * Runs the chat room screen for one line, identified by lineId. It reads cached room info, builds
 * a group Conversation, connects the IM client and loads the latest messages. Users can send text,
 * pictures, camera photos, locations and, when their member role is 3, a platform report picked
 * from a wheel. The calls run in a fixed order: onCreate calls initView, then initData, which
 * starts getConversation. Either outcome of getConversation posts HANDLER_INIT_MESSAGES to the
 * handler, which fills the adapter. Incoming messages come through receiveMsg and are merged into
 * the adapter by message id. EventBus events reload, clear or close the room or retitle it on
 * connection changes, and sends and openings are recorded as business statistics events.
 */
package com.galnero.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.LogUtil;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.BusinessEventInfo;
import com.galnero.entity.ChatMember;
import com.galnero.event.ChatConnectionChangedEvent;
import com.galnero.event.ClearChatRoomHistoryEvent;
import com.galnero.event.ClearUnReadEvent;
import com.galnero.event.LogoutChatRoomEvent;
import com.galnero.event.ReLoadConversationEvent;
import com.galnero.methods.ActivityRecord;
import com.galnero.methods.BusinessEventHelper;
import com.galnero.methods.MsgListenerManager;
import com.galnero.methods.Tag;
import com.galnero.methods.chat.ChatManager;
import com.galnero.methods.chat.ConversationHelper;
import com.galnero.methods.chat.MessageAgent;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ChatRoomInfoParser;
import com.galnero.network.parser.OnAndOffSiteListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.ChatMessageAdapter;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.ui.view.RecordButton;
import com.galnero.ui.view.keyboardswitch.KPSwitchConflictUtil;
import com.galnero.ui.view.keyboardswitch.KPSwitchFSPanelLinearLayout;
import com.galnero.ui.view.keyboardswitch.KeyboardUtil;
import com.galnero.ui.view.wheelview.ReportPlatformWheelView;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;
import com.yongchun.library.utils.FileUtils;
import com.yongchun.library.view.ImageSelectorActivity;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Tag(getTagName = "ChatRoomActivity")
public class ChatRoomActivity extends SecondaryActivity implements View.OnClickListener, MsgListenerManager.MsgListener {

    private static final String URL_RESTAPI_AMAP = "http://restapi.amap.com/v3/staticmap";

    public static final String TAG = "ChatRoomActivity";
    private ChatMessageAdapter adapter;
    private PullToRefreshListView listView;
    private ImageView ivLeftSwitch;
    private TextView tvSend;
    private EditText editText;
    private static final int INPUT_MODE_TEXT = 0;
    private static final int INPUT_MODE_AUDIO = 1;
    /**
     * Holds INPUT_MODE_TEXT or INPUT_MODE_AUDIO; switchBottomInputMode flips it and
     * setBottomInputMode redraws the bottom bar from this field.
     */
    private int currentInputMode = 0;
    private RecordButton recordBtn;

    /**
     * Stays null until initData finds valid room info; every send path checks it and, when null,
     * shows a toast and calls getConversation again.
     */
    private MessageAgent messageAgent;
    //底部图片相关
    private View ivMore;
    private View tvPicture;
    private View tvCamera;
    private View tvLocation;
    private View tvReport;
    private View llPictureLayout;
    private View llCameraLayout;
    private View llLocationLayout;
    /**
     * Starts as a locally obtained GROUP conversation whose target id is the decimal text of
     * lineId; getConversation may swap in the client's stored object.
     */
    private Conversation mConversation;

    private long lastOpenTime = 0;

    /**
     * Updated on every text change and read again when switching back to text mode, so the send
     * and more buttons match the current input.
     */
    private boolean isEditEmptyStr = true;

    private long lineId;
    private String lineCode;
    /**
     * Passed as is to ImageSelectorActivity.start together with mode, isShow, isPreview and
     * isCrop; up to 9 pictures per pick.
     */
    private int maxSelectNum = 9;
    private int mode = 1;
    private boolean isShow = true;
    private boolean isPreview = true;
    private boolean isCrop = false;
    private static final int REQUEST_CODE_LOCATION = 0X02;
    private static final int REQUEST_CODE_CAMERA = 0X03;
    private static final int REQUEST_CODE_SEND_PICTURE = 0X04;
    private static final int REQUEST_GET_LINE_PATH = 0X05;
    private static final int HANDLER_GET_CONVERSATION_TIME_OUT = 0X00;
    private static final int HANDLER_INIT_MESSAGES = 0X01;
    private boolean enableCamera;
    private boolean enablePicture;
    private boolean enablePosition;
    private boolean enableMoreLayout;
    private boolean isVolunteer;
    private KPSwitchFSPanelLinearLayout panelRootMore;
    private View panelMore;
    private boolean isFirstUseChatMore;
    private ReportPlatformWheelView wheelReport;
    private TextView sendPlatform;
    private ImageView tvReportRefresh;
    private ProgressBar pbReportLoading;

    /**
     * Page size for pull-down history; a page shorter than this means the older history is
     * exhausted.
     */
    private static int PAGE_SIZE = 20;
    /**
     * Created while the activity is constructed, so both cases run on the main looper and can
     * touch views and the adapter directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_GET_CONVERSATION_TIME_OUT:
                    if (!isDestroyed()) {
                        // Closes the screen only when there is no agent and nothing is displayed;
                        // once messages are showing, the timeout does nothing.
                        if (messageAgent == null && adapter.getCount() == 0) {
                            try {
                                dismissDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ToastUtil.showShort("无法获取会话对象，请稍候重试");
                            ChatRoomActivity.this.finish();
                        }
                    }
                    break;
                case HANDLER_INIT_MESSAGES:
                    // Fetches the 20 newest messages; they are reversed before refreshList so the
                    // newest sits at the end, where scrollToLast lands.
                    ChatManager.getInstance().getIMClient().getLatestMessages(mConversation.getConversationType(),
                            mConversation.getTargetId(), 20, new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
                                @Override
                                public void onSuccess(List<io.rong.imlib.model.Message> messages) {
                                    // The content layout is shown on every success, even when the
                                    // room has no messages yet.
                                    showContentLayout();
                                    if (messages != null && messages.size() > 0) {
                                        Collections.reverse(messages);
                                        adapter.refreshList(messages);
                                        scrollToLast();
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode e) {

                                }
                            });

                    break;
            }
        }
    };
    /**
     * Shared by sendImageMessage for every picture; only onSuccess records the "send_suc" event,
     * and errors leave the message to the adapter's failed-message retry.
     */
    private RongIMClient.SendImageMessageCallback sendImageMessageCallback = new RongIMClient.SendImageMessageCallback() {
        @Override
        public void onAttached(io.rong.imlib.model.Message message) {

        }

        @Override
        public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {

        }

        @Override
        public void onSuccess(io.rong.imlib.model.Message message) {
            handlerStatistics("send_suc");
        }

        @Override
        public void onProgress(io.rong.imlib.model.Message message, int i) {

        }
    };
    /**
     * Shared by text, report and location sends; "send" is recorded when a send starts and
     * "send_suc" only here.
     */
    private RongIMClient.SendMessageCallback sendMessageCallback = new RongIMClient.SendMessageCallback() {

        @Override
        public void onSuccess(Integer integer) {
            handlerStatistics("send_suc");

        }

        @Override
        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

        }
    };


    private ImageView ivRight;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastOpenTime;
        if (timeD < 200) {
            finish();
        } else {
            lastOpenTime = currentTime;
            setContentView(R.layout.activity_chat_room);
            Intent intent = getIntent();
            lineId = intent.getLongExtra("lineId", 0);
            lineCode = intent.getStringExtra("lineCode");

            if (savedInstanceState != null) {
                // onSaveInstanceState always writes lineId as a string, so a restored state
                // overrides the intent extra; cameraPath is restored so a photo taken before
                // recreation can still be sent.
                lineId = Long.valueOf(savedInstanceState.getString("lineId"));
                cameraPath = savedInstanceState.getString("cameraPath");
            }

            if (lineId <= 0) {
                finish();
                ToastUtil.showShort("无效会话ID");
            } else {
                // EventBus throws when an object is registered twice, so the check keeps a
                // repeated onCreate path from failing.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                // initView must come first, because initData and moreLayoutConfig use ivMore,
                // tvReport, recordBtn and the adapter.
                initView();
                initData();
                // Records the "chat" event tagged with where the user came from.
                handlerStatisticsFrom();
            }
        }
    }

    private void initView() {
        initRightView();
        setTitleView("聊天室", ivRight);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        ivLeftSwitch = (ImageView) findViewById(R.id.ivLeftSwitch);
        tvSend = (TextView) findViewById(R.id.tvSend);
        editText = (EditText) findViewById(R.id.editText);
        recordBtn = (RecordButton) findViewById(R.id.recordBtn);
        ivMore = findViewById(R.id.ivMore);
        tvPicture = findViewById(R.id.tvPicture);
        tvCamera = findViewById(R.id.tvCamera);
        tvLocation = findViewById(R.id.tvLocation);
        tvReport = findViewById(R.id.tvReport);

        llPictureLayout = findViewById(R.id.llPictureLayout);
        llCameraLayout = findViewById(R.id.llCameraLayout);
        llLocationLayout = findViewById(R.id.llLocationLayout);
        panelRootMore = (KPSwitchFSPanelLinearLayout) findViewById(R.id.panelRootMore);

        wheelReport = (ReportPlatformWheelView) findViewById(R.id.wheelReport);
        panelMore = findViewById(R.id.panelMore);
        sendPlatform = (TextView) wheelReport.findViewById(R.id.sendPlatform);
        tvReportRefresh = (ImageView) wheelReport.findViewById(R.id.tvReportRefresh);
        pbReportLoading = (ProgressBar) wheelReport.findViewById(R.id.pbReportLoading);

        // Only pulling from the top is enabled; it loads older history, and loadOldMsgFromDB
        // disables it once the history is exhausted.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The click listener handles taps on a failed message's retry button: it asks for
        // confirmation and then resends as a new message.
        adapter = new ChatMessageAdapter(this, new ChatMessageAdapter.ClickListener() {
            @Override
            public void onFailButtonClick(final io.rong.imlib.model.Message data, final View v) {
                CustomDialog.showDialog(ChatRoomActivity.this, "提示", "是否重发?",
                        "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                boolean isSendComplete = true;
                                // The view's tag guards against double resends. A null or true tag
                                // lets a retry through and is then set to false. A
                                // false tag means a resend is still in flight and the tap does
                                // nothing. Both send callbacks put true back.
                                Object tagObj = v.getTag();
                                if (tagObj != null) {
                                    isSendComplete = (boolean) tagObj;
                                } else {
                                    v.setTag(false);
                                }
                                if (isSendComplete) {
                                    v.setTag(false);
                                    MessageContent content = data.getContent();
                                    // The resend is a fresh Message built from the failed one's
                                    // target, type and content; the old message is deleted from
                                    // the store and removed from the adapter only when the delete
                                    // succeeds.
                                    final io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(data.getTargetId(), data.getConversationType(), content);
                                    messageAgent.deleteMessages(new int[]{data.getMessageId()}, new RongIMClient.ResultCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean aBoolean) {
                                            adapter.removeMessage(data.getMessageId());
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {

                                        }
                                    });
                                    // An image is rebuilt with its local uri as both the thumbnail
                                    // and the full image before resending.
                                    if (content instanceof ImageMessage) {
                                        ImageMessage msg = (ImageMessage) content;
                                        content = ImageMessage.obtain(msg.getLocalUri(), msg.getLocalUri());
                                        message.setContent(content);
                                        messageAgent.sendImageMessage(message, null, null, new RongIMClient.SendImageMessageCallback() {
                                            @Override
                                            public void onAttached(io.rong.imlib.model.Message message) {

                                            }

                                            @Override
                                            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode code) {
                                                v.setTag(true);
                                            }

                                            @Override
                                            public void onSuccess(io.rong.imlib.model.Message message) {
                                                v.setTag(true);
                                            }

                                            @Override
                                            public void onProgress(io.rong.imlib.model.Message message, int i) {

                                            }
                                        });
                                    } else {
                                        messageAgent.sendMessage(message, null, new RongIMClient.SendMessageCallback() {
                                            @Override
                                            public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                                                v.setTag(true);
                                            }

                                            @Override
                                            public void onSuccess(Integer integer) {
                                                v.setTag(true);
                                            }
                                        }, null);
                                    }
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });


            }
        });
        listView.setAdapter(adapter);
        // Pull-up is never triggered in PULL_FROM_START mode, so only the pull-down branch does
        // work.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadOldMsgFromDB();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // Any touch on the list closes the keyboard and the more panel; returning false lets the
        // list still scroll and handle clicks.
        listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyBoardAndLayout();
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or blank input shows the more button; any text shows the send button
                // instead, so only one of the two is usable at a time.
                isEditEmptyStr = StringUtil.isEmptyString(s.toString());
                setSendBtnEnable(!isEditEmptyStr);
                setMoreBtnEnable(isEditEmptyStr);
            }
        });

        ivLeftSwitch.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        tvPicture.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        sendPlatform.setOnClickListener(this);
        tvReportRefresh.setOnClickListener(this);
        // Sets the starting state for an empty input box in text mode before the keyboard panel is
        // attached.
        setSendBtnEnable(false);
        setMoreBtnEnable(true);
        setBottomInputMode(currentInputMode);
        initKeyboardSetting();
    }

    /**
     * Links the more panel to the soft keyboard so the two swap without both showing; ivMore is
     * the trigger for panelMore.
     */
    private void initKeyboardSetting() {
        KeyboardUtil.attach(this, panelRootMore);
        KPSwitchConflictUtil.attach(panelRootMore, editText, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(boolean switchToPanel) {
                // Focus follows the switch, so the keyboard does not reopen over the panel and
                // returns when the panel closes.
                if (switchToPanel) {
                    ChatRoomActivity.this.editText.clearFocus();
                } else {
                    ChatRoomActivity.this.editText.requestFocus();
                }

                // The first panel switch clears the first-use flag and swaps the highlighted icon,
                // which moreLayoutConfig picks from the same preference, for the normal selector.
                if (PrefManager.getPrefBoolean(Global.PREF_KEY_FIRST_USE_CHAT_MORE, true)) {
                    PrefManager.setPrefBoolean(Global.PREF_KEY_FIRST_USE_CHAT_MORE, false);
                    ivMore.setBackgroundResource(R.drawable.selector_chat_more);
                }
            }
        }, new KPSwitchConflictUtil.SubPanelAndTrigger(panelMore, ivMore));
    }

    /**
     * The settings icon is built in code and has no layout id, so onClick recognises it by
     * reference in its default branch.
     */
    private void initRightView() {
        ivRight = new ImageView(this);
        ivRight.setBackgroundResource(R.drawable.icon_chat_setting);
        int padding = Utils.dipToPx(this, 10);
        ivRight.setPadding(padding, padding, padding, padding);
        ivRight.setOnClickListener(this);
    }

    /**
     * Closes both the soft keyboard and the more panel together, used after touches, mode switches
     * and activity results.
     */
    private void hideKeyBoardAndLayout() {
        //隐藏键盘和面板
        KPSwitchConflictUtil.hidePanelAndKeyboard(panelRootMore);
    }

    /**
     * Can run more than once: from onCreate, after a history clear, after an online reload and
     * after joining the group; each run builds a new Conversation and MessageAgent and registers
     * the message listener.
     */
    private void initData() {
        moreLayoutConfig();
        chatRoomInfoParser = ConversationHelper.getCacheConversationData(lineId);
        // Missing room info or a zero lineId drops the cache entry and closes the screen, so no
        // conversation or agent is created.
        if (chatRoomInfoParser == null || chatRoomInfoParser.lineId == 0) {
            ConversationHelper.removeCacheConversationData(lineId);
            ToastUtil.showShort("聊天室信息异常");
            finish();
        } else {
            // For example lineId 1024 gives target id "1024"; the same text is compared against
            // incoming messages in addMsgToList.
            mConversation = Conversation.obtain(Conversation.ConversationType.GROUP, lineId + "", "");
            //连接服务器进行消息同步
            ChatManager.getInstance().connect();
            // getConversation is asynchronous; the first message load happens later through the
            // handler.
            getConversation();
            recordBtn.setConversation(mConversation);
            messageAgent = new MessageAgent(this);
            setTitleConversationInfo(chatRoomInfoParser);
            adapter.setChatRoomInfo(chatRoomInfoParser);

            // Clears unread state in the IM store and tells other listeners through
            // ClearUnReadEvent.
            ChatManager.getInstance().getIMClient().clearMessagesUnreadStatus(mConversation.getConversationType(), mConversation.getTargetId(), null);
            EventBus.getDefault().post(new ClearUnReadEvent());

            MsgListenerManager.getInstance().addListener(this);
            // Only members whose role is 3 get the report entry and the line stop data for the
            // report wheel.
            isVolunteer = isVolunteer(chatRoomInfoParser.memberMap);
            if (isVolunteer) {
                initOnAndOff();
                tvReport.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up the current user by ChatManager's self id; a missing entry counts as not a
     * volunteer.
     */
    private boolean isVolunteer(HashMap<String, ChatMember> memberMap) {
        ChatMember chatMember = memberMap.get(ChatManager.getInstance().getSelfId());
        return chatMember != null && 3 == chatMember.role;
    }

    private void initOnAndOff() {
        // Shows cached stop data first, then requests fresh data; for lineId 7 the key is
        // "pref.line.path.json7", the same key onSuccess writes.
        CacheFromSDUtil.getCache("pref.line.path.json" + lineId, new CacheFromSDUtil.CacheListener() {
            @Override
            public void onGetCache(String cacheData) {
                if (!StringUtil.isEmptyString(cacheData)) {
                    setOnAndOffData(cacheData);
                }
            }
        });

        requestLinePathData();
    }

    /**
     * Parses the stop list JSON and hands onAndOffList to the report wheel.
     */
    private void setOnAndOffData(String optString) {
        OnAndOffSiteListParser parser = new OnAndOffSiteListParser();
        parser.parser(optString);
        wheelReport.setPlatformData(parser.onAndOffList);
    }

    /**
     * The three feature preferences default to false; when all are off, enableMoreLayout stays
     * false and the send button collapses to GONE instead of INVISIBLE.
     */
    private void moreLayoutConfig() {
        isFirstUseChatMore = PrefManager.getPrefBoolean(Global.PREF_KEY_FIRST_USE_CHAT_MORE, true);
        ivMore.setBackgroundResource(isFirstUseChatMore ? R.drawable.btn_h_more : R.drawable.selector_chat_more);
        enableCamera = PrefManager.getPrefBoolean(Global.PREF_KEY_CHAT_CONFIG_CAMERA, false);
        enablePicture = PrefManager.getPrefBoolean(Global.PREF_KEY_CHAT_CONFIG_PICTURE, false);
        enablePosition = PrefManager.getPrefBoolean(Global.PREF_KEY_CHAT_CONFIG_POSITION, false);

        if (enableCamera || enablePicture || enablePosition) {
            enableMoreLayout = true;
            ivMore.setVisibility(View.VISIBLE);
            llCameraLayout.setVisibility(enableCamera ? View.VISIBLE : View.GONE);
            llPictureLayout.setVisibility(enablePicture ? View.VISIBLE : View.GONE);
            llLocationLayout.setVisibility(enablePosition ? View.VISIBLE : View.GONE);
        } else {
            enableMoreLayout = false;
            ivMore.setVisibility(View.GONE);
        }
    }

    /**
     * Both success and error post HANDLER_INIT_MESSAGES, so messages load either way; a null
     * result keeps the locally built conversation.
     */
    private void getConversation() {
        try {
            ChatManager.getInstance().getIMClient().getConversation(mConversation.getConversationType(), mConversation.getTargetId(), new RongIMClient.ResultCallback<Conversation>() {

                @Override
                public void onSuccess(Conversation conversation) {
                    if (conversation != null) {
                        // A non-empty local title is copied onto the fetched object so the title
                        // survives the swap.
                        if (!TextUtils.isEmpty(mConversation.getConversationTitle())) {
                            conversation.setConversationTitle(mConversation.getConversationTitle());
                        }
                        mConversation = conversation;
                    }
                    handler.sendEmptyMessage(HANDLER_INIT_MESSAGES);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    handler.sendEmptyMessage(HANDLER_INIT_MESSAGES);
                }
            });
        } catch (Exception e) {
            // Only synchronous failures reach here. Asynchronous errors go to onError, which queues
            // the initial message load with the locally built object.
            ToastUtil.showShort("获取会话对象失败\n" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Set by initData and setTitleConversationInfo, and read by onResume, the settings button and
     * the connection events.
     */
    ChatRoomInfoParser chatRoomInfoParser;

    /**
     * 设置标题文本
     * 15:00 - 15:00
     */
    private void setTitleConversationInfo(ChatRoomInfoParser chatRoomInfo) {
        if (chatRoomInfo != null) {
            this.chatRoomInfoParser = chatRoomInfo;
            setTitleView(chatRoomInfoParser.lineName, ivRight);
            String timeStr = "";
            if (!TextUtils.isEmpty(chatRoomInfoParser.endTime)) {
                timeStr = TimeUtil.dateFormatToString(chatRoomInfoParser.startDate, "HH:mm") + " - " + chatRoomInfoParser.endTime;
            } else {
                timeStr = TimeUtil.dateFormatToString(chatRoomInfoParser.startDate, "HH:mm");
            }
            setTitleBottomTextView(timeStr);
        }
    }

    /**
     * With a more button, INVISIBLE keeps the send button's space; without one, GONE collapses it.
     */
    private void setSendBtnEnable(boolean isEnable) {
        tvSend.setEnabled(isEnable);
        if (enableMoreLayout) {
            tvSend.setVisibility(isEnable ? View.VISIBLE : View.INVISIBLE);
        } else {
            tvSend.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * When the more layout is off, the button is kept GONE whatever isEnable says.
     */
    private void setMoreBtnEnable(boolean isEnable) {
        if (enableMoreLayout) {
            ivMore.setVisibility(isEnable ? View.VISIBLE : View.INVISIBLE);
        } else {
            if (ivMore.getVisibility() != View.GONE) {
                ivMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Showing the report wheel hides the more panel first; hiding only removes the wheel.
     */
    private void setReportLayoutEnable(boolean isShow) {
        if (isShow) {
            panelMore.setVisibility(View.GONE);
        }
        wheelReport.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void switchBottomInputMode() {
        if (currentInputMode == INPUT_MODE_AUDIO) {
            currentInputMode = INPUT_MODE_TEXT;
        } else {
            currentInputMode = INPUT_MODE_AUDIO;
        }
        setBottomInputMode(currentInputMode);
    }

    /**
     * Audio mode hides the keyboard and text box, shows the record button, hides send and shows
     * more; text mode rebuilds both buttons from isEditEmptyStr.
     */
    private void setBottomInputMode(int inputMode) {
        if (currentInputMode == INPUT_MODE_AUDIO) {
            ivLeftSwitch.setImageResource(R.drawable.selector_chat_keyboard);
            editText.setVisibility(View.GONE);
            recordBtn.setVisibility(View.VISIBLE);
            Utils.hideSoftInputMethod(editText);

            setSendBtnEnable(false);
            setMoreBtnEnable(true);
        } else {
            ivLeftSwitch.setImageResource(R.drawable.selector_chat_voice);
            editText.setVisibility(View.VISIBLE);
            recordBtn.setVisibility(View.GONE);

            setSendBtnEnable(!isEditEmptyStr);
            setMoreBtnEnable(isEditEmptyStr);
        }
    }


    //加载更早的历史消息
    private void loadOldMsgFromDB() {
        // With nothing displayed there is no anchor message, so it falls back to loading the
        // latest messages and ends the refresh at once.
        if (adapter.getList() == null || adapter.getList().size() == 0) {
            handler.sendEmptyMessage(HANDLER_INIT_MESSAGES);
            listView.onRefreshComplete();
            return;
        }
        // The request runs 500 ms later on the main thread; the first adapter item is the oldest
        // shown and serves as the anchor id.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                io.rong.imlib.model.Message msgInfo = (io.rong.imlib.model.Message) adapter.getList().get(0);

                ChatManager.getInstance().getIMClient().getHistoryMessages(mConversation.getConversationType(),
                        mConversation.getTargetId(), msgInfo.getMessageId(), PAGE_SIZE,
                        new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
                            @Override
                            public void onSuccess(final List<io.rong.imlib.model.Message> messages) {
                                if (messages != null && messages.size() > 0) {
                                    // Pages are reversed and prepended so the list stays oldest to
                                    // newest; for example 12 returned with PAGE_SIZE 20 are
                                    // prepended, a toast is shown and pull-down is disabled.
                                    Collections.reverse(messages);
                                    adapter.addListOnStart(messages);

                                    if (messages.size() < PAGE_SIZE) {
                                        ToastUtil.showShort("加载完毕");
                                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                                    }

                                    final ListView mListView = listView.getRefreshableView();
                                    // 保持原有listview内的位置不变，接着加载显示
                                    //获得第一个可见列表的位置
                                    int index = mListView.getFirstVisiblePosition();
                                    // Only when the list sat at the top is the selection moved to
                                    // the count of prepended items, for example 20, so the item
                                    // that was first stays in view.
                                    if (index == 0) {
                                        mListView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mListView != null)
                                                    mListView.setSelection(messages.size());
                                            }
                                        });
                                    }
                                } else {
                                    // An empty page also disables pull-down; onError only ends the
                                    // refresh spinner, so the user can pull again.
                                    ToastUtil.showShort("无更多消息");
                                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                                }
                                listView.onRefreshComplete();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                listView.onRefreshComplete();
                            }
                        });

            }
        }, 500);
    }

    /**
     * Deduplicates by message id: a new message is appended and scrolled to, while a known one
     * just refreshes the views.
     */
    private void addMessageAndScroll(io.rong.imlib.model.Message messageInfo) {
        io.rong.imlib.model.Message msgInMem = adapter.findMessage(messageInfo.getMessageId());
        if (msgInMem == null) {
            adapter.addListOnEnd(messageInfo);
            scrollToLast();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //列表滚动执行
    public void scrollToLast() {
        // Waits 500 ms so a just-added row is laid out before scrolling to the adapter's last
        // position.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ListView mListView = listView.getRefreshableView();
                //让list滚到底部
                if (mListView != null) {
                    mListView.smoothScrollToPosition(adapter.getCount());
                }
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeftSwitch:
                switchBottomInputMode();
                hideKeyBoardAndLayout();
                break;
            // Sends the trimmed input as normal text; the report button below sends the wheel's
            // text with isSendLineReport true.
            case R.id.tvSend:
                sendTextMessage(editText.getText().toString().trim(), false);
                break;
            case R.id.tvPicture:
                ImageSelectorActivity.start(ChatRoomActivity.this, maxSelectNum, mode, isShow, isPreview, isCrop);
                break;
            case R.id.tvCamera:
                //Android 7 以上兼容
                if (Build.VERSION.SDK_INT > 23) {
                    startCameraByContentType();
                } else {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera starts only if some app handles the capture intent; cameraPath is
                    // set first because onActivityResult reads it.
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        File cameraFile = FileUtils.createCameraFile(this);
                        cameraPath = cameraFile.getAbsolutePath();
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
                    }
                }
                break;
            case R.id.tvLocation:
                SelectAddressActivity.startThisActivity(ChatRoomActivity.this, REQUEST_CODE_LOCATION, 1);
                break;
            // Opens the report wheel and records the "arrive" event.
            case R.id.tvReport:
                setReportLayoutEnable(true);
                handlerStatistics("arrive");
                break;
            case R.id.tvReportRefresh:
                refreshOnAndOff();
                break;
            case R.id.sendPlatform:
                sendTextMessage(wheelReport.getSendPlatformText(), true);
                break;
            default:
                // The settings icon has no matching case, so it is matched by reference and opens
                // the settings screen with the room info and conversation keys.
                if (v == ivRight) {
                    ChatRoomSettingActivity.startThisActivity(ChatRoomActivity.this, chatRoomInfoParser,
                            mConversation.getConversationType().getValue(), mConversation.getTargetId());
                }
                break;
        }
    }

    /**
     * Shows the spinner before the request; onSuccess or onFailure hides it again.
     */
    private void refreshOnAndOff() {
        showRefreshLoading(true);
        requestLinePathData();
    }

    private void showRefresh(boolean isShow) {
        tvReportRefresh.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void showRefreshLoading(boolean isShow) {
        if (isShow) {
            if (!pbReportLoading.isShown()) {
                pbReportLoading.setVisibility(View.VISIBLE);
            }
        } else {
            if (pbReportLoading.isShown()) {
                pbReportLoading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case REQUEST_GET_LINE_PATH:
                // A good result is cached under the per-line key and loaded into the wheel, and
                // the refresh icon is hidden; a bad result shows the icon so the user can retry.
                if (resultData.isSuccess()) {
                    wheelReport.invalidate();
                    CacheFromSDUtil.saveCache("pref.line.path.json" + lineId, resultData.getDataStr());
                    setOnAndOffData(resultData.getDataStr());

                    //隐藏刷新按钮
                    showRefresh(false);
                } else {
                    showRefresh(true);
                }
                showRefreshLoading(false);
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        // A network failure leaves the wheel's current data and shows the refresh icon for a
        // manual retry.
        switch (token) {
            case REQUEST_GET_LINE_PATH:
                showRefresh(true);
                showRefreshLoading(false);
                break;
        }
    }

    @Override
    public void receiveMsg(final io.rong.imlib.model.Message message, final RongIMClient.ErrorCode errorCode) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorCode != null) {
                    //处于某些群组状态
                    if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION)
                            || errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP)
                            || errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM)
                            || errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)
                            || errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP)) {
                        //加群
                        if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION)) {
                            // Joins the group with lineId and lineCode and reruns initData when
                            // the join succeeds.
                            ConversationHelper.joinGroup(lineId, lineCode, new ConversationHelper.OnConversationListener() {
                                @Override
                                public void onSuccess(ChatRoomInfoParser chatRoomInfoParser) {
                                    initData();
                                }

                                @Override
                                public void onFailure(int responseCode, String errorDesc) {

                                }
                            });
                        } else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP)) {

                        } else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM)) {

                        } else if (errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)) {

                        } else if (errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP)) {
                            // Marks the message as sent both in memory and in the IM store, so it
                            // is not shown as failed.
                            message.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENT);
                            RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), io.rong.imlib.model.Message.SentStatus.SENT, new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {

                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        }
                    }
                }
                // The message is merged into the list whatever the error code was.
                addMsgToList(message);
            }
        });
    }

    /**
     * Ignores messages for any other conversation, compared by target id and conversation type.
     */
    private void addMsgToList(io.rong.imlib.model.Message messageInfo) {
        if (mConversation != null && mConversation.getTargetId().equals(messageInfo.getTargetId())
                && mConversation.getConversationType() == messageInfo.getConversationType()) {

            io.rong.imlib.model.Message originMsg = adapter.findMessage(messageInfo.getMessageId());
            if (originMsg == null) {
                LogUtil.show("onEventBackgroundThread", "REFRESH_LIST : ");
                addMessageAndScroll(messageInfo);
                // A new message in the open room is marked read at once, since the user is looking
                // at it.
                ChatManager.getInstance().getIMClient().
                        clearMessagesUnreadStatus(mConversation.getConversationType(), mConversation.getTargetId(), null);
            } else {
                // A known id is a status update for a sent message: sent status and extra are
                // copied onto the displayed instance and the views refresh.
                LogUtil.show("onEventBackgroundThread", "REFRESH_ITEM : status=" + messageInfo.getSentStatus());
                originMsg.setSentStatus(messageInfo.getSentStatus());
                originMsg.setExtra(messageInfo.getExtra());
                adapter.notifyDataSetChanged();
            }
            EventBus.getDefault().post(new ClearUnReadEvent());
        }
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onBackPressed() {
        // Returns lineId as RESULT_OK to a caller that started this screen for a result.
        Intent intent = new Intent();
        intent.putExtra("lineId", lineId);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static field marks which conversation is on screen; onPause sets it back to null.
        currentConversationId = chatRoomInfoParser.conversationId;
    }

    @Override
    public void onDestroy() {
        // Removes the message listener and the EventBus registration so neither calls into a
        // destroyed activity.
        MsgListenerManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * No lineCode extra is set on this path, so lineCode is null in onCreate.
     */
    public static void startThisActivity(Context context, long lineId) {
        Intent it = new Intent(context, ChatRoomActivity.class);
        it.putExtra("lineId", lineId);
        context.startActivity(it);
    }

    /**
     * 参数requestCode,为发起startActiviForrequestCode的Activity处理onActivityResult方法的requestCode
     *
     * @param context
     * @param lineId
     * @param requestCode
     */
    public static void startThisActivity(BaseFragment context, long lineId, String lineCode, int requestCode) {
        Intent it = new Intent(context.getActivity(), ChatRoomActivity.class);
        it.putExtra("lineId", lineId);
        // The fragment starts the screen, so the result from onBackPressed goes to that fragment
        // with the given requestCode.
        it.putExtra("lineCode", lineCode);
        //发起的地方使用startActiviForrequestCode
        context.startActivityForResult(it, requestCode);
    }

    /**
     * Static, so it is visible without an instance and holds the last resumed room's id until
     * onPause clears it.
     */
    public static String currentConversationId = null;

    @Override
    public void onPause() {
        super.onPause();
        //进入其他Activity的时候置空currentConversationId,代表未进入聊天界面
        currentConversationId = null;
        // Stops any voice message that is playing so audio does not continue after leaving the
        // screen.
        if (adapter.getPlayingButton() != null) {
            if (adapter.getPlayingButton().isPlaying()) {
                adapter.getPlayingButton().stopAudio();
            }
        }
        LogUtil.show("swwee onPause ");
    }

    /**
     * EventBus delivers events to methods named onEvent on the posting thread.
     */
    public void onEvent(LogoutChatRoomEvent event) {
        //退出聊天室
        finish();
    }

    public void onEvent(ClearChatRoomHistoryEvent event) {
        //设置清除
        adapter.refreshList(null);
        // After the adapter is cleared, initData rebuilds the conversation and reloads whatever
        // messages remain.
        initData();
    }

    public void onEvent(ReLoadConversationEvent event) {
        // On success initData runs again; it reads room info from ConversationHelper's cache, not
        // from the parser passed to this callback.
        ConversationHelper.getConversationDataOnLine(lineId, null, new ConversationHelper.OnConversationListener() {
            @Override
            public void onSuccess(ChatRoomInfoParser chatRoomInfoParser) {
                initData();
            }

            @Override
            public void onFailure(int responseCode, String errorDesc) {

            }
        });
    }

    /**
     * 监听聊天连接状态
     *
     * @param chatConnectionChangedEvent
     */
    public void onEvent(ChatConnectionChangedEvent chatConnectionChangedEvent) {
        // Events may arrive off the main thread, so each title change is posted to the UI thread;
        // CONNECTED restores the line name and time.
        switch (chatConnectionChangedEvent.connectionStatus) {
            case NETWORK_UNAVAILABLE:
            case DISCONNECTED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTitleView("未连接", ivRight);
                    }
                });
                break;
            case CONNECTED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTitleConversationInfo(chatRoomInfoParser);
                    }
                });
                break;
            case CONNECTING:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTitleView("连接中...", ivRight);
                    }
                });
                break;
        }
    }

    /**
     * Path of the pending camera file, set before the capture starts and kept across recreation
     * through the saved state.
     */
    private String cameraPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; after any OK result the keyboard and more panel
        // are closed.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                // The media scan broadcast lets the gallery index the new photo before it is sent
                // as a one-item list.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraPath))));
                ArrayList<String> images = new ArrayList<>();
                images.add(cameraPath);
                sendImageMessage(images);
            } else if (requestCode == 66) {
                if (data != null) {
                    // Results with request code 66 carry the picked paths in the "outputList"
                    // extra.
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    sendImageMessage(images);
                }
            } else if (requestCode == REQUEST_CODE_LOCATION) {
                if (data != null) {
                    AddressInfo addressInfo = (AddressInfo) data.getSerializableExtra("address");
                    sendLocationMessage(addressInfo);
                }
            }
            hideKeyBoardAndLayout();
        }
    }

    /**
     * isSendLineReport picks the report flow: the input box is left alone and "arrive_send" is
     * recorded; normal sends clear the box instead.
     */
    private void sendTextMessage(String textMsg, boolean isSendLineReport) {
        if (messageAgent != null) {
            if (!StringUtil.isEmptyString(textMsg)) {
                TextMessage textMessage = TextMessage.obtain(textMsg);
                messageAgent.sendMessage(mConversation.getConversationType(), mConversation.getTargetId(), textMessage, null, sendMessageCallback, null);
                if (isSendLineReport) {
                    handlerStatisticsArriveSend();
                } else {
                    editText.setText(null);
                }
                handlerStatistics("send");
            } else {
                // Empty text warns only for typed input; an empty wheel selection is dropped
                // without a toast.
                if (!isSendLineReport) {
                    ToastUtil.showShort("请输入文字内容");
                }
            }
        } else {
            ToastUtil.showShort("尚未获取会话对象，请稍后重试");
            getConversation();
        }
    }

    private void sendLocationMessage(final AddressInfo addressInfo) {

        if (messageAgent != null) {
            // Uses latitude, longitude and mainAddress from the picked address and puts
            // descAddress in the message extra.
            LocationMessage locationMessage = LocationMessage.obtain(addressInfo.latitude, addressInfo.longitude, addressInfo.mainAddress, null);
            locationMessage.setExtra(addressInfo.descAddress);
            messageAgent.sendMessage(mConversation.getConversationType(), mConversation.getTargetId(), locationMessage, null, sendMessageCallback, null);
            handlerStatistics("send");
        } else {
            ToastUtil.showShort("尚未获取会话对象，请稍后重试");
            getConversation();
        }
    }

    //暂使用本地图片
    private void sendImageMessage(List<String> selectUrls) {
        // Each path becomes its own image message and its own "send" event; a null agent gives one
        // toast and one getConversation call per path.
        if (selectUrls != null && selectUrls.size() > 0) {
            for (int i = 0; i < selectUrls.size(); i++) {
                String url = selectUrls.get(i);
                if (messageAgent != null) {
                    if (!TextUtils.isEmpty(url)) {
                        // Decodes the full picture, shrinks a thumbnail to fit 150 dp by 150 dp,
                        // saves it, and sends both as file uris.
                        Uri pathUri = Uri.parse("file://" + url);
                        Bitmap bitmapFromUri = Utils.getBitmapFromUri(this, pathUri);
                        Bitmap thumBitmap = Utils.extractMiniThumb(bitmapFromUri, Utils.dipToPx(this, 150), Utils.dipToPx(this, 150));
                        String thumUrl = Utils.saveDrawableReturnPath(thumBitmap);
                        Uri thumUri = Uri.parse("file://" + thumUrl);
                        ImageMessage imageMessage = ImageMessage.obtain(thumUri, pathUri);
                        messageAgent.sendImageMessage(mConversation.getConversationType(), mConversation.getTargetId(), imageMessage, null, null, sendImageMessageCallback);
                        handlerStatistics("send");
                    } else {
                        ToastUtil.showShort("图片为空");
                    }
                } else {
                    ToastUtil.showShort("尚未获取会话对象，请稍后重试");
                    getConversation();
                }
            }
        }
    }

    /**
     * Tags the opening with the previous screen: "board" after MainActivity, "detail" after
     * LineDetailActivity, otherwise "other".
     */
    private void handlerStatisticsFrom() {
        String from = "other";
        String preActivity = ActivityRecord.getInstance().getPreActivity();
        if ("MainActivity".equals(preActivity)) {
            from = "board";
        } else if ("LineDetailActivity".equals(preActivity)) {
            from = "detail";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("from", from);
        handlerStatistics("chat", params);
    }

    /**
     * Records the line id as text with the report send, for example lineId 42 as "42".
     */
    private void handlerStatisticsArriveSend() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("line", lineId + "");
        handlerStatistics("arrive_send", params);
    }

    /**
     * Builds an event with no parameters and saves it through the shared BusinessEventHelper.
     */
    private void handlerStatistics(String eventID) {
        BusinessEventInfo businessEventInfo = BusinessEventHelper.createBusinessEventInfo(eventID);
        BusinessEventHelper.getInstance().saveEventInfo(businessEventInfo);
    }

    private void handlerStatistics(String eventID, Map<String, String> params) {
        BusinessEventInfo businessEventInfo = BusinessEventHelper.createBusinessEventInfo(eventID, params);
        BusinessEventHelper.getInstance().saveEventInfo(businessEventInfo);
    }

    private void requestLinePathData() {
        // Asynchronous; the result comes back through onSuccess or onFailure with the
        // REQUEST_GET_LINE_PATH token.
        UrlHttpManager.getInstance().getLinePath(this, lineId + "", null, REQUEST_GET_LINE_PATH);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // lineId is stored as a string, which onCreate reads back with Long.valueOf.
        outState.putString("lineId", lineId + "");
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After restore, loadOldMsgFromDB loads the latest messages when the adapter is empty, or
        // else a page of older history.
        loadOldMsgFromDB();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void startCameraByContentType() {
        File cameraFile = FileUtils.createCameraFile(this);
        cameraPath = cameraFile.getAbsolutePath();
        // The content uri comes from the app's FileProvider authority for the new camera file.
        Uri imageUri = FileProvider.getUriForFile(this, "com.galnero.fileprovider", cameraFile);
        Intent intent = new Intent();
        //给目标应用一个临时授权
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The target camera app writes into the file behind imageUri; onActivityResult then reads
        // cameraPath.
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }
}
