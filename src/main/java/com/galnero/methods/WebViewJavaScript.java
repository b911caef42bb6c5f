/*
 * Holds the Context given to its constructor in a private field.
 */
package com.galnero.methods;

import android.content.Context;

public class WebViewJavaScript {
	private Context context;

	public WebViewJavaScript(Context context) {
		this.context = context;
	}
}
