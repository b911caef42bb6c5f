/*
 * A serializable profile of the signed-in user. Role, sex and binding fields are compared against
 * the constants at the top, and optional home and company places are kept as title plus string
 * coordinates.
 */
package com.galnero.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * 普通乘客
     */
    public static final int ROLE_NORMAL = 1;
    /**
     * 队长
     */
    public static final int ROLE_BUS_CAPTAIN = 2;
    public static final int BIND_WX_TRUE = 1;
    public static final int BIND_WX_FALSE = 2;
    public static final int SEX_MAN = 1;
    public static final int SEX_WOMEN = 2;

    public String avatar;
    public String thumb_avatar;
    public String nickname;
    public int role;
    /**
     * Compared with BIND_WX_TRUE (1) or BIND_WX_FALSE (2). The int default of 0 matches neither.
     */
    public int is_wx_bind;
    public long userId;
    public int sex;// 1=男，2=女
    public String mobile;
    public HomeInfo homeInfo;
    public CompanyInfo companyInfo;

    /**
     * A non-static inner class, so serializing it also writes its hidden reference to the
     * enclosing UserInfo.
     */
    public class HomeInfo implements Serializable {
        public String lat;
        public String lng;
        public String title;
    }

    public class CompanyInfo implements Serializable {
        public String lat;
        public String lng;
        public String title;
    }
}
