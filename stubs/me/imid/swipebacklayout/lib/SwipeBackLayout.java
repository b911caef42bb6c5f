/*
 * Stand-in for SwipeBackLayout's me.imid.swipebacklayout.lib.SwipeBackLayout (small working
 * replacement). It does not wrap the activity's content and has no edge-drag gesture: it keeps
 * the swipe listeners and finishes its activity as a completed swipe would.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_SETTLING = 2;

    private final Activity activity;
    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();

    public SwipeBackLayout(Activity activity) {
        this.activity = activity;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** Finishes the activity as a swipe that settled fully off screen, telling the listeners. */
    public void scrollToFinishActivity() {
        notifyScrollState(STATE_SETTLING);
        if (!activity.isFinishing()) {
            activity.finish();
        }
        notifyScrollState(STATE_IDLE);
    }

    private void notifyScrollState(int state) {
        for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
            listener.onScrollStateChange(state, 1f);
        }
    }

    public interface SwipeListener {

        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }
}
