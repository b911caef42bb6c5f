package com.galnero;

import com.galnero.common.data.UserCacheFromSDUtil;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.entity.UserInfo;

/** Leaves the app logged in as the seed user 1001, stored as LoginMobileActivity stores a login. */
public final class DemoUser {

    private DemoUser() {
    }

    public static void logIn() {
        UserInfo user = new UserInfo();
        user.userId = 1001;
        user.mobile = "13800000000";
        user.nickname = "Demo Rider";
        GApp.instance().saveUserInfo(user);
        GApp.instance().setToken("demo-token-1001");
        UserCacheFromSDUtil.init(user.userId, GApp.USER_CACHE_DIR);
        UserPrefManager.setPrefString(Global.PREF_KEY_LOGIN_TOKEN, "demo-token-1001");
    }
}
