/*
 * Runs one fling step per timer tick on a LoopView. It moves totalScrollY by speed*10/1000, slows
 * the speed by 20 toward zero and posts message 1000 to the view's handler. Once the speed is 20
 * or less, it cancels the timer and posts 2000.
 */
package com.galnero.ui.view.wheelview;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask {
    float speed;
    final LoopView loopView;
    final float initialVelocity;
    final Timer timer;

    LoopTimerTask(LoopView loopView, float initialVelocity, Timer timer) {
            this.loopView = loopView;
            this.initialVelocity = initialVelocity;
            this.timer = timer;
            // A sentinel checked in run, so the starting speed is taken from initialVelocity on
            // the first tick only.
            this.speed = 2.147484E+09f;
        }

        public final void run() {
            if (this.speed == 2.147484E+09f) {
                // Clamps the first speed to ±2000; a speed of 2000 moves 20 units on the first
                // tick and stops after 99 ticks, when it reaches 20.
                if (Math.abs(this.initialVelocity) > 2000.0f) {
                    if (this.initialVelocity > 0.0f) {
                        this.speed = 2000.0f;
                    } else {
                        this.speed = -2000.0f;
                    }
                } else {
                    this.speed = this.initialVelocity;
                }
            }
            if (((double) Math.abs(this.speed)) < 0.0 || ((double) Math.abs(this.speed)) > 20.0) {
                int dy = (int) ((this.speed * 10.0f) / 1000.0f);
                LoopView loopView = this.loopView;
                loopView.totalScrollY -= dy;
                if (!this.loopView.isLoop) {
                    float itemHeight = this.loopView.lineSpacing * this.loopView.textHeight;
                    // Without looping, the scroll is clamped between -positon and size-1-positon
                    // rows; with positon 3, itemHeight 40 and 10 items, that is -120 and 240. A
                    // bound sets speed to ±40, which drops to ±20 and ends the fling on the next
                    // tick.
                    if (((float) this.loopView.totalScrollY) <= ((float) ((int) (((float) (-this.loopView.positon)) * itemHeight)))) {
                        this.speed = 40.0f;
                        this.loopView.totalScrollY = (int) (((float) (-this.loopView.positon)) * itemHeight);
                    } else if (((float) this.loopView.totalScrollY) >= ((float) ((int) (((float) ((this.loopView.arrayList.size() - 1) - this.loopView.positon)) * itemHeight)))) {
                        this.loopView.totalScrollY = (int) (((float) ((this.loopView.arrayList.size() - 1) - this.loopView.positon)) * itemHeight);
                        this.speed = -40.0f;
                    }
                }
                if (this.speed < 0.0f) {
                    this.speed += 20.0f;
                } else {
                    this.speed -= 20.0f;
                }
                this.loopView.handler.sendEmptyMessage(1000);
                return;
            }
            this.timer.cancel();
            this.loopView.handler.sendEmptyMessage(2000);
        }
    }
