/*
 * Plain holder for a titled list of recommendations plus a default item count.
 */
package com.galnero.entity;

import java.util.List;

public class ActivityRecommendInfo {
	public String title;
	public int defaultListCount;
	public List<RecommendInfo> itemList;
}
