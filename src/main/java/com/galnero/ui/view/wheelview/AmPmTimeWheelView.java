/*
 * Builds an AM/PM, hour and minute picker from three LoopView wheels that initView inflates. The
 * constructors do not call initView, so it must run before setDefaultTime or setTextSize. Each
 * wheel's listener writes the selected index into isAm, hour or min, and the getters return those
 * fields. The type passed to initView fixes the meridiem wheel to morning only, afternoon only, or
 * both.
 */
package com.galnero.ui.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galnero.R;

import java.util.ArrayList;

/**
 * 功能: 时间选取滚轮
 */
public class AmPmTimeWheelView extends FrameLayout {

	private ArrayList<String> amPmList = new ArrayList<String>();
	private ArrayList<String> hourList = new ArrayList<String>();
	private ArrayList<String> minList = new ArrayList<String>();

	private int mWidth;
	private int mHeight;
	private Context mContext;
	private View rootView;

	private LoopView amPmLoopView, hourLoopView, minLoopView;

	private int textSize = 20;
	/**
	 * hourPosition and minPosition are the wheel indexes applied in initView; hour and min start
	 * at the same values so the getters match the wheels before any scroll.
	 */
	private int hourPosition = 8;
	private int minPosition = 0;

	private int hour = 8;
	private int min = 0;

	public final static int  STYLE_AM = 1;
	public final static int  STYLE_PM = 2;
	private boolean isAm=true;

	public AmPmTimeWheelView(Context context) {
		super(context);
	}

	public AmPmTimeWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmPmTimeWheelView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);

	}

	public void initView(Context context,int type) {
		this.mContext = context;
		rootView = View.inflate(mContext, R.layout.view_am_pm_time_wheel, null);
		amPmLoopView = (LoopView) rootView.findViewById(R.id.amPmLoopView);
		hourLoopView = (LoopView) rootView.findViewById(R.id.hourLoopView);
		minLoopView = (LoopView) rootView.findViewById(R.id.minLoopView);
		if(type==STYLE_AM){
			amPmList.add("上午");
			isAm=true;
			amPmLoopView.setListener(new LoopListener() {
				@Override
				public void onItemSelect(int item) {
					isAm = true;
				}
			});

		}else if (type==STYLE_PM){
			amPmList.add("下午");
			isAm=false;
			amPmLoopView.setListener(new LoopListener() {
				@Override
				public void onItemSelect(int item) {
					isAm = false;
				}
			});
		}else{
			amPmList.add("上午");
			amPmList.add("下午");
			isAm=true;
			amPmLoopView.setListener(new LoopListener() {
				@Override
				public void onItemSelect(int item) {
					// With both entries, index 0 is morning and index 1 afternoon.
					isAm = item == 0 ? true : false;
				}
			});
		}
		formatAmPmWheelView(amPmLoopView);
		formatHourWheelView(hourLoopView);
		formatMinWheelView(minLoopView);
		this.addView(rootView);
		this.invalidate();

	}

	private void formatAmPmWheelView(LoopView amPmLoopView) {
		// set adapter
		amPmLoopView.setArrayList(amPmList);
		amPmLoopView.setPosition(0);
		amPmLoopView.setTextSize(textSize);
		amPmLoopView.setNotLoop();
		amPmLoopView.setGravityType(1);

	}

	private void formatMinWheelView(LoopView minLoopView) {
		// Six entries from "00" to "50" in steps of ten; min stores the index, so index 3 means 30
		// minutes.
		for (int i = 0; i < 60; i+=10) {
			String tempMin = "";
			if (i == 0) {
				tempMin = "00";
			} else {
				tempMin = "" + i;
			}
			minList.add(tempMin);
		}
		// set listener
		minLoopView.setListener(new LoopListener() {
			@Override
			public void onItemSelect(int item) {
				min = item;
			}
		});
		// set adapter
		minLoopView.setArrayList(minList);
		minLoopView.setPosition(minPosition);
		minLoopView.setTextSize(textSize);

	}

	private void formatHourWheelView(LoopView hourLoopView) {
		// Twelve entries from "00" to "11", so the index equals the hour within the half day.
		for (int i = 0; i < 12; i++) {
			String tempHour = "";
			if (i < 10) {
				tempHour = "0" + i;
			} else {
				tempHour = "" + i;
			}
			hourList.add(tempHour);
		}
		// set listener
		hourLoopView.setListener(new LoopListener() {
			@Override
			public void onItemSelect(int item) {
				hour = item;
			}
		});
		// set adapter
		hourLoopView.setArrayList(hourList);
		hourLoopView.setPosition(hourPosition);
		hourLoopView.setTextSize(textSize);
		hourLoopView.setGravityType(1);

	}

	/**
	 * 设置默认时间
	 * @param isAm
	 * @param hour
	 * @param min
	 */
	public void setDefaultTime(boolean isAm,int hour, int min) {
		this.hour = hour;
		this.min = min;
		// hour and min are used as wheel indexes, so min must be 0 to 5, standing for minutes 0 to
		// 50 in steps of ten.
		hourLoopView.setPosition(hour);
		minLoopView.setPosition(min);
		// A single-entry meridiem wheel keeps the fixed value set in initView, so isAm is ignored
		// for STYLE_AM and STYLE_PM.
		if (amPmList.size() > 1) {
			this.isAm = isAm;
			amPmLoopView.setPosition(isAm?0:1);
		}
	}

	/**
	 * The meridiem wheel keeps the text size it got in initView.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		hourLoopView.setTextSize(textSize);
		minLoopView.setTextSize(textSize);
	}

	public boolean getSelectIsAm() {
		return isAm;
	}

	public int getSelectHour() {
		return hour;
	}

	public int getSelectMin() {
		return min;
	}
}
