/*
 * Serializable record of one request: a URL, its string parameters and a time value.
 */
package com.galnero.entity;

import java.io.Serializable;
import java.util.HashMap;

public class DataPipeInfo implements Serializable{
	public HashMap<String,String> map;
	public long time;
	public String url;

	/**
	 * Stores the given map itself, not a copy, so later changes the caller makes to it show up
	 * here.
	 */
	public DataPipeInfo(String url,HashMap<String,String> map,long time){
		this.url = url;
		this.map = map;
		this.time = time;
	}
}
