/*
 * Lists SortCityInfo entries by Chinese city name under letter headers. It implements
 * SectionIndexer so an index bar can jump to a letter. Rows are inflated once through the layout
 * inflater service and reused through a holder kept in the view tag. A header and separator appear
 * only on the first row of each run of equal sort values. refreshView swaps in a new list unless
 * it is given null.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.SortCityInfo;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The empty list is replaced by the constructor argument, which may be null; getCount then
     * reports 0.
     */
    private ArrayList<SortCityInfo> list = new ArrayList<>();

    public CityListAdapter(Context context, ArrayList<SortCityInfo> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null argument is ignored, so the adapter keeps showing the previous list.
     */
    public void refreshView(ArrayList<SortCityInfo> list) {
        if (list != null) {
            this.list = list;
            this.notifyDataSetChanged();
        }
    }

    public ArrayList<SortCityInfo> getList() {
        return list;
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied; rows and letters are mapped only by character code
        // through the two methods further down.
        return null;
    }

    @Override
    public int getCount() {
        return null == list ? 0 : list.size();
    }

    @Override
    public SortCityInfo getItem(int position) {
        // Unlike getCount, this does not check for a null list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        final SortCityInfo cooperateEntity = list.get(position);
        // A null entry in the list makes getView return a null row view.
        if (cooperateEntity != null) {
            TempView tempView;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_city_list_item, null);
                tempView = new TempView();
                tempView.indexTextView = (TextView) convertView.findViewById(R.id.indexTextView);
                tempView.lineView = convertView.findViewById(R.id.lineView);
                tempView.cityTextView = (TextView) convertView.findViewById(R.id.cityTextView);
                convertView.setTag(tempView);
            } else {
                tempView = (TempView) convertView.getTag();
            }


            SortCityInfo preCityInfo = null;
            if (position > 0){
                preCityInfo = list.get(position - 1);
            }
            // Needs a non-null sort on every entry. A row repeating the previous row's sort hides
            // its header and separator; the first row of a run shows the sort text, such as "B".
            if (preCityInfo != null && cooperateEntity.sort.equals(preCityInfo.sort)) {
                tempView.indexTextView.setVisibility(View.GONE);
                tempView.lineView.setVisibility(View.GONE);
            }else{
                tempView.indexTextView.setVisibility(View.VISIBLE);
                tempView.lineView.setVisibility(View.VISIBLE);
                tempView.indexTextView.setText(cooperateEntity.sort);
            }

            tempView.cityTextView.setText(cooperateEntity.cityNameCn);
            view = convertView;
        }
        return view;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first sort character as an int, so "B" gives 66, matching what
        // getPositionForSection searches for.
        return list.get(position).sort.charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).sort;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    private class TempView {
        TextView indexTextView;
        View lineView;
        TextView cityTextView;
    }
}
