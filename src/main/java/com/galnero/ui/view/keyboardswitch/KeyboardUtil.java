package com.galnero.ui.view.keyboardswitch;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 功能: 监听软键盘的弹出与收起
 */
public class KeyboardUtil {

    /**
     * Watches the activity's layout. When the visible frame shrinks by more than a fifth of the
     * window the keyboard counts as shown, and its height is passed to the target. The target
     * hears of each change between shown and hidden once.
     */
    public static void attach(Activity activity, final IPanelHeightTarget target) {
        final View contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean lastShowing;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int windowHeight = contentView.getRootView().getHeight();
                int keyboardHeight = windowHeight - r.bottom;
                boolean showing = windowHeight > 0 && keyboardHeight > windowHeight / 5;
                if (showing) {
                    target.refreshHeight(keyboardHeight);
                }
                if (showing != lastShowing) {
                    lastShowing = showing;
                    target.onKeyboardShowing(showing);
                }
            }
        });
    }
}
