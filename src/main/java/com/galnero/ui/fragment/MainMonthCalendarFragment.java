/*
 * Shows a scrollable month calendar covering three months before to six months after server time,
 * with days marked from a month ticket list. The list is first read from cached JSON in user
 * preferences so the adapter can show it at once, then requested from the network when user info
 * exists. A successful response overwrites both the cache and the adapter's list. While the list
 * scrolls, a label shows the year and month of the first visible month. When the adapter reports a
 * date, the label updates and the host activity switches to a week calendar for that date.
 */
package com.galnero.ui.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.entity.MonthTicketInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.MonthTicketListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.MyTripActivity;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.view.calendar.month.CalendarPickerView;
import com.galnero.ui.view.calendar.month.MonthAdapter;
import com.galnero.ui.view.calendar.month.MonthDescriptor;
import com.galnero.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainMonthCalendarFragment extends BaseFragment implements
		View.OnClickListener, UrlHttpListener<String>, AbsListView.OnScrollListener,
		MonthAdapter.OnShowDateListener {
	private View rootView;

	/**
	 * Token passed with the ticket request and matched in onSuccess to pick the handler.
	 */
	private final int MONTH_TICKET_TOKEN = 0; // 月票数量请求
	private CalendarPickerView calendar;
	private UrlHttpManager httpManager;
	private List<MonthTicketInfo.MonthDay> monthDayList;
	private TextView tvTopDate;
	private CalendarPickerView dialogView;
	private AlertDialog theDialog;
	private Fragment mParentFragment;
	private SimpleDateFormat sdf;
	private String currentDate;
	private MonthAdapter adapter;

	@Override
	protected View initView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.fragment_main_month_calendar, null);
		findView();
		return rootView;
	}

	private void findView() {
		httpManager = UrlHttpManager.getInstance();
		// The same preference key is written in onSuccess, so a later launch starts from the last
		// good response.
		String cacheJson = UserPrefManager.getPrefString(
				"pref.new.ticket.list.json", "");
		if (!TextUtils.isEmpty(cacheJson)) {
			MonthTicketListParser parser = new MonthTicketListParser();
			parser.parser(cacheJson);
			monthDayList = parser.monthTicket.monthDayList;
		}
		if (GApp.instance().getUserInfo() != null) {
			requestMonthTickets();
		}

			// nextYear is six months after server time and lastYear three months before, so with
			// server time in March the range runs from the previous December to September.
			Calendar nextYear = Calendar.getInstance();
			nextYear.setTime(new Date(TimeUtil.getServerTime()));
			nextYear.add(Calendar.MONTH, 6);
			Calendar lastYear = Calendar.getInstance();
			lastYear.setTime(new Date(TimeUtil.getServerTime()));
			lastYear.add(Calendar.MONTH, -3);
			calendar = (CalendarPickerView) rootView
					.findViewById(R.id.calendar_view);
			tvTopDate = (TextView) rootView.findViewById(R.id.tvTopDate);
			sdf = new SimpleDateFormat("yyyy-MM");
			// Runs before the adapter is built, and the adapter takes the calendar's months,
			// weekday format, today, decorators and cells.
			setSingleMode(nextYear, lastYear);
			adapter = new MonthAdapter(getActivity(), calendar.months,
					calendar.weekdayNameFormat, calendar.today,
					calendar.decorators, calendar.cells);
			adapter.setOnShowDateListenner(this);
			calendar.setAdapter(adapter);
			// Without a cache the adapter starts with no ticket list until the network response
			// arrives.
			if (monthDayList != null) {
				adapter.setMonthList(monthDayList);
			}

	}

	/**
	 * Public so callers can refresh; the result arrives in onSuccess or onFailure with
	 * MONTH_TICKET_TOKEN.
	 */
	public void requestMonthTickets() {
		httpManager.getMonthTicketCount(this, MONTH_TICKET_TOKEN);
	}

	@Override
	protected void initData() {
		if (getArguments() != null) {
			ToastUtil.showShort(getArguments().getString("date"));
		}
	}

	private void setSingleMode(Calendar nextYear, Calendar lastYear) {
		// Selection is single-date and preselects server time, not device time.
		calendar.init(lastYear.getTime(), nextYear.getTime())
				.inMode(CalendarPickerView.SelectionMode.SINGLE)
				.withSelectedDate(new Date(TimeUtil.getServerTime()));
		// Registers this fragment so onScrollStateChanged can drive the top date label.
		calendar.setOnScrollListener(this);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Acts only while the dialog exists and is showing; its dimensions are released before the
		// configuration change and fixed again in a posted task, after the view has handled the
		// change.
		boolean wasShowing = theDialog != null && theDialog.isShowing();
		if (wasShowing) {
			dialogView.unfixDialogDimens();
		}
		super.onConfigurationChanged(newConfig);
		if (wasShowing) {
			dialogView.post(new Runnable() {
				@Override
				public void run() {
					dialogView.fixDialogDimens();
				}
			});
		}
	}

	public void setSelectDate(Date date) {
		// The null check covers calls made before initView has built the calendar.
		if (calendar != null)
			calendar.scrollToDate(date);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	public void setToday() {
		if (calendar != null) {
			calendar.scrollToDate(new Date(TimeUtil.getServerTime()));
		}
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		switch (token) {
		case MONTH_TICKET_TOKEN:
			// A failed result leaves the cached list and the adapter unchanged.
			if (resultData.isSuccess()) {
				UserPrefManager.setPrefString(
						"pref.new.ticket.list.json",
						resultData.getDataStr());
				MonthTicketListParser parser = (MonthTicketListParser) resultData
						.inflater();
				monthDayList = parser.monthTicket.monthDayList;
				adapter.setMonthList(monthDayList);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId,
			int token, BaseError error) {
		// Every failure shows the same generic network message, whatever the token.
		ToastUtil.showShort("网络出错了,请重新打开试试");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		/**
		 * 滚动停止状态
		 */
		case SCROLL_STATE_IDLE:
			tvTopDate.setVisibility(View.GONE);
			break;
		/**
		 * 触摸滑动状态
		 */
		case SCROLL_STATE_TOUCH_SCROLL:

		/**
		 * 惯性滑动状态
		 */
		case SCROLL_STATE_FLING:
			// Touch scrolling falls through to this case, so both touch and fling show the label.
			tvTopDate.setVisibility(View.VISIBLE);
			int position = calendar.getFirstVisiblePosition();
			MonthDescriptor m = (MonthDescriptor) calendar.getAdapter()
					.getItem(position);
			// If no month is found, the label keeps its previous text.
			if (m != null) {
				String formatDate = TimeUtil.dateFormatToString(m.getDate(),
						"yyyy-MM");
				tvTopDate.setText(formatDate.split("-")[0] + "年"
						+ formatDate.split("-")[1] + "月");
			
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * The cast requires the host to be MyTripActivity; any other host throws ClassCastException.
	 */
	@Override
	public void showDate(Date date) {
		// The yyyy-MM text is split on the hyphen and rejoined with 年 and 月, the same format used
		// while scrolling.
		currentDate = sdf.format(date);
		tvTopDate.setText(currentDate.split("-")[0] + "年"
				+ currentDate.split("-")[1] + "月");
		((MyTripActivity) getActivity()).getMainContentFragment()
				.switchToWeekCalendar(date);
	}
	
}
