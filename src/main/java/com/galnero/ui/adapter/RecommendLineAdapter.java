/*
 * Builds a ListView with three row kinds, picked by each item's itemType. Type 0 is a bus business
 * row showing a name, selling points, an icon and a buy button that opens the business's target
 * URL in WebViewActivity. Type 1 is a static title row. Type 2 is a row whose content text opens a
 * fixed web page. Only type 0 rows reuse recycled views, through a RecommendLineHolder kept in the
 * tag; the other two kinds inflate a new view on each bind. setData swaps in the caller's list,
 * and clearData empties whatever list is current.
 */
package com.galnero.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnero.R;
import com.galnero.entity.RecommendLineInfo;
import com.galnero.ui.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendLineAdapter extends BaseAdapter {
    private Activity activity;
    private List<RecommendLineInfo> recommendLineInfoList;

    public RecommendLineAdapter(Activity activity) {
        this.activity = activity;
        // Starts with an empty list so that getCount works before setData is called.
        recommendLineInfoList = new ArrayList<RecommendLineInfo>();
    }

    @Override
    public int getCount() {
        return recommendLineInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendLineInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every itemType to fall in 0..2 to match this count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        RecommendLineInfo recommendLineInfo = recommendLineInfoList.get(position);
        return recommendLineInfo.itemType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        final RecommendLineInfo info = recommendLineInfoList.get(position);
        switch (itemType) {
            case 0:
                RecommendLineHolder holder;
                // The tag check keeps a recycled view of another type from being cast to
                // RecommendLineHolder.
                if (convertView != null && convertView.getTag() instanceof RecommendLineHolder) {
                    holder = (RecommendLineHolder) convertView.getTag();
                } else {
                    convertView = View.inflate(activity, R.layout.item_more_bus_line, null);
                    holder = new RecommendLineHolder();
                    holder.ivMoreBusIcon = (ImageView) convertView.findViewById(R.id.ivMoreBusIcon);
                    holder.tvBusLineName = (TextView) convertView.findViewById(R.id.tvBusLineName);
                    holder.tvBusLineDetail = (TextView) convertView.findViewById(R.id.tvBusLineDetail);
                    holder.tvMoreBusBuyTicket = (TextView) convertView.findViewById(R.id.tvMoreBusBuyTicket);
                    convertView.setTag(holder);
                }
                if (info != null && info.customBusinessInfo != null) {
                    holder.tvBusLineName.setText(info.customBusinessInfo.businessName);
                    holder.tvBusLineDetail.setText(info.customBusinessInfo.sellingPoints);
                    Glide.with(activity)
                            .load(info.customBusinessInfo.imageUrl)
                            .into(holder.ivMoreBusIcon);
                    // The listener captures this row's info, so each bind replaces the old
                    // listener with one that points at the current item.
                    holder.tvMoreBusBuyTicket.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WebViewActivity.startThisActivity(activity, null, info.customBusinessInfo.targetUrl);
                        }
                    });
                }
                break;
            case 1:
                // Types 1 and 2 ignore convertView and inflate a new view every time. Type 1 sets
                // no data, and type 2 only attaches a listener with a fixed target.
                convertView = View.inflate(activity, R.layout.item_direct_bus_title, null);
                break;
            case 2:
                convertView = View.inflate(activity, R.layout.item_school_recommend_more, null);
                convertView.findViewById(R.id.tvContent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.startThisActivity(activity, "", "http://jump.transit.example/common/load?webapp=scenery");
                    }
                });
                break;
        }
        return convertView;
    }

    public void setData(List<RecommendLineInfo> data) {
        // Keeps the caller's list itself, not a copy. A later clearData therefore empties that
        // same list for the caller too.
        recommendLineInfoList = data;
        notifyDataSetChanged();
    }

    public void clearData() {
        recommendLineInfoList.clear();
        notifyDataSetChanged();
    }


    static class RecommendLineHolder {
        ImageView ivMoreBusIcon;
        TextView tvBusLineName;
        TextView tvBusLineDetail;
        TextView tvMoreBusBuyTicket;
    }
}
