/*
 * Shows a fixed layout with one tappable text view that opens an in-app web page for chartered bus
 * booking through WebViewActivity. initData is empty because the screen loads no data of its own.
 */
package com.galnero.ui.fragment.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.base.BaseFragment_v2;

public class CharteredBusFragment extends BaseFragment_v2 implements View.OnClickListener{

	private TextView tvWantCharteredBus;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_chartered_bus, container, false);
		tvWantCharteredBus = (TextView) view.findViewById(R.id.tvWantCharteredBus);
		
		// The fragment is its own click listener, so each tap is dispatched through onClick by
		// view id.
		tvWantCharteredBus.setOnClickListener(this);
		return view;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.tvWantCharteredBus:		//H5页面
			WebViewActivity.startThisActivity(mContext, "我要包车", "http://jump.transit.example/common/load?webapp=chartered_bus");
			break;

		default:
			break;
		}
	}

}
