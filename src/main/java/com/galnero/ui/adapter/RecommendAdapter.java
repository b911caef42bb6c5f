/*
 * Binds a list of RecommendInfo entries to list rows, using eight row layouts: section titles, bus
 * lines, expand/more links, activities, friends, start-order prompts, enterprise-line footers and
 * ads. getView picks a branch from the item's itemType. Each branch inflates its layout only when
 * no recycled view is given, caches the child views in a holder stored as the view's tag, and then
 * fills them from the item. Activity and ad image sizes come from Global.screenWidth and dimension
 * resources. They are written into shared fields just before each such row is bound, so those
 * fields always describe the row bound last. refreshList swaps the whole backing list, and a
 * friend row's delete button edits the item's own friend list and then forces a rebind.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.FriendInfo;
import com.galnero.entity.Labels;
import com.galnero.entity.RecommendInfo;
import com.galnero.ui.activity.HomepageActivity;
import com.galnero.ui.view.DdbFontHandler;
import com.galnero.utils.DoubleAgent;
import com.galnero.utils.StringUtil;
import com.galnero.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * Every itemType value must lie in the range 0 to getViewTypeCount() - 1, because the list's view
 * recycler keys its scrap views by that number.
 */
public class RecommendAdapter extends BaseAdapter {


    // 0标题、1班次、2更多、3活动 4好友 5发起下单 6企业专线更多 7广告
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_RECOMMEND = 1;
    private static final int TYPE_MORE = 2;
    private static final int TYPE_ACTIVITY = 3;
    private static final int TYPE_FRIEND = 4;
    private static final int TYPE_START_ORDER_BUS = 5;
    private static final int TYPE_ENTERPRISE_BUS_MORE = 6;
    private static final int TYPE_ACTIVITY_AD = 7;
    /**
     * This array only gives getViewTypeCount its size, eight here. A new row type must be added
     * here too, or its itemType falls outside the range the recycler accepts.
     */
    private static final int[] TYPE_ARR = {
            TYPE_TITLE,
            TYPE_RECOMMEND,
            TYPE_MORE,
            TYPE_ACTIVITY,
            TYPE_FRIEND,
            TYPE_START_ORDER_BUS,
            TYPE_ENTERPRISE_BUS_MORE,
            TYPE_ACTIVITY_AD,
    };

    /**
     * 班次间距
     */
    private static final int itemLayoutMarginLeft = 10;
    private static final int itemLayoutMarginRight = 10;
    private static final int friendLayoutMarginLeft = 12;

    /**
     * These are in pixels. setActivityImageWidthHeight recomputes them on every activity bind, and
     * refreshActivityImage reads them right after.
     */
    private int activityImageHeight;
    private int activityImageWidth;
    /**
     * These are recomputed for each ad row from that row's own image dimensions, so they are only
     * valid between setAdImageHeightAndWidth and refreshAdImage.
     */
    private int adImageHeight;
    private int adImageWidth;
    /**
     * This is the usable width of the friend strip, and each friend cell gets a quarter of it.
     */
    private int llFriendLayoutWidth;
    /**
     * The list may be null, in which case the adapter reports no rows. It is kept by reference, so
     * edits made elsewhere appear after notifyDataSetChanged.
     */
    private List<RecommendInfo> resultList;
    private Context mContext;

    /**
     * Height-to-width ratio for activity images, so a 1000 px wide image is 600 px tall.
     */
    public static final float RADIO = 0.6f;
    /**
     * Fallback height-to-width ratio for ads whose item has no image size: 1000 px wide gives 400
     * px tall.
     */
    public static final float RADIO_AD = 0.4f;

    /**
     * Each holder caches the findViewById results for one row layout and rides on the row as its
     * tag. The casts in getView depend on the recycler only handing back a view created for the
     * same view type.
     */
    class TitleHolder {
        TextView tvTitle;
        ImageView ivTitle;
        TextView tvSearch;
    }

    class FriendHolder {
        LinearLayout llFriendLayout;
    }

    class LineHolder {
        LinearLayout llRoot1;
        TextView tvTime;
        TextView tvOnSite;
        TextView tvOffSite;
        TextView tvMoney;
        TextView tvMoneyUnit;
        TextView tvMoneyLeft;
        TextView tvMoneyDivider;
        TextView tvDesc;
        TextView tvPintuan;
        TextView tvMoneyRight;
        LinearLayout llLabelLayout;
        View viewLine;
    }

    class ActivityHolder {
        TextView tvTagInside;
        RoundedImageView rivIcon;
        LinearLayout llRoot1;
        RelativeLayout rlRoot1;
        TextView tvMoney;
        TextView tvMoneyUnit;
        TextView tvMoneyLeft;
        TextView tvActivityTitle;
        TextView tvMoneyDivider;
        TextView tvVisitCount;
        TextView tvActivityLocation;
        TextView tvActivityTime;
        TextView tvActivityApply;
    }

    class MoreHolder {
        TextView tvContent;
    }

    class StartOrderHolder {
        TextView tvOnSite;
        TextView tvOffSite;
        TextView tvNoOpen;
        TextView tvStartOrder;
    }

    class EnterpriseBusMoreHolder {
        TextView tvMore;
    }

    class AdHolder {
        ImageView ivIcon;
    }

    /**
     * Stores the given list as is, with no copy made here, so this adapter and the caller share
     * the same list.
     */
    public RecommendAdapter(Context context, List<RecommendInfo> list) {
        mContext = context;
        resultList = list;
    }

    /**
     * A null list counts as empty.
     */
    public int getCount() {
        return resultList == null ? 0 : resultList.size();
    }

    /**
     * With a null list this returns null. Otherwise a position outside the list throws from
     * List.get.
     */
    public Object getItem(int position) {
        return resultList == null ? null : resultList.get(position);
    }

    /**
     * Row ids are just positions, so an id names a different item after rows are inserted or
     * removed.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_ARR.length;
    }

    /**
     * The stored itemType decides the layout. A value other than 0 to 7 matches no branch in
     * getView, so the convertView passed in is returned untouched.
     */
    @Override
    public int getItemViewType(int position) {
        RecommendInfo item = (RecommendInfo) getItem(position);
        return item.itemType;
    }

    /**
     * Rows are inflated with a null parent, so the root layout params in each XML are not applied.
     * Every branch sets all the state it shows, because a recycled row still carries the previous
     * item's text and visibility.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_TITLE) {
            TitleHolder mHolder;
            if (convertView == null) {
                mHolder = new TitleHolder();
                convertView = View.inflate(mContext, R.layout.item_recommend_title, null);
                mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                mHolder.ivTitle = (ImageView) convertView.findViewById(R.id.ivTitle);
                mHolder.tvSearch = (TextView) convertView.findViewById(R.id.tvSearch);
                convertView.setTag(mHolder);
            } else {
                mHolder = (TitleHolder) convertView.getTag();
            }
            RecommendInfo item = resultList.get(position);
            mHolder.tvTitle.setText(item.content);
            mHolder.ivTitle.setImageResource(item.imgId);
            // The search link is shown only when the title exactly equals this literal. Any other
            // title hides it explicitly, or a recycled title row would keep the link.
            if ("常用专线".equals(item.content)) {
                mHolder.tvSearch.setVisibility(View.VISIBLE);
            } else {
                mHolder.tvSearch.setVisibility(View.GONE);
            }
        } else if (type == TYPE_RECOMMEND) {
            LineHolder mHolder;
            if (convertView == null) {
                mHolder = new LineHolder();
                convertView = View.inflate(mContext, R.layout.item_recommend_line, null);
                mHolder.llRoot1 = (LinearLayout) convertView.findViewById(R.id.llRoot1);
                mHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                mHolder.tvOnSite = (TextView) convertView.findViewById(R.id.tvOnSite);
                mHolder.tvOffSite = (TextView) convertView.findViewById(R.id.tvOffSite);
                mHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
                mHolder.tvMoneyUnit = (TextView) convertView.findViewById(R.id.tvMoneyUnit);
                mHolder.tvMoneyDivider = (TextView) convertView.findViewById(R.id.tvMoneyDivider);
                mHolder.tvMoneyLeft = (TextView) convertView.findViewById(R.id.tvMoneyLeft);
                mHolder.tvMoneyRight = (TextView) convertView.findViewById(R.id.tvMoneyRight);
                mHolder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
                mHolder.tvPintuan = (TextView) convertView.findViewById(R.id.tvPintuan);
                mHolder.llLabelLayout = (LinearLayout) convertView.findViewById(R.id.llLabelLayout);
                mHolder.viewLine = convertView.findViewById(R.id.viewLine);
                convertView.setTag(mHolder);
            } else {
                mHolder = (LineHolder) convertView.getTag();
            }
            RecommendInfo item = resultList.get(position);
            mHolder.tvOnSite.setText(item.onSiteName);
            mHolder.tvOffSite.setText(item.offSiteName);
            // formatTime keeps the first five characters, so "08:30:00" becomes "08:30".
            String startTime = formatTime(item.startTime);
            String endTime = formatTime(item.endTime);
            // Only lineType 8 with a non-empty end time shows a range such as "08:30-09:15". All
            // other lines show just the start time.
            if (item.lineType == 8 && !TextUtils.isEmpty(endTime)) {
                String timePassage = startTime + "-" + endTime;
                mHolder.tvTime.setText(timePassage);
            } else {
                mHolder.tvTime.setText(startTime);
            }
            String formatPrice = StringUtil.getFormatPriceString(item.price);
            // A zero price, or one that formats to an empty string, hides both the amount and its
            // unit. The later branches still write into tvMoney, but it stays hidden.
            if (item.price == 0 || TextUtils.isEmpty(formatPrice)) {
                mHolder.tvMoney.setVisibility(View.GONE);
                mHolder.tvMoneyUnit.setVisibility(View.GONE);
            } else {
                mHolder.tvMoney.setText(formatPrice);
                mHolder.tvMoney.setVisibility(View.VISIBLE);
                mHolder.tvMoneyUnit.setVisibility(View.VISIBLE);
            }
            // Labels are rebuilt from scratch on every bind, since a recycled row still holds the
            // previous item's label views.
            if (item.labelsList == null || item.labelsList.size() <= 0) {
                mHolder.llLabelLayout.removeAllViews();
            } else {
                mHolder.llLabelLayout.removeAllViews();
                for (int i = 0; i < item.labelsList.size(); i++) {
                    Labels labels = item.labelsList.get(i);
                    TextView tv = (TextView) View.inflate(mContext, R.layout.item_label, null);
                    // labelType "1" gets the warning background and text color, and any other
                    // value gets the assist style. Each label sits 5 dp from the next.
                    if ("1".equals(labels.labelType)) {
                        tv.setBackgroundResource(R.drawable.shape_recommend_tab1_bg);
                        tv.setTextColor(mContext.getResources().getColor(R.color.color_warn_text));
                    } else {
                        tv.setBackgroundResource(R.drawable.shape_recommend_tab2_bg);
                        tv.setTextColor(mContext.getResources().getColor(R.color.color_assist));
                    }
                    tv.setText(labels.labelContent);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, Utils.dipToPx(mContext, 5.0F), 0);
                    tv.setLayoutParams(params);
                    mHolder.llLabelLayout.addView(tv);
                }
            }
            if (item.preSaleFlag.equals("1")) {
                //预售活动
                mHolder.tvPintuan.setVisibility(View.VISIBLE);
                mHolder.tvMoneyRight.setText("");
                // The tip is parsed as HTML with the "<abd>" prefix, and DdbFontHandler receives
                // that unknown tag. tvMoneyRight is cleared because presale rows never show a
                // suffix.
                mHolder.tvDesc.setText(Html.fromHtml("<abd>" + item.preSaleTip, null, new DdbFontHandler()));
                // A discount counts only when it is non-zero and below the regular price, read
                // back from its formatted string. With formatPrice "20" and discountPrice 15, the
                // row shows the discounted amount next to a struck-through "￥20".
                if (item.discountPrice != 0 && item.discountPrice < DoubleAgent.parseDouble(formatPrice)) {
                    //拼团折扣
                    String formatDiscountPrice = StringUtil.getFormatPriceString(item.discountPrice);
                    mHolder.tvMoney.setText(formatDiscountPrice);
                    // The strike-through flag is only ever added to the paint and never cleared.
                    // Rows without a discount therefore hide tvMoneyLeft instead of resetting it.
                    mHolder.tvMoneyLeft.getPaint().setFlags(mHolder.tvMoneyLeft.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mHolder.tvMoneyLeft.setText("￥" + formatPrice);
                    mHolder.tvMoneyLeft.setVisibility(View.VISIBLE);
                    mHolder.tvMoneyDivider.setVisibility(View.VISIBLE);
                } else {
                    mHolder.tvMoney.setText(formatPrice);
                    mHolder.tvMoneyLeft.setVisibility(View.GONE);
                    mHolder.tvMoneyDivider.setVisibility(View.GONE);
                }
            } else {
                //非预售活动
                mHolder.tvPintuan.setVisibility(View.GONE);
                // Non-presale rows describe the trip length, taking takeTime as a string and
                // formatting it through StringUtil.getFormatTime.
                mHolder.tvDesc.setText("约" + StringUtil.getFormatTime(item.takeTime + ""));
                if (item.discountPrice != 0 && item.discountPrice < DoubleAgent.parseDouble(formatPrice)) {
                    //折扣价
                    String formatDiscountPrice = StringUtil.getFormatPriceString(item.discountPrice);
                    mHolder.tvMoney.setText(formatDiscountPrice);
                    mHolder.tvMoneyLeft.getPaint().setFlags(mHolder.tvMoneyLeft.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mHolder.tvMoneyLeft.setText("￥" + formatPrice);
                    mHolder.tvMoneyLeft.setVisibility(View.VISIBLE);
                    mHolder.tvMoneyDivider.setVisibility(View.VISIBLE);
                    // The suffix appears only on discounted non-presale rows. It is cleared in
                    // every other case so that recycled rows do not inherit it.
                    mHolder.tvMoneyRight.setText("起");
                } else {
                    mHolder.tvMoney.setText(formatPrice);
                    mHolder.tvMoneyLeft.setVisibility(View.GONE);
                    mHolder.tvMoneyDivider.setVisibility(View.GONE);
                    mHolder.tvMoneyRight.setText("");
                }
            }
            // The item decides whether this row's divider is hidden, for example when the next row
            // supplies its own separation.
            if (item.isHideBottomMargin) {
                //隐藏底部分割线
                mHolder.viewLine.setVisibility(View.GONE);
            } else {
                mHolder.viewLine.setVisibility(View.VISIBLE);
            }
        } else if (type == TYPE_MORE) {
            MoreHolder mHolder;
            if (convertView == null) {
                mHolder = new MoreHolder();
                convertView = View.inflate(mContext, R.layout.item_recommend_more, null);
                mHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                convertView.setTag(mHolder);
            } else {
                mHolder = (MoreHolder) convertView.getTag();
            }
            RecommendInfo item = resultList.get(position);
            // moreType 1 and 3 toggle the label from isOpen. Every other value shows the
            // custom-bus prompt.
            if (item.moreType == 1) {
                mHolder.tvContent.setText(item.isOpen ? "收起更多" : "展开更多");
            } else if (item.moreType == 3) {
                mHolder.tvContent.setText(item.isOpen ? "收起更多" : "展开更多");
            } else {
                mHolder.tvContent.setText("没有想要的班次，点我发起定制班车吧");
            }
        } else if (type == TYPE_ACTIVITY) {
            ActivityHolder mHolder;
            if (convertView == null) {
                mHolder = new ActivityHolder();
                convertView = View.inflate(mContext, R.layout.item_recommend_activity, null);
                // Setting the tag before the lookups is harmless, because the tag holds the same
                // holder object that is filled in afterward.
                convertView.setTag(mHolder);
                mHolder.tvTagInside = (TextView) convertView.findViewById(R.id.tvTagInside);
                mHolder.rivIcon = (RoundedImageView) convertView.findViewById(R.id.rivIcon);
                mHolder.llRoot1 = (LinearLayout) convertView.findViewById(R.id.llRoot1);
                mHolder.rlRoot1 = (RelativeLayout) convertView.findViewById(R.id.rlRoot1);
                mHolder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
                mHolder.tvMoneyUnit = (TextView) convertView.findViewById(R.id.tvMoneyUnit);
                mHolder.tvMoneyLeft = (TextView) convertView.findViewById(R.id.tvMoneyLeft);
                mHolder.tvActivityTitle = (TextView) convertView.findViewById(R.id.tvActivityTitle);
                mHolder.tvMoneyDivider = (TextView) convertView.findViewById(R.id.tvMoneyDivider);
                mHolder.tvVisitCount = (TextView) convertView.findViewById(R.id.tvVisitCount);
                mHolder.tvActivityLocation = (TextView) convertView.findViewById(R.id.tvActivityLocation);
                mHolder.tvActivityTime = (TextView) convertView.findViewById(R.id.tvActivityTime);
                mHolder.tvActivityApply = (TextView) convertView.findViewById(R.id.tvActivityApply);
            } else {
                mHolder = (ActivityHolder) convertView.getTag();
            }
            // The sizes are recomputed before refreshActivityImage reads them.
            setActivityImageWidthHeight();
            RecommendInfo item = resultList.get(position);
            //标签
            if (item.labelsList != null && item.labelsList.size() > 0) {
                Labels label = item.labelsList.get(0);
                mHolder.tvTagInside.setText(label.labelContent);
                mHolder.tvTagInside.setVisibility(View.VISIBLE);
            } else {
                mHolder.tvTagInside.setText("");
                mHolder.tvTagInside.setVisibility(View.GONE);
            }
            mHolder.tvActivityTitle.setText(item.activityTitle);
            mHolder.tvActivityLocation.setText(item.activityAddress);
            mHolder.tvVisitCount.setText(item.visitCount + "人");

            // A multiStartDate of 1 joins the two date strings. Otherwise activityStartTime is in
            // seconds and is scaled to milliseconds for Date, so 1500 becomes 1,500,000 ms.
            if (1 ==item.multiStartDate) {
                mHolder.tvActivityTime.setText(item.activityStartDate + "至" + item.activityEndDate);
            } else {
                String formatStartTime = TimeUtil.setSpecialTimeByCarRental(new Date(item.activityStartTime * 1000L));
                mHolder.tvActivityTime.setText(formatStartTime);
            }

            // messageType 2 shows the enrolment message. Any other value shows an HTML countdown
            // from the server time to activityBuyEndTime, which is also in seconds and scaled by
            // 1000.
            if(2 == item.messageType){
                mHolder.tvActivityApply.setText("报名：" + item.message);
            } else {
                mHolder.tvActivityApply.setText(Html.fromHtml(TimeUtil.getCountDownTime(TimeUtil.getServerTime(), item.activityBuyEndTime*1000L)));
            }

            processPriceAndRefresh(mHolder, item);
            refreshActivityImage(mHolder, item);
        } else if (type == TYPE_FRIEND) {
            FriendHolder mHolder;
            if (convertView == null) {
                mHolder = new FriendHolder();
                convertView = View.inflate(mContext, R.layout.item_recommend_friend, null);
                mHolder.llFriendLayout = (LinearLayout) convertView.findViewById(R.id.llFriendLayout);
                convertView.setTag(mHolder);
            } else {
                mHolder = (FriendHolder) convertView.getTag();
            }
            // The strip width is recomputed on each bind from Global.screenWidth minus 32 dp.
            setLlFriendLayoutWidth();
            final RecommendInfo item = resultList.get(position);
            // An empty or null friend list keeps the row in the list but hides it. The old cells
            // are removed so that a later re-show starts clean.
            if (item.friendInfoList != null && item.friendInfoList.size() > 0) {
                mHolder.llFriendLayout.removeAllViews();
                convertView.setVisibility(View.VISIBLE);
                // temp counts the cells added, and the loop stops at four. On a 1080 px screen at
                // density 3, the 32 dp inset is 96 px, which leaves 984 px, so each cell is 246 px
                // wide.
                int temp = 0;
                for (int i = 0; i < item.friendInfoList.size(); i++) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(llFriendLayoutWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
                    View rootView = View.inflate(mContext, R.layout.item_friend, null);
                    final TextView tvContent = (TextView) rootView.findViewById(R.id.tvContent);
                    final ImageView ivDelete = (ImageView) rootView.findViewById(R.id.ivDelete);
                    ImageView view = (ImageView) rootView.findViewById(R.id.ivIcon);
                    tvContent.setText(item.friendInfoList.get(i).content);
                    rootView.setLayoutParams(layoutParams);
                    // The FriendInfo itself is the cell's tag, so the click handler can open
                    // HomepageActivity for that friend without needing an index.
                    rootView.setTag(item.friendInfoList.get(i));
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FriendInfo tag = (FriendInfo) v.getTag();
                            HomepageActivity.startActivity(mContext, tag);
                        }
                    });
                    // The delete icon carries its index i. A click removes that entry from the
                    // item's own list, which the adapter's list also reaches, and
                    // notifyDataSetChanged rebuilds the strip with fresh indices. A fifth friend,
                    // if any, then moves into view.
                    ivDelete.setTag(i);
                    ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This local variable shadows getView's position. It is the friend
                            // index, not the row index.
                            int position = (Integer) v.getTag();
                            item.friendInfoList.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                    mHolder.llFriendLayout.addView(rootView);
                    temp++;
                    if (temp >= 4) {
                        //最多显示4个
                        break;
                    }
                }
            } else {
                mHolder.llFriendLayout.removeAllViews();
                convertView.setVisibility(View.GONE);
            }
        } else if (type == TYPE_START_ORDER_BUS) {
            StartOrderHolder mHolder;
            if (convertView == null) {
                mHolder = new StartOrderHolder();
                convertView = View.inflate(mContext, R.layout.item_recommend_order, null);
                mHolder.tvOnSite = (TextView) convertView.findViewById(R.id.tvOnSite);
                mHolder.tvOffSite = (TextView) convertView.findViewById(R.id.tvOffSite);
                mHolder.tvNoOpen = (TextView) convertView.findViewById(R.id.tvNoOpen);
                mHolder.tvStartOrder = (TextView) convertView.findViewById(R.id.tvStartOrder);
                convertView.setTag(mHolder);
            } else {
                mHolder = (StartOrderHolder) convertView.getTag();
            }
            // Only the site names are bound, so tvNoOpen and tvStartOrder show whatever the layout
            // defines.
            final RecommendInfo item = resultList.get(position);
            mHolder.tvOnSite.setText(item.onSiteName);
            mHolder.tvOffSite.setText(item.offSiteName);
        } else if (type == TYPE_ENTERPRISE_BUS_MORE) {
            EnterpriseBusMoreHolder mHolder;
            if (convertView == null) {
                mHolder = new EnterpriseBusMoreHolder();
                convertView = View.inflate(mContext, R.layout.item_recommend_enterprise_bus_more, null);
                mHolder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
                convertView.setTag(mHolder);
            } else {
                mHolder = (EnterpriseBusMoreHolder) convertView.getTag();
            }
            final RecommendInfo item = resultList.get(position);
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
            // first: minimum width by intrinsic height. The no-more case clears the arrow so that
            // a recycled row loses it.
            if (item.isHasMoreEnterprise) {
                mHolder.tvMore.setText("还未找到？搜索我的企业专线");
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_query_next_2x);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
                mHolder.tvMore.setCompoundDrawables(null, null, drawable, null);
            } else {
                mHolder.tvMore.setText("没有更多了");
                mHolder.tvMore.setCompoundDrawables(null, null, null, null);
            }
        } else if (type == TYPE_ACTIVITY_AD) {
            AdHolder mHolder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_recommend_ad, null);
                mHolder = new AdHolder();
                mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
                convertView.setTag(mHolder);
            } else {
                mHolder = (AdHolder) convertView.getTag();
            }
            final RecommendInfo item = resultList.get(position);
            // The ad size must be computed from this item before refreshAdImage applies it.
            setAdImageHeightAndWidth(item);
            refreshAdImage(mHolder, item);
        }
        return convertView;
    }

    //刷新广告图片
    private void refreshAdImage(AdHolder mHolder, RecommendInfo item) {
        // The existing layout params of the image are edited in place, so the row keeps whichever
        // params type its parent layout assigned.
        ViewGroup.LayoutParams layoutParams = mHolder.ivIcon.getLayoutParams();
        layoutParams.height = adImageHeight;
        layoutParams.width = adImageWidth;
        mHolder.ivIcon.setLayoutParams(layoutParams);
        // Glide loads into the ImageView and shows the error drawable if the load fails.
        Glide.with(mContext)
                .load(item.adImgUrl)
                .error(R.drawable.icon_activity_load_error)
                .into(mHolder.ivIcon);
    }

    /**
     * The container rlRoot1 is resized, not the image itself. The RoundedImageView inside is
     * expected to fill it.
     */
    private void refreshActivityImage(ActivityHolder mHolder, RecommendInfo item) {
        ViewGroup.LayoutParams layoutParams = mHolder.rlRoot1.getLayoutParams();
        layoutParams.width = activityImageWidth;
        layoutParams.height = activityImageHeight;
        mHolder.rlRoot1.setLayoutParams(layoutParams);
        Glide.with(mContext)
                .load(item.imgUrl)
                .error(R.drawable.icon_activity_load_error)
                .into(mHolder.rivIcon);
    }

    /**
     * Both prices arrive as strings, and an empty string or "0" means absent. An absent
     * activityPrice hides every price view, whatever the real price is. An absent real price shows
     * the plain activityPrice. When both are present and activityPrice "5000" exceeds
     * activityRealPrice "3000", the real price is shown with a struck-through original.
     */
    private void processPriceAndRefresh(ActivityHolder mHolder, RecommendInfo item) {
        if (TextUtils.isEmpty(item.activityRealPrice) || "0".equals(item.activityRealPrice)) {
            //提示原价
            if (TextUtils.isEmpty(item.activityPrice) || "0".equals(item.activityPrice)) {
                mHolder.tvMoney.setVisibility(View.GONE);
                mHolder.tvMoneyUnit.setVisibility(View.GONE);
                mHolder.tvMoneyDivider.setVisibility(View.GONE);
                mHolder.tvMoneyLeft.setVisibility(View.GONE);
            } else {
                Double price = 0.0;
                try {
                    // A string that does not parse leaves the price at 0.0, and that value is
                    // still formatted and shown.
                    price = Double.parseDouble(item.activityPrice);
                } catch (NumberFormatException e) {
                    // 不处理
                }
                String formatPrice = StringUtil.getFormatCentPrice(price);
                mHolder.tvMoney.setText(formatPrice);
                mHolder.tvMoney.setVisibility(View.VISIBLE);
                mHolder.tvMoneyUnit.setVisibility(View.VISIBLE);
                mHolder.tvMoneyDivider.setVisibility(View.GONE);
                mHolder.tvMoneyLeft.setVisibility(View.GONE);
            }
        } else {
            if (TextUtils.isEmpty(item.activityPrice) || "0".equals(item.activityPrice)) {
                mHolder.tvMoney.setVisibility(View.GONE);
                mHolder.tvMoneyUnit.setVisibility(View.GONE);
                mHolder.tvMoneyDivider.setVisibility(View.GONE);
                mHolder.tvMoneyLeft.setVisibility(View.GONE);
            } else {
                Double price = 0.0;
                Double realPrice = 0.0;
                // If activityPrice parses but activityRealPrice does not, realPrice stays at 0.0
                // while price keeps its parsed value.
                try {
                    price = Double.parseDouble(item.activityPrice);
                    realPrice = Double.parseDouble(item.activityRealPrice);
                } catch (NumberFormatException e) {
                    // 不处理
                }
                String formatPrice = StringUtil.getFormatCentPrice(price);
                String formatRealPrice = StringUtil.getFormatCentPrice(realPrice);
                // When the original is not higher than the real price, only the real price
                // appears, and the struck-through view is hidden.
                if (price > realPrice) {
                    //显示真实价格、原价加删除线
                    mHolder.tvMoney.setText(formatRealPrice);
                    mHolder.tvMoneyLeft.getPaint().setFlags(mHolder.tvMoneyLeft.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mHolder.tvMoneyLeft.setText("￥" + formatPrice);

                    mHolder.tvMoney.setVisibility(View.VISIBLE);
                    mHolder.tvMoneyUnit.setVisibility(View.VISIBLE);
                    mHolder.tvMoneyDivider.setVisibility(View.VISIBLE);
                    mHolder.tvMoneyLeft.setVisibility(View.VISIBLE);
                } else {
                    mHolder.tvMoney.setText(formatRealPrice);
                    mHolder.tvMoney.setVisibility(View.VISIBLE);
                    mHolder.tvMoneyUnit.setVisibility(View.VISIBLE);
                    mHolder.tvMoneyDivider.setVisibility(View.GONE);
                    mHolder.tvMoneyLeft.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A null or empty input is returned unchanged, and any string of five characters or fewer
     * passes through as is.
     */
    private String formatTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            if (time.length() > 5) {
                // 只保留前5位
                time = time.substring(0, 5);
            }
        }
        return time;
    }

    /**
     * Replaces the list reference and rebinds every visible row.
     */
    public void refreshList(List<RecommendInfo> list) {
        resultList = list;
        notifyDataSetChanged();
    }

    private void setLlFriendLayoutWidth() {
        // Global.screenWidth must already be set, or this width becomes negative once the 32 dp
        // inset is taken off.
        llFriendLayoutWidth = Global.screenWidth - Utils.dipToPx(mContext, 32.0F);
    }

    private void setActivityImageWidthHeight() {
        // Each dimension is truncated to int. Width is screen minus both margins minus two
        // shadows, so 1080 - 60 - 2*10 = 1000, and height is 1000 * 0.6 + 0.5 truncated, which
        // gives 600.
        int marginLeftRight = (int) (mContext.getResources().getDimension(R.dimen.recommendActivityLeftMargin) + mContext.getResources().getDimension(R.dimen.recommendActivityRightMargin));
        int shadow = (int) mContext.getResources().getDimension(R.dimen.recommendActivityShadow);
        activityImageWidth = Global.screenWidth - marginLeftRight - shadow * 2;
        activityImageHeight =  (int)(activityImageWidth * RADIO +0.5f);
    }

    private void setAdImageHeightAndWidth(RecommendInfo item) {
        int marginLeftRight = (int) (mContext.getResources().getDimension(R.dimen.recommendActivityLeftMargin) + mContext.getResources().getDimension(R.dimen.recommendActivityRightMargin));
        int shadow = (int) mContext.getResources().getDimension(R.dimen.recommendActivityShadow);
        // The ratio is computed before the zero check. A zero width yields Infinity or NaN, not an
        // exception, and the value is used only in the branch where both sides are non-zero.
        float radio = (float)item.imgHeight / item.imgWidth;

        // If either image dimension is missing, RADIO_AD is used instead. With imgWidth 750 and
        // imgHeight 300, the ratio is 0.4, so a 1000 px wide ad is 400 px tall.
        if (0 == item.imgHeight || 0 == item.imgWidth) {
            adImageWidth = Global.screenWidth - marginLeftRight - shadow*2;
            adImageHeight = (int)(adImageWidth * RADIO_AD +0.5f);
        } else {
            adImageWidth = Global.screenWidth - marginLeftRight - shadow*2;
            adImageHeight = (int)(adImageWidth * radio +0.5f);
        }

    }

}
