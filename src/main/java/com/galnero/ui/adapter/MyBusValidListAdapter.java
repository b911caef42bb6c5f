/*
 * Binds a list of ValidLineInfo into rows that each hold one LineListItemView, which draws the
 * item through setMyBusValidListInfo. refreshList swaps in a new list and redraws, and getList
 * hands back that same list object.
 */
package com.galnero.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnero.R;
import com.galnero.entity.ValidLineInfo;
import com.galnero.ui.view.LineListItemView;

import java.util.ArrayList;

/**
 * @ClassName: MyBusValidListAdapter
 * @Description: 我的订单-> 有效订单界面adapter
 */
@SuppressLint("ResourceAsColor")
public class MyBusValidListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ValidLineInfo> dataList;

    private int selectedPosition = 0;// 选中的位置

    public MyBusValidListAdapter(Context mContext, ArrayList<ValidLineInfo> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ValidLineInfo getItem(int position) {
        // Returns null for a null list or a position past the end instead of throwing.
        return dataList == null || position >= dataList.size() ? null : dataList.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyBusValidHolder holder;
        // The holder is created only with a new row and stored as its tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new MyBusValidHolder();
            convertView = View.inflate(mContext, R.layout.item_my_bus_valid_list, null);
            holder.lineListItemView = (LineListItemView) convertView
                    .findViewById(R.id.lineListItemView);
            convertView.setTag(holder);
        } else {
            holder = (MyBusValidHolder) convertView.getTag();
        }

        // Colour 0 is fully transparent; it is set on every bind, for new and recycled rows alike.
        convertView.setBackgroundColor(0);// 背景设为透明
        ValidLineInfo info = dataList.get(position);
        holder.lineListItemView.setMyBusValidListInfo(info);
        return convertView;
    }

    public void refreshList(ArrayList<ValidLineInfo> dataList) {
        // Keeps the caller's list reference, so later changes to that list appear after the next
        // notifyDataSetChanged.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    private class MyBusValidHolder {
        LineListItemView lineListItemView;
    }

    public ArrayList<ValidLineInfo> getList() {
        return dataList;
    }
}
