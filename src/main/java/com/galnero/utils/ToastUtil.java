/*
 * Shows centred toast messages through one shared Toast whose styled TextView is built on the
 * first call and reused afterwards, so each new message replaces the text of the same toast. The
 * string-resource overloads resolve the id through the application instance and pass the text on.
 * The short and long variants only fix the duration. Every path ends in the first show method,
 * which returns the shared toast.
 */
package com.galnero.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.galnero.GApp;
import com.galnero.R;

public class ToastUtil {

    /**
     * Shared across all calls. It is null until the first call, and set back to null after any
     * exception so the next call builds a fresh one.
     */
    private static Toast sToast = null;

    public static Toast show(String msg, int duration) {
        try {
            if (sToast == null) {
                sToast = new Toast(GApp.instance());
                TextView textView = new TextView(GApp.instance());
                textView.setBackgroundResource(R.drawable.bg_toast);
                textView.setTextSize(15.0F);
                textView.setTextColor(GApp.instance().getResources()
                        .getColor(R.color.color_white));
                textView.setGravity(Gravity.CENTER);
                int padding = Utils.dipToPx(GApp.instance(), 20.0F);
                textView.setPadding(padding, padding, padding, padding);
                sToast.setView(textView);
                sToast.setGravity(Gravity.CENTER, 0, 0);
            }
            // An empty or null message still builds the toast but shows nothing, and the toast is
            // returned unchanged.
            if(!TextUtils.isEmpty(msg)) {
                ((TextView) sToast.getView()).setText(msg);
                sToast.setDuration(duration);
                sToast.show();
            }
        }catch (Exception e){
            e.printStackTrace();
            // Drops a toast that may be half-built, so a failed call returns null.
            sToast = null;
        }
        return sToast;
    }

    public static Toast show(int msg, int duration) {
        return show(GApp.instance().getString(msg), duration);
    }

    public static Toast showLong(String msg) {
        return show(msg, Toast.LENGTH_LONG);
    }

    public static Toast showShort(String msg) {
        return show(msg, Toast.LENGTH_SHORT);
    }

    public static Toast showLong(int msg) {
        return show(msg, Toast.LENGTH_LONG);
    }

    public static Toast showShort(int msg) {
        return show(msg, Toast.LENGTH_SHORT);
    }
}
