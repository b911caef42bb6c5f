/*
 * Reports the LoopView's selected index to its listener, but only when the view has an item list;
 * the listener must be set by then.
 */
package com.galnero.ui.view.wheelview;

final class LoopRunnable implements Runnable {
    final LoopView loopView;

    LoopRunnable(LoopView loopView) {
        this.loopView = loopView;
    }

    public final void run() {
        LoopListener listener = loopView.loopListener;
        int item = LoopView.getSelectedIndex(loopView);
        if (loopView.arrayList != null) {
            loopView.arrayList.get(LoopView.getSelectedIndex(loopView));
            listener.onItemSelect(item);
        }
    }
}
