/*
 * City area value with equals and hashCode based on the city code and the area id.
 */
package com.galnero.entity;

import java.io.Serializable;

public class CityAreaInfo implements Serializable{
	public String cityName;
	public String cityCode;
	public String areaName;
	public String sort;
	public long areaId;

	/**
	 * Equal when cityCode and areaId both match; otherwise it falls back to identity comparison.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null) {
			CityAreaInfo area = (CityAreaInfo) o;
			if (area.cityCode.equals(cityCode)
					&& area.areaId == areaId) {
				return true;
			}
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal areas hash alike. The areaId is folded by
		// XOR of its high and low 32 bits, the same way Long.hashCode does it.
		int result = cityCode == null ? 0 : cityCode.hashCode();
		return 31 * result + (int) (areaId ^ (areaId >>> 32));
	}
}
