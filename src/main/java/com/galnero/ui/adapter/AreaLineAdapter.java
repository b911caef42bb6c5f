/*
 * Binds a list of HistoryLineInfo records to list rows inflated from item_area_line, one row per
 * record. Each row's child views are found once and kept in a holder stored in the view tag.
 * getView fills the start time, both site names, a card label, a formatted price and a seat-status
 * label. The card label shows a group-buy marker with an HTML tip when preSaleFlag is "1", and
 * otherwise the record's own lineCard. refreshList swaps in a new list and redraws, and getList
 * hands back that same list reference.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.HistoryLineInfo;
import com.galnero.ui.view.DdbFontHandler;
import com.galnero.utils.StringUtil;

import java.util.ArrayList;

public class AreaLineAdapter extends BaseAdapter {

    /**
     * Held by reference and may be null. getCount and getItem treat null as empty, but getView
     * indexes it directly, so it must be non-null whenever rows are drawn.
     */
    private ArrayList<HistoryLineInfo> dataList;
    private Context mContext;

    public AreaLineAdapter(Context context, ArrayList<HistoryLineInfo> list) {
        this.mContext = context;
        this.dataList = list;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public HistoryLineInfo getItem(int i) {
        // Returns null for an index at or past the end, but a negative index still reaches get and
        // throws.
        return dataList == null || i >= dataList.size() ? null : dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LineListHolder holder;
        // A recycled row already carries its holder in the tag, so the findViewById lookups run
        // only once per inflated row.
        if (view == null) {
            holder = new LineListHolder();
            view = View.inflate(mContext, R.layout.item_area_line, null);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.tvOnSite = (TextView) view.findViewById(R.id.tvOnSite);
            holder.tvOffSite = (TextView) view.findViewById(R.id.tvOffSite);
            holder.iv1 = (ImageView) view.findViewById(R.id.iv1);
            holder.tvDesc = (TextView) view.findViewById(R.id.tvDesc);
            holder.tvMoneyRightFlag = (TextView) view.findViewById(R.id.tvMoneyRightFlag);
            holder.tvMoney = (TextView) view.findViewById(R.id.tvMoney);
            holder.tvMoneyLeft = (TextView) view.findViewById(R.id.tvMoneyLeft);
            holder.tvLineCard = (TextView) view.findViewById(R.id.tvLineCard);
            view.setTag(holder);
        } else {
            holder = (LineListHolder) view.getTag();
        }
        final HistoryLineInfo info = dataList.get(position);

        holder.tvTime.setText(info.startTimeStr);
        holder.tvOnSite.setText(info.onSiteName);
        holder.tvOffSite.setText(info.offSiteName);
        // Reset on every bind because a recycled row may have had this label hidden by an earlier
        // record with no lineCard.
        holder.tvLineCard.setVisibility(View.VISIBLE);
        // preSaleFlag and ticketStatus below must be non-null, because equals is called on them.
        // The tip is parsed as HTML, with DdbFontHandler handling tags that Html does not know.
        if (info.preSaleFlag.equals("1")) {
            holder.tvLineCard.setText("拼团中");
            holder.tvDesc.setText(Html.fromHtml(info.preSaleTip, null, new DdbFontHandler()));

        } else {
            // Cleared so that a recycled row does not keep the pre-sale tip of an earlier record.
            holder.tvDesc.setText("");
            if (info.lineCard != null && !TextUtils.isEmpty(info.lineCard)) {
                holder.tvLineCard.setText(info.lineCard);
            } else {
                holder.tvLineCard.setVisibility(View.GONE);
            }
        }

        // When the formatted price is empty, the amount and its flag are hidden together, so
        // neither shows on its own.
        String money = StringUtil.getFormatPriceString(info.price);
        if (!TextUtils.isEmpty(money)) {
            holder.tvMoney.setText(money);
            holder.tvMoney.setVisibility(View.VISIBLE);
            holder.tvMoneyRightFlag.setVisibility(View.VISIBLE);
        } else {
            holder.tvMoney.setVisibility(View.GONE);
            holder.tvMoneyRightFlag.setVisibility(View.GONE);
        }

        holder.tvMoneyLeft.setVisibility(View.VISIBLE);
        // Status "1" shows the remaining seat count, so validSeat 5 gives "余5张". Status "2" shows
        // "有票" and "3" shows "售罄". Any other value hides the label.
        if (info.ticketStatus.equals("1")) {
            holder.tvMoneyLeft.setText("余" + info.validSeat + "张");
        } else if (info.ticketStatus.equals("2")) {
            holder.tvMoneyLeft.setText("有票");
        } else if (info.ticketStatus.equals("3")) {
            holder.tvMoneyLeft.setText("售罄");
        } else {
            holder.tvMoneyLeft.setVisibility(View.GONE);
        }

        return view;
    }

    public void refreshList(ArrayList<HistoryLineInfo> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    private class LineListHolder {
        TextView tvLineCard;
        TextView tvTime;
        TextView tvOnSite;
        TextView tvOffSite;
        TextView tvMoney;
        TextView tvMoneyRightFlag;
        TextView tvDesc;
        TextView tvMoneyLeft;
        ImageView iv1;
    }

    public ArrayList<HistoryLineInfo> getList() {
        return dataList;
    }
}
