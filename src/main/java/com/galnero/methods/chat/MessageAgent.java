/*
 * Wraps the IM client obtained from ChatManager for one ChatRoomActivity. For each send, the room
 * hears of the message before the caller's callback does. Plain sends pair a send callback with a
 * store callback. Image sends wrap the caller's callback in reportTo. A failure marks the message
 * FAILED before it is reported.
 */
package com.galnero.methods.chat;

import com.galnero.ui.activity.ChatRoomActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

/**
 * Sends and deletes the chat room's messages through the IM client. A sent message is handed to
 * the room through receiveMsg once it is stored (SENDING) and again when the send fails (FAILED,
 * with the error code); the client's own delivery brings the SENT state.
 */
public class MessageAgent {

    private ChatRoomActivity activity;

    public MessageAgent(ChatRoomActivity activity) {
        this.activity = activity;
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        // Deletion goes straight to the client; the room is not told here, and the result reaches
        // only the given callback.
        ChatManager.getInstance().getIMClient().deleteMessages(messageIds, callback);
    }

    /**
     * Sends the message's content again to the message's conversation.
     */
    public void sendMessage(Message message, String pushContent, RongIMClient.SendMessageCallback callback,
                            RongIMClient.ResultCallback<Message> resultCallback) {
        // Only the conversation type, target id and content are taken from the old message; its id
        // and status are not passed on.
        sendMessage(message.getConversationType(), message.getTargetId(), message.getContent(), pushContent, callback, resultCallback);
    }

    public void sendMessage(Conversation.ConversationType conversationType, String targetId, MessageContent content,
                            String pushContent, final RongIMClient.SendMessageCallback callback,
                            final RongIMClient.ResultCallback<Message> resultCallback) {
        // One-element array so the store callback can hand the stored message to the send
        // callback's onError, since both anonymous classes need a final reference.
        final Message[] stored = new Message[1];
        // The null argument is the push data.
        ChatManager.getInstance().getIMClient().sendMessage(conversationType, targetId, content, pushContent, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        // callback is used without a null check, unlike resultCallback, so a
                        // caller must pass one.
                        callback.onSuccess(messageId);
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        // If the send fails before the store callback has run, stored[0] is still
                        // null, so the room is not told and only the caller's callback hears of
                        // it.
                        if (stored[0] != null) {
                            // The stored message still carries its SENDING state, so it is
                            // switched to FAILED before the room gets it again.
                            stored[0].setSentStatus(Message.SentStatus.FAILED);
                            activity.receiveMsg(stored[0], errorCode);
                        }
                        callback.onError(messageId, errorCode);
                    }
                }, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        // Saved first so that a later onError finds this same message.
                        stored[0] = message;
                        // Reported with a null error code, like the attach report in reportTo,
                        // which sets it apart from the failure reports.
                        activity.receiveMsg(message, null);
                        if (resultCallback != null) {
                            resultCallback.onSuccess(message);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // A store failure goes only to resultCallback; the room gets nothing and
                        // stored[0] stays null.
                        if (resultCallback != null) {
                            resultCallback.onError(errorCode);
                        }
                    }
                });
    }

    public void sendImageMessage(Message message, String pushContent, String pushData,
                                 RongIMClient.SendImageMessageCallback callback) {
        // Both image overloads go through reportTo, so the room sees the message once it is
        // attached and again on failure.
        ChatManager.getInstance().getIMClient().sendImageMessage(message, pushContent, pushData, reportTo(callback));
    }

    public void sendImageMessage(Conversation.ConversationType conversationType, String targetId, ImageMessage content,
                                 String pushContent, String pushData, RongIMClient.SendImageMessageCallback callback) {
        ChatManager.getInstance().getIMClient().sendImageMessage(conversationType, targetId, content, pushContent, pushData, reportTo(callback));
    }

    /**
     * Lets the room hear of attach and error before the caller does. Success and progress pass
     * straight through. Every event is forwarded unchecked, so callback must not be null.
     */
    private RongIMClient.SendImageMessageCallback reportTo(final RongIMClient.SendImageMessageCallback callback) {
        return new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {
                // onAttached gives the message once it is stored, so the room can show it while
                // the upload runs.
                activity.receiveMsg(message, null);
                callback.onAttached(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                // Set here because the message in hand may still read SENDING; the room then
                // receives it together with the error code.
                message.setSentStatus(Message.SentStatus.FAILED);
                activity.receiveMsg(message, errorCode);
                callback.onError(message, errorCode);
            }

            @Override
            public void onSuccess(Message message) {
                // The room is not told here, the same as in sendMessage's onSuccess.
                callback.onSuccess(message);
            }

            @Override
            public void onProgress(Message message, int progress) {
                callback.onProgress(message, progress);
            }
        };
    }
}
