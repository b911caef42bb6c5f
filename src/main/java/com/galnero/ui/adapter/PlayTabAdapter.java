/*
 * Shows horizontal category tabs, each a quarter of the screen wide. onBindViewHolder sets the
 * name and its selected state. A checked tab loads the large icon and, when isClick is set, plays
 * a click animation once the image is ready and overlays a one-loop GIF. An unchecked tab hides
 * the GIF and loads the normal icon. Clicks reach the listener through the holder with the current
 * adapter position.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.entity.PlayCategoryInfo;
import com.galnero.entity.PlayTabInfo;
import com.galnero.listener.RecyclerItemClickListener;

import java.util.List;

public class PlayTabAdapter extends RecyclerView.Adapter<PlayTabAdapter.PlayTabHolder> {

    private List<PlayTabInfo> data;

    private Context context;
    private int tabWidth;

    private RecyclerItemClickListener itemClickListener;

    public PlayTabAdapter(Context context, List<PlayTabInfo> data) {
        this.data = data;
        this.context = context;
        // Integer division drops the remainder, e.g. a width of 1081 gives 270 per tab. The value
        // is fixed once the adapter is built.
        tabWidth = Global.screenWidth / 4;//默认每个tab的宽度
    }

    @Override
    public PlayTabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is captured here, so it must be registered before the first tabs are
        // created.
        View view = View.inflate(context, R.layout.item_play_tab, null);
        return new PlayTabHolder(view, itemClickListener);
    }

    @Override
    public void onBindViewHolder(final PlayTabHolder holder, int position) {
        final PlayTabInfo info = data.get(position);

        final PlayCategoryInfo categoryInfo = info.categoryInfo;

        // Without category data the row is left as it is and returns before any view is touched.
        if (info == null || categoryInfo == null) {
            return;
        }

        holder.tvPlayTabName.setText(categoryInfo.name);//tab名称
        // The selected state lets the name's appearance follow the checked flag.
        holder.tvPlayTabName.setSelected(info.isChecked);

        if (info.isChecked) {
            // The animation starts inside onResourceReady, after the large icon has been set. It
            // runs only while the item's isClick flag is true at that moment.
            Glide.with(context).load(categoryInfo.iconBig).into(new GlideDrawableImageViewTarget(holder.ivPlayTabIcon) {
                @Override
                public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);

                    if (info.isClick) {//点击后的动画
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.play_tab_click);
                        holder.ivPlayTabIcon.startAnimation(animation);
                    }
                }
            });
            if (info.isClick) {//点击后显示gif
                // The loop count of 1 makes the selection GIF play one time through.
                Glide.with(context).load(R.drawable.gif_play_tab_select).into(new GlideDrawableImageViewTarget(holder.ivPlayTabGif, 1));
                holder.ivPlayTabGif.setVisibility(View.VISIBLE);
            } else {
                holder.ivPlayTabGif.setVisibility(View.GONE);
            }


        } else {
            // Hiding the GIF here clears it from recycled rows that were last bound as checked.
            holder.ivPlayTabGif.setVisibility(View.GONE);
            Glide.with(context).load(categoryInfo.icon).into(holder.ivPlayTabIcon);
        }

        // The width is reapplied on every bind, so each tab keeps the quarter-screen width
        // whatever the inflated layout declared.
        ViewGroup.LayoutParams layoutParams = holder.rlPlayTab.getLayoutParams();
        layoutParams.width = tabWidth;
        holder.rlPlayTab.setLayoutParams(layoutParams);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<PlayTabInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Lets the owner use the same per-tab width, for example when working out scroll offsets.
     */
    public int getTabWidth() {
        return tabWidth;
    }

    public void setOnItemClickListener(RecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class PlayTabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rlPlayTab;
        TextView tvPlayTabName;
        ImageView ivPlayTabIcon;
        ImageView ivPlayTabGif;

        private RecyclerItemClickListener itemClickListener;

        public PlayTabHolder(View itemView, RecyclerItemClickListener itemClickListener) {
            super(itemView);
            rlPlayTab = (RelativeLayout) itemView.findViewById(R.id.rlPlayTab);
            tvPlayTabName = (TextView) itemView.findViewById(R.id.tvPlayTabName);
            ivPlayTabIcon = (ImageView) itemView.findViewById(R.id.ivPlayTabIcon);
            ivPlayTabGif = (ImageView) itemView.findViewById(R.id.ivPlayTabGif);

            this.itemClickListener = itemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A null listener means clicks are ignored.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
