/*
 * setData keeps the given list by reference and redraws; before it is called the list is null and
 * no rows show. Each row is one centred TextView built in code, showing the city name.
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
import com.galnero.entity.PlayCityInfo;

import java.util.List;

/**
 * City names of the play city popup, one row each.
 */
public class PopPlayCityAdapter extends BaseAdapter {
    private Context context;
    private List<PlayCityInfo> cityList;

    public PopPlayCityAdapter(Context context) {
        this.context = context;
    }

    /**
     * Passing null clears the popup, since getCount then returns 0.
     */
    public void setData(List<PlayCityInfo> cityList) {
        this.cityList = cityList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cityList != null ? cityList.size() : 0;
    }

    @Override
    public PlayCityInfo getItem(int position) {
        // Not null-checked; only reached for positions below getCount.
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is one row type, so a recycled view is one of these TextViews and only needs new
        // text.
        TextView tvCity = (TextView) convertView;
        if (tvCity == null) {
            Resources res = context.getResources();
            int padding = res.getDimensionPixelSize(R.dimen.h_adapter_row_padding);
            tvCity = new TextView(context);
            tvCity.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvCity.setPadding(padding, padding, padding, padding);
            tvCity.setGravity(Gravity.CENTER);
            tvCity.setTextColor(res.getColor(R.color.h_adapter_text_primary));
            tvCity.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.h_adapter_text_normal));
        }
        tvCity.setText(getItem(position).cityName);
        return tvCity;
    }
}
