/*
 * Latest GPS fix with position, bearing and speed. The update time is kept three ways: as a
 * string, as a Date and as a long.
 */
package com.galnero.entity;

import java.util.Date;

public class CurrentGPSInfo {
	public double lng;
	public double lat;
	public double bearing;
	public double speed;
	public String lastTime;
	public Date lastUpdateTime;
	public long updateTime;	//更新GPS的时间

	/**
	 *以下字段用来判断 乘客机务手机无司机电话时,获取到的GPS信息是否改变了
	 */
	public String togetherLineId;

}
