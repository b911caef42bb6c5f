/*
 * refreshList builds one flat list from the per-city groups, and getView draws each entry as a
 * single TextView built in code from the adapter dimensions and colours. Until refreshList is
 * called the list is null and no rows show. setShowCity does not notify, so a change shows when
 * rows are next redrawn.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.CityAreaInfo;

import java.util.ArrayList;

/**
 * Area picker list: the per-city groups are shown one after another, one row per area.
 */
public class ChooseAreaAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CityAreaInfo> list;
    /**
     * When set, each row puts its city name in front of the area name.
     */
    private boolean isShowCity;

    public ChooseAreaAdapter(Context context) {
        this.context = context;
    }

    public void setShowCity(boolean isShowCity) {
        this.isShowCity = isShowCity;
    }

    /**
     * Flattens the groups in order and skips null or empty ones.
     */
    public void refreshList(ArrayList<ArrayList<CityAreaInfo>> areaList) {
        ArrayList<CityAreaInfo> newList = new ArrayList<CityAreaInfo>();
        // areaList itself must not be null, or the loop throws; for example groups [A, B], null,
        // [C] become A, B, C.
        for (ArrayList<CityAreaInfo> group : areaList) {
            if (group != null) {
                newList.addAll(group);
            }
        }
        // A new list is built and swapped in, so the caller's groups are not changed.
        this.list = newList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public CityAreaInfo getItem(int position) {
        // Null when no list is set yet; getCount is then 0, so rows never ask for it.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter has one row type, so a recycled view is one of these TextViews and only
        // needs new text.
        TextView tvArea = (TextView) convertView;
        if (tvArea == null) {
            Resources res = context.getResources();
            int padding = res.getDimensionPixelSize(R.dimen.h_adapter_row_padding);
            tvArea = new TextView(context);
            tvArea.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvArea.setPadding(padding, padding, padding, padding);
            tvArea.setTextColor(res.getColor(R.color.h_adapter_text_primary));
            tvArea.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.h_adapter_text_large));
        }
        CityAreaInfo area = getItem(position);
        // City and area names are joined with no separator, so city "X" and area "Y" show as "XY".
        tvArea.setText(isShowCity ? area.cityName + area.areaName : area.areaName);
        return tvArea;
    }
}
