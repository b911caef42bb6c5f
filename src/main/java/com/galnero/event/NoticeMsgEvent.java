/*
 * Event carrying one NoticeMsgInfo to global event bus subscribers; the field is public, so any
 * receiver can replace it.
 */
package com.galnero.event;

import com.galnero.entity.NoticeMsgInfo;

/**
 * 订阅步骤:
 * 1.组件初始化后使用GlobalEventBus.getInstance().register(this); 订阅事件
 * 2.添加@Subscribe注解
 * 3.组件销毁时使用GlobalEventBus.getInstance().unregister(this);取消订阅
 */

public class NoticeMsgEvent {

    public NoticeMsgInfo noticeMsgInfo;

    public NoticeMsgEvent(NoticeMsgInfo noticeMsgInfo) {
        this.noticeMsgInfo = noticeMsgInfo;
    }
}
