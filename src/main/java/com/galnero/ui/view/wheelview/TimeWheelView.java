/*
 * Hour and minute picker built from two LoopViews: hours run 00–23 and minutes run 00–50 in steps
 * of ten. Each wheel's listener stores the selected row index in hour or min, which the getters
 * return. The wheels start at hourPosition and minPosition, which are read once while the
 * constructor runs initView.
 */
package com.galnero.ui.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galnero.R;

import java.util.ArrayList;

/**
 * @description：时间 时、分 选择View
 */

public class TimeWheelView extends FrameLayout {

    private Context mContext;

    private View rootView;

    private LoopView hourLoopView, minLoopView;
    //时间列表
    private ArrayList<String> hourList, minList;

    private int textSize = 20;

    //时、分 默认显示位置
    private int hourPosition = 8, minPosition = 0;
    //选择的 时、分
    private int hour = 8, min = 0;

    public TimeWheelView(Context context) {
        super(context);

        // The lists must exist before initView, because the format methods append to them.
        hourList = new ArrayList<>();
        minList = new ArrayList<>();

        initView(context);
    }

    public TimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        hourList = new ArrayList<>();
        minList = new ArrayList<>();

        initView(context);
    }

    public TimeWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        hourList = new ArrayList<>();
        minList = new ArrayList<>();

        initView(context);
    }


    private void initView(Context context) {

        this.mContext = context;
        rootView = View.inflate(mContext, R.layout.view_time_wheel, null);

        hourLoopView = rootView.findViewById(R.id.hourLoopView);
        minLoopView = rootView.findViewById(R.id.minLoopView);

        formatHourWheelView(hourLoopView);
        formatMinWheelView(minLoopView);

        addView(rootView);

        invalidate();
    }

    private void formatMinWheelView(LoopView minLoopView) {

        String tempMin;
        //每次递增 10
        for (int i = 0; i < 60; i+=10) {

            // The loop produces six rows (00, 10, 20, 30, 40 and 50), and only 0 needs padding.
            if (i == 0){
                tempMin = "00";
            }else{
                tempMin = i + "";
            }
            minList.add(tempMin);
        }

        minLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                // min holds the row index, not minutes: choosing row 3, shown as 30, stores 3.
                min = item;
            }
        });

        minLoopView.setArrayList(minList);
        minLoopView.setPosition(minPosition);
        minLoopView.setTextSize(textSize);

    }

    private void formatHourWheelView(LoopView hourLoopView) {

        String tempHour;
        for (int i = 0; i < 24; i++) {

            // Hours below 10 get a leading zero, so 7 becomes 07.
            if (i<10){
                tempHour = "0"+i;
            }else{
                tempHour = i+"";
            }
            hourList.add(tempHour);
        }

        hourLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                // For hours the row index equals the hour, since row i shows i.
                hour = item;
            }
        });

        hourLoopView.setArrayList(hourList);
        hourLoopView.setPosition(hourPosition);
        hourLoopView.setTextSize(textSize);
        hourLoopView.setGravityType(1);
    }

    /***
     * 设置默认的时间
     * @param hour  小时
     * @param min  分钟
     */
    public void setDefaultTime(int hour, int min){
        // Both values are used directly as row positions, so hour must be 0–23 and min a minute
        // row 0–5 (for example 2 for 20).
        this.hour = hour;
        this.min = min;

        hourLoopView.setPosition(hour);
        minLoopView.setPosition(min);
    }

    /***
     * 设置字体大小
     * @param textSize  字体大小
     */
    public void setTextSize(int textSize){
        this.textSize = textSize;
        hourLoopView.setTextSize(textSize);
        minLoopView.setTextSize(textSize);
    }

    /**
     * These setters change only the fields; the constructor has already applied hourPosition and
     * minPosition, so calling them afterwards does not move the wheels.
     */
    public void setHourPosition(int position){
        this.hourPosition = position;
    }

    public void setMinPosition(int position){
        this.minPosition = position;
    }

    /***
     * @return 最终选择的小时
     */
    public int getSelectHour(){

        return hour;
    }

    /***
     * @return 最终选择的分钟
     */
    public int getSelectMin(){

        // Returns the minute row index, for example 4 for 40.
        return min;
    }

}
