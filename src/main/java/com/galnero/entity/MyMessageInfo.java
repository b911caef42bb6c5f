/*
 * Holds one row of the user's message list: ids, message type, icon, title, last text, receive
 * time, tag and unread count.
 */
package com.galnero.entity;

/**
 * 我的消息列表
 */
public class MyMessageInfo {

    /**
     * These are the named values for messageType.
     */
    public static final int TYPE_SYSTEM_NOTIFY = 0;
    public static final int TYPE_DADA_ZONE = 1;
    public static final int TYPE_CHAT_BUS = 2;

    public String msgId;
    public long lineId;
    public int messageType;
    public String icon;
    public String title;
    public String lastMessageText;
    public long receiverTime;
    public String descTag;

    /**
     * The count starts at 0, so a new row shows no unread messages until a count is assigned.
     */
    public int unReadCount = 0;
}
