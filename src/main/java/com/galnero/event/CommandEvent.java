/*
 * Pairs a request URL with its parsed ResultData so both travel together as one event object.
 */
package com.galnero.event;

import com.galnero.network.parser.ResultData;

public class CommandEvent {
	String url;
	ResultData resultData;
	public CommandEvent(String url, ResultData resultData) {
		super();
		this.url = url;
		this.resultData = resultData;
	}	
}
