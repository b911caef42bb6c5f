/*
 * Binds each LineInfo in a list to a row inflated from item_bus_line_detail, showing boarding and
 * alighting stations, start time, an optional price and, for infoType 1 only, a
 * distance-and-duration line and a card label. getView caches the row's text views in a Holder
 * kept in the view's tag, so a recycled row skips the findViewById lookups. refreshListView
 * replaces the backing list and asks the ListView to redraw.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.LineInfo;
import com.galnero.utils.StringUtil;

import java.util.List;

public class MyLinePageAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Reassigned on every getView call, so it only points at the holder of the row being bound and
     * carries nothing between rows.
     */
    private Holder mHolder;
    private List<LineInfo> dataList;

    public MyLinePageAdapter(Context context, List<LineInfo> list) {
        this.mContext = context;
        this.dataList = list;
    }

    @Override
    public int getCount() {
        // Unlike MyMessageAdapter there is no null check, so the list given to the constructor or
        // to refreshListView must be non-null.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mHolder = new Holder();
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_bus_line_detail, null);
            mHolder.tvTime = convertView.findViewById(R.id.tvTime);
            mHolder.tvLineCard = convertView.findViewById(R.id.tvLineCard);
            mHolder.tvOnSite = convertView.findViewById(R.id.tvOnSite);
            mHolder.tvOffSite = convertView.findViewById(R.id.tvOffSite);
            mHolder.tvDesc = convertView.findViewById(R.id.tvDesc);
            mHolder.tvMoneyRightFlag = convertView.findViewById(R.id.tvMoneyRightFlag);
            mHolder.tvMoney = convertView.findViewById(R.id.tvMoney);
            mHolder.tvMoneyLeft = convertView.findViewById(R.id.tvMoneyLeft);
            mHolder.bottomLine = convertView.findViewById(R.id.bottomLine);
            mHolder.bottomViewColor = convertView.findViewById(R.id.bottomViewColor);
            // Storing the holder in the tag is what lets the recycled branch below find the same
            // views again.
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        LineInfo lineInfo = dataList.get(position);
        mHolder.tvOnSite.setText(lineInfo.onSiteName);
        mHolder.tvOffSite.setText(lineInfo.offSiteName);
        mHolder.tvTime.setText(lineInfo.startTimeStr);
        // An empty formatted price hides both the amount and its flag, and any non-empty text
        // shows both, so a recycled row never keeps the visibility of an earlier row.
        if (!TextUtils.isEmpty(StringUtil.getFormatPriceString(lineInfo.price))) {
            mHolder.tvMoney.setText(StringUtil.getFormatPriceString(lineInfo.price));
            mHolder.tvMoney.setVisibility(View.VISIBLE);
            mHolder.tvMoneyRightFlag.setVisibility(View.VISIBLE);
        } else {
            mHolder.tvMoney.setVisibility(View.GONE);
            mHolder.tvMoneyRightFlag.setVisibility(View.GONE);
        }
        // Only infoType 1 fills the description, line card and tvMoneyLeft; for other types the
        // description is cleared and the line card hidden, and tvMoneyLeft is left as it was.
        if (lineInfo.infoType == 1) {
            // The description joins the distance from formatKm, the text 公里，约 ("km, about") and
            // the take time, which is turned into a String before getFormatTime.
            mHolder.tvDesc.setText(StringUtil.formatKm(lineInfo.distance) + "公里，约" + StringUtil.getFormatTime(lineInfo.takeTime + ""));
            mHolder.tvMoneyLeft.setVisibility(View.GONE);
            mHolder.tvLineCard.setBackgroundResource(R.drawable.shape_recommend_tab3_bg);
            mHolder.tvLineCard.setText("已开通");
            mHolder.tvLineCard.setVisibility(View.VISIBLE);
        } else {
            mHolder.tvDesc.setText("");
            mHolder.tvLineCard.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Takes a raw List, so an element that is not a LineInfo is only caught when getView reads it
     * and fails with a ClassCastException.
     */
    public void refreshListView(List list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    public List<LineInfo> getList() {
        return dataList;
    }

    private class Holder {
        TextView tvTime;
        TextView tvLineCard;
        TextView tvOnSite;
        TextView tvOffSite;
        TextView tvDesc;
        TextView tvMoney;
        TextView tvMoneyRightFlag;
        TextView tvMoneyLeft;
        View bottomLine;
        View bottomViewColor;
    }
}
