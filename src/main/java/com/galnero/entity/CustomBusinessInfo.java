package com.galnero.entity;

public class CustomBusinessInfo {
	public String businessName;//行业名称
	public String sellingPoints;//卖点
	public String imageUrl;//图像地址
	public String targetUrl;//目标地址
	public int businessId;//行业Id

	/**
	 * An explicit flag, not derived from whether the other fields are null.
	 */
	public boolean isEmptyData;//是否为空数据
}
