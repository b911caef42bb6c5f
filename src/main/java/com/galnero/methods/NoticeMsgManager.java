/*
 * Decides whether a notice is shown. It checks the server time against the notice's start and end,
 * and whether its id was closed. Closed ids live only in a static in-memory set, so a close lasts
 * until the process ends.
 */
package com.galnero.methods;

import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.NoticeMsgInfo;

import java.util.Date;
import java.util.HashSet;

public class NoticeMsgManager {
    private static HashSet<Long> noticeClosedHashSet = new HashSet<Long>();
    public static boolean isInShowTime(NoticeMsgInfo n){
        Date now = new Date(TimeUtil.getServerTime());
        boolean checkrequest = n.startTime != null && n.endTime != null;
        // A missing start or end hides the notice. Both bounds are exclusive, so at exactly
        // startTime or endTime it is not shown.
        if(checkrequest && n.startTime.before(now) && n.endTime.after(now)) return true;
        return false;
    }
    public static void setClose(long id){
        noticeClosedHashSet.add(id);
    }
    public static boolean isClosed(long id){
        return noticeClosedHashSet.contains(id);
    }
}
