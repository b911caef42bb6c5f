/*
 * Holds an announcement that parse fills from a JSON object. parse returns the same instance, so
 * creating and filling can be chained, as in new NoticeMsgInfo().parse(json).
 */
package com.galnero.entity;

import com.galnero.common.utils.TimeUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * 公告信息
 */
public class NoticeMsgInfo implements Serializable {

    /**
     * 公告id
     */
    public long id;

    public Date startTime;

    public Date endTime;

    public String content;
    /**
     * 0 默认值  普通通知
     * 998  线路异常
     * 999  临时取消订单
     */
    public int announceType = 0;
    public long lineId;

    public NoticeMsgInfo parse(JSONObject json) {
        try {
            // announce_id wins when both keys are present. With neither key, parse returns
            // immediately and leaves every field unchanged.
            if (json.has("announce_id")) {
                id = json.optLong("announce_id");
            } else if (json.has("id")) {
                id = json.optLong("id");
            } else {
                return this;
            }
            startTime = TimeUtil.converToDate(json.optString("start_time"), "yyyy-MM-dd HH:mm:ss");
            endTime = TimeUtil.converToDate(json.optString("end_time"), "yyyy-MM-dd HH:mm:ss");
            content = json.optString("content");
            // A missing key yields 0 through optInt and optLong. For example, {"id":5} gives id 5,
            // announceType 0 (an ordinary notice) and lineId 0.
            announceType = json.optInt("announce_type");
            lineId = json.optLong("together_line_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
}
