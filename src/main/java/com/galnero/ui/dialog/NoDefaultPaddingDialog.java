package com.galnero.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog whose window has no default padding and spans the screen width, so subclass content can
 * sit flush against the edges (e.g. a bottom sheet). Subclasses call super.onCreate first.
 */
public class NoDefaultPaddingDialog extends Dialog {

    public NoDefaultPaddingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected NoDefaultPaddingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }
}
