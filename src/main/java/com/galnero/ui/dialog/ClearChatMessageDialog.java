/*
 * Bottom-anchored confirmation dialog for clearing chat messages. The listener is supplied at
 * construction and is called only when the clear option is tapped. The clear option and the cancel
 * area both dismiss the dialog. show and dimiss act on the dialog that init builds.
 */
package com.galnero.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;

/**
 * 清除消息的对话框
 * 
 */
public class ClearChatMessageDialog implements View.OnClickListener {

	private Dialog dialog = null;
	private TextView tvClearMessage;
	private View rlCancel;
	private Activity activity;
	private OnClearMessageListener clearMessageListener;

	/**
	 * The listener must not be null, because onClick calls it without a check.
	 */
	public ClearChatMessageDialog(Activity activity,
								  OnClearMessageListener clearMessageListener) {
		this.clearMessageListener = clearMessageListener;
		init(activity);
	}

	/**
	 * init is public and creates a new dialog on every call, replacing the stored one. show and
	 * dimiss then act on the latest dialog.
	 */
	public Dialog init(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		dialog = new CustomDialog(activity, R.style.customDialog);

		View layout = inflater.inflate(R.layout.dialog_clear_message, null);
		assignViews(layout);
		dialog.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}

	private void assignViews(View view) {
		tvClearMessage = (TextView) view.findViewById(R.id.tvClearMessage);
		rlCancel = view.findViewById(R.id.rlCancel);

		tvClearMessage.setOnClickListener(this);
		rlCancel.setOnClickListener(this);
	}

	public void dimiss() {
		dialog.dismiss();
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvClearMessage:
			// The listener runs before dismiss, so it works while the dialog is still showing.
			clearMessageListener.clearMessage();//清除消息
			dialog.dismiss();
			break;
		case R.id.rlCancel:
			dialog.dismiss();
			break;
		}
	}

	public interface OnClearMessageListener {
		// 清除消息
		public void clearMessage();
	}
}
