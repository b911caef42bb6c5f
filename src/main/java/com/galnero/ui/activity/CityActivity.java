/*
 * City search screen: each change to the search text is passed to the CityFragment's keyword
 * filter, and a chosen city is returned with RESULT_OK as a "cityCode" extra plus the full
 * "cityInfo" object. The fragment is looked up by the tag "cityFragment" when the view is set up,
 * so it must already exist after setContentView, or the listener registration fails.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.entity.SortCityInfo;
import com.galnero.methods.Tag;
import com.galnero.ui.base.BaseActivity;
import com.galnero.ui.fragment.CityFragment;
import com.galnero.ui.view.EditTextWithDel;
import com.galnero.utils.ScreenUtil;
import com.galnero.utils.Utils;

/**
 * 描述：选择城市页面
 * 输入框内容变化时按关键字刷新城市列表，选中城市后回传结果
 */
@Tag(getTagName="CityActivity")
public class CityActivity extends BaseActivity implements View.OnClickListener {
	private EditTextWithDel editText;
	private View titleLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		initView();
	}
	
	private void initView() {
		editText = (EditTextWithDel) findViewById(R.id.editText); // 输入框
		titleLayout = (View) findViewById(R.id.titleLayout); // 标题
		ScreenUtil.setTranslucentTitleView(this, titleLayout);
		findViewById(R.id.tvTitleClose).setOnClickListener(this); // 标题中关闭
		
		// Looked up by tag rather than created here; a null result would make both listener calls
		// below throw.
		final CityFragment cityFragment = (CityFragment) getSupportFragmentManager().findFragmentByTag("cityFragment");
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every keystroke, including deletions, so the list is filtered again
				// each time.
				cityFragment.refreshListViewByKeyword(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		cityFragment.setOnGetResultListener(new CityFragment.OnGetResultListener() {

			@Override
			public void result(SortCityInfo cityInfo) {
				// A null city is ignored and the screen stays open.
				if (cityInfo != null) {
					Intent intent = new Intent();
					//核心信息
					intent.putExtra("cityCode", cityInfo.cityCode);
					//完整信息
					intent.putExtra("cityInfo", cityInfo);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard of the search box whenever the screen leaves the foreground.
		Utils.hideSoftInputMethod(editText);
	}
	
	/** 标题中关闭按钮点击回调 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTitleClose:
			finish();
			break;
		}
	}

	public static void startThisActivityForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, CityActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startThisActivityForResult(Fragment fragment, int requestCode) {
		// The intent is built with the application context, but the result still reaches the
		// fragment through fragment.startActivityForResult.
		Intent intent = new Intent(GApp.instance().getApplicationContext(), CityActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}
}
