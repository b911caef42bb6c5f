/*
 * Shows a view in a dialog with no title and a transparent window background, then closes it after
 * dismissTime milliseconds unless an outside tap has already closed it.
 */
package com.galnero.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

/**
 * 以对话框形式显示的 toast：显示 view，到时自动关闭
 */
public class DialogToastUtil {

    public static void showDialogToast(Context context, View view, long dismissTime) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // getWindow can return null, so the background is set only when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Posting to the main looper runs the dismissal on the UI thread, whatever thread made
        // this call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips a dialog that an outside tap already closed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, dismissTime);
    }
}
