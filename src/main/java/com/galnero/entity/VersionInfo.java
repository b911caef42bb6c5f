/*
 * The result of an update check. Fields default to no update, not forced, and empty url and
 * message, while version starts null.
 */
package com.galnero.entity;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	public int update = 0;       // 0--不需要更新    1--需要更新
	public String url = "";
	public String updateMsg = "";
	public int isForce = 0;      // 1--强制更新
	public String version;
}
