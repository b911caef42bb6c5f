/*
 * Static helpers that show a short-lived popup with a success or failure icon, a headline and a
 * description. Both public entry points build the same layout and differ only in the icon
 * drawable. The finished view goes to DialogToastUtil together with the duration from
 * getDismissTime.
 */
package com.galnero.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.utils.DialogToastUtil;

/**
 * 回调结果显示对话框
 */
public class CallBackResultDialog {

    /**
     * 显示成功的提示对话框
     *
     * @param noticeStr
     * @param descStr
     */
    public static void showSuccessDialog(Context context, String noticeStr, String descStr) {
        showToastDialog(context, noticeStr, descStr, R.drawable.icon_success);
    }

    /**
     * 显示失败的提示对话框
     *
     * @param noticeStr
     * @param descStr
     */
    public static void showFailureDialog(Context context, String noticeStr, String descStr) {
        showToastDialog(context, noticeStr, descStr, R.drawable.icon_failure);
    }

    private static void showToastDialog(Context context, String noticeStr, String descStr, int imgId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_alert_message, null);
        TextView tvText1 = (TextView) view.findViewById(R.id.tvText1);
        TextView tvText2 = (TextView) view.findViewById(R.id.tvText2);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        ivIcon.setBackgroundResource(imgId);
        // A null or empty string hides its line instead of leaving a blank row. Passing only a
        // headline gives a popup with one line of text.
        if (!TextUtils.isEmpty(noticeStr))
            tvText1.setText(noticeStr);
        else
            tvText1.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(descStr))
            tvText2.setText(descStr);
        else
            tvText2.setVisibility(View.GONE);

        DialogToastUtil.showDialogToast(context, view, getDismissTime());
    }

    /**
     * The single place that sets the popup's display duration, 2000. It is public so other code
     * can use the same value.
     */
    public static long getDismissTime() {
        return 2000l;
    }
}
