/*
 * Plain serializable holder for a business line entry: name, icon, background and URL.
 */
package com.galnero.entity;

import java.io.Serializable;

public class BusinessLineInfo implements Serializable{
	public String name;
	public String icon;
	public String background;
	public String url;
}
