/*
 * Stand-in for the Rong IM SDK (io.rong.push.notification.PushNotificationMessage): a push about a
 * room message, filled in by the SDK through the setters.
 */
package io.rong.push.notification;

public class PushNotificationMessage {
    private String targetId;
    private String pushContent;

    public String getTargetId() {
        return targetId;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }
}
