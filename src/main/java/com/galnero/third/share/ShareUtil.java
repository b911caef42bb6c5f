/*
 * Base of QQShareUtil and WXShareUtil, supplying the integer codes for content kinds that both use
 * to choose a branch, plus codes for share outcomes.
 */
package com.galnero.third.share;

public class ShareUtil {

	/**
	 * 分享类型
	 */
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMG = 2;
	public static final int SHARE_MUSIC = 3;
	public static final int SHARE_VIDEO = 4;
	public static final int SHARE_WEB = 5;

	/**
	 * 分享结果
	 */
	public static final int SHARE_RESULT_SUCCESS = 1;
	public static final int SHARE_RESULT_ERROR = 2;
	public static final int SHARE_RESULT_CANCEL = 3;

	public ShareUtil() {
		super();
	}
}
