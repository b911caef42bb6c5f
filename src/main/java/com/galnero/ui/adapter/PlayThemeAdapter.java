/*
 * Shows theme banners in a RecyclerView. Each row loads its image with Glide and gets a left
 * margin that depends on its position. Taps go to a RecyclerItemClickListener together with the
 * row's adapter position. Each holder receives the listener when it is created, so
 * setOnItemClickListener must be called before the list first creates rows; holders made earlier
 * keep the listener they were given. setData swaps the backing list and redraws every row.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.galnero.R;
import com.galnero.entity.PlayThemeInfo;
import com.galnero.listener.RecyclerItemClickListener;
import com.galnero.utils.Utils;

import java.util.List;

public class PlayThemeAdapter extends RecyclerView.Adapter<PlayThemeAdapter.PlayThemeHolder> {
    private Context context;
    private List<PlayThemeInfo> data;
    private RecyclerItemClickListener itemClickListener;

    public PlayThemeAdapter(Context context, List<PlayThemeInfo> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public PlayThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the root's layout attributes from the XML are
        // not applied here.
        View item = View.inflate(context, R.layout.item_play_theme, null);
        return new PlayThemeHolder(item, itemClickListener);
    }

    @Override
    public void onBindViewHolder(PlayThemeHolder holder, int position) {
        PlayThemeInfo info = data.get(position);
        if (info != null) {
            Glide.with(context)
                    .load(info.themeBanner)
                    .error(R.drawable.icon_activity_load_error)
                    .into(holder.ivThemeImg);
            // Margins are set on every bind, not only when the holder is created, because a
            // recycled holder can move between the first position and any later one. The first row
            // gets 10dp on the left and every other row gets 9dp.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.llThemeLayout.getLayoutParams();
            if (position == 0) {
                lp.setMargins(Utils.dipToPx(context, 10), 0, 0, 0);
            } else {
                lp.setMargins(Utils.dipToPx(context, 9), 0, 0, 0);
            }
            holder.llThemeLayout.setLayoutParams(lp);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Keeps the given list reference rather than copying it. A null list would make getItemCount
     * throw.
     */
    public void setData(List<PlayThemeInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class PlayThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RecyclerItemClickListener itemClickListener;
        ImageView ivThemeImg;
        LinearLayout llThemeLayout;


        /**
         * The listener is captured once here, so a later setOnItemClickListener does not reach
         * this holder.
         */
        public PlayThemeHolder(View itemView, RecyclerItemClickListener itemClickListener) {
            super(itemView);
            ivThemeImg = (ImageView) itemView.findViewById(R.id.ivThemeImg);
            llThemeLayout = (LinearLayout) itemView.findViewById(R.id.llThemeLayout);
            this.itemClickListener = itemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the adapter is
                // updating, and that value is passed on unchanged.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
