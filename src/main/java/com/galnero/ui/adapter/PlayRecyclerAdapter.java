/*
 * Binds product cards to a RecyclerView from a list of PlayProductInfo. onBindViewHolder loads the
 * banner with Glide and fills visit count, title and address. It shows the struck-out original
 * price only when the current price is lower, and picks a date range or a single start time. The
 * sign-up line is either a message or a countdown to buyEndTime. Each holder sizes its image area
 * to the screen width and forwards clicks with the adapter position to the listener it was given
 * at creation.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.PlayProductInfo;
import com.galnero.listener.RecyclerItemClickListener;
import com.galnero.utils.StringUtil;

import java.util.Date;
import java.util.List;

public class PlayRecyclerAdapter extends RecyclerView.Adapter<PlayRecyclerAdapter.PlayHolder> {

    private List<PlayProductInfo> data;
    private Context context;
    private RecyclerItemClickListener itemClickListener;

    /**
     * The list is held by reference. clearData empties that same object, so the caller's list is
     * cleared too.
     */
    public PlayRecyclerAdapter(Context context, List<PlayProductInfo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public PlayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.include_play_activity_layout, null);
        return new PlayHolder(context, view, itemClickListener);
    }


    @Override
    public void onBindViewHolder(PlayHolder holder, int position) {
        PlayProductInfo info = data.get(position);

        Glide.with(context).load(info.banner).error(R.drawable.icon_activity_load_error).into(holder.rivIcon);
        holder.tvVisitCount.setText(info.visitCount + "人");
        holder.tvActivityTitle.setText(info.name);
        holder.tvActivityLocation.setText(info.address);

        int orgPrice = info.orgPrice;
        int price = info.price;
        // The original price is shown, with a strike-through, only when the sale price is lower.
        // Equal or higher prices hide it and its divider.
        if (price < orgPrice) {
            holder.tvMoneyLeft.setVisibility(View.VISIBLE);
            holder.tvMoneyDivider.setVisibility(View.VISIBLE);
            Paint paint = holder.tvMoneyLeft.getPaint();
            paint.setAntiAlias(true);
            // OR-ing keeps the paint's existing flags. The flag is never cleared, and the else
            // branch hides the view instead.
            paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvMoneyLeft.setText("￥" + StringUtil.getFormatCentPrice(info.orgPrice));
        } else {
            holder.tvMoneyLeft.setVisibility(View.GONE);
            holder.tvMoneyDivider.setVisibility(View.GONE);
        }


        holder.tvMoneyUnit.setVisibility(View.VISIBLE);
        holder.tvMoney.setText(StringUtil.getFormatCentPrice(info.price));


        // A value of 1 shows the start and end dates joined by "至". Any other value shows one
        // formatted start time.
        if (1 == info.multiStartDate) {
            holder.tvActivityTime.setText(info.activityStartDate + "至" + info.activityEndDate);
        } else {

            // The seconds value is scaled to milliseconds with a long literal, so the
            // multiplication happens in long arithmetic before building the Date.
            long startTime = info.activityStartTime * 1000L;

            String startDate = TimeUtil.setSpecialTimeByCarRental(new Date(startTime));

            holder.tvActivityTime.setText(startDate);
        }


        // Type 2 shows the sign-up message text. Otherwise the text is an HTML countdown from
        // server time to buyEndTime, also scaled from seconds.
        if (2 == info.messageType) {
            holder.tvActivityApply.setText("报名：" + info.message);
        } else {
            long endTime = info.buyEndTime * 1000L;
            holder.tvActivityApply.setText(Html.fromHtml(TimeUtil.getCountDownTime(TimeUtil.getServerTime(), endTime)));
        }


        // Only the first label is looked at, and only type 2 shows the tag. A null, empty or
        // other-typed first label hides it, which also clears state left from a recycled row.
        if (info.labels != null && !info.labels.isEmpty()) {
            PlayProductInfo.ProductLabel productLabel = info.labels.get(0);
            if (productLabel != null && 2 == productLabel.type) {
                String name = productLabel.name;
                holder.tvTagPast.setText(name);
                holder.tvTagPast.setVisibility(View.VISIBLE);
            } else {
                holder.tvTagPast.setVisibility(View.GONE);
            }


        } else {
            holder.tvTagPast.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<PlayProductInfo> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    /**
     * Empties the shared list in place and redraws, so getItemCount drops to 0.
     */
    public void clearData() {
        this.data.clear();
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public static class PlayHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Ratio of image height to width for the banner area.
         */
        public static final float RADIO = 0.6f;
        private Context context;
        ImageView rivIcon;
        RelativeLayout rlRoot1;
        TextView tvVisitCount;
        TextView tvActivityTitle;
        TextView tvActivityLocation;
        TextView tvActivityTime;
        TextView tvActivityApply;
        TextView tvMoney;
        TextView tvMoneyDivider;
        TextView tvMoneyUnit;
        TextView tvMoneyLeft;
        TextView tvTagPast;

        private RecyclerItemClickListener itemClickListener;

        public PlayHolder(Context context, View itemView, RecyclerItemClickListener itemClickListener) {
            super(itemView);

            this.context = context;
            rivIcon = (ImageView) itemView.findViewById(R.id.rivIcon);
            rlRoot1 = (RelativeLayout) itemView.findViewById(R.id.rlRoot1);
            tvVisitCount = (TextView) itemView.findViewById(R.id.tvVisitCount);
            tvActivityTitle = (TextView) itemView.findViewById(R.id.tvActivityTitle);
            tvActivityLocation = (TextView) itemView.findViewById(R.id.tvActivityLocation);
            tvActivityTime = (TextView) itemView.findViewById(R.id.tvActivityTime);
            tvActivityApply = (TextView) itemView.findViewById(R.id.tvActivityApply);
            tvMoney = (TextView) itemView.findViewById(R.id.tvMoney);
            tvMoneyDivider = (TextView) itemView.findViewById(R.id.tvMoneyDivider);
            tvMoneyUnit = (TextView) itemView.findViewById(R.id.tvMoneyUnit);
            tvMoneyLeft = (TextView) itemView.findViewById(R.id.tvMoneyLeft);
            tvTagPast = (TextView) itemView.findViewById(R.id.tvTagPast);

            this.itemClickListener = itemClickListener;
            itemView.setOnClickListener(this);

            //按屏幕宽度设置图片区域宽高
            setImageWidthHeight(rlRoot1);

        }

        /**
         * Height is width times 0.6 rounded to nearest: 1080 gives 648.5, truncated to 648, and
         * 1081 gives 649.1, truncated to 649. Global.screenWidth has to be set before the first
         * holder is built.
         */
        private void setImageWidthHeight(RelativeLayout rlRoot1) {
            int activityImageWidth = Global.screenWidth;
            int activityImageHeight = (int) (activityImageWidth * RADIO + 0.5f);
            ViewGroup.LayoutParams layoutParams = rlRoot1.getLayoutParams();
            layoutParams.width = activityImageWidth;
            layoutParams.height = activityImageHeight;

            rlRoot1.setLayoutParams(layoutParams);

        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
