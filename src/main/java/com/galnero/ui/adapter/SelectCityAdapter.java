/*
 * Backs a list of cities, drawing each SortCityInfo's Chinese name in a row. Rows reuse recycled
 * views through a holder kept in the view's tag. Only the first row shows its index label, and
 * only the last row shows the long bottom divider instead of the short one. refreshView replaces
 * the backing list and redraws; null input is ignored, so the current list stays.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.SortCityInfo;

import java.util.ArrayList;

public class SelectCityAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this empty list with its argument, which may be null; getCount
     * guards that case by returning 0.
     */
    private ArrayList<SortCityInfo> list = new ArrayList<SortCityInfo>();

    public SelectCityAdapter(Context context, ArrayList<SortCityInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void refreshView(ArrayList<SortCityInfo> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    public ArrayList<SortCityInfo> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public SortCityInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        SortCityInfo info = list.get(position);
        if (info != null) {
            TempView tempView = null;
            // On first use the row is inflated and its child lookups are cached in a TempView
            // stored as the tag; recycled rows reuse it. A recycled row still carries the
            // visibilities of its last position, so each branch below sets them explicitly.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_city_list_item, null);

                tempView = new TempView();
                tempView.indexTextView = (TextView) convertView.findViewById(R.id.indexTextView);
                tempView.lineView = convertView.findViewById(R.id.lineView);
                tempView.bottomLongLineView = convertView.findViewById(R.id.bottomLongLineView);
                tempView.bottomShortLineView = convertView.findViewById(R.id.bottomShortLineView);
                tempView.cityTextView = (TextView) convertView.findViewById(R.id.cityTextView);

                convertView.setTag(tempView);
            } else {
                tempView = (TempView) convertView.getTag();
            }

            if (position == 0) {
                tempView.indexTextView.setVisibility(View.VISIBLE);
            } else {
                tempView.indexTextView.setVisibility(View.GONE);
            }

            // For a list of 3 cities, rows 0 and 1 show the short divider and row 2 shows the long
            // one.
            if (position != list.size() - 1) {
                tempView.bottomShortLineView.setVisibility(View.VISIBLE);
                tempView.bottomLongLineView.setVisibility(View.GONE);
            } else {
                tempView.bottomLongLineView.setVisibility(View.VISIBLE);
                tempView.bottomShortLineView.setVisibility(View.GONE);
            }

            tempView.cityTextView.setText(info.cityNameCn);

            view = convertView;
        }
        return view;
    }

    /**
     * Holder for a row's child views, so findViewById runs once per inflated row.
     */
    private class TempView {
        private TextView indexTextView;
        private View lineView;
        private View bottomLongLineView;
        private View bottomShortLineView;
        private TextView cityTextView;
    }
}
