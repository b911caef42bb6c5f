/*
 * Keeps one RongIMClient connection for the app. connect uses the token saved in UserPrefManager.
 * With no token it posts HANDLER_GET_TOKEN, whose handler fetches a token over HTTP, saves it and
 * calls connect again, retrying after 15 seconds when the fetch fails or returns no token. Connect
 * callbacks and some status changes update the shared isConnected flag. Status changes are posted
 * as ChatConnectionChangedEvent on EventBus, and received messages go to MsgListenerManager.
 */
package com.galnero.methods.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galnero.GApp;
import com.galnero.common.utils.LogUtil;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.entity.UserInfo;
import com.galnero.event.ChatConnectionChangedEvent;
import com.galnero.methods.MsgListenerManager;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.GetChatTokenParser;
import com.galnero.network.parser.ResultData;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;

@SuppressLint("NewApi")
public class ChatManager implements
        RongIMClient.ConnectionStatusListener,
        RongIMClient.OnReceiveMessageListener {
    private static final String TAG = "ChatManager";

    public static final int REPLY_NOTIFY_ID = 1;
    private static final int HANDLER_GET_TOKEN = 0;

    private Context context;
    private MsgListenerManager msgManager;
    /**
     * Static, so the client obtained by connect or getIMClient is shared with reconnect,
     * disconnect and logout.
     */
    private static ChatManager cm;
    private static RongIMClient mRongIMClient;

    // 连接实例后的开关
    private volatile boolean isConnected = false;

    /**
     * Answers the token request sent by the handler. A non-empty token and its expire time are
     * saved before connect runs, because connect reads the token from preferences. An empty token,
     * a non-success result or a failure schedules another attempt after 15000 ms.
     */
    private UrlHttpListener<String> urlHttpListener = new UrlHttpListener<String>() {
        @Override
        public void onSuccess(ResultData resultData, int taskId, int token) {
            if (resultData.isSuccess()) {
                GetChatTokenParser p = (GetChatTokenParser) resultData.inflater();

                if (!StringUtil.isEmptyString(p.token)) {
                    //保存token
                    UserPrefManager.setPrefString("pref_key_rongcloud_token", p.token);
                    UserPrefManager.setPrefString("pref_key_rongcloud_expire_time", p.expireTime);

                    ChatManager.this.connect();
                } else {
                    handler.sendEmptyMessageDelayed(HANDLER_GET_TOKEN, 15000);
                }
            } else {
                handler.sendEmptyMessageDelayed(HANDLER_GET_TOKEN, 15000);

                ToastUtil.showShort("获取融云token出错，错误码[" + resultData.code + "]");
            }
        }

        @Override
        public void onFailure(int code, String strMsg, int taskId, int token, BaseError error) {
            handler.sendEmptyMessageDelayed(HANDLER_GET_TOKEN, 15000);
        }
    };

    /**
     * Created with the no-argument constructor when the singleton is built, so it runs on the
     * Looper of the thread that first calls getInstance; that thread must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_GET_TOKEN:
                    //同步token
                    if (GApp.instance().getUserInfo() != null) {
                        // Dropping queued messages first lets repeated triggers, such as retries
                        // plus onTokenIncorrect, collapse into a single fetch. With no logged-in
                        // user nothing is sent and no retry is scheduled.
                        ChatManager.this.handler.removeMessages(HANDLER_GET_TOKEN);
                        UrlHttpManager.getInstance().getRongcloudToken(urlHttpListener, 0);
                    }

                    break;
            }
        }
    };

    private ChatManager() {
        msgManager = MsgListenerManager.getInstance();
    }

    public static ChatManager getInstance() {
        if (cm == null) {
            cm = new ChatManager();
        }

        return cm;
    }

    /**
     * 保存上下文。
     *
     * @param context 上下文。
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * 连接融云服务器；token 为空时先请求 token。
     */
    public void connect() {
        // The token is read on each call, so a token that urlHttpListener has just saved is picked
        // up when it calls connect.
        String token = UserPrefManager.getPrefString("pref_key_rongcloud_token", null);

        if (StringUtil.isEmptyString(token)) {
            // A client is still obtained here so reconnect and disconnect have one even before a
            // token exists.
            mRongIMClient = getIMClient();

            handler.sendEmptyMessage(HANDLER_GET_TOKEN);

            LogUtil.show("融云token为空,无法正常连接");
        } else {
            try {
                // Listeners are registered before connecting so that status changes and messages
                // arriving during the connection reach this object.
                RongIMClient.setOnReceiveMessageListener(this);
                RongIMClient.setConnectionStatusListener(this);

                // The connect call runs on a new thread; its callbacks only change isConnected or
                // post to the handler.
                new Thread() {
                    public void run() {
                        mRongIMClient = RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {
                                Log.e(TAG, "--connect--onTokenIncorrect-------");

                                setConnect(false);

                                // An incorrect token leads to fetching a new one; the old token is
                                // not cleared here, but a successful fetch overwrites it.
                                handler.sendEmptyMessage(HANDLER_GET_TOKEN);
                            }

                            @Override
                            public void onSuccess(String userId) {
                                Log.e(TAG, "--connect--onSuccess----userId---" + userId);

                                setConnect(true);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                Log.e(TAG, "--connect--errorCode-------" + errorCode);

                                setConnect(false);
                            }
                        });
                    }
                }.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Throws a RuntimeException until connect or getIMClient has set the client.
     */
    public void reconnect(RongIMClient.ConnectCallback callback) {
        if (mRongIMClient == null) {
            throw new RuntimeException("服务尚未连接!");
        } else {
            mRongIMClient.reconnect(callback);
        }
    }

    public void disconnect() {
        if (mRongIMClient != null) {
            mRongIMClient.disconnect();
        }
    }

    /**
     * Differs from disconnect only by passing false to the client's disconnect.
     */
    public void logout() {
        if (mRongIMClient != null) {
            mRongIMClient.disconnect(false);
        }
    }

    /**
     * 检查是否有连接
     *
     * @return true 有连接，false 没有连接
     */
    public boolean isConnect() {
        return isConnected;
    }

    /**
     * Written from the connect callbacks and from onChanged; the field is volatile so isConnect on
     * another thread sees the latest value.
     */
    public void setConnect(boolean isConnect) {
        isConnected = isConnect;

        LogUtil.show("setConnect=" + isConnect);
        return;
    }

    public String getSelfId() {
        UserInfo userInfo = GApp.instance().getUserInfo();
        // userId 42 gives "42"; no logged-in user gives null.
        return userInfo != null ? "" + userInfo.userId : null;
    }

    /**
     * @see RongIMClient
     */
    public RongIMClient getIMClient() {
        if (mRongIMClient == null) {
            mRongIMClient = RongIMClient.getInstance();
        }

        return mRongIMClient;
    }


    /**
     * 连接状态 监听 ,用来判断当前连接状态（已连接成功，已断开，正在重新连接）
     */
    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        // Only CONNECTED and DISCONNECTED change isConnected; NETWORK_UNAVAILABLE and CONNECTING
        // only post an event, and other statuses are ignored.
        switch (connectionStatus) {
            case NETWORK_UNAVAILABLE:
                //网络不可用
                EventBus.getDefault().post(new ChatConnectionChangedEvent(ConnectionStatus.NETWORK_UNAVAILABLE));
                break;
            case CONNECTED:
                //连接成功
                setConnect(true);

                EventBus.getDefault().post(new ChatConnectionChangedEvent(ConnectionStatus.CONNECTED));
                break;
            case DISCONNECTED:
                //断开连接
                setConnect(false);

                EventBus.getDefault().post(new ChatConnectionChangedEvent(ConnectionStatus.DISCONNECTED));
                break;
            case CONNECTING:
                //连接中
                EventBus.getDefault().post(new ChatConnectionChangedEvent(ConnectionStatus.CONNECTING));

                break;
        }
    }

    @Override
    public boolean onReceived(io.rong.imlib.model.Message message, int left) {
        LogUtil.show("onReceived");
        // Each received message is passed on with a null second argument; left is not used.
        msgManager.notifyNewMsgListener(message, null);
        return false;
    }

}
