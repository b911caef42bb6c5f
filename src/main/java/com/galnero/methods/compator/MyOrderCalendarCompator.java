/*
 * Sorts order sub-orders by startDate, earliest first. The three dash-separated parts are joined
 * into one integer, so "1-02-03" becomes 10203, and the integers are compared.
 */
package com.galnero.methods.compator;

import com.galnero.entity.MyOrderDetailInfo;

import java.util.Comparator;

/**
 * 按照日期排序
 *
 */
public class MyOrderCalendarCompator implements Comparator<MyOrderDetailInfo.SubOrder> {
    @Override
    public int compare(MyOrderDetailInfo.SubOrder old, MyOrderDetailInfo.SubOrder news) {
        String[] oldSplit = old.startDate.split("-");
        String[] newSplit = news.startDate.split("-");
        // Fewer than three parts throw ArrayIndexOutOfBoundsException, and a non-digit part throws
        // NumberFormatException.
        int oldDate = Integer.parseInt(oldSplit[0] + oldSplit[1] + oldSplit[2]);
        int newDate = Integer.parseInt(newSplit[0] + newSplit[1] + newSplit[2]);

        if (oldDate > newDate) {
            return 1;
        } else  {
            return oldDate == newDate ? 0 : -1;
        }
    }
}
