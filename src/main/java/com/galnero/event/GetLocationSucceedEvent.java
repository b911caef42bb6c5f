/*
 * Event that carries one AMapLocation to subscribers of the global event bus; the field is set by
 * the constructor and stays public.
 */
package com.galnero.event;

import com.amap.api.location.AMapLocation;

/**
 * 订阅步骤:
 * 1.组件初始化后使用GlobalEventBus.getInstance().register(this); 订阅事件
 * 2.添加@Subscribe注解
 * 3.组件销毁时使用GlobalEventBus.getInstance().unregister(this);取消订阅
 */

public class GetLocationSucceedEvent {

    public AMapLocation aMapLocation;

    public GetLocationSucceedEvent(AMapLocation aMapLocation) {
        this.aMapLocation = aMapLocation;
    }
}
