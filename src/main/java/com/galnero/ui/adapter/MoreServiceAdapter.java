/*
 * Supplies square grid cells for a list of MoreServiceInfo, each one third of the screen width,
 * through the MyBaseAdapter base that holds mContext and dataList; entries flagged isEmtpy show
 * their title with no icon and cannot be clicked.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.Global;
import com.galnero.R;
import com.galnero.entity.MoreServiceInfo;

import java.util.List;

public class MoreServiceAdapter extends MyBaseAdapter<MoreServiceInfo> {

    private int viewWidth = 0;

    public MoreServiceAdapter(Context mContext, List<MoreServiceInfo> dataList) {
        super(mContext, dataList);
        // Cell side = (screenWidth − 2) / 3, rounded to nearest; e.g. 1080 gives (int)(359.33 +
        // 0.5) = 359.
        viewWidth = (int) (((Global.screenWidth - 2) / 3f + 0.5f));
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoreServiceHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_more_service, null);
            holder = new MoreServiceHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.rootView = convertView.findViewById(R.id.rootView);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);

            // The size is applied only when a cell is inflated; recycled cells keep the size they
            // got then.
            setLayoutParams(holder);

            convertView.setTag(holder);
        } else {
            holder = (MoreServiceHolder) convertView.getTag();
        }

        MoreServiceInfo info = dataList.get(position);
        holder.tvTitle.setText(info.title);

        // Placeholder entries get the icon cleared and taps disabled; every real entry shows the
        // same launcher icon and is clickable again, which matters for recycled cells.
        if (info.isEmtpy) {
            holder.ivIcon.setImageDrawable(null);
            holder.rootView.setClickable(false);
        } else {
            holder.ivIcon.setImageResource(R.drawable.ic_launcher);
            holder.rootView.setClickable(true);
        }

        return convertView;
    }

    private void setLayoutParams(MoreServiceHolder holder) {
        // Recomputed if the constructor got 0, e.g. screenWidth 0 gives (int)(−0.67 + 0.5) = 0.
        if (viewWidth == 0) {
            viewWidth = (int) (((Global.screenWidth - 2) / 3f + 0.5f));
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(viewWidth, viewWidth);
        holder.rootView.setLayoutParams(params);
    }

    static class MoreServiceHolder {
        TextView tvTitle;
        View rootView;
        ImageView ivIcon;
    }

}
