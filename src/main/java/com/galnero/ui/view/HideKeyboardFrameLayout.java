/*
 * Hides the soft keyboard when the user lifts a finger or a gesture is cancelled anywhere inside
 * this layout, as long as the registered EditText is the active input target. Focus then moves to
 * the EditText's parent, so no other field picks it up and reopens the keyboard. Every event still
 * goes on to super, so child views handle touches as usual.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class HideKeyboardFrameLayout extends FrameLayout {

	public HideKeyboardFrameLayout(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.context = ctx;
	}

	public HideKeyboardFrameLayout(Context ctx) {
		this(ctx, null);
	}

	private Context context;
	private EditText editText;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (editText != null) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The second check limits this to the moment when the registered field, not some
				// other one, holds the input method.
				if (imm.isActive() && imm.isActive(editText)) {
					// 先隐藏键盘
					imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
					// 再清理焦点
					editText.clearFocus();
					// The parent is assumed to be a ViewGroup, and it is made focusable and given
					// focus by viewRequestFocus.
					ViewGroup llRoot = ((ViewGroup) editText.getParent());
					viewRequestFocus(llRoot);
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	// 让指定的View获取焦点
	private void viewRequestFocus(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}
}
