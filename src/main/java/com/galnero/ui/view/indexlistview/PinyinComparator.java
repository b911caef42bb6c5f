/*
 * Orders items by sort string. Equal strings tie, "@" sorts before everything, "#" sorts after
 * everything, and other strings use String.compareTo, so "@" < "A" < "Z" < "#".
 */
package com.galnero.ui.view.indexlistview;

import java.util.Comparator;

/**
 * 功能: 对SortInterface里面的拼音首字母进行排序
 */
public class PinyinComparator implements Comparator<SortInterface> {

	public int compare(SortInterface o1, SortInterface o2) {
		if (o1.getSortStr().equals(o2.getSortStr())) {
			return 0;
		} else if (o1.getSortStr().equals("@") || o2.getSortStr().equals("#")) {
			return -1;
		} else if (o1.getSortStr().equals("#") || o2.getSortStr().equals("@")) {
			return 1;
		} else {
			return o1.getSortStr().compareTo(o2.getSortStr());
		}
	}

}
