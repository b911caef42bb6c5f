package com.galnero.utils;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galnero.ui.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.galnero.ui.view.LoadingFooter;

/**
 * 列表底部加载状态：a LoadingFooter kept as the footer of a HeaderAndFooterRecyclerViewAdapter
 */
public class RecyclerViewStateUtils {

    /**
     * The footer's state, or null when the list has no LoadingFooter.
     */
    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            HeaderAndFooterRecyclerViewAdapter footerAdapter = (HeaderAndFooterRecyclerViewAdapter) adapter;
            if (footerAdapter.getFooterViewsCount() > 0) {
                View footer = footerAdapter.getFooterView();
                if (footer instanceof LoadingFooter) {
                    return ((LoadingFooter) footer).getState();
                }
            }
        }
        return null;
    }

    /**
     * Sets the footer to state, adding a LoadingFooter first when the list has no footer, and
     * scrolls to it. errorListener (may be null) handles taps on the footer.
     */
    public static void setFooterViewState(Activity activity, RecyclerView recyclerView,
                                          LoadingFooter.State state, View.OnClickListener errorListener) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof HeaderAndFooterRecyclerViewAdapter)) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter footerAdapter = (HeaderAndFooterRecyclerViewAdapter) adapter;
        LoadingFooter footer;
        if (footerAdapter.getFooterViewsCount() > 0 && footerAdapter.getFooterView() instanceof LoadingFooter) {
            footer = (LoadingFooter) footerAdapter.getFooterView();
        } else {
            footer = new LoadingFooter(activity);
            footerAdapter.addFooterView(footer);
        }
        footer.setState(state);
        footer.setOnClickListener(errorListener);
        recyclerView.scrollToPosition(footerAdapter.getItemCount() - 1);
    }
}
