/*
 * Holds a service entry with a title and a link. The only constructor sets those two fields,
 * leaving isEmtpy false and type 0, the non-placeholder value, until they are assigned.
 */
package com.galnero.entity;

public class MoreServiceInfo {

    public boolean isEmtpy;
    public int type;           //空内容占位的type=1，其他的type=0
    public String title;       //主标题
    public String url;     //跳转活动地址

    public MoreServiceInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
