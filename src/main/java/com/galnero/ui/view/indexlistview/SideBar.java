package com.galnero.ui.view.indexlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 功能: 城市列表右侧的字母索引条
 * The keys are drawn top to bottom in equal slots. While a finger is down, the key under it is
 * reported each time it changes and shown in the text view given to setTextView.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/** The two leading keys point at the location and hot-city header of the city list. */
	private static final String[] DEFAULT_KEYS = { "定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private static final int TEXT_COLOR = 0xff666666;
	private static final int CHOSEN_TEXT_COLOR = 0xff3399ff;
	private static final int TOUCH_BACKGROUND = 0x22000000;

	private String[] keys = DEFAULT_KEYS;
	private int choose = -1;
	private TextView mTextDialog;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private final Paint paint = new Paint();
	private final float maxTextSize;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
	}

	/** The view shown with the current key while touching, hidden again on release. */
	public void setTextView(TextView textView) {
		mTextDialog = textView;
	}

	/** Replaces the keys shown on the bar. */
	public void setHashKeyTop(String[] keys) {
		this.keys = keys;
		choose = -1;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (keys.length == 0) {
			return;
		}
		int width = getWidth();
		float slot = (float) getHeight() / keys.length;
		paint.setTextSize(Math.min(maxTextSize, slot * 0.8f));
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < keys.length; i++) {
			paint.setColor(i == choose ? CHOSEN_TEXT_COLOR : TEXT_COLOR);
			paint.setFakeBoldText(i == choose);
			float baseline = slot * i + slot / 2 - (fm.ascent + fm.descent) / 2;
			canvas.drawText(keys[i], width / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int index = getHeight() == 0 ? -1 : (int) (event.getY() / getHeight() * keys.length);

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			return true;
		}

		setBackgroundColor(TOUCH_BACKGROUND);
		if (index != choose && index >= 0 && index < keys.length) {
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(keys[index]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(keys[index]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			choose = index;
			invalidate();
		}
		return true;
	}
}
