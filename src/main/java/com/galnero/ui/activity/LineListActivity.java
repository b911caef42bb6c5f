/*
 * Shows the bus lines found between a start and an end address. The addresses come either from
 * serialized extras set by startThisActivity or from separate scheme fields read through
 * SchemeIntent. findView builds a LineListPage inside the content frame, and that page loads and
 * shows the data. Other code passes in the time ranges through setTimeRangeList and can show the
 * empty state through setNoBusLayout. The top-right text view opens a popup of those ranges, and
 * picking a range reloads the page for that time window. An EventBus subscription, held from
 * onCreate until onDestroy, reloads the list when a JoinLineSuccessEvent is posted.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.AddressInfo;
import com.galnero.entity.BusinessEventInfo;
import com.galnero.entity.LineTimeRangeInfo;
import com.galnero.event.JoinLineSuccessEvent;
import com.galnero.methods.BusinessEventHelper;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.page.LineListPage;
import com.galnero.ui.popuwindow.ChooseStringPopupWindow;
import com.galnero.widget.SchemeIntent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@Tag(getTagName = "LineListActivity")
public class LineListActivity extends SecondaryActivity implements View.OnClickListener {

	private final int HAS_OPEN = 0;
	private final int READY_OPEN = 1;

	private static final int REQUEST_CODE_CITY = 2;
	private static final int RESULT_LOGIN = 1;
	private FrameLayout contentLayout;
	private Button btStartNewLine;
	private AddressInfo startAddress;
	private AddressInfo endAddress;
	private String startTime;
	
	private LineListPage linelistPage;
	private ArrayList<LineTimeRangeInfo> timeRangeList;
	private ChooseStringPopupWindow onTimePW;
	private int selectPosition;
	private String selectMinTime;
	private String selectMaxTime;
	private TextView topRightView;
	private RelativeLayout rlNoBus;
	private TextView errorTextView;
	boolean isNeedUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting at 0 makes the popup highlight the first time range until the user picks
		// another.
		selectPosition = 0;

		Intent intent = getIntent();
		// The serialized path needs both addresses. startTime is optional and stays null when the
		// two-argument startThisActivity was used.
		if (intent.hasExtra("startAddress") && intent.hasExtra("endAddress")) {
			startAddress = (AddressInfo) intent.getSerializableExtra("startAddress");
			endAddress = (AddressInfo) intent.getSerializableExtra("endAddress");
			startTime = intent.getStringExtra("startTime");
		} else {
			startAddress = new AddressInfo();
			endAddress = new AddressInfo();

			SchemeIntent intentDetect = new SchemeIntent(intent);

			startAddress.mainAddress = intentDetect.getStringExtra("on_site");
			// Coordinates missing from the scheme default to 0.
			startAddress.latitude = intentDetect.getDoubleExtra("on_site_lat", 0);
			startAddress.longitude = intentDetect.getDoubleExtra("on_site_lng", 0);
			startAddress.cityCode = intentDetect.getStringExtra("on_city_code");

			endAddress.mainAddress = intentDetect.getStringExtra("off_site");
			endAddress.latitude = intentDetect.getDoubleExtra("off_site_lat", 0);
			endAddress.longitude = intentDetect.getDoubleExtra("off_site_lng", 0);
			endAddress.cityCode = intentDetect.getStringExtra("off_city_code");
		}

		// This must run before setTitleView, because setTitleView receives topRightView and the
		// field is null until this call creates it.
		initTopRightView();
		setTitleView("搜索结果", topRightView);
		// findView calls findViewById, so the layout must be inflated first. findView also passes
		// startAddress and endAddress to the page, so those must already be set above.
		setContentView(R.layout.activity_line_list);
		findView();
		
		// Registering after findView means linelistPage already exists when onEvent is called.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * The popup view is looked up and wired once. Its labels are rebuilt from timeRangeList on
	 * every call, so a list replaced through setTimeRangeList shows up the next time the popup
	 * opens. The caller must ensure timeRangeList is non-null and non-empty.
	 */
	private void initChoosePW() {
		if (onTimePW == null) {
			onTimePW = (ChooseStringPopupWindow) findViewById(R.id.onTimePW);
			onTimePW.setGravity(Gravity.TOP);
			onTimePW.setOnChooseListener(new ChooseStringPopupWindow.OnChooseListener() {
				
				@Override
				public void choose(int position) {
					selectPosition = position;
					// Labels are added in the same order as timeRangeList, so the chosen position
					// indexes the list directly. For example, tapping the second label reads
					// timeRangeList.get(1) and reloads the page with its minTime and maxTime.
					LineTimeRangeInfo curInfo = timeRangeList.get(position);
					selectMinTime = curInfo.minTime;
					selectMaxTime = curInfo.maxTime;
					
					linelistPage.initDataByTime(selectMinTime, selectMaxTime);
				}

				@Override
				public void close() {
				}
			});
		}
		
		ArrayList<String> dataList = new ArrayList<String>();
		for (int i = 0; i < timeRangeList.size(); i++) {
			LineTimeRangeInfo curInfo = timeRangeList.get(i);
			dataList.add(curInfo.name);
		}
		onTimePW.setData(dataList, selectPosition);
	}
	
	private void findView() {
		btStartNewLine = (Button) findViewById(R.id.btStartNewLine);
		contentLayout = (FrameLayout) findViewById(R.id.flContent);
		rlNoBus = (RelativeLayout) findViewById(R.id.rlNoBus);
		errorTextView = (TextView) findViewById(R.id.errorTextView);
		
		showLoadingLayout();
		
		// The page is always created in the HAS_OPEN mode, and the loading layout stays up until
		// the page reports back.
		linelistPage = new LineListPage(this, HAS_OPEN, startAddress, endAddress, startTime);
		contentLayout.addView(linelistPage.initView());
		linelistPage.initData();
		
		btStartNewLine.setOnClickListener(this);
	}
	
	private void initTopRightView() {
		topRightView = new TextView(this);
		topRightView.setTextSize(10);
		topRightView.setTextColor(Color.WHITE);
		topRightView.setText("时间\n筛选");
		topRightView.setOnClickListener(this);
	}
	
	/**
	 * Shows the empty-result panel with the given message. INVISIBLE hides the filter button but
	 * keeps its space in the title bar.
	 */
	public void setNoBusLayout(String message) {
		showContentLayout();
		rlNoBus.setVisibility(View.VISIBLE);
		errorTextView.setText(message);
		topRightView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {

	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

	}

	@Override
	public void onRetryClick() {
		// A retry repeats the opened-line list request without changing the current time filter
		// fields.
		showContentLayout();
		linelistPage.hasOpenListList();
		linelistPage.requestLineListData();
	}

	@Override
	public void onClick(View v) {
		// topRightView is created in code without a layout id, so its clicks fall through to
		// default and are matched by reference.
		switch (v.getId()) {
		case R.id.btStartNewLine:
			linelistPage.startNewLine();
			break;

		default:
			if (v == topRightView) {
				// The analytics event is saved before the empty check, so every tap is recorded
				// even when there is nothing to filter.
				BusinessEventInfo info = new BusinessEventInfo("fil",0);
				BusinessEventHelper.getInstance().saveEventInfo(info);
				if (timeRangeList == null || timeRangeList.size() == 0) {
					// 数据为空,不需要筛选
					return;
				}
				initChoosePW();
				// Each tap toggles the popup between VISIBLE and GONE.
				onTimePW.setVisibility(onTimePW.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
			break;
		}
	}

	public static void startThisActivity(Activity mActivity, AddressInfo start, AddressInfo end) {
		Intent intent = new Intent(mActivity, LineListActivity.class);
		intent.putExtra("startAddress", start);
		intent.putExtra("endAddress", end);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Same as the overload above, but also carries startTime into onCreate.
	 */
	public static void startThisActivity(Activity mActivity, AddressInfo start, AddressInfo end, String startTime) {
		Intent intent = new Intent(mActivity, LineListActivity.class);
		intent.putExtra("startAddress", start);
		intent.putExtra("endAddress", end);
		intent.putExtra("startTime", startTime);
		mActivity.startActivity(intent);
	}

	@Override
	protected void onResume() {
		isNeedUpdate = false;
		super.onResume();
	}
	
	/**
	 * greenrobot EventBus delivers posted JoinLineSuccessEvent objects to this method by its
	 * onEvent name. The page resets its list state and then fetches the lines again.
	 */
	public void onEvent(JoinLineSuccessEvent baseEvent) {
		linelistPage.readyListInit();
		linelistPage.requestLineListData();
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Only the result code is checked, so any child activity that returns RESULT_OK closes
		// this screen.
		switch (arg1) {
		case Activity.RESULT_OK:
			finish();
			break;

		default:
			break;
		}
	}

	public void setTimeRangeList(ArrayList<LineTimeRangeInfo> mTimeRangeList) {
		// The list is stored by reference, and the next initChoosePW builds its labels from it.
		timeRangeList = mTimeRangeList;
	}
}
