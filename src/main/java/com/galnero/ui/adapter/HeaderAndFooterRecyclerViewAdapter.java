package com.galnero.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Wraps a RecyclerView adapter and shows footer views after its items. The wrapped adapter's
 * change notifications are passed on, and its positions stay the same.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer rows use this view type; the wrapped adapter must not use it.
     */
    private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;

    private ArrayList<View> footerViews = new ArrayList<View>();

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    @SuppressWarnings("unchecked")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(dataObserver);
    }

    public void addFooterView(View footer) {
        footerViews.add(footer);
        notifyDataSetChanged();
    }

    /**
     * The first footer, or null when there is none.
     */
    public View getFooterView() {
        return footerViews.isEmpty() ? null : footerViews.get(0);
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    public void removeAllFooterView() {
        footerViews.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int innerCount = innerAdapter.getItemCount();
        return position < innerCount ? innerAdapter.getItemViewType(position) : TYPE_FOOTER_VIEW;
    }

    /**
     * A footer row is an empty container; the footer itself is put into it on binding, so a row
     * recycled after the footers changed still shows the current one.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER_VIEW) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(container) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int innerCount = innerAdapter.getItemCount();
        if (position < innerCount) {
            innerAdapter.onBindViewHolder(holder, position);
        } else {
            FrameLayout container = (FrameLayout) holder.itemView;
            View footer = footerViews.get(position - innerCount);
            if (footer.getParent() != container) {
                if (footer.getParent() != null) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                container.removeAllViews();
                container.addView(footer);
            }
        }
    }
}
