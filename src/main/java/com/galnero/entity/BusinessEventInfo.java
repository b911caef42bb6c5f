/*
 * Describes one statistics event: its name, whether it is a trigger or a page event, the client
 * version, an optional map of extra parameters, and timing fields. The constructors differ in
 * which of these they fill in, so the values a caller gets depend on which constructor it uses.
 */
package com.galnero.entity;

import com.galnero.GApp;
import com.galnero.utils.Utils;

import java.util.Map;

public class BusinessEventInfo {

    /**
     * 触发事件
     */
    public static final int TRIGGER_EVENT = 0;

    /**
     * 页面
     */
    public static final int PAGE_EVENT = 1;

    /**
     * DB id 号
     */
    public long id = 0;

    /**
     * 事件名，服务器端统计使用
     */
    private String eventName = "";

    /**
     * 事件类型，页面或触发事件
     */
    private int type;

    /**
     * 客户端版本
     */
    private String verStr;

    /**
     * 事件扩展map字段
     */
    private Map<String, String> map;

    /**
     * 开始时间
     */
    public long startTime;

    /**
     * 结束时间
     */
    public long endTime;

    /**
     * 页面面停留时间
     */
    public long durationTime;

    /**
     * Defaults the type to TRIGGER_EVENT and, through the two-argument constructor, stamps the
     * version and the start time.
     */
    public BusinessEventInfo(String eventName) {
        this(eventName, TRIGGER_EVENT);
    }

    /**
     * This constructor and the one-argument constructor that delegates to it are the only ones
     * that read the app version from GApp and set startTime to the current time in milliseconds.
     */
    public BusinessEventInfo(String eventName, int type) {
        this.eventName = eventName;
        this.type = type;
        this.verStr = Utils.getVersionName(GApp.instance());
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Takes the version from the caller and leaves startTime at 0.
     */
    public BusinessEventInfo(String eventName, int type, String version) {
        this.eventName = eventName;
        this.type = type;
        this.verStr = version;
    }

    public BusinessEventInfo(String eventName, Map<String, String> map) {
        this(eventName, TRIGGER_EVENT, map);
    }

    /**
     * Sets neither version nor startTime, so getVersion returns null and startTime stays 0 unless
     * a caller sets it.
     */
    public BusinessEventInfo(String eventName, int type, Map<String, String> map) {
        this.eventName = eventName;
        this.type = type;
        this.map = map;
    }

    /**
     * 获取事件名称
     *
     * @return
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * 事件类型 页面或触发事件
     *
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * 客户端版本
     *
     * @return
     */
    public String getVersion() {
        return verStr;
    }

    /**
     * 事件扩展map字段
     *
     * @return
     */
    public Map<String, String> getMap() {
        // Returns the stored map itself, so changes made through it show up in this event.
        return map;
    }
}
