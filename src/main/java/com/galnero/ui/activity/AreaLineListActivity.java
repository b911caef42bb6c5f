/*
 * Lists bus lines between a boarding area and an alighting area for one day, loaded page by page
 * through UrlHttpManager and shown by AreaLineAdapter. Every load goes through requestAreaSortLine
 * and comes back to onSuccess or onFailure under the REQUEST_LINE token, and all those paths share
 * pageIndex, startTime and the pending tempStartTime. A day change is held in tempStartTime and
 * becomes startTime only once a response arrives. The three filter pop-ups rewrite the areas or
 * time range in place and restart from page one. Filter options are filled once, from the first
 * response that carries all three lists.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.AreaInfo;
import com.galnero.entity.CityAreaInfo;
import com.galnero.entity.HistoryLineInfo;
import com.galnero.entity.LineTimeRangeInfo;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.error.NetworkError;
import com.galnero.network.parser.HistoryLinesParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.adapter.AreaLineAdapter;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.popuwindow.ChooseStringPopupWindow;
import com.galnero.ui.view.PullDownRefreshLayout;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Date;

@Tag(getTagName = "AreaLineListActivity")
public class AreaLineListActivity extends SecondaryActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener
{
	/**
	 * Token sent with each line-list request and matched in onSuccess and onFailure.
	 */
	private static final int REQUEST_LINE = 1;

	/**
	 * Rows asked for per page.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Request code for the DaySelectActivity pick, checked in onActivityResult.
	 */
	private static final int RESULT_SELECT_DATE = 1;

	/**
	 * Previous-day arrow icons; the small one marks the arrow as unusable while today is shown.
	 */
	private Drawable grayLeftDrawable;

	private Drawable smallGrayLeftDrawable;

	/**
	 * Boarding area from the intent; the on-area filter overwrites its areaId and areaName in
	 * place, so every later request uses the filtered area.
	 */
	private CityAreaInfo onSiteArea;

	private CityAreaInfo offSiteArea;

	/**
	 * One-based page to request next; onSuccess advances it only when a page returns rows, and
	 * every new search resets it to 1.
	 */
	private int pageIndex = 1;

	/**
	 * Day currently shown; onCreate replaces this with the "date" extra.
	 */
	private Date startTime = new Date();

	/**
	 * Day that has been requested but not yet confirmed by a response; null when no day change is
	 * pending.
	 */
	private Date tempStartTime = null;

	private ArrayList<HistoryLineInfo> areaLineArrayList = new ArrayList<HistoryLineInfo>();

	private ArrayList<LineTimeRangeInfo> timeRangeList = new ArrayList<LineTimeRangeInfo>();

	/**
	 * Filter options kept from the first complete response; null until then.
	 */
	private ArrayList<AreaInfo> onFilterAreaList, offFilterAreaList;

	/**
	 * Chosen time window; while null, no min or max time is sent.
	 */
	private LineTimeRangeInfo timeRangeInfo;

	private TextView tvPreDate, tvSelectedDate, tvNextDate, tvFilterTime, tvFilterOnSite, tvFilterOffSite;

	private View ivOnSiteSelected, ivOffSiteSelected, ivTimeSelected;

	private PullToRefreshListView listView;

	private AreaLineAdapter mAdapter;

	private View noContentDataLayout;

	private LinearLayout llTap;

	private ChooseStringPopupWindow onAreaPW, offAreaPW, timePW;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_line_list);
		Intent intent = getIntent();
		onSiteArea = (CityAreaInfo) intent.getSerializableExtra("onSiteArea");
		offSiteArea = (CityAreaInfo) intent.getSerializableExtra("offSiteArea");
		startTime = TimeUtil.converToDate(intent.getStringExtra("date"), "yyyy-MM-dd");
		// initView must run first because initData writes to the views it looks up.
		initView();
		initData();
	}

	private void initView()
	{
		grayLeftDrawable = getResources().getDrawable(R.drawable.icon_arrow_pre_day);
		smallGrayLeftDrawable = getResources().getDrawable(R.drawable.icon_arrow_pre_day_unclick);
		// Bounds are needed because setCompoundDrawables draws with the drawable's own bounds,
		// which are empty until set.
		grayLeftDrawable.setBounds(0, 0, grayLeftDrawable.getMinimumWidth(), grayLeftDrawable.getMinimumHeight());
		smallGrayLeftDrawable.setBounds(0, 0, smallGrayLeftDrawable.getMinimumWidth(),
				smallGrayLeftDrawable.getMinimumHeight());
		setTitleView("搜索结果", null);
		tvPreDate = (TextView) findViewById(R.id.tvPreDate);
		tvSelectedDate = (TextView) findViewById(R.id.tvSelectedDate);
		tvNextDate = (TextView) findViewById(R.id.tvNextDate);
		tvFilterTime = (TextView) findViewById(R.id.tvFilterTime);
		tvFilterOnSite = (TextView) findViewById(R.id.tvFilterOnSite);
		tvFilterOffSite = (TextView) findViewById(R.id.tvFilterOffSite);
		ivOnSiteSelected = (View) findViewById(R.id.ivOnSiteSelected);
		ivOffSiteSelected = (View) findViewById(R.id.ivOffSiteSelected);
		ivTimeSelected = (View) findViewById(R.id.ivTimeSelected);

		noContentDataLayout = (View) findViewById(R.id.noContentDataLayout);
		setNoDataLayoutTextView("当日没有车票，\n选择其他日期试一试");
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		llTap = (LinearLayout) findViewById(R.id.llTap);
		// The list itself only pulls up to load more, so onPullDownToRefresh stays empty;
		// pull-down refresh comes from the layout set up below.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnItemClickListener(this);
		mAdapter = new AreaLineAdapter(this, areaLineArrayList);
		listView.setAdapter(mAdapter);
		setSpecialScrollView(listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Loads the page at pageIndex for the current day; onSuccess appends it to the
				// rows.
				requestAreaSortLine(startTime);
			}
		});
		setPullDownRefresh(true, new PullDownRefreshLayout.OnPullDownListener()
		{

			@Override
			public void pullDownRefresh()
			{
				// Back to page one with an empty list before the current day is reloaded.
				pageIndex = 1;
				areaLineArrayList.clear();
				requestAreaSortLine(startTime);
			}
		});

		initChoosePW();

		tvPreDate.setOnClickListener(this);
		tvSelectedDate.setOnClickListener(this);
		tvNextDate.setOnClickListener(this);
		tvFilterTime.setOnClickListener(this);
		tvFilterOnSite.setOnClickListener(this);
		tvFilterOffSite.setOnClickListener(this);
	}

	@Override
	public void setNoDataLayoutTextView(String nodataStr)
	{
		TextView tvNoDataTip = (TextView) noContentDataLayout.findViewById(R.id.noDataTextView);
		tvNoDataTip.setText(nodataStr);
	};

	private void initChoosePW()
	{
		onAreaPW = (ChooseStringPopupWindow) findViewById(R.id.onAreaPW);
		offAreaPW = (ChooseStringPopupWindow) findViewById(R.id.offAreaPW);
		timePW = (ChooseStringPopupWindow) findViewById(R.id.timePW);

		onAreaPW.setOnChooseListener(new ChooseStringPopupWindow.OnChooseListener()
		{

			@Override
			public void choose(int position)
			{
				// The bounds check ignores a choice made before the options arrived;
				// refreshViewStatus runs whether or not the choice was applied.
				if (onFilterAreaList != null && position < onFilterAreaList.size())
				{
					AreaInfo areaInfo = onFilterAreaList.get(position);
					onSiteArea.areaId = areaInfo.areaId;
					onSiteArea.areaName = areaInfo.areaName;
					// 刷新界面
					showLoadingLayout();
					// With pageIndex at 1, onSuccess clears the old rows before adding the
					// filtered page.
					pageIndex = 1;
					requestAreaSortLine(startTime);
				}
				refreshViewStatus();
			}

			@Override
			public void close()
			{
				refreshViewStatus();
			}
		});

		offAreaPW.setOnChooseListener(new ChooseStringPopupWindow.OnChooseListener()
		{

			@Override
			public void choose(int position)
			{
				if (offFilterAreaList != null && position < offFilterAreaList.size())
				{
					AreaInfo areaInfo = offFilterAreaList.get(position);
					offSiteArea.areaId = areaInfo.areaId;
					offSiteArea.areaName = areaInfo.areaName;
					// 刷新界面
					showLoadingLayout();
					pageIndex = 1;
					requestAreaSortLine(startTime);
				}
				refreshViewStatus();
			}

			@Override
			public void close()
			{
				refreshViewStatus();
			}
		});

		timePW.setOnChooseListener(new ChooseStringPopupWindow.OnChooseListener()
		{

			@Override
			public void choose(int position)
			{
				if (timeRangeList != null && position < timeRangeList.size())
				{
					LineTimeRangeInfo timeInfo = timeRangeList.get(position);
					timeRangeInfo = timeInfo;
					// 刷新界面
					showLoadingLayout();
					pageIndex = 1;
					requestAreaSortLine(startTime);
				}
				refreshViewStatus();
			}

			@Override
			public void close()
			{
				refreshViewStatus();
			}
		});
	}

	private void initData()
	{
		setSelectedDateTextView(startTime);
		showLoadingLayout();
		// 搜索区域第一天
		requestAreaSortLine(startTime);
	}

	/**
	 * Keeps the filter tabs in step with the pop-ups: a tab is selected while its pop-up is shown.
	 * Once the pop-up is closed, the area marker shows only when the chosen option has an areaId
	 * above 0, and the time marker only when a position other than 0 is chosen.
	 */
	private void refreshViewStatus()
	{
		if (onAreaPW.getVisibility() == View.VISIBLE)
		{
			tvFilterOnSite.setSelected(true);
		} else
		{
			if (onFilterAreaList != null && onFilterAreaList.size() > onAreaPW.getChoosePosition())
			{
				if (onFilterAreaList.get(onAreaPW.getChoosePosition()).areaId > 0)
				{
					ivOnSiteSelected.setVisibility(View.VISIBLE);
				} else
				{
					ivOnSiteSelected.setVisibility(View.GONE);
				}
			} else
			{
				ivOnSiteSelected.setVisibility(View.GONE);
			}

			tvFilterOnSite.setSelected(false);
		}

		if (offAreaPW.getVisibility() == View.VISIBLE)
		{
			tvFilterOffSite.setSelected(true);
		} else
		{
			if (offFilterAreaList != null && offFilterAreaList.size() > offAreaPW.getChoosePosition())
			{
				if (offFilterAreaList.get(offAreaPW.getChoosePosition()).areaId > 0)
				{
					ivOffSiteSelected.setVisibility(View.VISIBLE);
				} else
				{
					ivOffSiteSelected.setVisibility(View.GONE);
				}
			} else
			{
				ivOffSiteSelected.setVisibility(View.GONE);
			}

			tvFilterOffSite.setSelected(false);
		}

		if (timePW.getVisibility() == View.VISIBLE)
		{
			tvFilterTime.setSelected(true);
		} else
		{
			if (timePW.getChoosePosition() == 0)
			{
				ivTimeSelected.setVisibility(View.GONE);
			} else
			{
				ivTimeSelected.setVisibility(View.VISIBLE);
			}

			tvFilterTime.setSelected(false);
		}

		// Pull-down refresh is turned off while any pop-up is open and turned back on when all are
		// closed.
		if (onAreaPW.getVisibility() != View.VISIBLE && offAreaPW.getVisibility() != View.VISIBLE
				&& timePW.getVisibility() != View.VISIBLE)
		{
			setPullDownRefresh(true);// 恢复刷新
		} else
		{
			setPullDownRefresh(false);// 停止刷新
		}
	}

	private void setSelectedDateTextView(Date date)
	{
		// Today gets a suffix on the label and a greyed previous-day arrow, which matches onClick
		// ignoring tvPreDate on today.
		boolean isToday = TimeUtil.isToday(date);
		if (isToday)
		{
			tvSelectedDate.setText(TimeUtil.dateFormatToString(date, "yyyy-MM-dd") + " 今天");
			tvPreDate.setTextColor(getResources().getColor(R.color.color_other_hint_text));
			tvPreDate.setCompoundDrawables(smallGrayLeftDrawable, null, null, null);
		} else
		{
			tvSelectedDate.setText(TimeUtil.dateFormatToString(date, "yyyy-MM-dd"));
			tvPreDate.setTextColor(getResources().getColor(R.color.color_main_text));
			tvPreDate.setCompoundDrawables(grayLeftDrawable, null, null, null);
		}
	}

	private void showNoContentDataLayout()
	{
		noContentDataLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public void showContentLayout()
	{
		// Also hides the empty-day layout, so a previous empty result does not stay on screen.
		super.showContentLayout();
		noContentDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRetryClick()
	{
		showLoadingLayout();
		// Retries the pending day if its load failed, otherwise the current day; pageIndex is kept
		// as it was.
		requestAreaSortLine(tempStartTime == null ? startTime : tempStartTime);
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token)
	{
		switch (token)
		{
		case REQUEST_LINE:
			// Both refresh indicators and any progress dialog are ended before the content is
			// shown, whatever the result.
			listView.onRefreshComplete();
			onStopPullDownRefresh();
			dismissDialog();
			showContentLayout();
			if (resultData.isSuccess())
			{
				llTap.setVisibility(View.VISIBLE);
				HistoryLinesParser parser = (HistoryLinesParser) resultData.inflater();
				ArrayList<HistoryLineInfo> serverList = parser.list;
				// Date and filter changes reset pageIndex without clearing the list, so page 1
				// replaces the old rows here.
				if (pageIndex == 1)
				{
					areaLineArrayList.clear();
				}
				if (serverList != null && serverList.size() > 0)
				{
					areaLineArrayList.addAll(serverList);
					mAdapter.refreshList(areaLineArrayList);
					// Example: a first page of 20 rows moves pageIndex to 2, so the next pull-up
					// asks for page 2; an empty page leaves pageIndex where it was.
					pageIndex++;
				} else
				{
					// An empty first page shows the empty-day layout; an empty later page only
					// shows a toast.
					if (pageIndex == 1)
					{
						showNoContentDataLayout();
					} else
					{
						ToastUtil.showShort("无更多数据");
					}
				}
				// 筛选条件按照历史线路接口数据为准
				setFilterListData(parser.onAreaList, parser.offAreaList, parser.timeRangeList);
			} else
			{
				setErrorLayoutTextView(resultData.getMsg() + "[" + resultData.code + "]");
				showErrorLayout();
			}
			// The pending day is committed even when the server reports an error, so the label and
			// later pages follow the day just requested; onFailure leaves it pending so that retry
			// reloads it.
			if (tempStartTime != null)
			{
				startTime = tempStartTime;
				tempStartTime = null;
				setSelectedDateTextView(startTime);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error)
	{
		switch (token)
		{
		case REQUEST_LINE:
			listView.onRefreshComplete();
			onStopPullDownRefresh();
			dismissDialog();
			// A NetworkError shows the no-network layout and any other error shows the generic
			// error layout, each with the response code in brackets.
			if (error instanceof NetworkError)
			{
				setErrorLayoutTextView(getResources().getString(R.string.default_nonetwork_str) + "[" + responseCode
						+ "]");
				showNoNetworkLayout();
			} else
			{
				setErrorLayoutTextView(getResources().getString(R.string.default_error_str) + "[" + responseCode + "]");
				showErrorLayout();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case RESULT_SELECT_DATE:
				if (data != null)
				{
					String dateStr = data.getStringExtra("dateStr");
					if (!StringUtil.isEmptyString(dateStr))
					{
						// The picked day gets a midnight time added before it is parsed.
						Date selectedDate = TimeUtil.converToDate(dateStr + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
						Date todayDate = new Date();
						// When compareDates returns -1 for the pick against now, the pick is
						// rejected with a toast; otherwise a load starts only if the pick differs
						// from startTime.
						if (TimeUtil.compareDates(selectedDate, todayDate) != -1)
						{
							if (TimeUtil.compareDates(startTime, selectedDate) != 0)
							{
								pageIndex = 1;
								tempStartTime = selectedDate;
								showProgressDialog("数据加载中...");
								// 搜索区域其他日期
								requestAreaSortLine(tempStartTime);
							}
						} else
						{
							ToastUtil.showShort("选择的日期不能小于今天");
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void requestAreaSortLine(Date startTime)
	{
		// The parameter hides the startTime field; callers pass either the field or tempStartTime,
		// and the test below compares object identity, so only the tempStartTime instance keeps
		// the pending day.
		String startTimeStr = "";
		// A request for any date other than the pending one drops the pending date.
		if (startTime != tempStartTime)
		{
			tempStartTime = null;
		}
		if (startTime != null)
		{
			// A null date is sent as an empty string.
			startTimeStr = TimeUtil.dateFormatToString(startTime, "yyyy-MM-dd");
		}
		String minTime = null;
		String maxTime = null;
		if (timeRangeInfo != null)
		{
			minTime = timeRangeInfo.minTime;
			maxTime = timeRangeInfo.maxTime;
		}
		// Each side is sent as a city code plus an area id, with the time window and paging; the
		// response arrives in onSuccess or onFailure.
		UrlHttpManager.getInstance().requestAreaLineList(this, onSiteArea.cityCode, onSiteArea.areaId,
				offSiteArea.cityCode, offSiteArea.areaId, startTimeStr, minTime, maxTime, pageIndex, PAGE_SIZE,
				REQUEST_LINE);
	}

	private void setFilterListData(ArrayList<AreaInfo> onAreaList, ArrayList<AreaInfo> offAreaList,
			ArrayList<LineTimeRangeInfo> timeList)
	{
		// Options are built only while a stored list is still null; once all three are set, later
		// responses never change them.
		if (this.onFilterAreaList == null || this.offFilterAreaList == null || this.timeRangeList == null)
		{
			if (onAreaList == null || offAreaList == null || timeList == null)
			{
				// 第一次进来筛选条件有为空的则不显示筛选条件选项
				llTap.setVisibility(View.GONE);
				return;

			}
			llTap.setVisibility(View.VISIBLE);
			this.onFilterAreaList = onAreaList;
			this.offFilterAreaList = offAreaList;
			this.timeRangeList = timeList;

			ArrayList<String> onStrList = new ArrayList<String>();
			int onSelectedPosition = 0;
			for (int i = 0; i < this.onFilterAreaList.size(); i++)
			{
				AreaInfo areaInfo = this.onFilterAreaList.get(i);
				onStrList.add(areaInfo.areaName);
				// Pre-selects the option whose areaId matches the current area: 0 if none matches,
				// and the last match if several do.
				if (onSiteArea.areaId == areaInfo.areaId)
				{
					onSelectedPosition = i;
				}
			}
			onAreaPW.setData(onStrList, onSelectedPosition);

			int offSelectedPosition = 0;
			ArrayList<String> offStrList = new ArrayList<String>();
			for (int i = 0; i < this.offFilterAreaList.size(); i++)
			{
				AreaInfo areaInfo = this.offFilterAreaList.get(i);
				offStrList.add(areaInfo.areaName);
				if (offSiteArea.areaId == areaInfo.areaId)
				{
					offSelectedPosition = i;
				}
			}
			offAreaPW.setData(offStrList, offSelectedPosition);

			ArrayList<String> timeStrList = new ArrayList<String>();
			for (LineTimeRangeInfo info : this.timeRangeList)
			{
				timeStrList.add(info.name);
			}
			// The time filter always starts at position 0, which refreshViewStatus treats as no
			// time filter.
			timePW.setData(timeStrList, 0);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tvPreDate:
			// Going back is ignored while today is shown; going forward has no limit.
			boolean isToday = TimeUtil.isToday(startTime);
			if (!isToday)
			{
				pageIndex = 1;
				// The new day stays pending until a response confirms it in onSuccess.
				tempStartTime = TimeUtil.getRelativeDate(startTime, -1);
				showProgressDialog("数据加载中...");
				// 搜索区域其他日期
				requestAreaSortLine(tempStartTime);
			}
			break;
		case R.id.tvSelectedDate:
			DaySelectActivity.startThisActivty(this, TimeUtil.dateFormatToString(startTime, "yyyy-MM-dd"), onSiteArea,
					offSiteArea, RESULT_SELECT_DATE);
			break;
		case R.id.tvNextDate:
			pageIndex = 1;
			tempStartTime = TimeUtil.getRelativeDate(startTime, 1);
			showProgressDialog("数据加载中...");
			// 搜索区域其他日期
			requestAreaSortLine(tempStartTime);
			break;
		case R.id.tvFilterOnSite:
			// Opening one pop-up closes the other two; tapping the same tab again closes it.
			if (onAreaPW.getVisibility() == View.GONE)
			{
				onAreaPW.setVisibility(View.VISIBLE);
				offAreaPW.setVisibility(View.GONE);
				timePW.setVisibility(View.GONE);
			} else
			{
				onAreaPW.setVisibility(View.GONE);
			}
			refreshViewStatus();
			break;
		case R.id.tvFilterOffSite:
			if (offAreaPW.getVisibility() == View.GONE)
			{
				offAreaPW.setVisibility(View.VISIBLE);
				onAreaPW.setVisibility(View.GONE);
				timePW.setVisibility(View.GONE);
			} else
			{
				offAreaPW.setVisibility(View.GONE);
			}
			refreshViewStatus();
			break;
		case R.id.tvFilterTime:
			if (timePW.getVisibility() == View.GONE)
			{
				timePW.setVisibility(View.VISIBLE);
				onAreaPW.setVisibility(View.GONE);
				offAreaPW.setVisibility(View.GONE);
			} else
			{
				timePW.setVisibility(View.GONE);
			}
			refreshViewStatus();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			// List positions count header views, so the headers are subtracted before the adapter
			// is read; an exception from a bad position is printed and ignored.
			position = position - listView.getRefreshableView().getHeaderViewsCount();
			HistoryLineInfo lineInfo = mAdapter.getItem(position);
			if (lineInfo != null)
			{
				// Opens the detail page for this line's code and the current startTime.
				WebViewActivity
						.startThisActivity(
								this,
								"班次详情",
								String.format(
										"http://jump.shuttle.example/common/load?webapp=direct-bus&line_code=%s&start_date=%s&use_native_page=false",
										lineInfo.lineCode, TimeUtil.dateFormatToString(startTime, "yyyy-MM-dd")));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void startThisActivity(Activity context, CityAreaInfo onSiteArea, CityAreaInfo offSiteArea,
			int lineType, String date)
	{
		// onCreate reads the area and date extras.
		Intent intent = new Intent(context, AreaLineListActivity.class);
		intent.putExtra("onSiteArea", onSiteArea);
		intent.putExtra("offSiteArea", offSiteArea);
		intent.putExtra("lineType", lineType);
		intent.putExtra("date", date);
		// If an instance already exists in the task, the activities above it are cleared.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

}
