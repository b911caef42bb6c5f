/*
 * Each startAnimation builds a ValueAnimator that writes the animated size into the view's layout
 * params on every frame. isRunning is set at start and cleared in onAnimationEnd, which is what
 * makes calls during a run return at once.
 */
package com.galnero.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 伸缩动画：把视图的宽（HORIZONTAL）或高（VERTICAL）在最小值和最大值之间来回伸缩。每次 startAnimation
 * 从当前尺寸伸缩到离它较远的那一端；动画进行中的调用被忽略。
 */
public class StretchAnimation {

    private int maxSize;
    private int minSize;
    private TYPE type;
    private int duration;
    private AnimationListener animationListener;
    private boolean isRunning = false;

    public StretchAnimation(int maxSize, int minSize, TYPE type, int duration) {
        this.maxSize = maxSize;
        this.minSize = minSize;
        this.type = type;
        this.duration = duration;
    }

    /**
     * Takes effect on the next startAnimation; a running animation keeps its target.
     */
    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public void setOnAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void startAnimation(final View view) {
        if (isRunning) {
            return;
        }
        isRunning = true;
        // This is the laid-out size, so a view not yet laid out reads as 0.
        int currentSize = type == TYPE.HORIZONTAL ? view.getWidth() : view.getHeight();
        // Nearer the minimum stretches out, otherwise it shrinks back.
        int targetSize = Math.abs(currentSize - minSize) <= Math.abs(currentSize - maxSize) ? maxSize : minSize;

        // A tie picks maxSize. Example: with min 100, max 400 and current 250, both ends are 150
        // away, so the view grows to 400.
        ValueAnimator animator = ValueAnimator.ofInt(currentSize, targetSize);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (type == TYPE.HORIZONTAL) {
                    lp.width = (Integer) animation.getAnimatedValue();
                } else {
                    lp.height = (Integer) animation.getAnimatedValue();
                }
                // setLayoutParams requests a new layout, so the parent lays the view out again on
                // every frame.
                view.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animationListener != null) {
                    animationListener.animationStart(view);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before the listener runs, so animationEnd may start the next animation.
                isRunning = false;
                if (animationListener != null) {
                    animationListener.animationEnd(view);
                }
            }
        });
        animator.start();
    }

    public interface AnimationListener {
        void animationStart(View v);

        void animationEnd(View v);
    }

    public enum TYPE {
        HORIZONTAL, VERTICAL
    }
}
