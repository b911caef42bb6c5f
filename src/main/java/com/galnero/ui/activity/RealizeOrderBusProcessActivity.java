/*
 * Static screen that shows a layout explaining the custom shuttle service and its process, under a
 * fixed title. It makes no network requests, so the retry and result callbacks inherited from
 * SecondaryActivity are empty.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnero.R;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;

@Tag(getTagName = "RealizeOrderBusProcessActivity")
public class RealizeOrderBusProcessActivity extends SecondaryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realize_order_bus_process);
		initView();
	}

	private void initView() {
		// Passes no right-hand view to the title bar.
		setTitleView("定制班车及流程说明", null);
	}

	@Override
	public void onRetryClick() {

	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {

	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

	}

	/**
	 * Starts the screen without extras, and the screen reads none.
	 */
	public static void startActivity(Activity activity){
		Intent intent = new Intent(activity, RealizeOrderBusProcessActivity.class);
		activity.startActivity(intent);
	}


}
