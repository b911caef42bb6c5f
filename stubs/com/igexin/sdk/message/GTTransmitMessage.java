/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.message.GTTransmitMessage (plain):
 * a pass-through message with its payload and the ids used for the receipt. The SDK fills it in
 * through the setters before it hands it to the app's GTIntentService.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private byte[] payload;
    private String taskId;
    private String messageId;

    public byte[] getPayload() {
        return payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
