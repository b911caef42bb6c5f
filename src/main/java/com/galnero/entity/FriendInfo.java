/*
 * Serializable holder whose only data is a public content string.
 */
package com.galnero.entity;

import java.io.Serializable;

/**
 * 朋友走过的特色线路
 */
public class FriendInfo implements Serializable {
    public String content;
}
