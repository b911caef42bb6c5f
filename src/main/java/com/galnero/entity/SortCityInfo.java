/*
 * A cloneable, serializable entry for a sorted city list, holding the Chinese name, city code and
 * index letter.
 */
package com.galnero.entity;

import java.io.Serializable;

public class SortCityInfo implements Cloneable, Serializable {
	public String cityNameCn;// 城市中文名
	public String cityCode;// 城市code
	public String sort;// 字母index

	public SortCityInfo() {
		// Name and code start empty, but sort is left null.
		cityNameCn = "";
		cityCode = "";
	}

	public SortCityInfo clone() {
		SortCityInfo o = null;
		try {
			// super.clone() makes a shallow copy, so the String fields are shared. On
			// CloneNotSupportedException the trace is printed and null is returned.
			o = (SortCityInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
}
