package com.galnero.ui.view.keyboardswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The panel that takes the soft keyboard's place below the input bar. KeyboardUtil sizes it to
 * the last keyboard height and hides it whenever the keyboard comes up; KPSwitchConflictUtil
 * shows it.
 */
public class KPSwitchFSPanelLinearLayout extends LinearLayout implements IPanelHeightTarget {

    public KPSwitchFSPanelLinearLayout(Context context) {
        super(context);
    }

    public KPSwitchFSPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void refreshHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    @Override
    public void onKeyboardShowing(boolean isShowing) {
        if (isShowing && getVisibility() != GONE) {
            setVisibility(GONE);
        }
    }
}
