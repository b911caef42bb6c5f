/*
 * Sorts tickets by startTime, earliest first. Hour, minute and second are joined into one integer,
 * so "08:30:00" becomes 83000, and the integers are compared.
 */
package com.galnero.methods.compator;

import com.galnero.entity.TicketInfo;

import java.util.Comparator;

/**
 * 按照时间排序
 *
 */
public class TicketCompator implements Comparator<TicketInfo> {
    @Override
    public int compare(TicketInfo old, TicketInfo news) {

        String[] oldSplit = old.startTime.split(":");
        String[] newSplit = news.startTime.split(":");
        // A time with only two parts, such as "08:30", throws ArrayIndexOutOfBoundsException.
        int oldDate = Integer.parseInt(oldSplit[0] + oldSplit[1] + oldSplit[2]);
        int newDate = Integer.parseInt(newSplit[0] + newSplit[1] + newSplit[2]);

        if (oldDate > newDate) {
            return 1;
        } else {
            return oldDate == newDate ? 0 : -1;
        }
    }
}
