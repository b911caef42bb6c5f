/*
 * Shows cities one per row, grouped under letter headers. refreshList builds the list from groups
 * of cities, keeping only the first city of each non-empty group. It sets that city's sort to the
 * uppercased first character of the pinyin from PinyinHelper. refreshList2 takes a ready list as
 * is. getView shows the header and separator only where a row's sort differs from the row above,
 * and shows vLine otherwise. getSectionForPosition and getPositionForSection map between rows and
 * letter codes.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.CityAreaInfo;
import com.galnero.methods.pinyin.PinyinHelper;

import java.util.ArrayList;

public class ChooseCityAdapter extends BaseAdapter {
    /**
     * Null until refreshList or refreshList2 runs; getCount reports 0 until then.
     */
    private ArrayList<CityAreaInfo> list;
    private Context context;

    public ChooseCityAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public CityAreaInfo getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_choose_city, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tvCity);
            viewHolder.vLine = convertView.findViewById(R.id.vLine);
            viewHolder.indexTextView = (TextView) convertView.findViewById(R.id.indexTextView);
            viewHolder.lineView = convertView.findViewById(R.id.lineView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CityAreaInfo area = getItem(position);
        viewHolder.textView.setText(area.cityName);

        CityAreaInfo preCityInfo = null;
        if (position > 0){
            preCityInfo = list.get(position - 1);
        }
        // Needs a non-null sort on every row. For sorts A, A, B, rows 0 and 2 get the header and
        // row 1 gets only vLine. All three views are set in both branches, so recycled rows carry
        // nothing over.
        if (preCityInfo != null && area.sort.equals(preCityInfo.sort)) {
            viewHolder.indexTextView.setVisibility(View.GONE);
            viewHolder.lineView.setVisibility(View.GONE);
            viewHolder.vLine.setVisibility(View.VISIBLE);
        }else{
            viewHolder.vLine.setVisibility(View.GONE);
            viewHolder.indexTextView.setVisibility(View.VISIBLE);
            viewHolder.lineView.setVisibility(View.VISIBLE);
            viewHolder.indexTextView.setText(area.sort);
        }

        return convertView;
    }

    public void refreshList(ArrayList<ArrayList<CityAreaInfo>> list) {
        ArrayList<CityAreaInfo> newList = new ArrayList<>();
        for (ArrayList<CityAreaInfo> areaList : list) {
            if (areaList != null && areaList.size() > 0) {
                // Writes into the caller's first CityAreaInfo of the group. If getFirstPinYin
                // returns a string starting with "b", sort becomes "B". That string must be
                // non-empty, and the outer list must be non-null.
                areaList.get(0).sort = String.valueOf(PinyinHelper.getFirstPinYin(areaList.get(0).cityName).charAt(0)).toUpperCase();
                newList.add(areaList.get(0));
            }
        }
        this.list = newList;
        notifyDataSetChanged();

    }
    /**
     * The list is used as given, so each entry must already have sort filled in for getView and
     * the section lookups.
     */
    public void refreshList2(ArrayList<CityAreaInfo> list){
        this.list = list;
        notifyDataSetChanged();
    }
    public ArrayList<CityAreaInfo> getList(){
        return list;
    }

    private static class ViewHolder{
        TextView textView,indexTextView;
        View vLine,lineView;
    }

    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort character, so "B" gives 66.
        // getPositionForSection compares against that same value.
        return list.get(position).sort.charAt(0);
    }

    /**
     * Scans linearly and returns the first row whose uppercased sort starts with the given code,
     * or -1 if none does. For example, 66 finds the first "B" row.
     */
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
}
