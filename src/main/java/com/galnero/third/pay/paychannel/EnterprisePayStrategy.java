/*
 * Payment strategy whose pay() performs no payment step and just reports success to the listener
 * given at construction.
 */
package com.galnero.third.pay.paychannel;

import android.app.Activity;

public class EnterprisePayStrategy implements PayStrategy {

	private static final String TAG = EnterprisePayStrategy.class.getName();
	private Activity activity;
	private PayResultListener resultListener;
	
	public EnterprisePayStrategy(Activity activity, PayResultListener resultListener) {
		super();
		this.activity = activity;
		this.resultListener = resultListener;
	}

	@Override
	public void pay() {
		// Without a listener pay() does nothing at all.
		if(resultListener != null) {
			resultListener.payResultSuccess();
		}
	}

}
