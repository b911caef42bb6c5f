/*
 * Renders one month of bookable days into a six-row grid, showing for each day its number, a
 * price, a state label and a discount label taken from a schedule list, and lets the user toggle
 * days on and off. create inflates the layout and keeps the title and grid views, so it must run
 * before init. setSelectedList hands over a list of "yyyy-MM-dd" strings that init reads to mark
 * days selected and that click handlers change in place, so the caller sees every toggle. For each
 * cell, init writes the texts, then applies the selection, then the colors, and last attaches the
 * click handler.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.LineMonthScheduleInfo;
import com.galnero.entity.LineScheduleInfo;
import com.galnero.ui.adapter.DayTicketAdapter;
import com.galnero.ui.view.calendar.month.CalendarCellDecorator;
import com.galnero.ui.view.calendar.month.MonthCellDescriptor;
import com.galnero.ui.view.calendar.month.MonthDescriptor;
import com.galnero.utils.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayTicketView {
	public Context context;
	/**
	 * Shared with the caller and changed in place by the cell click handlers. Entries must use the
	 * same "yyyy-MM-dd" form as dateStr to match.
	 */
	private ArrayList<String> selectedList;
	TextView title;
	/**
	 * Holds up to six week-row children, each with one cell child per day, indexed by the loops in
	 * init.
	 */
	LinearLayout grid;

	public View create(Context context, DateFormat weekdayNameFormat, Calendar today,
			List<CalendarCellDecorator> decorators) {
		this.context = context;
		View view = View.inflate(context, R.layout.view_day_ticket, null);
		final int originalDayOfWeek = today.get(Calendar.DAY_OF_WEEK);
		title = (TextView) view.findViewById(R.id.title);
		grid = (LinearLayout) view.findViewById(R.id.calendar_grid);

		final Calendar weekCalendar = today;
		weekCalendar.set(Calendar.DAY_OF_WEEK, originalDayOfWeek);
		return view;
	}

	public void setSelectedList(ArrayList<String> selectedList) {
		this.selectedList = selectedList;
	}

	public void init(final MonthDescriptor month, final List<List<MonthCellDescriptor>> cells,
			final DayTicketAdapter.OnShowDateListener onshowDateListener,
			final ArrayList<LineMonthScheduleInfo> monthScheduleList, final ArrayList<LineScheduleInfo> scheduleList) {

		// One format serves three jobs: it truncates today to a day, it builds the key compared
		// with schedule dates, and it builds the key compared with selectedList.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date currentDate = null;
		try {
			// Formatting and then parsing drops the time of day, so currentDate is today at
			// midnight, and a cell dated today at midnight gives differ 0 and keeps the normal
			// color.
			currentDate = sdf.parse(sdf.format(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String formatDate = TimeUtil.dateFormatToString(month.getDate(), "yyyy-MM");
		// The "yyyy-MM" string is split at the dash into year and month, and each part is joined
		// with its unit character.
		title.setText(formatDate.split("-")[0] + "年" + formatDate.split("-")[1] + "月");
		// Fill cells
		final int numRows = cells.size();
		// The loop always walks six rows. Rows at or beyond cells.size() are hidden, so a
		// five-week month hides the last row.
		for (int i = 0; i < 6; i++) {
			final LinearLayout weekRow = (LinearLayout) grid.getChildAt(i);
			if (i < numRows) {
				weekRow.setVisibility(View.VISIBLE);
				final List<MonthCellDescriptor> week = cells.get(i);
				for (int c = 0; c < week.size(); c++) {
					final MonthCellDescriptor cell = week.get(c);
					final ViewGroup calendarCellView = (ViewGroup) weekRow.getChildAt(c);
					calendarCellView.setTag(cell);

					final TextView cellView = (TextView) calendarCellView.findViewById(R.id.tvDate);
					final TextView tvState = (TextView) calendarCellView.findViewById(R.id.tvState);
					final TextView tvMoney = (TextView) calendarCellView.findViewById(R.id.tvMoney);
					final TextView tvLabels = (TextView) calendarCellView.findViewById(R.id.tvLabels);
					final Date date = cell.getDate();
					final String dateStr = sdf.format(date);
					final String cellDate = Integer.toString(cell.getValue());
					cellView.setText(cellDate);
					// Set the state

					init(scheduleList, cell, calendarCellView, tvState, tvMoney, tvLabels, dateStr);
					// A cell is selected only when its date string equals an entry in
					// selectedList. A null or empty list clears the selection on every cell.
					if (selectedList != null && selectedList.size() > 0) {
						boolean has = false;
						for (String selected : selectedList) {
							if (dateStr.equals(selected)) {
								has = true;
								calendarCellView.setSelected(true);
								break;
							}
						}
						if (!has) {
							calendarCellView.setSelected(false);
						}
					} else {
						calendarCellView.setSelected(false);
					}

					// selectColor first resets the date and price to the main color. The branches
					// below then override it for past days and for days outside the month.
					selectColor(calendarCellView, cellView, tvState, tvMoney);
					if (cell.isCurrentMonth()) {
						long differ = currentDate.getTime() - date.getTime();

						// A positive difference means the cell's date is before today's midnight,
						// so past days get the faded date color unless they are selected.
						if (differ > 0) {
							if (!calendarCellView.isSelected()) {
								cellView.setTextColor(Color.parseColor("#3231302A"));
							}
						} else {
							if (!calendarCellView.isSelected()) {
								cellView.setTextColor(context.getResources().getColor(R.color.color_main_text));
							}
						}

						if (!calendarCellView.isSelected()) {
							tvMoney.setTextColor(context.getResources().getColor(R.color.color_main_text));
						}
					} else {
						// Days from the neighbouring months are disabled and drawn with
						// transparent text. They still get the click listener below.
						calendarCellView.setEnabled(false);
						cellView.setTextColor(Color.TRANSPARENT);
						tvMoney.setTextColor(Color.TRANSPARENT);
						tvState.setTextColor(Color.TRANSPARENT);
						tvLabels.setVisibility(View.INVISIBLE);
					}

					calendarCellView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LineScheduleInfo info = null;
							// Only the first entry for this date whose status is "1" counts.
							// Entries for the same date with other statuses are passed over, so
							// clicks on those days do nothing.
							for (LineScheduleInfo lineScheduleInfo : scheduleList) {
								if (dateStr.equals(lineScheduleInfo.getDate())) {
									if (lineScheduleInfo.getStatus().equals("1")) {
										info = lineScheduleInfo;
										break;
									}
								}
							}
							if(info!=null){
								calendarCellView.setSelected(!calendarCellView.isSelected());
								selectColor(calendarCellView, cellView, tvState, tvMoney);
								// Removing on a second click and adding on the first keeps each
								// date in the list at most once when it is changed only through
								// these toggles.
								if (selectedList.contains(dateStr)) {
									selectedList.remove(dateStr);
								} else {
									selectedList.add(dateStr);
								}
								if (onshowDateListener != null) {
									onshowDateListener.showDate(info);
								}
							}
						}
					});

				}
			} else {
				weekRow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The first schedule entry whose date equals dateStr decides the cell's texts and its enabled
	 * state. If scheduleList is null, the method returns before the texts are cleared, so the cell
	 * keeps whatever text it had.
	 */
	private void init(final ArrayList<LineScheduleInfo> scheduleList, final MonthCellDescriptor cell,
			final View calendarCellView, TextView tvState, TextView tvMoney, TextView tvLabels, String dateStr) {

		calendarCellView.setEnabled(false);
		if (scheduleList == null)
			return;
		boolean handled = false;
		for (LineScheduleInfo lineScheduleInfo : scheduleList) {
			if (!dateStr.equals(lineScheduleInfo.getDate()))
				continue;
			handled = true;
			// Unparsable prices leave zeros. When originalPrice is 0, scale stays 10 and the label is hidden.
			double datePrice = 0, originalPrice = 0;
			try {
				datePrice = Double.parseDouble(lineScheduleInfo.getDatePrice());
				originalPrice = Double.parseDouble(lineScheduleInfo.getOriginalPrice());
			} catch (Exception e) {
			}
			double scale = 10;
			if (originalPrice != 0) {
				// Worked example: a datePrice of 80 against an originalPrice of 100 gives 8.0,
				// shown with the discount suffix. A datePrice of 120 gives 12, which is not below
				// 10, so the label is hidden.
				scale = datePrice / originalPrice * 10;
			}
			if (scale >= 10) {
				tvLabels.setVisibility(View.INVISIBLE);
			} else {
				tvLabels.setVisibility(View.VISIBLE);
				tvLabels.setText(StringUtil.getFormatPriceString(scale) + "折");
				tvLabels.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_scale));
			}

			// Statuses "4" and "3" leave the day enabled but clear the price, hide the discount
			// and show a fixed state label with its own color.
			if (lineScheduleInfo.getStatus().equals("4")) {
				tvLabels.setVisibility(View.INVISIBLE);
				calendarCellView.setEnabled(true);
				tvMoney.setText("");
				tvState.setText("已购");
				tvState.setTextColor(context.getResources().getColor(R.color.color_assist));
			} else if (lineScheduleInfo.getStatus().equals("3")) {
				tvLabels.setVisibility(View.INVISIBLE);
				calendarCellView.setEnabled(true);
				tvMoney.setText("");
				tvState.setText("已满");
				tvState.setTextColor(context.getResources().getColor(R.color.color_warn_text));
			} else if (lineScheduleInfo.getStatus().equals("1")) {
				calendarCellView.setEnabled(true);
				tvMoney.setText("¥" + lineScheduleInfo.getDatePrice());
				// Ticket status 1 shows the seat count after a prefix, and statuses 2 and 3 show
				// fixed labels. Any other value leaves the state text as it was but still sets the
				// main color.
				int status = lineScheduleInfo.getTicketStatus();
				int stateColor = context.getResources().getColor(R.color.color_main_text);
				if (status == 1) {
					tvState.setText("余" + lineScheduleInfo.getValidSeat());
				} else if (status == 2) {
					tvState.setText("有票");
				} else if (status == 3) {
					tvState.setText("无票");
					stateColor = context.getResources().getColor(R.color.color_assist_text);
				}
				tvState.setTextColor(stateColor);
			} else {
				calendarCellView.setEnabled(false);
				tvState.setText("");
				tvMoney.setText("");
				tvLabels.setVisibility(View.INVISIBLE);
			}
			break;
		}
		// No entry for the date: the cell shows only its day number.
		if (!handled) {
			tvState.setText("");
			tvMoney.setText("");
			tvLabels.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Picks the state color by matching the label texts that the private init writes, so the two
	 * methods must keep using the same strings. Text that matches none of them keeps its current
	 * color.
	 */
	private void selectColor(View calendarCellView, TextView cellView, TextView tvState, TextView tvMoney) {
		int color = context.getResources().getColor(R.color.color_main_text);
		tvMoney.setTextColor(color);
		cellView.setTextColor(color);
		String state = tvState.getText().toString();
		if (state.equals("已购")) {
			tvState.setTextColor(context.getResources().getColor(R.color.color_assist));
		} else if (state.equals("已满")) {
			tvState.setTextColor(context.getResources().getColor(R.color.color_warn_text));
		} else if (state.startsWith("余")) {
			tvState.setTextColor(color);
		} else if (state.equals("有票")) {
			tvState.setTextColor(color);
		} else if (state.equals("无票")) {
			tvState.setTextColor(context.getResources().getColor(R.color.color_assist_text));
		}
	}
}
