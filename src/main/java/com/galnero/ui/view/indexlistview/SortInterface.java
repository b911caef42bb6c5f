package com.galnero.ui.view.indexlistview;

/**
 * An item sorted by PinyinComparator. The sort string is the upper-case pinyin initial, "@" for
 * items that go first or "#" for items that go last.
 */
public interface SortInterface {

	String getSortStr();
}
