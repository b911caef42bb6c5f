/*
 * Timer task that steps a LoopView's totalScrollY toward a target row. After each step it asks
 * loopView.handler for a redraw (1000); once less than one pixel remains, it cancels the timer and
 * sends 2000.
 */
package com.galnero.ui.view.wheelview;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask {
    final LoopView loopView;
    float distance;
    final int target;
    final Timer timer;
    float velocity;

    MyTimerTask(LoopView loopView, int target, Timer timer) {
        this.loopView = loopView;
        this.target = target;
        this.timer = timer;
        distance = 2.147484E+009F;
        velocity = 0.0F;
    }

    public final void run() {
        // The first run finds distance still at its initial sentinel and computes the real
        // distance and direction.
        if (distance == 2.147484E+009F) {
            distance = ((target - (LoopView.scrolledRows(loopView)))
                    * loopView.lineSpacing * loopView.textHeight);
            if (target > (LoopView.scrolledRows(loopView)))
                velocity = -1000.0F;
            else
                velocity = 1000.0F;
        }

        if (Math.abs(distance) < 1.0F) {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
        } else {
            // A velocity of ±1000 gives a step of ±10 per run; when less than a step remains, move
            // is clamped, so a distance of 4 yields move −4 and ends at 0.
            int step = (int) ((10 * velocity) / 1000.0F);
            int move = step;
            if (Math.abs(distance) < Math.abs(step))
                move = (int) -distance;

            loopView.totalScrollY = loopView.totalScrollY - move;
            distance = distance + (float) move;
            loopView.handler.sendEmptyMessage(1000);
        }
    }
}
