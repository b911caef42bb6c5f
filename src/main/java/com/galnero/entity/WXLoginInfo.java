/*
 * Fields of a login response: bind flag, avatar, nickname, role, sex, mobile, a string user id and
 * a session token.
 */
package com.galnero.entity;

public class WXLoginInfo {

    public int is_wx_bind;
    public String avatar;
    public String nickname;
    public String user_id;
    public int role;
    public String token;
    public int sex;
    public String mobile;
}
