/*
 * String constants for the ad SDK's app id and its splash and interstitial position ids.
 */
package com.galnero.third.gdtunion;

public class GDTConstants {
    public static final String APPID = "YOUR_GDT_APP_ID";

    // 开屏广告的代码位 ID
    public static final String SplashPosID = "YOUR_GDT_SPLASH_POS_ID";

    public static final String InterteristalPosID =  "YOUR_GDT_INTERSTITIAL_POS_ID";
}
