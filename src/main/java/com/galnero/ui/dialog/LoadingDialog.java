/*
 * Dialog that shows the loading layout, sized to its content and centred on screen. All setup
 * happens in the constructor, so callers only need to show and dismiss it.
 */
package com.galnero.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.galnero.R;

public class LoadingDialog extends Dialog {
	private Context context;

	public LoadingDialog(Context context) {
		super(context, R.style.customDialog);
		// The context must be assigned before init runs, because init uses it to inflate the
		// layout.
		this.context = context;
		init();
	}

	private void init() {
		View layout = View.inflate(context, R.layout.dialog_loading, null);
		this.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		this.setContentView(layout);
		getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.CENTER);
	}
}
