/*
 * Builds a date, hour and minute picker from three LoopView wheels that every constructor sets up.
 * The date wheel lists 92 consecutive days starting from the device's current day, and a parallel
 * dateList holds the Date behind each label. Listeners store the selected index in datePosition,
 * hour or min, and the getters read those fields.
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
 * 功能: 日期和时间选取滚轮
 */
public class DateAndTimeWheelView extends FrameLayout {

	// item list
	private ArrayList<String> hourList = new ArrayList<String>();
	private ArrayList<String> minList = new ArrayList<String>();
	/**
	 * showDateList and dateList are filled in the same loop, so index i of one matches index i of
	 * the other.
	 */
	private ArrayList<String> showDateList = new ArrayList<>();
	private ArrayList<Date> dateList = new ArrayList<>();

	private int mWidth;
	private int mHeight;
	private Context mContext;
	private View rootView;

	private LoopView dateLoopView, hourLoopView, minLoopView;

	private int textSize = 18;

	private int datePosition;
	private int hourPosition = 8;
	private int minPosition = 0;

	private int hour = 8;
	private int min = 0;

	public DateAndTimeWheelView(Context context) {
		super(context);
		initView(context);
	}

	public DateAndTimeWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DateAndTimeWheelView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);

		initView(context);
	}

	private void initView(Context context) {
		this.mContext = context;
		rootView = View.inflate(mContext, R.layout.view_date_and_time_wheel, null);
		dateLoopView = (LoopView) rootView.findViewById(R.id.dateLoopView);
		hourLoopView = (LoopView) rootView.findViewById(R.id.hourLoopView);
		minLoopView = (LoopView) rootView.findViewById(R.id.minLoopView);

		formatDateWheelView(dateLoopView);
		formatHourWheelView(hourLoopView);
		formatMinWheelView(minLoopView);
		this.addView(rootView);
		this.invalidate();
	}

	private void formatDateWheelView(LoopView dateLoopView) {
		Calendar c= Calendar.getInstance();
		Date currentDate = new Date();
		// c is reset to the current time on each pass and then moved i days, so entry 0 is today
		// and entry 91 is 91 days later, each keeping the current time of day.
		for (int i = 0; i < 92; i++) {
			c.setTime(currentDate);
			c.add(Calendar.DATE, i);
			showDateList.add(TimeUtil.dateFormatToString(c.getTime(), "yyyy年MM月dd日") + " " + TimeUtil.getWeek(TimeUtil.dateFormatToString(c.getTime(), "yyyy-MM-dd")));
			dateList.add(c.getTime());
		}
		// set listener
		dateLoopView.setListener(new LoopListener() {
			@Override
			public void onItemSelect(int item) {
				datePosition = item;
			}
		});
		// set adapter
		dateLoopView.setArrayList(showDateList);
		dateLoopView.setPosition(0);
		dateLoopView.setTextSize(textSize);

	}

	private void formatMinWheelView(LoopView minLoopView) {
		// Six entries from "00" to "50"; min stores the index, so index 2 stands for 20 minutes.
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
		// Twenty-four entries from "00" to "23", so the index equals the hour.
		for (int i = 0; i < 24; i++) {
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
	 * Takes wheel indexes, hour 0 to 23 and min 0 to 5, and leaves the date wheel where it is.
	 */
	public void setDefaultTime(int hour, int min) {
		this.hour = hour;
		this.min = min;
		hourLoopView.setPosition(hour);
		minLoopView.setPosition(min);
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		hourLoopView.setTextSize(textSize);
		minLoopView.setTextSize(textSize);
	}

	/**
	 * Only stores the index that formatHourWheelView reads, and that already ran in the
	 * constructor, so this does not move the wheel; setDefaultTime does.
	 */
	public void setHourPosition(int hourPosition) {
		this.hourPosition = hourPosition;
	}

	public void setMinPosition(int minPosition) {
		this.minPosition = minPosition;
	}

	public int getSelectHour() {
		return hour;
	}

	public int getSelectMin() {
		return min;
	}

	/**
	 * Returns the Date built at construction for the selected entry, which is today if the date
	 * wheel has not been scrolled.
	 */
	public Date getSelectDate() {
		return dateList.get(datePosition);
	}

}
