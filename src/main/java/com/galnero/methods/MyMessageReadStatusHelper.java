/*
 * Records which activity ads and system messages have been read. Each record is a '|'-joined list
 * of ids: activity ads are kept in PrefManager and system messages in UserPrefManager. Marking an
 * unread id appends it and posts a ClearUnReadEvent. An id that already counts as read causes no
 * write and no event. The last activity-ad and system-message ids are stored separately.
 */
package com.galnero.methods;

import android.text.TextUtils;

import com.galnero.Global;
import com.galnero.common.data.PrefManager;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.event.ClearUnReadEvent;
import com.galnero.utils.StringUtil;

import de.greenrobot.event.EventBus;

public class MyMessageReadStatusHelper {
    /**
     * 读取某一个活动
     */
    public static void readActivityAD(String activityAdId) {
        // A null or empty id counts as read, so it is never stored and no event is posted.
        if (!isReadThisActivityAD(activityAdId)) {
            String activityAdList = PrefManager.getPrefString(Global.PREF_KEY_IS_READ_ACTIVITY_AD_MESSAGE, null);
            if (!TextUtils.isEmpty(activityAdList)) {
                // For example, "a1|a2" plus a3 is stored as "a1|a2|a3". Ids are only appended,
                // never removed.
                PrefManager.setPrefString(Global.PREF_KEY_IS_READ_ACTIVITY_AD_MESSAGE, activityAdList + "|" + activityAdId);
            } else {
                PrefManager.setPrefString(Global.PREF_KEY_IS_READ_ACTIVITY_AD_MESSAGE, activityAdId);
            }
            //发出
            EventBus.getDefault().post(new ClearUnReadEvent());
        }
    }

    /**
     * 读取某一个系统消息
     */
    public static void readSystemMessage(String msgId) {
        if (!isReadThisSystemMessage(msgId)) {
            String systemMsgIdList = UserPrefManager.getPrefString(Global.PREF_KEY_IS_READ_SYSTEM_MESSAGE, null);
            if (!TextUtils.isEmpty(systemMsgIdList)) {
                UserPrefManager.setPrefString(Global.PREF_KEY_IS_READ_SYSTEM_MESSAGE, systemMsgIdList + "|" + msgId);
            } else {
                UserPrefManager.setPrefString(Global.PREF_KEY_IS_READ_SYSTEM_MESSAGE, msgId);
            }
            //发出
            EventBus.getDefault().post(new ClearUnReadEvent());
        }
    }

    /**
     * 检查这个活动是否已读
     */
    public static boolean isReadThisActivityAD(String activityAdId) {
        boolean is = true;
        // is starts true so an empty id reads as read. For any other id it is false unless an
        // exact token matches. With "12|123", "12" matches but "2" does not.
        if (!TextUtils.isEmpty(activityAdId)) {
            is = false;
            String activityAdList = PrefManager.getPrefString(Global.PREF_KEY_IS_READ_ACTIVITY_AD_MESSAGE, null);
            if (!StringUtil.isEmptyString(activityAdList)) {
                // split takes a regex, so the pipe is escaped. An id that itself contains '|' is
                // split apart and can never match.
                String[] arrs = activityAdList.split("\\|");
                for (String id : arrs) {
                    if (activityAdId.equals(id)) {
                        return true;
                    }
                }
            }
        }
        return is;
    }

    /**
     * 检查系统id是否已读
     */
    public static boolean isReadThisSystemMessage(String msgId) {
        boolean is = true;
        if (!TextUtils.isEmpty(msgId)) {
            is = false;
            String systemMsgIdList = UserPrefManager.getPrefString(Global.PREF_KEY_IS_READ_SYSTEM_MESSAGE, null);
            if (!StringUtil.isEmptyString(systemMsgIdList)) {
                String[] arrs = systemMsgIdList.split("\\|");
                for (String id : arrs) {
                    if (msgId.equals(id)) {
                        return true;
                    }
                }
            }
        }
        return is;
    }

    public static void setLastActivityAd(String activityAdId) {
        PrefManager.setPrefString(Global.PREF_KEY_LAST_ACTIVITY_AD, activityAdId);
    }

    public static void setLastSystemMessage(String systemMessageId) {
        UserPrefManager.setPrefString(Global.PREF_KEY_LAST_SYSTEM_MESSAGE, systemMessageId);
    }

    public static String getLastActivityAd() {
        // Returns "" when nothing has been stored.
        return PrefManager.getPrefString(Global.PREF_KEY_LAST_ACTIVITY_AD, "");
    }

    public static String getLastSystemMessage() {
        return UserPrefManager.getPrefString(Global.PREF_KEY_LAST_SYSTEM_MESSAGE, "");
    }
}
