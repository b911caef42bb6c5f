/*
 * Exception that keeps a detail message for getErrorMessage; the no-argument constructor leaves it
 * at ERROR_UNKNOWN, and the message constructor stores the given text.
 */
package com.galnero.ui.view;

public class AMapNaviException extends Exception {
	private String mDetailMessage = ERROR_UNKNOWN;
	
	public static final String ILLEGAL_ARGUMENT		= "非法参数";
	public static final String ERROR_UNKNOWN 		= "未知的错误";


    public AMapNaviException() {
    }

    public AMapNaviException(String detailMessage) {
        super(detailMessage);
        mDetailMessage = detailMessage;
    }

	public String getErrorMessage() {
		return mDetailMessage;
	}
	
}
