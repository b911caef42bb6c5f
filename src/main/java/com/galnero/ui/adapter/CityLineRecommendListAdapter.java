/*
 * Lists recommended routes, one row per LineAreaSetInfo, with the boarding and the alighting end
 * each shown as "city area" text. A row is inflated from item_area_line_list only when no recycled
 * view is offered. Its two TextViews are cached in a TempView kept as the view's tag, so reused
 * rows skip the lookups. refreshList swaps in a new list and redraws.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.LineAreaSetInfo;

import java.util.ArrayList;

public class CityLineRecommendListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private Context context;
    /**
     * The empty list set here is replaced by whatever the constructor receives, which may be null;
     * getCount then reports zero rows.
     */
    private ArrayList<LineAreaSetInfo> list = new ArrayList<LineAreaSetInfo>();

    public CityLineRecommendListAdapter(Context context, ArrayList<LineAreaSetInfo> originalValue)
    {
        this.context = context;
        list = originalValue;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * A null argument is ignored, which keeps the current list and skips the redraw.
     */
    public void refreshList(ArrayList<LineAreaSetInfo> list)
    {
        if (list != null)
        {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list reference, not a copy.
     */
    public ArrayList<LineAreaSetInfo> getList()
    {
        return list;
    }


    @Override
    public int getCount()
    {
        return list == null ? 0 : list.size();
    }

    @Override
    public LineAreaSetInfo getItem(int position)
    {
        // Unlike getCount, this has no null or range guard.
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        TempView temp = null;
        final LineAreaSetInfo areaLineInfo = list.get(position);
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_area_line_list, null);
            // The holder stores the two TextViews so that later binds of this recycled view read
            // them from the tag instead of calling findViewById again.
            temp = new TempView();
            temp.tvOnArea = (TextView) convertView.findViewById(R.id.tvOnArea);
            temp.tvOffArea = (TextView) convertView.findViewById(R.id.tvOffArea);
            convertView.setTag(temp);
        } else
        {
            temp = (TempView) convertView.getTag();
        }
        // Text is written only when both ends are present. Otherwise the row's text is cleared.
        if (areaLineInfo != null && areaLineInfo.onAreaInfo != null&&areaLineInfo.offAreaInfo!=null)
        {
            // Example: cityName "A" and areaName "B" give the text "A B".
            temp.tvOnArea.setText(areaLineInfo.onAreaInfo.cityName+" "+areaLineInfo.onAreaInfo.areaName);
            temp.tvOffArea.setText(areaLineInfo.offAreaInfo.cityName+" "+areaLineInfo.offAreaInfo.areaName);
        } else
        {
            temp.tvOnArea.setText("");
            temp.tvOffArea.setText("");
        }
        return convertView;
    }

    private class TempView
    {
        TextView tvOnArea, tvOffArea;
    }
}
