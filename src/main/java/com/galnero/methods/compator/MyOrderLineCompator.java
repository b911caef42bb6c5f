/*
 * Sorts order schedules by date, oldest first, turning each "-" separated date into one integer.
 */
package com.galnero.methods.compator;

import com.galnero.entity.MyOrderDetailInfo;

import java.util.Comparator;

/**
 * 订单线路时间排序
 */
public class MyOrderLineCompator implements Comparator<MyOrderDetailInfo.MyOrderSchedule> {
	@Override
	public int compare(MyOrderDetailInfo.MyOrderSchedule o1, MyOrderDetailInfo.MyOrderSchedule o2) {
		String[] splite1 = o1.date.split("-");
		String[] splite2 = o2.date.split("-");
		// Joins the first three parts as digits, e.g. "1-02-03" becomes 10203; fewer than three
		// parts throws ArrayIndexOutOfBoundsException.
		int old = Integer.parseInt(splite1[0] + splite1[1] + splite1[2]);
		int nnew = Integer.parseInt(splite2[0] + splite2[1] + splite2[2]);
		return old <= nnew ? (old == nnew ? 0 : -1) : 1;
	}
}
