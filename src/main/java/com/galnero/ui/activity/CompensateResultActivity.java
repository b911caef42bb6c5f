/*
 * Shows the late-arrival compensation result for one trip line and picks one of three content
 * fragments based on server replies. onCreate reads the line and any earlier state from the
 * launching Intent, then asks the server for an existing compensation record. A success means a
 * claim already exists. A reply whose code equals NO_COMPENSATE_STATE triggers a second request
 * asking whether a claim can be filed, and any other reply shows an error layout. compState,
 * shared by all callbacks, decides in whichFragment which cached fragment fills the container, and
 * finish hands it back to the caller, while a handler redraws the server-clock subtitle every
 * second until onDestroy.
 */
package com.galnero.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.CompensateState;
import com.galnero.entity.ValidLineInfo;
import com.galnero.event.LateCompensateEvent;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.error.NetworkError;
import com.galnero.network.parser.CompensateStateParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.fragment.CompensateApplyForFragment;
import com.galnero.ui.fragment.CompensateCanotFragment;
import com.galnero.ui.fragment.CompensateStateFragment;
import com.galnero.ui.fragment.MyBusLineFragment;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * describition: 延误赔付结果页面，这边分三个状态，第一态可申请，第二态不可申请，第三态已申请
 */
@Tag(getTagName = "CompensateResultActivity")
@SuppressLint("NewApi")
public class CompensateResultActivity extends SecondaryActivity  {

	/**
	 * Values of compState. The three small ones each select a fragment; NO_COMPENSATE_STATE is
	 * both the starting state and the server result code that means no record exists yet.
	 */
	public static final int CAN_COMPENSATE = -1;
	public static final int CANOT_COMPENSATE = -2;
	public static final int IN_COMPENSATE = 1;
	public static final int NO_COMPENSATE_STATE = 10010107;
	
	/**
	 * Read from the ToMyTrip extra and passed to the status fragment when it is built.
	 */
	private boolean isToMyTrip = true;

	private CompensateState compensateState;
	private CompensateApplyForFragment compensateApplyForFragment;
	private CompensateCanotFragment compensateCanotFragment;
	private CompensateStateFragment compensateStateFragment;
	/**
	 * Current page state, also returned to the caller in finish.
	 */
	private int compState;
	private ValidLineInfo validLineInfo;

	/**
	 * Task codes that route onSuccess and onFailure: 6 for the record lookup, 7 for the can-file
	 * check.
	 */
	private static final int REQUEST_GET_COMPENSATE = 6;
	private static final int REQUEST_GET_COMPENSATE_CAN_SHOW = 7;

	/**
	 * 处理时间
	 */
	private Handler handler = new Handler() {

		// Each tick redraws the clock and schedules the next tick a second later, so a single
		// message keeps the loop alive until onDestroy removes it.
		@Override
		public void handleMessage(Message msg) {
			setTime();
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compenstate_resutlt);
		initView();
		Intent intent = getIntent();
		compState = NO_COMPENSATE_STATE;
		// getExtras() is used without a null check. Start this page only through a
		// startThisActivity: these put all three extras, CompensateCanotFragment's only the line.
		compensateState = (CompensateState) intent.getExtras().getSerializable(CompensateState);
		validLineInfo = (ValidLineInfo) intent.getExtras().getSerializable(ValidLineInfo);
		
		isToMyTrip = intent.getExtras().getBoolean(ToMyTrip);
		
		// The loading layout stays until a callback swaps it; initView already drew the time once,
		// so the first tick comes a second later.
		showLoadingLayout();
		requestCompensate(validLineInfo, this, REQUEST_GET_COMPENSATE);
		handler.sendEmptyMessageDelayed(0, 1000);

	}
	
	/**
	 * 设置时间
	 */
	private void setTime() {

		// The server clock value goes through Long.valueOf into a Date and is shown as
		// hours:minutes:seconds, and the title text is set again on every tick.
		String time = TimeUtil.dateFormatToString(new Date(
				Long.valueOf(TimeUtil.getServerTime())), "HH:mm:ss");

		setTitleView("迟到赔付", null);
		setTitle2TextView("(" + time + ")");

	}

	private void initView() {
		setTime();
	}

	private void setFragment(BaseFragment baseFragment) {

		// Skipped once the activity is finishing; commitAllowingStateLoss lets a late network
		// reply still replace the fragment after the state was saved.
		if (!isFinishing()) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.flContent, baseFragment);
			transaction.commitAllowingStateLoss();
		}

	}

	/**
	 * 选择哪个fragment
	 */
	private void whichFragment() {
		if (compState == CAN_COMPENSATE) {// CAN_COMPENSATE、CANOT_COMPENSATE、IN_COMPENSATE为有效值，如有其它情况，则再次请求
			// Each fragment is built once, with the values held at that moment, and reused on
			// later switches.
			if (compensateApplyForFragment == null) {
				compensateApplyForFragment = new CompensateApplyForFragment(
						validLineInfo, new CompensateApplyForFragment.ApplyForSuccessListener() {

							@Override
							public void doSuccess() {
								// After a successful application the record is fetched again, and
								// a success reply then moves the page to IN_COMPENSATE.
								requestCompensate(validLineInfo,
										CompensateResultActivity.this, REQUEST_GET_COMPENSATE);
							}
						});
			}
			setFragment(compensateApplyForFragment);
		} else if (compState == CANOT_COMPENSATE) {
			if (compensateCanotFragment == null) {
				compensateCanotFragment = new CompensateCanotFragment(
						validLineInfo);
			}
			setFragment(compensateCanotFragment);
		} else if (compState == IN_COMPENSATE) {
			if (compensateStateFragment == null) {
				compensateStateFragment = new CompensateStateFragment(
						compensateState, isToMyTrip);
			}
			setFragment(compensateStateFragment);

		} else {
			showLoadingLayout();
			requestCompensate(validLineInfo,
					CompensateResultActivity.this, REQUEST_GET_COMPENSATE);
		}
	}

	/**
	 * Static so other screens can run the same lookup with their own listener; sends the order
	 * number and the line's start date formatted as year-month-day with dashes.
	 */
	public static void requestCompensate(ValidLineInfo vali,
			UrlHttpListener<String> listener, int taskCode) {
		UrlHttpManager.getInstance().getCompensate(listener,
				vali.orderNumber, TimeUtil.dateFormatToString(vali.startTime, "yyyy-MM-dd"),
				
				taskCode);
	}
	/**
	 * Same parameters as requestCompensate, aimed at the check of whether a claim may be filed.
	 */
	public static void requestCompensateCanShow(ValidLineInfo vali,
			UrlHttpListener<String> listener, int taskCode) {
		UrlHttpManager.getInstance().getCanShowCompensate(listener,
				vali.orderNumber, TimeUtil.dateFormatToString(vali.startTime, "yyyy-MM-dd"),
				taskCode);
	}

	@Override
	public void onSuccess(ResultData resultData, int responseCode, int taskCode) {
		if (taskCode == REQUEST_GET_COMPENSATE) {
			if (resultData.isSuccess()) {
				// Any successful lookup means a claim exists; the parsed state replaces the
				// Intent's copy only when non-null, otherwise the launcher's copy is kept.
				compState = IN_COMPENSATE;
				CompensateStateParser p = (CompensateStateParser) resultData.inflater();
				if (p.compensateState != null) {
					this.compensateState = p.compensateState;
				}
				showContentLayout();
				whichFragment();
			} else {
				// This code is not treated as an error: it means no claim exists yet, so the
				// can-file check then chooses between the apply page and the cannot page.
				if (resultData.code == NO_COMPENSATE_STATE) {
					compState = NO_COMPENSATE_STATE;
					requestCompensateCanShow(validLineInfo,
							this, REQUEST_GET_COMPENSATE_CAN_SHOW);
					
				} else {

					// The server message, or the default error text when empty, is followed by the
					// code in brackets, so message "X" with code 500 reads "X[500]".
					if (!TextUtils.isEmpty(resultData.getMsg()))
						setErrorLayoutTextView(resultData.getMsg()
								+ "["+resultData.code+"]");
					else
						setErrorLayoutTextView(getResources().getString(
							R.string.default_error_str) + "["+resultData.code+"]");
					showErrorLayout();
				}
			}

		} else if (taskCode == REQUEST_GET_COMPENSATE_CAN_SHOW) {
			// Only code 0 allows applying; any other code, and also a failed check in onFailure,
			// leads to the cannot page.
			if (resultData.code == 0) {
				compState = CAN_COMPENSATE;
			} else {
				compState = CANOT_COMPENSATE;
			}
			showContentLayout();
			whichFragment();
		}

	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskCode,
			int requestTaskCode, BaseError error) {
		// Routed on requestTaskCode; a failed can-file check degrades to the cannot page instead
		// of an error layout.
		if (requestTaskCode == REQUEST_GET_COMPENSATE_CAN_SHOW) {
			compState = CANOT_COMPENSATE;
			showContentLayout();
			whichFragment();
		} else {
			if (error instanceof NetworkError) {
				setErrorLayoutTextView(getResources().getString(
						R.string.default_nonetwork_str) + "["+responseCode+"]");
				showNoNetworkLayout();
			} else {
				setErrorLayoutTextView(getResources().getString(
						R.string.default_error_str) + "["+responseCode+"]");
				showErrorLayout();
			}
		}
	}

	@Override
	public void onRetryClick() {
		// Retries only the first lookup; the rest of the chain follows from its reply.
		requestCompensate(validLineInfo, this, REQUEST_GET_COMPENSATE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Always returns RESULT_OK with the last compState under "state" and posts
		// LateCompensateEvent; back presses also pass through here via the default onBackPressed.
		Intent intent = new Intent();
		intent.putExtra("state", compState);
		setResult(RESULT_OK, intent);
		EventBus.getDefault().post(new LateCompensateEvent());
		super.finish();
	}

	/**
	 * Extra keys. In expressions these names resolve to the strings, while in type positions such
	 * as the casts in onCreate they still name the entity classes.
	 */
	private final static String CompensateState = "CompensateState";
	private final static String ValidLineInfo = "ValidLineInfo";
	private final static String ToMyTrip = "ToMyTrip";
	
	/**
	 * The result reaches the given activity's onActivityResult under request code back.
	 */
	public static void startThisActivity(Activity activity, boolean ToMyTrip, ValidLineInfo validLineInfo, CompensateState compensateState, int back) {
		Intent intent = new Intent(activity, CompensateResultActivity.class);
		intent.putExtra(CompensateState, compensateState);
		intent.putExtra(ValidLineInfo, validLineInfo);
		intent.putExtra(CompensateResultActivity.ToMyTrip, ToMyTrip);
		activity.startActivityForResult(intent, back);
	}
	public static void startThisActivity(MyBusLineFragment fragment, 
			boolean ToMyTrip, 
			ValidLineInfo validLineInfo, 
			CompensateState compensateState, 
			int back) {
		// Fragment variant: the result goes to the fragment's own onActivityResult instead of its
		// activity's.
		Intent intent = new Intent(fragment.getActivity(), CompensateResultActivity.class);
		intent.putExtra(CompensateState, compensateState);
		intent.putExtra(ValidLineInfo, validLineInfo);
		intent.putExtra(CompensateResultActivity.ToMyTrip, ToMyTrip);
		fragment.startActivityForResult(intent, back);
	}
}
