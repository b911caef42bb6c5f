package com.galnero.ui.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout. The list is kept by reference, so a caller that
 * changes it in place only needs notifyDataChanged.
 */
public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;
    /** The layout this adapter was last set on; rebuilt by notifyDataChanged. */
    TagFlowLayout attachedLayout;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /** Rebuilds every tag view of the attached layout. */
    public void notifyDataChanged() {
        if (attachedLayout != null) {
            attachedLayout.rebuildTags();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
