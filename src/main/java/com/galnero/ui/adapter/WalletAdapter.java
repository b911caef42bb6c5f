/*
 * Drives the wallet screen's ListView with three row kinds: the summary, the flow entries and an
 * optional "no records" row. getItemViewType chooses the kind from the position alone. getView
 * passes each row to a builder that creates its views in code the first time and reuses them
 * afterwards through a holder kept in the view tag. The summary reads the shared MyWalletParser
 * and the flow rows read the list. Each setter replaces its state and calls notifyDataSetChanged,
 * so the ListView asks for its rows again.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.ArithUtil;
import com.galnero.entity.WalletFlowInfo;
import com.galnero.network.parser.MyWalletParser;

import java.util.List;

/**
 * Wallet screen list. Row 0 is the wallet summary; it stands on a blank entry at index 0 of the
 * list, which the constructor adds (WalletActivity adds it again when it rebuilds the list). The
 * flow entries follow, so row n shows list item n. Once setShowEmpty(true) is called, a list
 * holding only the blank entry shows one "no records" row after the summary.
 */
public class WalletAdapter extends BaseAdapter {

    /**
     * ListView uses these values as indexes into its recycled-view pools, so they must stay within
     * 0 to getViewTypeCount() - 1.
     */
    private static final int TYPE_WALLET = 0;
    private static final int TYPE_FLOW = 1;
    private static final int TYPE_EMPTY = 2;

    private Context context;
    private List<WalletFlowInfo> list;
    private MyWalletParser myWalletParser;
    /**
     * False by default, so no empty row appears until the caller turns it on.
     */
    private boolean isShowEmpty;

    public WalletAdapter(Context context, List<WalletFlowInfo> list) {
        this.context = context;
        this.list = list;
        // This changes the caller's own list. Building a second adapter on the same list would put
        // a second blank entry in front.
        list.add(0, new WalletFlowInfo());
    }

    public void refreshList(List<WalletFlowInfo> list) {
        // No blank entry is inserted here, so the new list must already hold one at index 0.
        // Otherwise its first flow entry is taken by the summary row and never shown.
        this.list = list;
        notifyDataSetChanged();
    }

    public void setMyWalletParser(MyWalletParser myWalletParser) {
        this.myWalletParser = myWalletParser;
        notifyDataSetChanged();
    }

    public void setShowEmpty(boolean isShowEmpty) {
        this.isShowEmpty = isShowEmpty;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With only the blank entry and isShowEmpty set, the size is 1 and the count is 2: row 0
        // is the summary and row 1 is the empty row. With three entries the count stays 3 and no
        // empty row is added.
        return list.size() + (isShowEmpty && list.size() <= 1 ? 1 : 0);
    }

    /**
     * Null for the "no records" row.
     */
    @Override
    public WalletFlowInfo getItem(int position) {
        // The only position past the end of the list is the extra empty row, which has no entry
        // behind it.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants above, or the ListView's recycle pools will not
        // fit the types returned.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_WALLET;
        }
        // A position at or beyond list.size() can only be the single empty row added by getCount.
        return position < list.size() ? TYPE_FLOW : TYPE_EMPTY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Resources res = context.getResources();
        // The ListView hands back a recycled view of the same type only, so each branch can cast
        // convertView to the kind of view it built itself.
        switch (getItemViewType(position)) {
            case TYPE_WALLET:
                return getWalletView(convertView, res);
            case TYPE_FLOW:
                return getFlowView(getItem(position), convertView, res);
            default:
                // The cast holds because a recycled TYPE_EMPTY view is always the TextView built
                // below.
                TextView tvEmpty = (TextView) convertView;
                if (tvEmpty == null) {
                    tvEmpty = newTextView(res, R.color.h_adapter_text_secondary, R.dimen.h_adapter_text_normal);
                    // The empty message gets three times the normal row padding on every side.
                    int padding = res.getDimensionPixelSize(R.dimen.h_adapter_row_padding) * 3;
                    // AbsListView.LayoutParams is used because the view is placed directly in the
                    // list.
                    tvEmpty.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tvEmpty.setPadding(padding, padding, padding, padding);
                    tvEmpty.setGravity(Gravity.CENTER);
                    tvEmpty.setText(R.string.h_wallet_empty);
                }
                return tvEmpty;
        }
    }

    /**
     * Amounts are in fen and shown in yuan. Before the wallet reply arrives the values stay empty.
     */
    private View getWalletView(View convertView, Resources res) {
        WalletHolder holder;
        // There is only one summary row, so a recycled view here is always the layout built in
        // this branch, with its WalletHolder in the tag.
        if (convertView == null) {
            LinearLayout layout = newRowLayout(res);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setBackgroundColor(res.getColor(R.color.h_adapter_wallet_head_bg));
            holder = new WalletHolder();
            TextView tvBalanceLabel = newTextView(res, R.color.h_adapter_wallet_head_text, R.dimen.h_adapter_text_normal);
            tvBalanceLabel.setText(R.string.h_wallet_balance);
            holder.tvBalance = newTextView(res, R.color.h_adapter_wallet_head_text, R.dimen.h_adapter_text_balance);
            holder.tvIncome = newTextView(res, R.color.h_adapter_wallet_head_text, R.dimen.h_adapter_text_small);
            holder.tvCoupon = newTextView(res, R.color.h_adapter_wallet_head_text, R.dimen.h_adapter_text_small);
            holder.tvDescription = newTextView(res, R.color.h_adapter_wallet_head_text, R.dimen.h_adapter_text_small);
            layout.addView(tvBalanceLabel);
            layout.addView(holder.tvBalance);
            layout.addView(holder.tvIncome);
            layout.addView(holder.tvCoupon);
            layout.addView(holder.tvDescription);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (WalletHolder) convertView.getTag();
        }
        // Until a parser is set, the text views are left as they are, so a newly built row shows
        // the label alone.
        if (myWalletParser != null) {
            holder.tvBalance.setText(ArithUtil.fenToYuanString(myWalletParser.balance));
            holder.tvIncome.setText(res.getString(R.string.h_wallet_income, ArithUtil.fenToYuanString(myWalletParser.income)));
            // The coupon value is inserted as it is, without the fen-to-yuan conversion used for
            // the two amounts.
            holder.tvCoupon.setText(res.getString(R.string.h_wallet_coupon, myWalletParser.coupon));
            holder.tvDescription.setText(myWalletParser.description);
        }
        return convertView;
    }

    /**
     * Signs the amount as BalanceDetailActivity does: type 1 gets "+", every other type "-".
     */
    private View getFlowView(WalletFlowInfo info, View convertView, Resources res) {
        FlowHolder holder;
        if (convertView == null) {
            LinearLayout layout = newRowLayout(res);
            holder = new FlowHolder();
            LinearLayout topLayout = new LinearLayout(context);
            holder.tvDescription = newTextView(res, R.color.h_adapter_text_primary, R.dimen.h_adapter_text_normal);
            holder.tvMoney = newTextView(res, R.color.h_adapter_text_primary, R.dimen.h_adapter_text_large);
            // A zero width with weight 1 lets the description take the space left over, which
            // keeps the amount at the right edge.
            topLayout.addView(holder.tvDescription, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            topLayout.addView(holder.tvMoney);
            holder.tvTime = newTextView(res, R.color.h_adapter_text_secondary, R.dimen.h_adapter_text_small);
            layout.addView(topLayout);
            layout.addView(holder.tvTime);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (FlowHolder) convertView.getTag();
        }
        holder.tvDescription.setText(info.description);
        // A type 1 entry of 1250 fen shows as "+" followed by the yuan text for 1250. Type 0, 2 or
        // any other type gets "-".
        holder.tvMoney.setText((info.type == 1 ? "+" : "-") + ArithUtil.fenToYuanString(info.money));
        holder.tvTime.setText(info.createTime);
        return convertView;
    }

    /**
     * Builds the outer row shared by the summary and flow rows: vertical, full width, wrapping its
     * height, with the row padding on all four sides.
     */
    private LinearLayout newRowLayout(Resources res) {
        int padding = res.getDimensionPixelSize(R.dimen.h_adapter_row_padding);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setPadding(padding, padding, padding, padding);
        return layout;
    }

    private TextView newTextView(Resources res, int colorId, int sizeId) {
        TextView textView = new TextView(context);
        textView.setTextColor(res.getColor(colorId));
        // getDimension already returns pixels, so the unit is given as pixels. The default sp unit
        // would scale the size a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(sizeId));
        return textView;
    }

    /**
     * Kept in the row's tag so a recycled row can be refilled without searching its children
     * again.
     */
    private static class WalletHolder {
        TextView tvBalance, tvIncome, tvCoupon, tvDescription;
    }

    private static class FlowHolder {
        TextView tvDescription, tvMoney, tvTime;
    }
}
