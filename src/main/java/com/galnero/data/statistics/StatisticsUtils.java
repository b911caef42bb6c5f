/*
 * Turns an event name, optionally with one key/value pair, into a BusinessEventInfo through
 * BusinessEventHelper.createBusinessEventInfo. It then hands that object to the
 * BusinessEventHelper singleton's saveEventInfo. Both overloads quietly do nothing when any
 * argument is null or empty.
 */
package com.galnero.data.statistics;

import android.text.TextUtils;

import com.galnero.entity.BusinessEventInfo;
import com.galnero.methods.BusinessEventHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * <h2 class="help-block">
 * 统计数据工具类</h2>
 */
public class StatisticsUtils {

    /**
     * 统计方法（事件点）
     *
     * @param type 事件点
     */
    public static void handlerStatistics(String type) {
        // TextUtils.isEmpty covers both null and "", so neither creates an event.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        BusinessEventInfo eventInfo = BusinessEventHelper.createBusinessEventInfo(type);
        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
    }

    /**
     * 统计方法（事件点，Map（key, value））
     *
     * @param event 触发事件对象
     * @param keys  类型
     * @param value 类型值
     */
    public static void handlerStatistics(String event, String keys, String value) {
        // All three strings must be non-empty. For example, ("chat", "from", "") records nothing
        // at all; it does not record the event without the parameter.
        if (TextUtils.isEmpty(event)
                || TextUtils.isEmpty(keys)
                || TextUtils.isEmpty(value)) {
            return;
        }
        // A new map holding exactly one entry is built for each call, so callers cannot attach
        // more than one parameter through this overload.
        Map<String, String> map = new HashMap<String, String>();
        map.put(keys, value);
        BusinessEventInfo eventInfo = BusinessEventHelper.createBusinessEventInfo(event, map);
        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
    }

}
