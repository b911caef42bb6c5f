package com.galnero.ui.view.keyboardswitch;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 功能: 处理面板与软键盘的切换，二者不同时显示
 */
public class KPSwitchConflictUtil {

    public interface SwitchClickListener {
        /**
         * @param switchToPanel true when the panel was opened, false when the keyboard was
         *                      brought back
         */
        void onClickSwitch(boolean switchToPanel);
    }

    /** A view inside the panel and the button that opens the panel on it. */
    public static class SubPanelAndTrigger {
        final View subPanelView;
        final View triggerView;

        public SubPanelAndTrigger(View subPanelView, View triggerView) {
            this.subPanelView = subPanelView;
            this.triggerView = triggerView;
        }
    }

    /**
     * Each trigger opens the panel showing its own sub panel only, and hides the keyboard. Tapping
     * the trigger again while its sub panel is showing goes back to the keyboard on focusView.
     */
    public static void attach(final View panelLayout, final View focusView,
                              final SwitchClickListener switchClickListener,
                              final SubPanelAndTrigger... subPanelAndTriggers) {
        for (final SubPanelAndTrigger item : subPanelAndTriggers) {
            item.triggerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean switchToPanel;
                    if (panelLayout.getVisibility() == View.VISIBLE
                            && item.subPanelView.getVisibility() == View.VISIBLE) {
                        panelLayout.setVisibility(View.GONE);
                        focusView.requestFocus();
                        InputMethodManager imm = (InputMethodManager) focusView.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(focusView, 0);
                        switchToPanel = false;
                    } else {
                        for (SubPanelAndTrigger other : subPanelAndTriggers) {
                            other.subPanelView.setVisibility(other == item ? View.VISIBLE : View.GONE);
                        }
                        panelLayout.setVisibility(View.VISIBLE);
                        hideKeyboard(focusView);
                        switchToPanel = true;
                    }
                    if (switchClickListener != null) {
                        switchClickListener.onClickSwitch(switchToPanel);
                    }
                }
            });
        }
    }

    /** Hides the soft keyboard and the panel. */
    public static void hidePanelAndKeyboard(View panelLayout) {
        Context context = panelLayout.getContext();
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        hideKeyboard(focus != null ? focus : panelLayout);
        panelLayout.setVisibility(View.GONE);
    }

    private static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
