/*
 * Each message is drawn as a vertical stack of title, content and time TextViews built in code,
 * and a ViewHolder tag lets a recycled row skip the build. setArrayList swaps the backing list
 * without redrawing. getItem checks its range, while getView reads the list directly.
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
import com.galnero.entity.MemberMessageInfo;

import java.util.ArrayList;

/**
 * System message list: title, content and the time as the server sent it.
 */
public class MemberMessageAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null, which shows no rows.
     */
    private ArrayList<MemberMessageInfo> list;

    public MemberMessageAdapter(Context context, ArrayList<MemberMessageInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only replaces the list; the caller calls notifyDataSetChanged.
     */
    public void setArrayList(ArrayList<MemberMessageInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Null for a position outside the list, such as the list's loading footer.
     */
    @Override
    public MemberMessageInfo getItem(int position) {
        // With 3 messages, position 3 is outside 0 to 2 and returns null instead of throwing.
        return position >= 0 && position < getCount() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            Resources res = context.getResources();
            int padding = res.getDimensionPixelSize(R.dimen.h_adapter_row_padding);
            // Used as top padding on the content and time lines, so the three lines sit apart.
            int spacing = res.getDimensionPixelSize(R.dimen.h_adapter_line_spacing);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.tvTitle = new TextView(context);
            holder.tvTitle.setTextColor(res.getColor(R.color.h_adapter_text_primary));
            holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.h_adapter_text_large));
            holder.tvContent = new TextView(context);
            holder.tvContent.setTextColor(res.getColor(R.color.h_adapter_text_primary));
            holder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.h_adapter_text_normal));
            holder.tvContent.setPadding(0, spacing, 0, 0);
            holder.tvTime = new TextView(context);
            holder.tvTime.setTextColor(res.getColor(R.color.h_adapter_text_secondary));
            holder.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.h_adapter_text_small));
            holder.tvTime.setPadding(0, spacing, 0, 0);
            layout.addView(holder.tvTitle);
            layout.addView(holder.tvContent);
            layout.addView(holder.tvTime);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the list directly, so unlike getItem a position outside the list throws here.
        MemberMessageInfo info = list.get(position);
        holder.tvTitle.setText(info.getTitle());
        holder.tvContent.setText(info.getContent());
        // The time string is shown as the server sent it, with no formatting.
        holder.tvTime.setText(info.getMessageTime());
        return convertView;
    }

    /**
     * Holds a row's three TextViews so rebinding needs no lookups.
     */
    private static class ViewHolder {
        TextView tvTitle, tvContent, tvTime;
    }
}
