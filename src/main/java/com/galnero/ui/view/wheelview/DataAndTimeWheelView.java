/*
 * Builds a picker from three wheels: a date wheel covering today plus the next 91 days, an hour
 * wheel from 00 to 23, and a minute wheel in 10-minute steps. All three constructors run initView,
 * which fills each wheel and attaches a listener that writes the selected index into a field. The
 * getters read those fields. The date index is mapped back to a Date through dateList.
 */
package com.galnero.ui.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器控件
 */

public class DataAndTimeWheelView extends FrameLayout {

    private Context mContext;
    private int mWidth;
    private int mHeight;

    private View rootView;

    private LoopView dateLoopView,hourLoopView,minLoopView;

    private ArrayList<String>hourList=new ArrayList<>();
    private ArrayList<String>minList=new ArrayList<>();
    private ArrayList<String>showDateList=new ArrayList<>();
    /**
     * Index i of showDateList, the display text, and of dateList, the value, describe the same
     * day, so one wheel index serves both lists.
     */
    private ArrayList<Date>dateList=new ArrayList<>();

    private int textSize=18;

    private int hourPosition=8;
    private int minPosition=0;

    /**
     * These fields hold wheel indices. For hours the index equals the hour. For minutes it is the
     * item number, so the "30" item gives 3.
     */
    private int hour=8;
    private int min=0;
    /**
     * Defaults to 0, which is today, until the date wheel reports a selection.
     */
    private int datePosition;

    public DataAndTimeWheelView(Context context) {
        super(context);
        initView(context);
    }

    public DataAndTimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DataAndTimeWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        mContext=context;
        // The layout is inflated with no parent and then attached with addView at the end of
        // initView.
        rootView= View.inflate(mContext, R.layout.view_data_and_time_wheel,null);

        dateLoopView= (LoopView) rootView.findViewById(R.id.dateLoopView);
        hourLoopView= (LoopView) rootView.findViewById(R.id.hourLoopView);
        minLoopView= (LoopView) rootView.findViewById(R.id.minLoopView);

        formatDateWheelView(dateLoopView);

        formatHourWheelView(hourLoopView);

        formatMinWheelView(minLoopView);

        addView(rootView);

        invalidate();
    }

    //格式化日期选择框，从今天起共92天
    private void formatDateWheelView(LoopView dateLoopView) {
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        for(int i=0;i<92;i++){
            // The calendar is reset to the moment of construction on every pass, so i is an offset
            // from now. For example, i=2 gives the day after tomorrow at the same time of day.
            c.setTime(date);
            c.add(Calendar.DATE, i);
            showDateList.add(TimeUtil.dateFormatToString(c.getTime(),"yyyy年MM月dd日")+" "+ TimeUtil.getWeek(TimeUtil.dateFormatToString(c.getTime(),"yyyy-MM-dd")));
            dateList.add(c.getTime());
        }

        dateLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                datePosition=item;
            }
        });

        dateLoopView.setArrayList(showDateList);
        dateLoopView.setPosition(0);
        dateLoopView.setTextSize(textSize);
    }

    //格式化分选择框
    private void formatMinWheelView(LoopView minLoopView) {
        // Produces six items: "00", "10", "20", "30", "40", "50".
        for (int i=0;i<60;i+=10){
            String tempMin;
            if(i==0){
                tempMin="00";
            }else {
                tempMin=i+"";
            }
            minList.add(tempMin);
        }
        minLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                min=item;
            }
        });

        minLoopView.setArrayList(minList);
        minLoopView.setPosition(minPosition);
        minLoopView.setTextSize(textSize);
    }

    //格式化小时选择框
    private void formatHourWheelView(LoopView hourLoopView) {
        for (int i=0;i<24;i++){
            String tempHour;
            // Pads to two digits, so 7 becomes "07" and 15 stays "15".
            if(i<10){
                tempHour="0"+i;
            }else {
                tempHour=i+"";
            }
            hourList.add(tempHour);
        }

        hourLoopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                hour=item;
            }
        });

        hourLoopView.setArrayList(hourList);
        hourLoopView.setPosition(hourPosition);
        hourLoopView.setTextSize(textSize);
        hourLoopView.setGravityType(1);
    }

    /**
     * Both arguments are used directly as wheel positions. min is an item index from 0 to 5, not a
     * minute value.
     */
    public void setDefaultTime(int hour,int min){
        this.hour=hour;
        this.min=min;
        hourLoopView.setPosition(hour);
        minLoopView.setPosition(min);
    }

    /**
     * Applies to the hour and minute wheels only. The date wheel keeps the size it was given
     * during construction.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        hourLoopView.setTextSize(textSize);
        minLoopView.setTextSize(textSize);
    }

    /**
     * Only stores the value. formatHourWheelView reads hourPosition, and it runs inside the
     * constructor.
     */
    public void setHourPosition(int position){
        hourPosition=position;
    }

    public void setMinPosition(int position){
        minPosition=position;
    }

    public int getSelectHour(){
        return hour;
    }

    public int getSelectMin(){
        return min;
    }

    public Date getSelectDate(){
        // Returns the Date at the selected index, which keeps the time of day captured at
        // construction.
        return dateList.get(datePosition);
    }
}
