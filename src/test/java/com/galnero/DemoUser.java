/*
 * Test helper that sets up a logged-in state for user 1001: the user record, a token held both in
 * memory and in preferences, and the per-user cache directory.
 */
package com.galnero;

import com.galnero.common.data.UserCacheFromSDUtil;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.entity.UserInfo;

/** Stores the seed's demo user 1001 as LoginMobileActivity stores a login. */
public final class DemoUser {

    public static final long ID = 1001;
    public static final String MOBILE = "13800000000";

    private DemoUser() {
    }

    public static void logIn() {
        UserInfo user = new UserInfo();
        user.userId = ID;
        user.mobile = MOBILE;
        GApp.instance().saveUserInfo(user);
        GApp.instance().setToken("demo-token-1001");
        // The cache directory is keyed by the user id saved just above.
        UserCacheFromSDUtil.init(user.userId, GApp.USER_CACHE_DIR);
        UserPrefManager.setPrefString("pref_key_login_token", "demo-token-1001");
    }
}
