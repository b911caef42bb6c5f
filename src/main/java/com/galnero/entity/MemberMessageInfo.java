/*
 * Serializable member message: id, title, content, type and link, with its time kept twice, once
 * as text and once as a Date. The two time fields are set separately, so setting one leaves the
 * other unchanged.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 会员消息; messageTime is the raw msg_time text and messageDate the same time parsed.
 */
public class MemberMessageInfo implements Serializable {

    private int messageId;
    private String title;
    private String content;
    private String messageTime;
    /**
     * Null until setMessageDate is called; nothing here checks it against messageTime.
     */
    private Date messageDate;
    /**
     * Has only a setter in this class.
     */
    private int msgType;
    private String url;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public Date getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(Date messageDate) {
        this.messageDate = messageDate;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
