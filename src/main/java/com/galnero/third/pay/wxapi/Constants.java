/*
 * Holds the WeChat app id that WXShareUtil passes to WXAPIFactory when it creates its API objects.
 */
package com.galnero.third.pay.wxapi;

public class Constants {
	public static String NEW_APP_ID = "YOUR_WECHAT_APP_ID";
}
