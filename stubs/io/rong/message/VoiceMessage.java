/*
 * Stand-in for the Rong IM SDK (io.rong.message.VoiceMessage): a voice message body (duration in
 * seconds).
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
    private int duration;

    public int getDuration() {
        return duration;
    }
}
