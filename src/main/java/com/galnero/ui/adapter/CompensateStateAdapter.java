/*
 * Each OptInfo is drawn as a vertical LinearLayout built in code, with the detail text above the
 * time. The two TextViews are kept in a ViewHolder set as the row's tag, so a recycled row only
 * gets new text. The list reference is kept as given, so the owner changes it and calls
 * notifyDataSetChanged.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.CompensateState;

import java.util.ArrayList;
import java.util.Date;

/**
 * Steps of a compensation application, in the server's order: when each happened and what it was.
 */
public class CompensateStateAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CompensateState.OptInfo> list;

    /**
     * list may be null, which shows no rows.
     */
    public CompensateStateAdapter(Context context, ArrayList<CompensateState.OptInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public CompensateState.OptInfo getItem(int position) {
        // Not null-checked; it is only reached for positions below getCount, which is 0 for a null
        // list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use of a row builds the layout and attaches its holder as the tag; a recycled row
        // reads the holder back instead.
        if (convertView == null) {
            Resources res = context.getResources();
            int padding = res.getDimensionPixelSize(R.dimen.h_adapter_row_padding);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.tvDetail = new TextView(context);
            holder.tvDetail.setTextColor(res.getColor(R.color.h_adapter_text_primary));
            holder.tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.h_adapter_text_normal));
            holder.tvTime = new TextView(context);
            holder.tvTime.setTextColor(res.getColor(R.color.h_adapter_text_secondary));
            holder.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.h_adapter_text_small));
            // The top padding puts a gap between the detail line and the time line.
            holder.tvTime.setPadding(0, res.getDimensionPixelSize(R.dimen.h_adapter_line_spacing), 0, 0);
            layout.addView(holder.tvDetail);
            layout.addView(holder.tvTime);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The time line uses the pattern yyyy-MM-dd HH:mm, so seconds are not shown.
        CompensateState.OptInfo optInfo = getItem(position);
        holder.tvDetail.setText(optInfo.getOptDetail());
        // opt_time is a millisecond time stamp.
        holder.tvTime.setText(TimeUtil.dateFormatToString(new Date(optInfo.getOptTime()), "yyyy-MM-dd HH:mm"));
        return convertView;
    }

    /**
     * Holds a row's two TextViews so rebinding needs no view lookups or casts.
     */
    private static class ViewHolder {
        TextView tvDetail, tvTime;
    }
}
