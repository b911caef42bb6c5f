/*
 * Lists the stops of a route and sizes a sliding drawer so its height follows the number of stops.
 * The constructor measures one inflated row to get the item height and fixes a minimum height and
 * extra space. Half a second later it registers a one-shot layout listener that derives the
 * maximum height from the parent view and calls resize. refreshList swaps the data, redraws and
 * calls resize, so the drawer height is recomputed when either the data or the maximum changes.
 * getView highlights the stops whose ids were given to setOnOffSiteId.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.OnAndOffSiteInfo;
import com.galnero.utils.StringUtil;
import com.galnero.utils.Utils;

import java.util.ArrayList;

/**
 * site 列表adapter
 */
public class SiteListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OnAndOffSiteInfo> siteList;
    /**
     * The user's boarding and alighting stop ids; both stay 0 until setOnOffSiteId is called.
     */
    private long onSiteId;
    private long offSiteId;
    private int itemHeight;
    private int minHeight;//最小高度
    /**
     * Stays 0 until the layout listener runs, and because 0 is below minHeight, resize falls back
     * to minHeight until then.
     */
    private int maxHeight;//最大高度
    private int viewExtraHeight;// 列表之外的额外高度
    private View slidingDrawer;//列表slidingDrawer

    public SiteListAdapter(Context context, final View parentView, View slidingDrawer) {
        this.context = context;
        this.slidingDrawer = slidingDrawer;

        View view = getItemView();
        // measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height, which is
        // then used as the height of every row.
        view.measure(0, 0);
        itemHeight = view.getMeasuredHeight();
        minHeight = Utils.dipToPx(context, 200) * 1;
        viewExtraHeight = Utils.dipToPx(context, 60) * 1;

        //延迟注册布局监听，根据 parentView 高度计算最大高度
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener removes itself after its first call, so maxHeight is taken once
                // from the parent height at that moment.
                parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        int mapHeight = parentView.getHeight();
                        // Both branches call resize. When the heights differ, maxHeight becomes
                        // the parent height minus Utils.dipToPx(context, 100); e.g. a parent of
                        // 1200 with an offset of 300 gives 900.
                        if (maxHeight != mapHeight) {
                            maxHeight = mapHeight - Utils.dipToPx(context, 100);
                            Log.d("SiteListAdapter", "SiteListAdater-TreeObserver-maxHeight" + maxHeight);
                            resize();
                        } else {
                            Log.d("SiteListAdapter", "SiteListAdater-TreeObserver-maxHeight" + maxHeight);
                            resize();
                        }

                        // removeOnGlobalLayoutListener exists only from API 16; older versions use
                        // removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            parentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }
        }, 500);
    }

    public void setOnOffSiteId(long onSiteId, long offSiteId) {
        this.onSiteId = onSiteId;
        this.offSiteId = offSiteId;
    }

    @Override
    public int getCount() {
        return siteList != null ? siteList.size() : 0;
    }

    @Override
    public OnAndOffSiteInfo getItem(int position) {
        return siteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so no colour or
        // icon state carries over from another row.
        View view = getItemView();
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView tvSiteName = (TextView) view.findViewById(R.id.tvSiteName);
        TextView tvTime = (TextView) view.findViewById(R.id.tvTime);

        View siteDivideUp = view.findViewById(R.id.siteDivideUp);
        View siteDivideDown = view.findViewById(R.id.siteDivideDown);

        OnAndOffSiteInfo siteInfo = siteList.get(position);

        // The first and last stops get start and end icons, and their outer divider is made
        // transparent. Middle stops use the on-site icon for type 0 and the off-site icon for any
        // other type. With a single stop, the position-0 branch wins.
        if (position == 0) {
            imageView.setImageResource(R.drawable.icon_first_site);
            siteDivideUp.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        } else if (position == getCount() - 1) {
            imageView.setImageResource(R.drawable.icon_last_site);
            siteDivideDown.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        } else {
            if (siteInfo.type == 0) {
                imageView.setImageResource(R.drawable.icon_on_site);
            } else {
                imageView.setImageResource(R.drawable.icon_off_site);
            }
        }

        // A stop matching either chosen id overrides the icon set above, even on the first or last
        // row, and gets 14dp main-colour text instead of 12dp assist-colour text.
        if (onSiteId == siteInfo.id || offSiteId == siteInfo.id) {
            if (siteInfo.type == 0) {
                imageView.setImageResource(R.drawable.icon_client_on_site);
            } else {
                imageView.setImageResource(R.drawable.icon_client_off_site);
            }
            tvSiteName.setTextColor(context.getResources().getColor(R.color.color_main_text));
            tvSiteName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        } else {
            tvSiteName.setTextColor(context.getResources().getColor(R.color.color_assist_text));
            tvSiteName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }

        tvSiteName.setText(siteInfo.name);

        // The first row shows timeStr unchanged; later rows show siteTimeStr prefixed with "预计 ",
        // and an empty value hides the time view.
        if (position == 0) {
            if (!StringUtil.isEmptyString(siteInfo.timeStr)) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(siteInfo.timeStr);
            } else {
                tvTime.setVisibility(View.GONE);
            }
        } else {
            if (!StringUtil.isEmptyString(siteInfo.siteTimeStr)) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText("预计 " + siteInfo.siteTimeStr);
            } else {
                tvTime.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * 获取item 的view
     */
    private View getItemView() {
        return LayoutInflater.from(context).inflate(R.layout.item_site_list, null);
    }

    /**
     * 刷新列表元素
     */
    public void refreshList(ArrayList<OnAndOffSiteInfo> list) {
        // The drawer is resized right after the data changes so its height matches the new stop
        // count.
        siteList = list;
        notifyDataSetChanged();
        resize();
    }

    /**
     * Example: with itemHeight 100, viewExtraHeight 180 and 5 stops, the height is 680, which is
     * used if maxHeight is 900. With 10 stops the height is 1180 and is capped to 900. If
     * maxHeight is below minHeight or there is no list, minHeight is used.
     */
    private void resize() {
        ViewGroup.LayoutParams lp = slidingDrawer.getLayoutParams();
        if (siteList == null || maxHeight < minHeight) {
            lp.height = minHeight;
        } else {
            int height = siteList.size() * itemHeight + viewExtraHeight;// 超过最大高度时使用最大高度
            Log.d("SiteListAdapter", "SiteListAdater-resize-maxHeight" + maxHeight + " height=" + height);
            if (height > maxHeight) {
                lp.height = maxHeight;
            } else {
                lp.height = height;
            }
        }
        Log.d("SiteListAdapter", "SiteListAdater-resize-lp.height" + lp.height);
        slidingDrawer.setLayoutParams(lp);
    }
}
