/*
 * Stand-in for the Rong IM SDK (io.rong.imlib.model.Conversation): a room, named by type and target id.
 */
package io.rong.imlib.model;

/**
 * Holds a room's type, target id and title, filled in by obtain.
 */
public class Conversation {
    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;

    public static Conversation obtain(ConversationType conversationType, String targetId, String title) {
        Conversation conversation = new Conversation();
        conversation.conversationType = conversationType;
        conversation.targetId = targetId;
        conversation.conversationTitle = title;
        return conversation;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public enum ConversationType {
        /**
         * Only GROUP exists in this stub, while the SDK enum also has PRIVATE and other types.
         */
        GROUP(3);

        private int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the type with this value, or null for an unknown value.
         */
        public static ConversationType setValue(int code) {
            for (ConversationType type : values()) {
                if (type.value == code) {
                    return type;
                }
            }
            return null;
        }
    }
}
