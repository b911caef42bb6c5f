/*
 * Holds the state of one calendar day as plain mutable fields. The date is kept as separate year,
 * month and day strings, beside selection, refund, current-refund-sub-order and clickable flags
 * and free-form type, valid-seat and status strings. It performs no validation or date arithmetic,
 * and callers read and write each value through its getter and setter.
 */
package com.galnero.ui.view.calendar;

public class CalendarSelectBean {
	private boolean isSelect;
    private boolean isRefund;
    private boolean isCurrentRefundSubOrder;
	private String year;
	private String month;
	private String day;
	
    /**
     * Starts as "1" for every instance, including those built by either constructor, until setType
     * replaces it.
     */
    private String type = "1";
    private boolean isCanClick;      // 是否可点击
    private String validSeat;

    private String currentStatus;

	/**
	 * 
	 * @param isSelect 是否选中
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 */
	public CalendarSelectBean(boolean isSelect, String year, String month,
			String day) {
		// Sets only the selection flag and the date parts; the other flags stay false and
		// validSeat and currentStatus stay null.
		super();
		this.isSelect = isSelect;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * Leaves the year, month and day null, so callers must set them before using them as text.
	 */
	public CalendarSelectBean() {
		super();
	}

    public boolean  isCurrentRefundSubOrder() {
        return isCurrentRefundSubOrder;
    }

    public void setCurrentRefundSubOrder(boolean currentRefundSubOrder) {
        isCurrentRefundSubOrder = currentRefundSubOrder;
    }

    public boolean isRefund() {
		return isRefund;
	}

	public void setRefund(boolean refund) {
		isRefund = refund;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isCanClick() {
		return isCanClick;
	}

	public void setCanClick(boolean canClick) {
		isCanClick = canClick;
	}

	public String getValidSeat() {
		return validSeat;
	}

	public void setValidSeat(String validSeat) {
		this.validSeat = validSeat;
	}

	public String getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(String currentStatus) {
		this.currentStatus = currentStatus;
	}
}
