/*
 * Bottom-anchored confirmation dialog for leaving a chat room. The listener is supplied at
 * construction and is called only when confirm is tapped. Confirm and the cancel area both dismiss
 * the dialog. show and dimiss act on the dialog that init builds.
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
 * 退出聊天室对话框
 * 
 */
public class LogoutChatRoomDialog implements View.OnClickListener {

	private Dialog dialog = null;
	private TextView tvConfirm;
	private View rlCancel;
	private Activity activity;
	private OnLogoutChatRoomListener logoutChatRoomListener;

	/**
	 * The listener must not be null, because onClick calls it without a check.
	 */
	public LogoutChatRoomDialog(Activity activity,
								OnLogoutChatRoomListener logoutChatRoomListener) {
		this.logoutChatRoomListener = logoutChatRoomListener;
		init(activity);
	}

	/**
	 * init is public and creates a new dialog on every call, replacing the stored one that show
	 * and dimiss act on.
	 */
	public Dialog init(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		dialog = new CustomDialog(activity, R.style.customDialog);

		View layout = inflater.inflate(R.layout.dialog_logout_chat_room, null);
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
		tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
		rlCancel = view.findViewById(R.id.rlCancel);

		tvConfirm.setOnClickListener(this);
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
		case R.id.tvConfirm:
			// The listener runs before dismiss, so its work starts while the dialog is still on
			// screen.
			logoutChatRoomListener.logoutChatRoom();
			dialog.dismiss();
			break;
		case R.id.rlCancel:
			dialog.dismiss();
			break;
		}
	}

	public interface OnLogoutChatRoomListener {
		// 退出聊天室
		public void logoutChatRoom();
	}
}
