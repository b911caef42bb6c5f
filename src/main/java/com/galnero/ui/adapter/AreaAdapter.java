/*
 * Shows areas as single text rows and highlights the row whose areaId matches the selected area.
 * Each row is a centred TextView built in code. setSelect and refreshList replace the selection or
 * the backing list, then call notifyDataSetChanged so the list view redraws through getView.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.AreaInfo;
import com.galnero.utils.Utils;

import java.util.ArrayList;

public class AreaAdapter extends BaseAdapter
{
    ArrayList<AreaInfo> list;
    Context mContext;
    private AreaInfo selectAreaInfo;

    public AreaAdapter(Context mContext, ArrayList<AreaInfo> list)
    {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Passing null clears the highlight, so every row falls back to a white background with black
     * text.
     */
    public void setSelect(AreaInfo selectAreaInfo)
    {
        this.selectAreaInfo = selectAreaInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return (list != null) ? list.size() : 0;
    }

    @Override
    public AreaInfo getItem(int position)
    {
        // Only a null list is guarded here; an out-of-range position on a non-null list still
        // throws from ArrayList.get.
        return (list == null) ? null : list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored, so every call builds a fresh TextView instead of reusing a
        // recycled row.
        TextView itemText = getItemTextView();

        AreaInfo areaInfo = getItem(position);
        if (areaInfo != null)
        {
            itemText.setText(areaInfo.areaName);
        }
        // These colours are the unselected look; they stay as they are when no area is selected.
        itemText.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        itemText.setTextColor(mContext.getResources().getColor(R.color.color_black));
        if (selectAreaInfo != null)
        {
            // Rows are matched by areaId value, not by object identity, so an AreaInfo from
            // another list with the same id still highlights this row.
            if (((areaInfo.areaId == selectAreaInfo.areaId)))
            {
                itemText.setTextColor(mContext.getResources().getColor(R.color.color_main_yellow));
                itemText.setBackgroundColor(mContext.getResources().getColor(R.color.color_fbfbfb));
            } else
            {
                itemText.setTextColor(mContext.getResources().getColor(R.color.color_black));
                itemText.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
            }
        }





        return itemText;
    }


    public void refreshList(ArrayList<AreaInfo> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }


    private TextView getItemTextView()
    {
        TextView itemTextView = new TextView(mContext);
        itemTextView.setTextColor(mContext.getResources().getColor(R.color.color_black));
        itemTextView.setTextSize(15);
        itemTextView.setGravity(Gravity.CENTER);


        // AbsListView的默认布局大小
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPx(mContext, 35));
        // Rows fill the width and have a fixed height of 35dp, converted to pixels for the screen
        // density through Utils.dipToPx.
        itemTextView.setLayoutParams(params);


        return itemTextView;
    }
}
