/*
 * Renders past routes. Each row shows the boarding and alighting stops, a time or time range, the
 * price, labels, a stop-type tag and a line-card badge. Rows are inflated from item_history_line
 * once and reused through a LineListHolder tag. Every bind therefore re-sets the text, colour and
 * visibility of the optional views, because a recycled row still carries the previous route's
 * state. Pre-sale routes (preSaleFlag "1") get an orange group badge and an HTML tip, while other
 * routes get distance and duration text and discount pricing. refreshList replaces the list and
 * redraws.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.HistoryLineInfo;
import com.galnero.entity.Labels;
import com.galnero.ui.view.DdbFontHandler;
import com.galnero.utils.DoubleAgent;
import com.galnero.utils.StringUtil;
import com.galnero.utils.Utils;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter
{
    private ArrayList<HistoryLineInfo> dataList;
    private Context mContext;

    public HistoryListAdapter(Context mContext, ArrayList<HistoryLineInfo> lineInfos)
    {
        this.mContext = mContext;
        this.dataList = lineInfos;
    }

    @Override
    public int getCount()
    {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public HistoryLineInfo getItem(int position)
    {
        // Returns null past the end, but getView reads dataList directly and does not go through
        // this.
        return dataList == null || position >= dataList.size() ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LineListHolder mHolder = null;
        if (convertView == null)
        {
            mHolder = new LineListHolder();
            convertView = View.inflate(mContext, R.layout.item_history_line, null);
            mHolder.tvOnSite = (TextView) convertView.findViewById(R.id.tvOnSite);
            mHolder.tvOffSite = (TextView) convertView.findViewById(R.id.tvOffSite);
            mHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            mHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            mHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
            mHolder.tvLineCard = (TextView) convertView.findViewById(R.id.tvLineCard);
            mHolder.tvSiteLabel = (TextView) convertView.findViewById(R.id.tvSiteLabel);
            mHolder.llLineCard = convertView.findViewById(R.id.llLineCard);
            mHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
            mHolder.ivLineCard = (ImageView) convertView.findViewById(R.id.ivLineCard);
            // Set once at inflate time; the fake-bold flag stays on this TextView's paint for
            // every later bind.
            mHolder.tvMoney.getPaint().setFakeBoldText(true);
            mHolder.tvMoneyLeftFlag = (TextView) convertView.findViewById(R.id.tvMoneyLeftFlag);
            mHolder.tvMoneyRightFlag = (TextView) convertView.findViewById(R.id.tvMoneyRightFlag);
            mHolder.tvMoneyLeft = (TextView) convertView.findViewById(R.id.tvMoneyLeft);
            mHolder.tvMoneyLeftTicket = (TextView) convertView.findViewById(R.id.tvMoneyLeftTicket);
            mHolder.tvTimeRightFlag = (TextView) convertView.findViewById(R.id.tvTimeRightFlag);
            mHolder.llLabelLayout = (LinearLayout) convertView.findViewById(R.id.llLabelLayout);
            convertView.setTag(mHolder);
        } else
        {
            mHolder = (LineListHolder) convertView.getTag();
        }
        final HistoryLineInfo temp = dataList.get(position);
        mHolder.tvOnSite.setText(temp.onSiteName);
        mHolder.tvOffSite.setText(temp.offSiteName);
        // lineType 8 with a non-empty end time shows a range: start "08:00" and end "09:00" give
        // "08:00-09:00". Any other case shows only the start time.
        if (temp.lineType == 8 && !TextUtils.isEmpty(temp.endTimeStr))
        {
            String timePassage = temp.startTimeStr + "-" + temp.endTimeStr;
            mHolder.tvTime.setText(timePassage);
        } else
        {
            mHolder.tvTime.setText(temp.startTimeStr);
        }
        // Price views appear only when StringUtil.getFormatPriceString returns non-empty text. The
        // non-pre-sale branch later rewrites tvMoney's text but keeps the visibility set here.
        if (!TextUtils.isEmpty(StringUtil.getFormatPriceString(temp.price)))
        {
            mHolder.tvMoney.setText(StringUtil.getFormatPriceString(temp.price));
            mHolder.tvMoney.setVisibility(View.VISIBLE);
            mHolder.tvMoneyRightFlag.setVisibility(View.VISIBLE);
        } else
        {
            mHolder.tvMoney.setVisibility(View.GONE);
            mHolder.tvMoneyRightFlag.setVisibility(View.GONE);
        }
        if (temp.labelsList != null && temp.labelsList.size() > 0)
        {
            mHolder.llLabelLayout.setVisibility(View.VISIBLE);
            // Old labels are removed before new ones are added, so a recycled row does not pile up
            // labels from earlier binds; each label is inflated from item_label with a 5dp right
            // margin.
            mHolder.llLabelLayout.removeAllViews();
            for (int i = 0; i < temp.labelsList.size(); i++)
            {
                Labels labels = temp.labelsList.get(i);
                TextView lableView = (TextView) View.inflate(mContext, R.layout.item_label, null);
                lableView.setText(labels.labelContent);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, Utils.dipToPx(mContext, (float) 5), 0);
                lableView.setLayoutParams(layoutParams);
                mHolder.llLabelLayout.addView(lableView);
            }
        } else
        {
            mHolder.llLabelLayout.setVisibility(View.GONE);
        }
        mHolder.tvSiteLabel.setVisibility(View.VISIBLE);
        // onSiteType 1 marks the departure stop; any other value falls into the passing-stop
        // branch.
        if (temp.onSiteType == 1)
        {
            // 始发站
            mHolder.tvSiteLabel.setText("-始发");
            mHolder.iv1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_departure));
        } else
        {
            // 途经站
            mHolder.tvSiteLabel.setText("-途经");
            mHolder.iv1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_passing));
        }
        // The line type name is shown as a tag next to the time only when it is non-empty.
        if (!TextUtils.isEmpty(temp.lineTypeName))
        {
            mHolder.tvTimeRightFlag.setVisibility(View.VISIBLE);
            mHolder.tvTimeRightFlag.setText(temp.lineTypeName);
        } else
        {
            mHolder.tvTimeRightFlag.setVisibility(View.GONE);
        }
        // Pre-sale branch: the badge is always shown with the fixed text "拼团中" in white on orange,
        // and the struck-through price views are hidden. "<abd>" is not a standard HTML tag, so
        // Html.fromHtml passes it to DdbFontHandler, the tag handler given here.
        if (temp.preSaleFlag.equals("1"))
        {
            mHolder.llLineCard.setVisibility(View.VISIBLE);
            mHolder.tvMoneyLeftFlag.setVisibility(View.GONE);
            mHolder.tvMoneyLeft.setVisibility(View.GONE);
            mHolder.tvLineCard.setTextColor(Color.WHITE);
            mHolder.llLineCard.setBackgroundResource(R.drawable.shape_orange_round_solid_normal);
            mHolder.ivLineCard.setBackgroundResource(R.drawable.icon_white_elephant);
            mHolder.tvLineCard.setText("拼团中");
            // 预售标签
            mHolder.tvDesc.setText(Html.fromHtml("<abd>" + temp.preSaleTip, null, new DdbFontHandler()));
        } else
        {
            mHolder.ivLineCard.setBackgroundResource(R.drawable.icon_line_card_logo);
            // Distance and duration are formatted by StringUtil; takeTime is turned into a string
            // with + "" before formatting.
            mHolder.tvDesc.setText(StringUtil.formatKm(temp.distance) + "公里，" + "约" + StringUtil.getFormatTime(temp.takeTime + ""));
            mHolder.llLineCard.setVisibility(View.VISIBLE);
            // The badge is made visible first and then hidden again when lineCard is empty.
            if (!TextUtils.isEmpty(temp.lineCard))
            {
                mHolder.tvLineCard.setText(temp.lineCard);
            } else
            {
                mHolder.llLineCard.setVisibility(View.GONE);
            }
            // setFlags adds strike-through to the paint's existing flags, and this runs
            // on every non-pre-sale bind.
            mHolder.tvMoneyLeftFlag.getPaint().setFlags(mHolder.tvMoneyLeftFlag.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The discount is shown only when it is non-zero and below the parsed list price.
            // Example: price 20 and discountPrice 15 show 15 as the main price and 20 plus "元"
            // struck through. A discount of 0, or one of 20 or more, shows the plain price.
            if (temp.discountPrice != 0 && temp.discountPrice < DoubleAgent.parseDouble(StringUtil.getFormatPriceString(temp.price)))
            {
                mHolder.tvMoney.setText(StringUtil.getFormatPriceString(temp.discountPrice));
                mHolder.tvMoneyLeftFlag.setText(StringUtil.getFormatPriceString(temp.price) + "元");
                mHolder.tvMoneyLeftFlag.setVisibility(View.VISIBLE);
                mHolder.tvMoneyLeft.setVisibility(View.VISIBLE);
            } else
            {
                mHolder.tvMoney.setText(StringUtil.getFormatPriceString(temp.price));
                mHolder.tvMoneyLeftFlag.setVisibility(View.GONE);
                mHolder.tvMoneyLeft.setVisibility(View.GONE);
            }
            // Opaque near-black restores the text colour, since a pre-sale bind may have left this
            // recycled view's text white.
            mHolder.tvLineCard.setTextColor(0xff191919);
            mHolder.llLineCard.setBackgroundResource(R.drawable.shape_yellow_round_solid_normal);
        }

        return convertView;
    }


    /**
     * A null list is accepted; getCount then reports zero rows.
     */
    public void refreshList(ArrayList<HistoryLineInfo> list)
    {
        this.dataList = list;
        notifyDataSetChanged();
    }

    public ArrayList<HistoryLineInfo> getList()
    {
        return dataList;
    }

    /**
     * Caches the row's child views so that a recycled row skips findViewById on each bind.
     */
    private class LineListHolder
    {
        TextView tvOnSite, tvOffSite, tvTime, tvDesc, tvMoney, tvMoneyLeft, tvLineCard, tvMoneyLeftFlag, tvMoneyRightFlag, tvMoneyLeftTicket, tvSiteLabel, tvTimeRightFlag;
        View llLineCard;
        ImageView iv1, ivLineCard;
        LinearLayout llLabelLayout;
    }


}
