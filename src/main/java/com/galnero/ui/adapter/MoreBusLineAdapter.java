/*
 * Feeds a ListView with three kinds of rows built from a list of MoreBusInfo: a bus line row, an
 * ad row with one image, and a plain title row. getItemViewType reads each item's moreBusInfoType.
 * getView switches on that type to decide which layout to inflate or reuse and which nested info
 * object to bind. Images are loaded with Glide. Taps on the ticket button or the ad image open
 * WebViewActivity with that item's targetUrl. The ad image size is worked out from the screen
 * width on the first ad row and then cached in the adapter.
 */
package com.galnero.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.entity.MoreBusInfo;
import com.galnero.ui.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class MoreBusLineAdapter extends BaseAdapter {
    /**
     * Used as the inflation context, as the Glide context and as the context passed to
     * WebViewActivity.startThisActivity.
     */
    private Activity activity;
    /**
     * Starts empty, so getCount is 0 until setData is called; setData swaps in the caller's list
     * object itself.
     */
    private List<MoreBusInfo> moreBusInfoList;

    /**
     * Height-to-width ratio of the ad image: height = width × 0.4, rounded to the nearest pixel.
     */
    public static final float RADIO = 0.4F;
    /**
     * Cached ad image size in pixels; both stay 0 until the first ad row is bound through
     * setAdImageWidthHeight.
     */
    private int adImageWidth;
    private int adImageHeight;

    public MoreBusLineAdapter(Activity activity) {
        this.activity = activity;
        moreBusInfoList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return moreBusInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return moreBusInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps a separate recycle pool per type, so every moreBusInfoType must be 0, 1
        // or 2 to match this count and the cases in getView.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        MoreBusInfo moreBusInfo = moreBusInfoList.get(position);
        return moreBusInfo.moreBusInfoType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final MoreBusInfo info = moreBusInfoList.get(position);
        switch (type) {
            case 0: // bus line item
                MoreBusLineHolder lineHolder;
                // Checking the tag's class rather than only null keeps a recycled row of another
                // kind from being reused here; such a row is replaced by a freshly inflated
                // layout.
                if (convertView != null && convertView.getTag() instanceof MoreBusLineHolder) {
                    lineHolder = (MoreBusLineHolder) convertView.getTag();
                } else {
                    convertView = View.inflate(activity, R.layout.item_more_bus_line, null);
                    lineHolder = new MoreBusLineHolder();
                    lineHolder.ivMoreBusIcon = (ImageView) convertView.findViewById(R.id.ivMoreBusIcon);
                    lineHolder.tvBusLineName = (TextView) convertView.findViewById(R.id.tvBusLineName);
                    lineHolder.tvBusLineDetail = (TextView) convertView.findViewById(R.id.tvBusLineDetail);
                    lineHolder.tvMoreBusBuyTicket = (TextView) convertView.findViewById(R.id.tvMoreBusBuyTicket);
                    convertView.setTag(lineHolder);
                }

                if (info != null && info.customBusinessInfo != null) {
                    lineHolder.tvBusLineName.setText(info.customBusinessInfo.businessName);
                    lineHolder.tvBusLineDetail.setText(info.customBusinessInfo.sellingPoints);
                    Glide.with(activity).load(info.customBusinessInfo.imageUrl).into(lineHolder.ivMoreBusIcon);
                    // A new listener is set on every bind, so a recycled row opens the URL of the
                    // item it now shows, captured through the final info.
                    lineHolder.tvMoreBusBuyTicket.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewActivity.startThisActivity(activity, null, info.customBusinessInfo
                                    .targetUrl);
                        }
                    });
                }
                break;
            case 1: // activity ad item
                // Holder of the ad row, reused when the recycled row is of the same kind.
                final ActivityHolder holder;
                if (convertView != null && convertView.getTag() instanceof ActivityHolder) {
                    holder = (ActivityHolder) convertView.getTag();
                } else {
                    holder = new ActivityHolder();
                    convertView = View.inflate(activity, R.layout.item_more_activity, null);
                    holder.ivMoreActImg = (ImageView) convertView.findViewById(R.id.ivMoreActImg);
                    convertView.setTag(holder);
                }
                if (info != null && info.activityAdInfo != null) {
                    // Sized before loading so the image gets the fixed width and 0.4 ratio whether
                    // the row is new or recycled.
                    setAdImageWidthHeight(holder.ivMoreActImg);
                    Glide.with(activity).load(info.activityAdInfo.imageUrl)
                            .error(R.drawable.icon_activity_load_error)
                            .into(holder.ivMoreActImg);
                    holder.ivMoreActImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewActivity
                                    .startThisActivity(activity, null, info.activityAdInfo.targetUrl);
                        }
                    });
                }
                break;
            case 2: // title item
                // Title rows carry no data and no holder, so a new layout is inflated on each
                // call.
                convertView = View.inflate(activity, R.layout.item_more_bus_title, null);
                break;
        }

        return convertView;
    }

    public void setData(List<MoreBusInfo> moreBusInfoList) {
        this.moreBusInfoList = moreBusInfoList;
        notifyDataSetChanged();
    }

    public void clearData() {
        // After setData this is the caller's own list, so clearing here empties that list object
        // too.
        moreBusInfoList.clear();
        notifyDataSetChanged();
    }

    private void setAdImageWidthHeight(ImageView imageView) {
        // Computed only once; later rows reuse the cached size without reading Global.screenWidth
        // again.
        if (adImageWidth <= 0 || adImageHeight <= 0) {
            // Left plus right padding: the same dimen is added twice, and the float sum is
            // truncated to int.
            int margin = (int) (activity.getResources().getDimension(R.dimen.moreBusAdPadding) + activity.getResources().getDimension(R.dimen.moreBusAdPadding));
            adImageWidth = Global.screenWidth - margin;
            // Example: screen 1080 px and a 14 px dimen give margin 28, width 1052, height
            // (int)(420.8 + 0.5) = 421; the +0.5 rounds to nearest.
            adImageHeight = (int) (adImageWidth * RADIO + 0.5f);
        }

        // Reuses the ImageView's existing layout params, so the view must already have params from
        // its inflated layout.
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = adImageWidth;
        lp.height = adImageHeight;
        imageView.setLayoutParams(lp);

    }

    /**
     * Child views of a bus line row, found once at inflation and kept as the row's tag.
     */
    static class MoreBusLineHolder {
        ImageView ivMoreBusIcon;
        TextView tvBusLineName;
        TextView tvBusLineDetail;
        TextView tvMoreBusBuyTicket;
    }

    static class ActivityHolder {
        ImageView ivMoreActImg;
    }
}
