package com.galnero.event;

/**
 * 订阅步骤:
 * 1.组件初始化后使用GlobalEventBus.getInstance().register(this); 订阅事件
 * 2.添加@Subscribe注解
 * 3.组件销毁时使用GlobalEventBus.getInstance().unregister(this);取消订阅
 */

public class RefreshPayStateChangeEvent {

    /**
     * true when the state change comes from a refunded ticket.
     */
    public boolean isRefundTicket;
}
