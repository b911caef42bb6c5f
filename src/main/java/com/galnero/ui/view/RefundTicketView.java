/*
 * Renders one month of a ticket-refund calendar. create inflates the month layout and keeps its
 * title and grid, and init must run after it because it writes into both and uses the stored
 * context. init fills up to six week rows from the cell descriptors and marks dates that have a
 * sub-order with refundStatus "0" as 已购 with their price. It restores selection from selectedList,
 * and for dates in refundList it deselects the cell and reports the matching sub-order to
 * onDelDateListener. Clicking a cell toggles its selection, adds or removes its date in
 * selectedList, and passes the matching sub-order to the OnShowDateListener.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.MyOrderDetailInfo;
import com.galnero.ui.adapter.RefondTicketAdapter;
import com.galnero.ui.view.calendar.month.CalendarCellDecorator;
import com.galnero.ui.view.calendar.month.MonthCellDescriptor;
import com.galnero.ui.view.calendar.month.MonthDescriptor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RefundTicketView {

	/**
	 * Dates as "yyyy-MM-dd" strings; entries accumulate across calls and are never removed here.
	 */
	private List<String> refundList = new ArrayList<String>();
	public void setRefundList(List<String> tempList) {
		// A null or empty list changes nothing; each new string is appended once, keeping its
		// order.
		if(tempList != null){
			if(tempList.size() > 0){
				for(String string : tempList){
					if(!refundList.contains(string)){
						refundList.add(string);
					}
				}
			}
		}
	}
	
	/**
	 * Called from init once per rendered refund date that has a matching sub-order, so every
	 * re-render reports those orders again.
	 */
	public RefondTicketAdapter.onDelDateListener onDelDateListener;
	public void setOnDelDateListenr(RefondTicketAdapter.onDelDateListener onDelDateListener){
		this.onDelDateListener = onDelDateListener;
	}
	
	/**
	 * Held by reference, so the caller's list sees the adds and removes made by cell clicks; it
	 * must be non-null before any cell is clicked.
	 */
	private ArrayList<String> selectedList;//点击日期存的list
	public void setSelectedList(ArrayList<String> list){
		this.selectedList = list;
	}
	
	public Context context;
	
	LinearLayout grid;
	TextView title;

	public View create(Context context,DateFormat showDateFormat,
			Calendar today,
			List<CalendarCellDecorator> decorators) {
		this.context = context;
		// Inflated without a parent; the caller attaches the returned view.
		View view = View.inflate(context, R.layout.view_day_ticket, null);

		int originalDayOfWeek = today.get(Calendar.DAY_OF_WEEK);
		title = (TextView) view.findViewById(R.id.title);
		grid = (LinearLayout) view.findViewById(R.id.calendar_grid);

		today.set(Calendar.DAY_OF_WEEK, originalDayOfWeek);
		return view;
	}

	/**
	 * Dates are compared as "yyyy-MM-dd" strings against selectedList, refundList and each
	 * sub-order's startDate.
	 */
	public void init(MonthDescriptor month, List<List<MonthCellDescriptor>> cells, RefondTicketAdapter.OnShowDateListener onshowDateListener, List<MyOrderDetailInfo.SubOrder> datasList) {
		String formatDate = TimeUtil.dateFormatToString(month.getDate(), "yyyy-MM");
		// The "yyyy-MM" string is split at '-' so the year gets a 年 suffix and the month a 月
		// suffix.
		title.setText(formatDate.split("-")[0]+"年"+formatDate.split("-")[1]+"月");
		
		int numRows = cells.size();
		// The grid must hold six week-row children; rows past cells.size() are hidden, so a
		// five-week month hides the sixth row.
		for (int i = 0; i < 6; i++) {
			LinearLayout weekRow = (LinearLayout) grid.getChildAt(i);
			if (i < numRows) {
				weekRow.setVisibility(View.VISIBLE);
				List<MonthCellDescriptor> week = cells.get(i);

				// Cell views are matched to descriptors by position, so a row needs at least as
				// many children as the week has days.
				for (int c = 0; c < week.size(); c++) {
					final MonthCellDescriptor cell = week.get(c);
					final View calendarCellView = weekRow.getChildAt(c);
					final TextView cellView = (TextView) calendarCellView.findViewById(R.id.tvDate);
					final TextView tvState = (TextView) calendarCellView.findViewById(R.id.tvState);
					final TextView tvMoney = (TextView) calendarCellView.findViewById(R.id.tvMoney);
					TextView tvLabels = (TextView) calendarCellView.findViewById(R.id.tvLabels);
					tvLabels.setVisibility(View.GONE);
					Date date = cell.getDate();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					final String dateStr = sdf.format(date);
					calendarCellView.setTag(dateStr);
					String cellDate = Integer.toString(cell.getValue());
					cellView.setText(cellDate);
					
					new Date();
					
					// Disables the cell first and re-enables it only when the date has a sub-order
					// with refundStatus "0".
					init(datasList, calendarCellView, tvState, tvMoney, dateStr);
					
					// With a null or empty selectedList the cell keeps whatever selected state it
					// already had.
					if(selectedList != null ){
						if(selectedList.size() > 0){
							boolean has = false;
							for(String date1 : selectedList){
								if(dateStr.equals(date1)){
									has = true;
									calendarCellView.setSelected(true);
									break;
								}
							}
							if(!has){
								calendarCellView.setSelected(false);
							}
						}
					}
					setSelected(calendarCellView, cellView, tvState, tvMoney);
					
					// Other-month cells are disabled and get colour 0, which is fully transparent,
					// so their text is hidden.
					if (cell.isCurrentMonth()) {
						if(!calendarCellView.isSelected()){
							cellView.setTextColor(context.getResources().getColor(R.color.color_main_text));
						}
						if(!calendarCellView.isSelected()){
							tvMoney.setTextColor(context.getResources().getColor(R.color.color_main_text));
						}
					} else {
						calendarCellView.setEnabled(false);
						cellView.setTextColor(0);
						tvMoney.setTextColor(0);
						tvState.setTextColor(0);
					}
					
					// Refund dates override any selection restored above; only the first sub-order
					// whose startDate matches is reported.
					if (datasList != null && refundList != null) {
						for(int j = 0; j < refundList.size(); j++){
							if (dateStr.equals(refundList.get(j))) {
								calendarCellView.setSelected(false);
								setSelected(calendarCellView, cellView, tvState, tvMoney);
								MyOrderDetailInfo.SubOrder order = null;
								for (int j1 = 0; j1 < datasList.size(); j1++) {
									if(dateStr.equals(datasList.get(j1).startDate)){
										order = datasList.get(j1);
										break;
									}
								}
								if(order != null){
									if(onDelDateListener != null){
										onDelDateListener.whichDate(order);
									}
								}
								break;
							}
						}
					}
					
					// Android delivers clicks only to enabled views, so only the cells left
					// enabled above respond.
					calendarCellView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Toggled before recolouring so that setSelected sees the new state.
							calendarCellView.setSelected(!calendarCellView.isSelected());
							setSelected(calendarCellView, cellView, tvState, tvMoney);
							
							if(selectedList.contains(dateStr)){
								selectedList.remove(dateStr);
							}else{
								selectedList.add(dateStr);
							}
					
							MyOrderDetailInfo.SubOrder order = null;
							for (MyOrderDetailInfo.SubOrder tOrder : datasList) {
								if(dateStr.equals(tOrder.startDate)){
									order = tOrder;
									break;
								}
							}
							if(order != null){
								if(onshowDateListener != null){
									onshowDateListener.showDate(order);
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
	 * Fills the state and price labels for one cell from the first sub-order whose startDate
	 * equals dateStr.
	 */
	private void init(List<MyOrderDetailInfo.SubOrder> datasList,
			final View calendarCellView, final TextView tvState, final TextView tvMoney, String dateStr) {
		calendarCellView.setEnabled(false);
		if(datasList != null){
			boolean hasData = false;
			for (MyOrderDetailInfo.SubOrder subOrder : datasList) {
				if(dateStr.equals(subOrder.startDate)){
					hasData = true;
					// Any other status leaves the cell disabled and its labels unchanged.
					if (subOrder.refundStatus.equals("0")) {
						
						calendarCellView.setEnabled(true);
						tvState.setText("已购");
						tvState.setTextColor(context.getResources().getColor(R.color.color_assist));
						tvMoney.setText("¥"+subOrder.datePrice);
					}
					break;
				}
			}
			// Labels are cleared only when no sub-order matches; with a null datasList they keep
			// their previous text.
			if(!hasData){
				tvState.setText("");
				tvMoney.setText("");
			}
		}
	}
	
	/**
	 * Selected cells show all three labels in the main text colour; unselected 已购 cells get the
	 * assist colour for the state label.
	 */
	private void setSelected(View calendarCellView, TextView cellView,TextView tvState, TextView tvMoney){
		if(calendarCellView.isSelected()){
			tvState.setTextColor(context.getResources().getColor(R.color.color_main_text));
			tvMoney.setTextColor(context.getResources().getColor(R.color.color_main_text));
			cellView.setTextColor(context.getResources().getColor(R.color.color_main_text));
			
		}else{
			if(tvState.getText().toString().equals("已购")){
				tvState.setTextColor(context.getResources().getColor(R.color.color_assist));
				tvMoney.setTextColor(context.getResources().getColor(R.color.color_main_text));
			}
			cellView.setTextColor(context.getResources().getColor(R.color.color_main_text));
			
		}
	}
}
