/*
 * Sends business events to the MobclickAgent analytics and uploads stored events to the server.
 * reportData reads events from BusinessEventDB and splits them by type into trigger and page lists
 * of pipe-joined strings, with times in seconds. It sends them along with the last event's id. The
 * helper is its own listener, and on success it passes the returned id to
 * BusinessEventDB.deleteListByLastId.
 */
package com.galnero.methods;

import com.galnero.GApp;
import com.galnero.data.db.BusinessEventDB;
import com.galnero.entity.BusinessEventInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class BusinessEventHelper implements UrlHttpListener<String> {

    public static BusinessEventHelper in;

    /**
     * Creates the instance lazily on the first call, without synchronization.
     */
    public static BusinessEventHelper getInstance() {
        if (in == null) {
            in = new BusinessEventHelper();
        }
        return in;
    }


    /**
     * 创建业务事件对象
     *
     * @param eventName 事件名称
     * @return 事件对象
     */
    public static BusinessEventInfo createBusinessEventInfo(String eventName) {
        return new BusinessEventInfo(eventName);
    }

    /**
     * 创建业务事件对象
     *
     * @param eventName 事件名称
     * @param params    参数
     * @return 事件对象
     */
    public static BusinessEventInfo createBusinessEventInfo(String eventName, Map<String, String> params) {
        return new BusinessEventInfo(eventName, params);
    }

    /**
     * 保存事件数据
     *
     * @param businessEventInfo 数据
     */
    public void saveEventInfo(BusinessEventInfo businessEventInfo) {
        // A null map selects the overload that sends only the event name, while a non-null map
        // sends it as event attributes.
        if (businessEventInfo.getMap() == null) {
            MobclickAgent.onEvent(GApp.instance().getApplicationContext(),
                    businessEventInfo.getEventName());
        } else {
            MobclickAgent.onEvent(GApp.instance().getApplicationContext(),
                    businessEventInfo.getEventName(), businessEventInfo.getMap());
        }
    }

    /**
     * 上传统计数据
     */
    public void reportData() {
        // A null or empty list ends the method with no request.
        ArrayList<BusinessEventInfo> eventList = BusinessEventDB.getEventList();
        if (eventList != null && eventList.size() > 0) {
            JSONArray triggerEventList = new JSONArray();
            JSONArray pageEventList = new JSONArray();
            for (BusinessEventInfo info : eventList) {
                // 0: 触发事件, 1: 页面事件
                if (info.getType() == 0) {
                    // Trigger format is version|name|startSeconds. Integer division truncates, so
                    // version 2, name open and start 12345 ms give 2|open|12.
                    triggerEventList.put(info.getVersion() + "|" + info.getEventName() + "|"
                            + info.startTime / 1000);
                } else if (info.getType() == 1) {
                    // Page entries add the end and duration, also in truncated seconds. Start
                    // 12345, end 20000 and duration 7655 ms give ...|12|20|7.
                    pageEventList.put(info.getVersion() + "|" + info.getEventName() + "|"
                            + info.startTime / 1000 + "|" + info.endTime / 1000 + "|" + info.durationTime / 1000);
                }

            }

            // Takes the id of the last event in the list order BusinessEventDB returns. Events of
            // types other than 0 or 1 are not sent but still fall within this id.
            long id = eventList.get(eventList.size() - 1).id;
            // Sends only if at least one entry was built. For example, a list holding only other
            // types sends nothing.
            if (triggerEventList.length() > 0 || pageEventList.length() > 0) {
                UrlHttpManager.getInstance().reportData(this, triggerEventList.toString(), pageEventList.toString(), (int) id);
            }
        }
    }


    @Override
    public void onSuccess(ResultData t, int id, int returnObject) {
        // The int given back with the callback is passed on for deletion, so uploaded events are
        // removed only after a successful response.
        BusinessEventDB.deleteListByLastId(returnObject);
    }

    @Override
    public void onFailure(int errorNo, String strMsg, int id, int returnObject, BaseError error) {

    }
}
