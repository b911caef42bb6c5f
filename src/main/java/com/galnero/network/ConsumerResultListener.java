/*
 * Binds a ProduceAndConsumer.Consumer to a ResultListener whose success and failure callbacks both
 * do nothing, so any result reported to it is dropped.
 */
package com.galnero.network;

import com.galnero.common.network.ResultListener;

class ConsumerResultListener implements ResultListener {
	final ProduceAndConsumer.Consumer consumer;

	ConsumerResultListener(ProduceAndConsumer.Consumer consumer) {
		this.consumer = consumer;
	}

	@Override
	public void onSuccess(String data) {
	}

	@Override
	public void onFailure(int status, String msg, Exception exception) {
	}
}
