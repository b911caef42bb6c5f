/*
 * Plain data holder for one advertisement. Its creation time is kept both as a Date and as a
 * string.
 */
package com.galnero.entity;

import java.util.Date;

@SuppressWarnings("serial")
public class ActivityAdInfo {
	public String id;
	public String title;
	public String adDesc;
	public String imageUrl;
	public String targetUrl;
	public Date createDate;
	public String createTime;
}
