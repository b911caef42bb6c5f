/*
 * Stand-in for the Rong IM SDK (io.rong.imlib.RongIMClient): a small in-memory chat client. Rooms
 * live in this process only. Messages sent here are stored in their room, confirmed through the send
 * callbacks and then handed to the receive listener; other members' messages come in through
 * receive() and stay unread until the room's unread status is cleared. Callbacks run on the main
 * thread.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

public class RongIMClient {
    private static RongIMClient instance;
    private static OnReceiveMessageListener receiveMessageListener;
    private static ConnectionStatusListener connectionStatusListener;

    // Rooms by conversation type and target id, each holding its messages oldest first.
    private static final Map<String, List<Message>> ROOMS = new HashMap<>();
    private static final Map<String, Integer> UNREAD = new HashMap<>();
    private static int lastMessageId;
    private static String token;
    private static String userId;

    public static void init(Context context) {
        getInstance();
    }

    public static RongIMClient getInstance() {
        if (instance == null) {
            instance = new RongIMClient();
        }
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    /**
     * An empty token is refused. Any other token connects, and the token itself is the user id.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        // The token is kept so reconnect() can replay it. Unlike Rong's client, no server checks
        // it.
        RongIMClient.token = token;
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
                    userId = token;
                    changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                    callback.onSuccess(userId);
                }
            }
        });
        return getInstance();
    }

    public void reconnect(ConnectCallback callback) {
        connect(token, callback);
    }

    public void disconnect() {
        post(new Runnable() {
            @Override
            public void run() {
                changeStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            }
        });
    }

    /**
     * The push flag is ignored because there is no push service here, so both forms only report
     * DISCONNECTED.
     */
    public void disconnect(boolean isReceivePush) {
        disconnect();
    }

    public int getUnreadCount(Conversation.ConversationType conversationType, String targetId) {
        Integer count = UNREAD.get(key(conversationType, targetId));
        return count == null ? 0 : count;
    }

    public void getUnreadCount(Conversation.ConversationType conversationType, String targetId, ResultCallback<Integer> callback) {
        answer(callback, getUnreadCount(conversationType, targetId));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType conversationType, String targetId, ResultCallback<Boolean> callback) {
        UNREAD.remove(key(conversationType, targetId));
        answer(callback, true);
    }

    /**
     * Returns null when the room holds no messages.
     */
    public void getConversation(Conversation.ConversationType conversationType, String targetId, ResultCallback<Conversation> callback) {
        List<Message> room = ROOMS.get(key(conversationType, targetId));
        answer(callback, room == null || room.isEmpty() ? null : Conversation.obtain(conversationType, targetId, ""));
    }

    /**
     * Gives the newest count messages, newest first.
     */
    public void getLatestMessages(Conversation.ConversationType conversationType, String targetId, int count, ResultCallback<List<Message>> callback) {
        getHistoryMessages(conversationType, targetId, Integer.MAX_VALUE, count, callback);
    }

    /**
     * Gives up to count messages older than oldestMessageId, newest first.
     */
    public void getHistoryMessages(Conversation.ConversationType conversationType, String targetId, int oldestMessageId, int count, ResultCallback<List<Message>> callback) {
        // Message ids start at 1 and only rise, so an oldestMessageId of -1, which Rong takes as
        // "start from the newest", gives an empty list here; getLatestMessages passes
        // Integer.MAX_VALUE instead. For example, with ids 1 to 5 in the room, oldestMessageId 4
        // and count 2 give [3, 2].
        List<Message> result = new ArrayList<>();
        List<Message> room = ROOMS.get(key(conversationType, targetId));
        if (room != null) {
            for (int i = room.size() - 1; i >= 0 && result.size() < count; i--) {
                if (room.get(i).getMessageId() < oldestMessageId) {
                    result.add(room.get(i));
                }
            }
        }
        answer(callback, result);
    }

    public void clearMessages(Conversation.ConversationType conversationType, String targetId, ResultCallback<Boolean> callback) {
        ROOMS.remove(key(conversationType, targetId));
        answer(callback, true);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        for (List<Message> room : ROOMS.values()) {
            Iterator<Message> iterator = room.iterator();
            while (iterator.hasNext()) {
                int id = iterator.next().getMessageId();
                for (int messageId : messageIds) {
                    if (id == messageId) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        answer(callback, true);
    }

    /**
     * Answers false when no stored message has this id.
     */
    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus, ResultCallback<Boolean> callback) {
        boolean found = false;
        for (List<Message> room : ROOMS.values()) {
            for (Message message : room) {
                if (message.getMessageId() == messageId) {
                    message.setReceivedStatus(receivedStatus);
                    found = true;
                }
            }
        }
        answer(callback, found);
    }

    public void setMessageSentStatus(int messageId, Message.SentStatus sentStatus, ResultCallback<Boolean> callback) {
        boolean found = false;
        for (List<Message> room : ROOMS.values()) {
            for (Message message : room) {
                if (message.getMessageId() == messageId) {
                    message.setSentStatus(sentStatus);
                    found = true;
                }
            }
        }
        answer(callback, found);
    }

    /**
     * pushContent and pushData are dropped, as there is no push service to send them to.
     */
    public void sendMessage(Message message, String pushContent, String pushData, SendMessageCallback callback) {
        send(message, callback, null);
    }

    /**
     * resultCallback gets the stored message (status SENDING) before callback confirms the send.
     */
    public void sendMessage(Conversation.ConversationType conversationType, String targetId, MessageContent content,
                            String pushContent, String pushData, SendMessageCallback callback, ResultCallback<Message> resultCallback) {
        send(Message.obtain(targetId, conversationType, content), callback, resultCallback);
    }

    public void sendImageMessage(final Message message, String pushContent, String pushData, final SendImageMessageCallback callback) {
        store(message);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // No file is uploaded, so progress jumps straight to 100 in one call, where
                    // Rong reports the upload as it goes.
                    callback.onAttached(message);
                    callback.onProgress(message, 100);
                }
                message.setSentStatus(Message.SentStatus.SENT);
                if (callback != null) {
                    callback.onSuccess(message);
                }
                deliver(message);
            }
        });
    }

    public void sendImageMessage(Conversation.ConversationType conversationType, String targetId, ImageMessage content,
                                 String pushContent, String pushData, SendImageMessageCallback callback) {
        sendImageMessage(Message.obtain(targetId, conversationType, content), pushContent, pushData, callback);
    }

    private static void send(final Message message, final SendMessageCallback callback, final ResultCallback<Message> resultCallback) {
        store(message);
        post(new Runnable() {
            @Override
            public void run() {
                if (resultCallback != null) {
                    resultCallback.onSuccess(message);
                }
                message.setSentStatus(Message.SentStatus.SENT);
                if (callback != null) {
                    callback.onSuccess(message.getMessageId());
                }
                // Unlike Rong, whose receive listener hears only incoming messages, the sender's
                // own message is also passed to it.
                deliver(message);
            }
        });
    }

    /**
     * Another member of the room sends content (what the IM server would push): the message is
     * stored as received, counts as unread, and reaches the receive listener on the main thread.
     */
    public static Message receive(Conversation.ConversationType conversationType, String targetId, String senderUserId, MessageContent content) {
        final Message message = Message.obtain(targetId, conversationType, content);
        store(message);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSenderUserId(senderUserId);
        message.setSentStatus(Message.SentStatus.SENT);
        String key = key(conversationType, targetId);
        UNREAD.put(key, UNREAD.containsKey(key) ? UNREAD.get(key) + 1 : 1);
        post(new Runnable() {
            @Override
            public void run() {
                deliver(message);
            }
        });
        return message;
    }

    private static void store(Message message) {
        message.setMessageId(++lastMessageId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(userId);
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENDING);
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> room = ROOMS.get(key);
        if (room == null) {
            room = new ArrayList<>();
            ROOMS.put(key, room);
        }
        room.add(message);
    }

    private static void deliver(Message message) {
        if (receiveMessageListener != null) {
            // left is always 0 here, whereas Rong passes how many messages of the current batch
            // are still to come.
            receiveMessageListener.onReceived(message, 0);
        }
    }

    private static void changeStatus(ConnectionStatusListener.ConnectionStatus status) {
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(status);
        }
    }

    private static String key(Conversation.ConversationType conversationType, String targetId) {
        return conversationType + ":" + targetId;
    }

    /**
     * No call in this class ever answers onError; every result, including false or null, goes to
     * onSuccess.
     */
    private static <T> void answer(final ResultCallback<T> callback, final T result) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Only a handful of Rong's error codes are here, and they carry no numeric values.
     */
    public enum ErrorCode {
        NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM, REJECTED_BY_BLACKLIST, FORBIDDEN_IN_GROUP
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus connectionStatus);

        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE
        }
    }
}
