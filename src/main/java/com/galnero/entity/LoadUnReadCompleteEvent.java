package com.galnero.entity;

/**
 * 未读消息加载完成
 */
public class LoadUnReadCompleteEvent {
}
