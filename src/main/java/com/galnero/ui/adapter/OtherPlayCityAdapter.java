/*
 * Shows a fixed list of four city names, one TextView per row, using a holder kept in the row's
 * tag.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.R;

import java.util.ArrayList;
import java.util.List;

public class OtherPlayCityAdapter extends BaseAdapter{

    private List<String> cityList;
    private Context context;

    /**
     * The list is built here and never changed afterwards, so getCount is always 4.
     */
    public OtherPlayCityAdapter(Context context) {
        this.context = context;
        cityList = new ArrayList<>();
        cityList.add("广州");
        cityList.add("上海");
        cityList.add("深圳");
        cityList.add("北京");
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OtherPlayCityHolder holder;
        // Views are inflated only when no recycled view is given. Otherwise the holder stored in
        // the tag avoids repeating findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose_play_city, null);
            holder = new OtherPlayCityHolder();
            holder.tvChooseCity = (TextView) convertView.findViewById(R.id.tvChooseCity);
            convertView.setTag(holder);
        } else {
            holder = (OtherPlayCityHolder) convertView.getTag();
        }

        holder.tvChooseCity.setText(cityList.get(position));
        return convertView;
    }

    static class OtherPlayCityHolder {

        TextView tvChooseCity;

    }
}
