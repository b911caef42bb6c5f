/*
 * Stand-in for SwipeBackLayout's me.imid.swipebacklayout.lib.app.SwipeBackActivity (small working
 * replacement) on the support FragmentActivity, whose fragment manager the app's activities use.
 */
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends FragmentActivity {

    private SwipeBackLayout swipeBackLayout;

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(this);
        }
        return swipeBackLayout;
    }

    /** The stand-in layout has no drag gesture, so there is nothing to switch. */
    public void setSwipeBackEnable(boolean enable) {
    }

    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
