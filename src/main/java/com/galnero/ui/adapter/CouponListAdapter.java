/*
 * Renders coupons as rows from item_coupon_list. Each row shows a face value worked out from the
 * coupon type, the usage condition and an expiry date. Used, expired and inapplicable coupons are
 * greyed out and have no click handler. Usable coupons get a click handler only when
 * setBuyBtnVisible(true) and setOnItemEventListener were both called before the rows are bound.
 * The handler passes the row position and coupon to OnItemEvent. refreshList swaps the list and
 * redraws.
 */
package com.galnero.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.CouponInfo;
import com.galnero.utils.StringUtil;
import com.galnero.utils.Utils;

import java.util.ArrayList;

public class CouponListAdapter extends BaseAdapter{
    private Context mContext;
    private ArrayList<CouponInfo> dataList;    
    
    /**
     * False by default, so rows are not clickable until setBuyBtnVisible(true) is called.
     */
    private boolean isCanBuy = false;
    private OnItemEvent listener;
    /**
     * Scratch field shared across getView calls; it holds only the price formatted during the
     * current bind.
     */
    private String formatPriceString;
    private int priceColor;
    private int usableTextColor;
    private int unusableTextColor;

    public CouponListAdapter(Context context,ArrayList<CouponInfo> list) {    	
    	this.mContext = context;
    	this.dataList = list;
        usableTextColor = mContext.getResources().getColor(R.color.color_main_text);
        priceColor = mContext.getResources().getColor(R.color.color_warn_text);
        // A fixed opaque grey used for every unusable coupon, taken as a literal ARGB value rather
        // than from resources.
        unusableTextColor = 0xFF999999;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public CouponInfo getItem(int i) {
        return dataList == null ? null : dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final CouponHolder holder;
        if (view == null){
            holder = new CouponHolder();
            view = View.inflate(mContext, R.layout.item_coupon_list,null);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            holder.tvDesc = (TextView) view.findViewById(R.id.tvDesc);
            holder.tvMoneyFlag = (TextView) view.findViewById(R.id.tvMoneyFlag);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvSponsors = (TextView) view.findViewById(R.id.tvSponsors);
            holder.rlCouponLeft =  view.findViewById(R.id.rlCouponLeft);
            holder.rlCouponRight = view.findViewById(R.id.rlCouponRight);
            holder.llCouponLayout = (LinearLayout) view.findViewById(R.id.llCouponLayout);
            view.setTag(holder);
        }else{
            holder = (CouponHolder)view.getTag();
        }
        final CouponInfo info = dataList.get(position);

        holder.tvTitle.setText(info.couponTypeDes);
        holder.tvSponsors.setText(!TextUtils.isEmpty(info.sponsorDesc) ? info.sponsorDesc : "");

        // Type 1 formats price with getFormatPriceString. Type 2 formats maxDeductionPrice with
        // getFormatCentPrice. Type 3 builds a discount figure. Any other type leaves tvPrice and
        // tvMoneyFlag as they were.
        switch (info.mainType) {
            case 1://现金券
                holder.tvMoneyFlag.setText("元");
                formatPriceString = StringUtil.getFormatPriceString(info.price);
                formatTextSize(holder, formatPriceString);
                holder.tvPrice.setText(formatPriceString);
                break;
            case 2://抵扣券
                holder.tvMoneyFlag.setText("元");
                formatPriceString = StringUtil.getFormatCentPrice(info.maxDeductionPrice);
                formatTextSize(holder, formatPriceString);
                holder.tvPrice.setText(formatPriceString);
                break;
            case 3://折扣券
                // Stays "error" when discount is null or empty. A single digit such as "8" becomes
                // "0.8". A longer value containing a 0, such as "80", keeps only its first
                // character, giving "8". Otherwise the first two characters are joined with a dot,
                // so "85" gives "8.5".
                String discountStr = "error";
                if (info.discount != null && info.discount.length() > 0){
                    if (info.discount.length() == 1){
                        discountStr = "0." + info.discount;
                    }else if (info.discount.length() > 1){
                        if (info.discount.contains("0")){
                            discountStr = "" + info.discount.charAt(0);
                        }else {
                            discountStr = info.discount.charAt(0) + "." + info.discount.charAt(1);
                        }
                    }
                }
                formatTextSize(holder, discountStr);
                holder.tvPrice.setText(discountStr);
                holder.tvMoneyFlag.setText("折");
                break;
            default:
                break;	
        }
        holder.tvDesc.setText(info.useCondition);
        // endTime is formatted as year-month-day. The status branches below may append a suffix to
        // this text.
        holder.tvTime.setText("有效期至 "+ TimeUtil.dateFormatToString(info.endTime, "yyyy-MM-dd"));
        // Status is checked before isValid, so a used (3) or expired (4) coupon shows that reason
        // even if isValid is "0". Each greyed branch sets the grey colours, removes the click
        // handler, switches both halves to the expired backgrounds and appends its suffix.
        if (info.status == 3){

            holder.tvPrice.setTextColor(unusableTextColor);
            holder.tvMoneyFlag.setTextColor(unusableTextColor);
            holder.tvTitle.setTextColor(unusableTextColor);
            holder.tvSponsors.setTextColor(unusableTextColor);
            holder.tvTime.setTextColor(unusableTextColor);
            holder.llCouponLayout.setOnClickListener(null);
            holder.rlCouponLeft.setBackgroundResource(R.drawable.bg_left_expired_coupon);
            holder.rlCouponRight.setBackgroundResource(R.drawable.bg_right_expired_coupon);
            holder.tvTime.setText(holder.tvTime.getText().toString() + " (已使用)");
        }else if (info.status == 4) {
            holder.tvPrice.setTextColor(unusableTextColor);
            holder.tvMoneyFlag.setTextColor(unusableTextColor);
            holder.tvTitle.setTextColor(unusableTextColor);
            holder.tvSponsors.setTextColor(unusableTextColor);
            holder.tvTime.setTextColor(unusableTextColor);
            holder.llCouponLayout.setOnClickListener(null);
            holder.rlCouponLeft.setBackgroundResource(R.drawable.bg_left_expired_coupon);
            holder.rlCouponRight.setBackgroundResource(R.drawable.bg_right_expired_coupon);
            holder.tvTime.setText(holder.tvTime.getText().toString() + " (已过期)");
        }
        else if (info.isValid != null && info.isValid.equals("0")){
            holder.tvPrice.setTextColor(unusableTextColor);
            holder.tvMoneyFlag.setTextColor(unusableTextColor);
            holder.tvTitle.setTextColor(unusableTextColor);
            holder.tvSponsors.setTextColor(unusableTextColor);
            holder.tvTime.setTextColor(unusableTextColor);
            holder.llCouponLayout.setOnClickListener(null);
            holder.rlCouponLeft.setBackgroundResource(R.drawable.bg_left_expired_coupon);
            holder.rlCouponRight.setBackgroundResource(R.drawable.bg_right_expired_coupon);
            holder.tvTime.setText(holder.tvTime.getText().toString() + " (不适用)");
        }
        else {
            // Colours and backgrounds are restored here because a recycled row may last have shown
            // a greyed coupon.
            holder.tvPrice.setTextColor(priceColor);
            holder.tvMoneyFlag.setTextColor(priceColor);
            holder.tvTitle.setTextColor(usableTextColor);
            holder.tvSponsors.setTextColor(usableTextColor);
            holder.tvTime.setTextColor(usableTextColor);
            holder.rlCouponLeft.setBackgroundResource(R.drawable.bg_left_coupon);
            holder.rlCouponRight.setBackgroundResource(R.drawable.bg_right_coupon);
            holder.tvTime.setText(holder.tvTime.getText().toString());
            // The handler captures this bind's position and info, so a click reports the coupon
            // currently shown in the row.
            if (isCanBuy){
                if (listener != null) {
                    holder.llCouponLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onUseBtnClick(position, info);
                        }
                    });
                }
            }else {
                holder.llCouponLayout.setOnClickListener(null);
            }
        }
        
        return view;
    }

    /**
     * Picks the price text size from the string length: 1–2 characters use 18dp, 3 use 12dp, and
     * anything else uses 10dp. Sizes are converted to pixels with Utils.dipToPx. For example,
     * "8.5" gets 12dp and "error" gets 10dp, as does an empty string. A null string would throw.
     */
    private void formatTextSize(CouponHolder holder, String formatPriceString) {
        if (formatPriceString.length() == 1 || formatPriceString.length() == 2){
            holder.tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dipToPx(mContext, 18));
        }else if (formatPriceString.length() == 3){
            holder.tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dipToPx(mContext, 12));
        }else {
            holder.tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.dipToPx(mContext, 10));
        }
    }

    /**
     * Only stores the flag without redrawing, so it affects rows bound after the call.
     */
    public void setBuyBtnVisible(boolean isShow){
    	this.isCanBuy = isShow;
    }

    public void refreshList(ArrayList<CouponInfo> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }
    
    public ArrayList<CouponInfo> getList(){
    	return dataList;
    }

    private class CouponHolder{
        TextView tvTime;
        TextView tvPrice;
        TextView tvDesc;
        TextView tvMoneyFlag;
        TextView tvTitle;
        TextView tvSponsors;
        View rlCouponLeft,rlCouponRight;
        LinearLayout llCouponLayout;
    }

    public interface OnItemEvent{
        void onUseBtnClick(int position, CouponInfo couponInfo);
    }

    public void setOnItemEventListener(OnItemEvent listener){
        this.listener = listener;
    }
}
