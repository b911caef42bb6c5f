/*
 * Each cell is a centred, single-line TextView built in code; getView sets its city name and a
 * click listener bound to that cell's position. getList returns the same list object the adapter
 * draws from, so edits made through it show after notifyDataSetChanged.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.SortCityInfo;

import java.util.List;

/**
 * Hot city grid. It shows the list it was given, so the owner refills that list and calls
 * notifyDataSetChanged. A tap on a city reports its position.
 */
public class LocationHotCityAdapter extends BaseAdapter {

    /**
     * Shared with the owner, not copied; null shows no cells.
     */
    private List<SortCityInfo> list;

    /**
     * Optional; with no listener set, a tap does nothing.
     */
    private OnHotCityClickListener onHotCityClickListener;

    public LocationHotCityAdapter(List<SortCityInfo> list) {
        this.list = list;
    }

    public List<SortCityInfo> getList() {
        return list;
    }

    public void setOnHotCityClickListener(OnHotCityClickListener onHotCityClickListener) {
        this.onHotCityClickListener = onHotCityClickListener;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public SortCityInfo getItem(int position) {
        // Not null-checked; only reached for positions below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tvCity = (TextView) convertView;
        if (tvCity == null) {
            Context context = parent.getContext();
            Resources res = context.getResources();
            int padding = res.getDimensionPixelSize(R.dimen.h_adapter_cell_padding);
            tvCity = new TextView(context);
            tvCity.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvCity.setPadding(padding, padding, padding, padding);
            tvCity.setGravity(Gravity.CENTER);
            // Keeps a long city name on one line, so cells in a row stay the same height.
            tvCity.setSingleLine(true);
            tvCity.setBackgroundColor(res.getColor(R.color.h_adapter_cell_bg));
            tvCity.setTextColor(res.getColor(R.color.h_adapter_text_primary));
            tvCity.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.h_adapter_text_normal));
        }
        tvCity.setText(getItem(position).cityNameCn);
        // A new listener is set on every bind, because a recycled cell would otherwise report the
        // position it was first drawn for.
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHotCityClickListener != null) {
                    // Only the position is passed; the owner looks the city up in its own list.
                    onHotCityClickListener.onHotCityClick(position);
                }
            }
        });
        return tvCity;
    }

    public interface OnHotCityClickListener {
        void onHotCityClick(int position);
    }
}
