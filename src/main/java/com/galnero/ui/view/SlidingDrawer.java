/*
 * Moves the drawer only through translationY, between 0 when open and closedOffset when closed, so
 * its laid-out bounds stay put. dispatchTouchEvent records whether a gesture began on the handle,
 * and onInterceptTouchEvent takes such a gesture from the children once it moves past the touch
 * slop. onTouchEvent then follows the finger, and on release animateTo settles the drawer.
 * mDragging and mAnimating are shared by these steps and by onLayout, which leaves the translation
 * alone while either is set.
 */
package com.galnero.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 从底部拉出的抽屉：纵向 LinearLayout，第一个子视图是把手，其后的子视图是内容。放在父布局底部，关闭时
 * 向下平移到只露出把手，打开时整体露出。拖动把手可以打开或关闭，点击把手切换。
 */
public class SlidingDrawer extends LinearLayout {

    private static final int ANIMATION_DURATION = 250;

    private boolean mOpened = false;
    private boolean mDragging = false;
    /**
     * True from animateTo until the animation ends; touches are swallowed meanwhile.
     */
    private boolean mAnimating = false;
    /**
     * Whether the current gesture started on the handle.
     */
    private boolean handleDown = false;
    private OnDrawerOpenListener onDrawerOpenListener;
    private OnDrawerCloseListener onDrawerCloseListener;

    private int touchSlop;
    private float downY;
    /**
     * Translation at the gesture's start; a drag adds the finger's travel to it.
     */
    private float downTranslationY;

    public SlidingDrawer(Context context) {
        super(context);
        init(context);
    }

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Scaled for screen density; movement at or below it counts as a tap, not a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isOpened() {
        return mOpened;
    }

    /**
     * If the drawer is already open this still animates to 0 but calls no listener.
     */
    public void open() {
        animateTo(true);
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
        this.onDrawerOpenListener = onDrawerOpenListener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
        this.onDrawerCloseListener = onDrawerCloseListener;
    }

    private View getHandle() {
        return getChildAt(0);
    }

    /**
     * How far down the drawer moves when closed: its height less the handle's.
     */
    private int closedOffset() {
        View handle = getHandle();
        // Clamped at 0 so a handle taller than the drawer gives no upward offset. Example: a 400
        // px drawer with a 60 px handle moves down 340 px when closed.
        return Math.max(0, getHeight() - (handle == null ? 0 : handle.getHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The height is changed from outside (e.g. by the site list), so a resting drawer is
        // moved to its new place.
        if (!mDragging && !mAnimating) {
            setTranslationY(mOpened ? 0 : closedOffset());
        }
    }

    private boolean isInHandle(MotionEvent ev) {
        View handle = getHandle();
        // The event's Y is in this view's own coordinates, the same space as the handle's top and
        // bottom.
        return handle != null && ev.getY() >= handle.getTop() && ev.getY() < handle.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                // Recorded here too because when a child consumes the down, onTouchEvent never
                // sees it, and an intercepted drag measures from these values.
                downY = ev.getRawY();
                downTranslationY = getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mAnimating && handleDown && Math.abs(ev.getRawY() - downY) > touchSlop) {
                    mDragging = true;
                    // Returning true sends the child a cancel and routes the rest of the gesture
                    // to onTouchEvent, with mDragging already set.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Set before the children or onInterceptTouchEvent see the down, so both can tell a
            // handle gesture from one on the content.
            handleDown = isInHandle(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAnimating) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing in the handle took the touch: follow it, so a tap toggles.
                mDragging = false;
                downY = ev.getRawY();
                downTranslationY = getTranslationY();
                // Declining a down outside the handle hands the gesture to the parent, so this
                // view gets no further events for it.
                return handleDown;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getRawY() - downY;
                if (!mDragging && Math.abs(dy) > touchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Clamped to [0, closedOffset]. Example: closed at 340 and dragged up 100
                    // gives 240; dragged down 50 from 340 stays at 340.
                    float translation = Math.min(closedOffset(), Math.max(0, downTranslationY + dy));
                    setTranslationY(translation);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (mDragging) {
                    mDragging = false;
                    // Dragged up opens, dragged down closes.
                    animateTo(ev.getRawY() < downY);
                } else if (handleDown) {
                    // A tap on the handle toggles the drawer; without a drag and off the handle
                    // nothing moves.
                    animateTo(!mOpened);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // A cancelled drag snaps back to whichever state the drawer had before it.
                    animateTo(mOpened);
                }
                return true;
            default:
                return true;
        }
    }

    private void animateTo(final boolean open) {
        // Compared before mOpened is overwritten, so listeners fire only on a real change, and
        // they fire at once, before the animation ends.
        final boolean changed = open != mOpened;
        mOpened = open;
        mAnimating = true;
        animate().translationY(open ? 0 : closedOffset()).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mAnimating = false;
                    }
                }).start();
        if (changed) {
            if (open) {
                if (onDrawerOpenListener != null) {
                    onDrawerOpenListener.onDrawerOpened();
                }
            } else if (onDrawerCloseListener != null) {
                onDrawerCloseListener.onDrawerClosed();
            }
        }
    }

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }
}
