package com.galnero.entity;

public class AreaLineCalenderInfo {
	public String date;//日期
	/**
	 * Status codes 1 to 4 are listed; other values are not described here.
	 */
	public int status;//1:卖票 
					  //2:出发时间未到，未卖票
					  //3:到了截票时间。
					  //4:已经过期
					  //详细情况设计图。
}
