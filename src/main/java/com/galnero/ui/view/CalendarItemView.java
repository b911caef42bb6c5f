/*
 * Custom view that draws one calendar cell: a background whose colour follows the enabled and
 * selected states, then a date, state, money, label and lunar text stacked from top to bottom.
 * onDraw must call the draw methods in this order, because each one writes a vertical offset field
 * that the next one reads to place its own content. A click toggles the selected state and redraws
 * the cell. The setters only store values, so callers must trigger a redraw themselves. A cell
 * outside the month paints only a transparent rectangle and no text.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galnero.R;
import com.galnero.utils.Utils;

public class CalendarItemView extends View {
	private String dateText = "2";// 日期的字符串
	private boolean inSprint = false;// 日期是否标红
	private String stateText = null; // 状态的字符串
	private String moneyText = null; // 钱的字符串
	private String labelsText = null; // 标签的字符串
	private String lunarText = null; // 农历的字符串
	private boolean lunarFestival = false;// 是否是农历的节日
	/**
	 * When this is false, onDraw skips every text and the background colour logic.
	 */
	private boolean inThisMonth = true;// 是否在这一个月内，如果不是，就默认屏蔽掉item
	private Paint datePaint = new Paint();

	/**
	 * Vertical offsets in pixels that the draw methods share. Each is written by one draw step and
	 * read by the next one during the same onDraw pass, so they are only meaningful inside that
	 * pass.
	 */
	private int ticketTopMagin;
	private int moneyTopMagin;
	private int lableTopMargin ;
	private int lunarTopMargin ;

	public CalendarItemView(Context context) {
		super(context);
		init();
	}

	public CalendarItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化视图
	 */
	public void init() {
		// Toggling the selection and then calling invalidate switches the background between
		// color_main and white on the next draw.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(!isSelected());
				invalidate();
			}
		});
	}

	/**
	 * None of the setters calls invalidate. dateText must stay non-null, because drawDate calls
	 * length() on it.
	 */
	public void setDateText(String dateText) {
		this.dateText = dateText;
	}

	public void setInSprint(boolean inSprint) {
		this.inSprint = inSprint;
	}

	public void setStateText(String stateText) {
		this.stateText = stateText;
	}

	public void setMoneyText(String moneyText) {
		this.moneyText = moneyText;
	}

	
	public void setLabelsText(String labelsText) {
		this.labelsText = labelsText;
	}
	

	public void setLunarText(String lunarText) {
		this.lunarText = lunarText;
	}
	
	
	public String getLunarText() {
		return lunarText;
	}

	public void setLunarFestival(boolean lunarFestival) {
		this.lunarFestival = lunarFestival;
	}

	public void setInThisMonth(boolean inThisMonth) {
		this.inThisMonth = inThisMonth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (inThisMonth) {
			// The disabled check comes first, so a disabled cell gets a transparent background
			// even when it is selected.
			if (!isEnabled()) {
				datePaint.setColor(getResources().getColor(
						R.color.transparent));
			}
			else if (isSelected()) {
				datePaint.setColor(getResources().getColor(
						R.color.color_main));
			}else {
				datePaint.setColor(Color.WHITE);
			}
	
			// The corner radius of 5 is in raw pixels, not dip.
			RectF rect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
			canvas.drawRoundRect(rect, 5, 5, datePaint);
			drawDate(canvas);
			drawState(canvas);
			drawMoney(canvas);
			drawLable(canvas);
			drawLunar(canvas);
		} else {//不在这个月里，屏蔽掉部分内容
			datePaint.setColor(getResources().getColor(
					R.color.transparent));
			canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), datePaint);
		}
	}

	/**
	 * 画日期
	 * 
	 * @param canvas
	 */
	private void drawDate(Canvas canvas) {
		int dateTextSize =  Utils.dipToPx(getContext(), 13);
		int dateTextColor = getResources().getColor(R.color.color_black);
		// Colour priority is disabled, then inSprint red, then main text. The initial color_black
		// value is always replaced.
		if (!isEnabled()) {
			dateTextColor = getResources().getColor(
					R.color.color_assist_text);
		} else if (inSprint) {
			dateTextColor = Color.parseColor("#e60012");
		} else {
			dateTextColor = getResources().getColor(
					R.color.color_main_text);
		}

		// This local Paint shadows the datePaint field, so the field keeps the background colour
		// set in onDraw.
		Paint datePaint = new Paint();
		datePaint.setAntiAlias(true);
		datePaint.setTextSize(dateTextSize);
		datePaint.setColor(dateTextColor);

		Rect dateBund = new Rect();
		datePaint.getTextBounds(dateText, //
				0, dateText.length(), //
				dateBund);

		datePaint.setColor(dateTextColor);
		// 最左边值，是基线位置的值
		canvas.drawText(dateText,//
				Utils.dipToPx(getContext(), 5),// 左边距 5 间距
				Utils.dipToPx(getContext(), 5) + dateBund.height(), // 基线位置 5 距离
				datePaint);
	
	}

	/**
	 * 标识机票状态
	 */
	private void drawState(Canvas canvas) {
		int stateTextSize =  Utils.dipToPx(getContext(), 11);
		int ticketTextColor = getResources().getColor(
				R.color.color_assist_text);
		if (!isEnabled()) {
			ticketTextColor = getResources().getColor(
					R.color.transparent);
		} else {
			ticketTextColor = getResources().getColor(
					R.color.color_main_text);
		}
		// 如果没有数据
		if (TextUtils.isEmpty(stateText)) {
			// 如果为空的话
			ticketTopMagin = Utils.dipToPx(getContext(), 5) + Utils.dipToPx(getContext(), 10);
		} else {
			Paint datePaint = new Paint();
			datePaint.setAntiAlias(true);
			datePaint.setTextSize(stateTextSize);
			datePaint.setColor(ticketTextColor);

			Rect ticketBund = new Rect();

			datePaint.setColor(ticketTextColor);
			
			datePaint.getTextBounds(stateText, //
					0, stateText.length(), //
					ticketBund);
			 // ticketTopMagin is both the baseline of the state text and the base offset that
			 // drawMoney reads.
			 ticketTopMagin = Utils.dipToPx(getContext(), 5)
					+ ticketBund.height();

			// 右边值 是 总长值 - 字符的长度 - 右边间距 值，基线为 5间距+字符高度
			canvas.drawText(stateText,//
					getWidth() - ticketBund.width()
							- Utils.dipToPx(getContext(), 5), // 右边距
					ticketTopMagin, // 基线位置
					datePaint);
		}

	}

	private void drawMoney(Canvas canvas) {
		int stateTextSize =  Utils.dipToPx(getContext(), 12);
		int ticketTextColor = getResources().getColor(
				R.color.color_assist_text);
		if (!isEnabled()) {
			ticketTextColor = getResources().getColor(
					R.color.transparent);
		} else {
			ticketTextColor = getResources().getColor(
					R.color.color_main_text);
		}

		if (TextUtils.isEmpty(moneyText)) {
			// 如果为空的话
			moneyTopMagin = Utils.dipToPx(getContext(), 6)
					+ Utils.dipToPx(getContext(), 9) + ticketTopMagin;

		} else {
			Paint datePaint = new Paint();
			datePaint.setAntiAlias(true);
			datePaint.setTextSize(stateTextSize);
			datePaint.setColor(ticketTextColor);

			Rect dateBund = new Rect();

			datePaint.setColor(ticketTextColor);
			// 获取金额文字的边界
			datePaint.getTextBounds(moneyText, //
					0, moneyText.length(), //
					dateBund);
			// This baseline ignores the measured text height and lies a fixed 18 dip below
			// ticketTopMagin.
			moneyTopMagin = Utils.dipToPx(getContext(), 6)
					+ Utils.dipToPx(getContext(), 12) + ticketTopMagin;
			// 右边值 是 总长值 - 字符的长度 - 右边间距 值
			canvas.drawText(moneyText,//
					getWidth() - dateBund.width()
							- Utils.dipToPx(getContext(), 5), // 右边距
					moneyTopMagin, // 基线位置
					datePaint);
		}
	}

	/**
	 * 绘制标签
	 * 
	 * @param canvas
	 */
	public void drawLable(Canvas canvas) {
		if (TextUtils.isEmpty(labelsText)) {
			// With no label, 6 + 7 + 8 = 21 dip is reserved below moneyTopMagin before the lunar
			// row.
			lableTopMargin = moneyTopMagin
					+ Utils.dipToPx(getContext(), 6)
					+ Utils.dipToPx(getContext(), 7) + Utils.dipToPx(getContext(), 8);
		} else {
			Paint datePaint = new Paint();
			datePaint.setAntiAlias(true);
			// ic_scale is decoded on every draw of a non-empty label. It is drawn horizontally
			// centred, with its top 3 dip below moneyTopMagin, as the backdrop for the label text.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_scale);
			Rect dateBund = new Rect();
			int stateTextSize =  Utils.dipToPx(getContext(), 8);
			int lableTextColor = Color.WHITE;
			datePaint.setColor(lableTextColor);
			datePaint.setTextSize(stateTextSize);
			// 居中位置 画标签背景图标
			canvas.drawBitmap(
					bitmap,
					getWidth() / 2 - bitmap.getWidth() / 2,
					moneyTopMagin
							+ Utils.dipToPx(
									getContext(), 3),
					datePaint);
			// 获取标签文字的边界
			datePaint.getTextBounds(labelsText, //
					0, labelsText.length(), //
					dateBund);

			// The lunar row starts at moneyTopMagin + 6 dip + label text height + 8 dip.
			lableTopMargin = moneyTopMagin
					+ Utils.dipToPx(getContext(), 6)
					+ dateBund.height() + Utils.dipToPx(getContext(), 8);
			// The label text is centred horizontally. Its baseline is 5 dip plus its height below
			// moneyTopMagin, so it sits over the bitmap.
			canvas.drawText(labelsText,//
					getWidth() / 2 - dateBund.width() / 2, // 左边距
					moneyTopMagin
							+ Utils.dipToPx(getContext(), 5)// 间距
							+ dateBund.height(), // 基线位置
					datePaint);
		}
	}

	/**
	 * 画农历
	 * 
	 * @param canvas
	 */
	public void drawLunar(Canvas canvas) {
		Paint paint = new Paint();
		int stateTextSize =  Utils.dipToPx(getContext(), 9);
		int padding =  Utils.dipToPx(getContext(), 2);
		int stateTextHPadding =  Utils.dipToPx(getContext(), 3);
		int ticketBgColor = 0xffffffff;
		int ticketTextColor = 0xffffffff;
		// Disabled makes both text and background fully transparent. A festival gives white text
		// on red. Otherwise the text uses the assist colour over a transparent background.
		if (!isEnabled()) {

			ticketTextColor = 0x00000000;
			ticketBgColor = 0x00000000;
		} else if (lunarFestival) {
			// 如果是节日的话
			ticketTextColor = getResources().getColor(
					R.color.color_white); // 白色
			ticketBgColor = Color.parseColor("#e60012"); // 红色
		} else {
			ticketTextColor = getResources().getColor(
					R.color.color_assist_text);
			ticketBgColor = getResources().getColor(R.color.transparent);
		}

		if (TextUtils.isEmpty(lunarText)) {
			lunarTopMargin = lableTopMargin
					+ Utils.dipToPx(getContext(), 9) + padding * 2;
		} else {
			paint.setColor(ticketBgColor);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			Rect dateBund = new Rect();
			paint.setTextSize(stateTextSize);
			// 获取农历文字的边界
			paint.getTextBounds(lunarText, //
					0, lunarText.length(), //
					dateBund);

			// The background spans from lableTopMargin down by the text height plus 2 dip padding
			// above and below. Its left edge is at 5 dip and its width is the text width plus 3
			// dip on each side. For example, at density 2 with text 36 px wide and 18 px high, the
			// rectangle covers x 10..58 and y lableTopMargin..lableTopMargin+26.
			lunarTopMargin = lableTopMargin + dateBund.height() + padding * 2;
			canvas.drawRect(Utils.dipToPx(getContext(), 5), // 左边距
					lableTopMargin, // 背景顶部
					dateBund.width() + stateTextHPadding * 2
							+ Utils.dipToPx(getContext(), 5), // 背景右边
					lunarTopMargin, // 背景底部
					paint);

			paint.setColor(ticketTextColor);
			// The baseline at top + padding + text height keeps the text inside the rectangle,
			// with the padding above it.
			canvas.drawText(lunarText,//
					Utils.dipToPx(getContext(), 5)// 5 左边间隔值 x坐标
							+ stateTextHPadding, // 左边距
					lableTopMargin + dateBund.height() + padding, // 基线位置,
																// y坐标
					paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = widthSize;
		int height = heightSize;
		// An EXACTLY spec is used as given. AT_MOST and UNSPECIFIED both fall back to 100 x 68
		// dip, even when the AT_MOST limit is smaller.
		if (widthMode != MeasureSpec.EXACTLY) {
			width = Utils.dipToPx(getContext(), 100);
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			height = Utils.dipToPx(getContext(), 68);
		}
		setMeasuredDimension(width, height);
	}

}
