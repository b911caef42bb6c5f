/*
 * Sorts messages newest first: a larger receiverTime compares as smaller, so it comes earlier in
 * an ascending sort.
 */
package com.galnero.methods.compator;

import com.galnero.entity.MyMessageInfo;

import java.util.Comparator;

public class MessageComparator implements Comparator<MyMessageInfo> {
    @Override
    public int compare(MyMessageInfo l, MyMessageInfo r) {
        return compareTime(l.receiverTime, r.receiverTime);
    }

    /**
     * Returns -1, 0 or 1 instead of subtracting, so the long difference never has to fit in an
     * int.
     */
    private int compareTime(long lhs, long rhs) {
        if (lhs > rhs) {
            return -1;
        } else if (lhs < rhs) {
            return 1;
        } else return 0;
    }
}
