package com.galnero.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over dataList; subclasses supply getView. A null list shows no rows.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected List<T> dataList;

    protected Context mContext;

    public MyBaseAdapter(Context mContext, List<T> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    /**
     * Takes the list by reference and redraws.
     */
    public void refreshList(List<T> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
