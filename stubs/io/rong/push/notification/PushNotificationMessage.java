/*
 * Stand-in for the Rong IM SDK (io.rong.push.notification.PushNotificationMessage): a push about a
 * room message.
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
}
