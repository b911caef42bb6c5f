/*
 * Stand-in for the Rong IM SDK (io.rong.message.InformationNotificationMessage): a notice shown in a
 * room.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class InformationNotificationMessage extends MessageContent {
    private String message;

    public String getMessage() {
        return message;
    }
}
