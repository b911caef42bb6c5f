/*
 * Single-wheel picker of travel dates. setDataList turns each LineScheduleInfo into a row showing
 * date, weekday, price and ticket status, adds the inflated layout to this view, and selects the
 * entry at datePosition. The listener maps the chosen row back to the same index in dataList,
 * keeping selectInfo and selectDate in step with the wheel.
 */
package com.galnero.ui.view.wheelview;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.LineScheduleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @description：选择行程日期View
 */

public class TravelDateWheelView extends FrameLayout {

    private Context mContext;

    private View rootView;

    private LoopView mLoopView;

    private String[] week = {"周日","周一","周二","周三","周四","周五","周六"};
    private ArrayList<String> showList;

    private int textSize = 17;
    private String selectDate;
    private LineScheduleInfo selectInfo;

    private int datePosition = 0;
    public TravelDateWheelView(Context context) {
        super(context);

        initView(context);
    }

    public TravelDateWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public TravelDateWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }


    private void initView(Context context) {

        this.mContext = context;
        rootView = View.inflate(mContext, R.layout.view_travel_date_wheel,null);

        // rootView is not added here; it is attached only in setDataList, so the view stays empty
        // until that is called.
        mLoopView = rootView.findViewById(R.id.mLoopView);
        mLoopView.setNotLoop();

    }


    /**
     * dataList must have more than datePosition entries, since the entry at datePosition is read
     * without a check; setDatePosition must be called first for a non-zero start.
     */
    public void setDataList(final List<LineScheduleInfo> dataList){

        mLoopView.setSpannableStringColor(0xffff9c00, 0xffffc466, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        showList = new ArrayList<>();
        // Declared outside the loop; an unknown ticketStatus resets it to "".
        String ticketDesc = "";
        for (int i = 0; i < dataList.size(); i++) {

            LineScheduleInfo info = dataList.get(i);

            switch (info.ticketStatus){
                case 1:
                    //有座位
                    ticketDesc = "余" + info.validSeat + "张";
                    break;
                case 2:
                    //有票
                    ticketDesc = "有票";
                    break;
                case 3:
                    //售罄
                    ticketDesc = "售罄";
                    break;

                    default:
                        ticketDesc = "";
                        break;
            }
            // Row format: the date, the weekday that TimeUtil formats with pattern EE, the price
            // followed by 元, then the ticket text.
            String tempStr = info.date + " " + TimeUtil.dateFormatToString(info.date,"EE")+" "+info.datePrice+"元  "+ticketDesc;

            showList.add(tempStr);
        }

        // The selection starts at the entry at datePosition, matching the wheel's initial row.
        selectInfo = dataList.get(datePosition);
        selectDate = selectInfo.date;

        mLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                // showList was built in dataList order, so row item matches dataList entry item.
                selectInfo = dataList.get(item);
                selectDate = selectInfo.date;
            }
        });
        mLoopView.setArrayList(showList);
        mLoopView.setPosition(datePosition);
        mLoopView.setTextSize(textSize);
        mLoopView.setWidthFactor(1f);
        addView(rootView);

        invalidate();

    }


    public void setTextSize(int textSize){
        this.textSize = textSize;
        mLoopView.setTextSize(textSize);
    }

    /**
     * Takes effect only for a later setDataList call, which reads datePosition.
     */
    public void setDatePosition(int position){
        this.datePosition = position;
    }

    public String getSelectDate(){
        return selectDate;
    }

    public LineScheduleInfo getSelectInfo(){
        return selectInfo;
    }
}
