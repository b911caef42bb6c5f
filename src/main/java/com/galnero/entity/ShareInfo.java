/*
 * Holds share content: title, text, icon, channel id, detail and a content-type code. It is
 * Serializable, so it can be passed whole.
 */
package com.galnero.entity;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    public String shareTitle;
    public String shareContent;
    public String shareIcon;
    public String shareChannelId;

    /**
     * 0导客分享
     * 1 活动页
     * 2 产品H5页面
     * 3 非导客分享，并且弹出微信登录
     */
    public int shareContentType;
    public String shareDetail;
}
