/*
 * Shows business entries, each drawn either as a card or as a fixed-text placeholder row.
 * getItemViewType picks the kind from the item's isEmptyData flag, and getViewTypeCount reports
 * two kinds, so the list recycles each kind only into rows of the same kind. That is why getView
 * can cast a recycled view's tag straight to the holder for that kind. A card shows the icon, the
 * name and the selling points, and its buy button opens the item's target URL in WebViewActivity.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnero.R;
import com.galnero.entity.CustomBusinessInfo;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.utils.Utils;

import java.util.List;

/**
 * 类描述：企业班车指引页
 */

public class EnterpriseGuideAdapter extends MyBaseAdapter<CustomBusinessInfo> {
    /**
     * View type values must run from 0 to getViewTypeCount() - 1, which both constants do.
     */
    private static final int TYPE_CUSTOM = 0;
    private static final int TYPE_EMPTY = 1;
    /**
     * ViewTypes arr for getViewTypeCount
     */
    private static final int[] TYPE_ARR = new int[] { TYPE_CUSTOM, TYPE_EMPTY };

    public EnterpriseGuideAdapter(Context mContext, List<CustomBusinessInfo> dataList) {
        super(mContext, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // dataList is the list inherited from MyBaseAdapter; getView and getItemViewType read the
        // same position from it.
        final CustomBusinessInfo info = dataList.get(position);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CUSTOM:
                MoreBusLineHolder mHolder;
                // A non-null convertView here always came from a TYPE_CUSTOM row, so its tag is a
                // MoreBusLineHolder.
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.item_more_bus_line, null);
                    mHolder = new MoreBusLineHolder();
                    mHolder.ivMoreBusIcon = (ImageView) convertView.findViewById(R.id.ivMoreBusIcon);
                    mHolder.tvBusLineName = (TextView) convertView.findViewById(R.id.tvBusLineName);
                    mHolder.tvBusLineDetail = (TextView) convertView.findViewById(R.id.tvBusLineDetail);
                    mHolder.tvMoreBusBuyTicket = (TextView) convertView.findViewById(R.id.tvMoreBusBuyTicket);
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (MoreBusLineHolder) convertView.getTag();
                }
                mHolder.tvBusLineName.setText(info.businessName);
                mHolder.tvBusLineDetail.setText(info.sellingPoints);
                // Glide loads the image on each bind into the recycled ImageView, replacing the
                // image of the item the row showed before.
                Glide.with(mContext).load(info.imageUrl).into(mHolder.ivMoreBusIcon);

                // A new listener is set on every bind and captures this bind's info, so a recycled
                // row opens the URL of the item it now shows.
                mHolder.tvMoreBusBuyTicket.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        WebViewActivity.startThisActivity(mContext, null, info.targetUrl);
                    }
                });
                break;
            case TYPE_EMPTY:
                EmptyDataHolder emptyDataHolder;
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.include_noactivity_layout, null);
                    emptyDataHolder = new EmptyDataHolder();
                    convertView.setVisibility(View.VISIBLE);
                    // AbsListView.LayoutParams is the type a list child needs; the height is 200
                    // dp, converted to pixels by Utils.dipToPx for the screen density.
                    android.widget.AbsListView.LayoutParams param = new android.widget.AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPx(mContext, 200));
                    convertView.setLayoutParams(param);
                    emptyDataHolder.tvNoActivity = (TextView) convertView.findViewById(R.id.tvNoActivity);
                    convertView.setTag(emptyDataHolder);
                } else {
                    emptyDataHolder = (EmptyDataHolder) convertView.getTag();
                }
                // The text is set on every bind, so it does not depend on what the layout file
                // holds.
                emptyDataHolder.tvNoActivity.setText("您尚未开通企业班车");
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_ARR.length;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item would throw here, so every item in dataList must be non-null.
        CustomBusinessInfo info = getItem(position);
        return info.isEmptyData ? TYPE_EMPTY : TYPE_CUSTOM;
    }

    static class MoreBusLineHolder {
        ImageView ivMoreBusIcon;
        TextView tvBusLineName;
        TextView tvBusLineDetail;
        TextView tvMoreBusBuyTicket;
    }

    static class EmptyDataHolder {
        TextView tvNoActivity;
    }
}
