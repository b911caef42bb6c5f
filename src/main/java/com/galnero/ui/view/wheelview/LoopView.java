package com.galnero.ui.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Timer;

/**
 * A wheel of text rows; the row in the centre, between two lines, is the selected one.
 *
 * Scrolling state: positon is the row shown in the centre when totalScrollY is 0, and
 * totalScrollY is the distance in px scrolled from there, positive towards later rows. A row is
 * lineSpacing × textHeight px high (l × h hold the same two values for MyTimerTask). A looping
 * wheel wraps around; otherwise it stops at the first and last row.
 *
 * A fling runs LoopTimerTask and a tap on a row above or below the centre runs MyTimerTask, both
 * every 10 ms on a Timer; they post 1000 to redraw and 2000 when done. At 2000, and when a drag is
 * released, the wheel snaps to the nearest row and the listener gets its index.
 */
public class LoopView extends View {

    private static final int VISIBLE_ROWS = 7;
    private static final int TEXT_COLOR = 0xffafafaf;
    private static final int CENTER_TEXT_COLOR = 0xff313131;
    private static final int LINE_COLOR = 0xffd5d5d5;

    ArrayList<String> arrayList;
    LoopListener loopListener;
    Handler handler;
    boolean isLoop = true;
    float lineSpacing;
    int textHeight;
    int positon;
    volatile int totalScrollY;

    private final Paint outerPaint = new Paint();
    private final Paint centerPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private Timer timer;
    private int gravityType;
    private boolean hasSpan;
    private int spanCenterColor;
    private int spanColor;
    private int spanStart;
    private int spanEnd;
    private float downY;
    private float lastY;
    private boolean moved;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new MessageHandler(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startTimer();
                timer.schedule(new LoopTimerTask(LoopView.this, velocityY, timer), 0, 10);
                return true;
            }
        });
        outerPaint.setAntiAlias(true);
        outerPaint.setColor(TEXT_COLOR);
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(CENTER_TEXT_COLOR);
        linePaint.setColor(LINE_COLOR);
        setItemHeight(2.0f);
        setWidthFactor(1.05f);
        setTextSize(16);
    }

    /** Rows scrolled from positon to the nearest row. */
    static int scrolledRows(LoopView loopView) {
        float itemHeight = loopView.lineSpacing * loopView.textHeight;
        return itemHeight <= 0 ? 0 : Math.round(loopView.totalScrollY / itemHeight);
    }

    /** A fling or tap scroll has stopped: snap, then report the selected row. */
    static void onScrollStopped(LoopView loopView) {
        loopView.snapToNearestRow();
        if (loopView.loopListener != null) {
            loopView.handler.post(new LoopRunnable(loopView));
        }
    }

    /** Index in arrayList of the row nearest the centre. */
    static int getSelectedIndex(LoopView loopView) {
        int size = loopView.arrayList == null ? 0 : loopView.arrayList.size();
        if (size == 0) {
            return 0;
        }
        int index = loopView.positon + scrolledRows(loopView);
        if (loopView.isLoop) {
            index %= size;
            if (index < 0) {
                index += size;
            }
        } else {
            index = Math.max(0, Math.min(size - 1, index));
        }
        return index;
    }

    /** Moves totalScrollY onto the nearest row, within the ends of a wheel that does not loop. */
    void snapToNearestRow() {
        int rows = scrolledRows(this);
        if (!isLoop && arrayList != null) {
            rows = Math.max(-positon, Math.min(arrayList.size() - 1 - positon, rows));
        }
        totalScrollY = (int) (rows * lineSpacing * textHeight);
        invalidate();
    }

    public void setListener(LoopListener loopListener) {
        this.loopListener = loopListener;
    }

    /** The list is kept by reference; the current row is left as it is. */
    public void setArrayList(ArrayList<String> arrayList) {
        this.arrayList = arrayList;
        requestLayout();
        invalidate();
    }

    /** Shows the row at position in the centre, without telling the listener. */
    public void setPosition(int position) {
        cancelTimer();
        positon = position;
        totalScrollY = 0;
        invalidate();
    }

    /** Shows the first row in the centre, without telling the listener. */
    public void moveToTop() {
        setPosition(0);
    }

    public void setNotLoop() {
        isLoop = false;
    }

    /** Text size in sp, for the centre row and the others alike. */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        setTextSize(px, px);
    }

    /** Text sizes in px: textSize for the rows around, chooseTextSize for the centre row. */
    public void setTextSize(float textSize, float chooseTextSize) {
        outerPaint.setTextSize(textSize);
        centerPaint.setTextSize(chooseTextSize);
        Paint.FontMetricsInt outer = outerPaint.getFontMetricsInt();
        Paint.FontMetricsInt center = centerPaint.getFontMetricsInt();
        textHeight = Math.max(outer.descent - outer.ascent, center.descent - center.ascent);
        requestLayout();
        invalidate();
    }

    /** Row height as a multiple of the text height. */
    public void setItemHeight(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        requestLayout();
        invalidate();
    }

    /** Horizontal stretch of the text; 1 draws it unstretched. */
    public void setWidthFactor(float widthFactor) {
        outerPaint.setTextScaleX(widthFactor);
        centerPaint.setTextScaleX(widthFactor);
        requestLayout();
        invalidate();
    }

    /** 0 centres the text in the row, 1 aligns it to the right edge. */
    public void setGravityType(int gravityType) {
        this.gravityType = gravityType;
        invalidate();
    }

    /**
     * Colours the characters from start to end of every row: centerColor on the centre row, color
     * on the others. flags, a Spanned flag, does not change the drawn range.
     */
    public void setSpannableStringColor(int centerColor, int color, int start, int end, int flags) {
        hasSpan = true;
        spanCenterColor = centerColor;
        spanColor = color;
        spanStart = start;
        spanEnd = end;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        if (arrayList != null) {
            float max = 0;
            for (String s : arrayList) {
                max = Math.max(max, centerPaint.measureText(s));
            }
            width += (int) Math.ceil(max);
        }
        int height = (int) (lineSpacing * textHeight * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = lineSpacing * textHeight;
        if (arrayList == null || arrayList.isEmpty() || itemHeight <= 0) {
            return;
        }
        int size = arrayList.size();
        int scroll = totalScrollY;
        float centerY = getHeight() / 2f;
        int rows = (int) Math.floor(scroll / itemHeight);
        float offset = scroll - rows * itemHeight;
        int half = (int) Math.ceil(centerY / itemHeight) + 1;

        for (int k = -half; k <= half; k++) {
            int index = positon + rows + k;
            if (isLoop) {
                index %= size;
                if (index < 0) {
                    index += size;
                }
            } else if (index < 0 || index >= size) {
                continue;
            }
            float rowCenter = centerY + k * itemHeight - offset;
            boolean isCenter = Math.abs(rowCenter - centerY) < itemHeight / 2;
            drawRow(canvas, arrayList.get(index), isCenter ? centerPaint : outerPaint, rowCenter, isCenter);
        }
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
    }

    private void drawRow(Canvas canvas, String text, Paint paint, float rowCenter, boolean isCenter) {
        if (text == null) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = rowCenter - (fm.ascent + fm.descent) / 2;
        float textWidth = paint.measureText(text);
        float x = gravityType == 1 ? getWidth() - getPaddingRight() - textWidth : (getWidth() - textWidth) / 2;
        if (!hasSpan) {
            canvas.drawText(text, x, baseline, paint);
            return;
        }
        int start = Math.max(0, Math.min(spanStart, text.length()));
        int end = Math.max(start, Math.min(spanEnd, text.length()));
        int color = paint.getColor();
        canvas.drawText(text, 0, start, x, baseline, paint);
        x += paint.measureText(text, 0, start);
        paint.setColor(isCenter ? spanCenterColor : spanColor);
        canvas.drawText(text, start, end, x, baseline, paint);
        x += paint.measureText(text, start, end);
        paint.setColor(color);
        canvas.drawText(text, end, text.length(), x, baseline, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (arrayList == null || arrayList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelTimer();
                downY = lastY = event.getRawY();
                moved = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getRawY() - downY) > touchSlop) {
                    moved = true;
                }
                int dy = (int) (lastY - event.getRawY());
                lastY -= dy;
                totalScrollY += dy;
                if (!isLoop) {
                    float itemHeight = lineSpacing * textHeight;
                    int top = (int) (-positon * itemHeight);
                    int bottom = (int) ((arrayList.size() - 1 - positon) * itemHeight);
                    totalScrollY = Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (flung) {
                    break;
                }
                float itemHeight = lineSpacing * textHeight;
                boolean aligned = itemHeight <= 0 || totalScrollY == (int) (scrolledRows(this) * itemHeight);
                if (!moved && aligned && event.getAction() == MotionEvent.ACTION_UP && itemHeight > 0) {
                    int target = scrolledRows(this) + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    if (!isLoop) {
                        target = Math.max(-positon, Math.min(arrayList.size() - 1 - positon, target));
                    }
                    if (target != scrolledRows(this)) {
                        startTimer();
                        timer.schedule(new MyTimerTask(this, target, timer), 0, 10);
                    }
                } else {
                    handler.sendEmptyMessage(2000);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTimer();
        super.onDetachedFromWindow();
    }

    private void startTimer() {
        cancelTimer();
        timer = new Timer();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
