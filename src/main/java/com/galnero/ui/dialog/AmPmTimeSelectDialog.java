/*
 * Bottom-anchored dialog for picking morning or afternoon plus an hour and minute on a wheel view.
 * The constructor builds the whole dialog, so setTitle and setDefaultTime can be called right
 * after it, and callers show it through getDialog. On confirm, the wheel's current selection goes
 * to the listener if one is set. Confirm and cancel both dismiss.
 */
package com.galnero.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.ui.view.wheelview.AmPmTimeWheelView;

//上午/下午及时间选择的对话框

public class AmPmTimeSelectDialog implements View.OnClickListener {
    private Dialog dialog = null;
    private AmPmTimeWheelView amPmTimeWheelView;
    private TextView tvTitle;
    private OnAmPmTimeSelectListener listener;

    public AmPmTimeSelectDialog(Activity activity, int showType) {
        init(activity, showType);
    }

    /**
     * showType is passed straight to the wheel view's initView. The dialog is stored in the field
     * as well as returned.
     */
    private Dialog init(Activity activity, int showType) {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        dialog = new CustomDialog(activity, R.style.customDialog);

        View layout = inflater.inflate(R.layout.dialog_am_pm_time_select, null);
        amPmTimeWheelView = (AmPmTimeWheelView) layout.findViewById(R.id.TimeWheelView);
        amPmTimeWheelView.initView(activity, showType);

        layout.findViewById(R.id.tvCancel).setOnClickListener(this);
        layout.findViewById(R.id.tvConfirm).setOnClickListener(this);
        tvTitle = (TextView) layout.findViewById(R.id.tvTitle);

        dialog.addContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        // Full width, content height, pinned to the bottom edge of the window.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return dialog;
    }


    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * The flag arrives as an int and only 1 counts as morning: setDefaultTime(1, 9, 30) passes
     * true, while 0 or any other value passes false.
     */
    public void setDefaultTime(int defaultIsAm, int hour, int min) {
        amPmTimeWheelView.setDefaultTime(defaultIsAm == 1, hour, min);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The selection is read when the button is clicked, so it reflects what the wheels
            // show at that moment, not the defaults.
            case R.id.tvConfirm:
                if (listener != null) {
                    listener.selectTime(amPmTimeWheelView.getSelectIsAm(), amPmTimeWheelView.getSelectHour(), amPmTimeWheelView.getSelectMin());
                }
                dialog.dismiss();
                break;
            case R.id.tvCancel:
                dialog.dismiss();
                break;
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setOnTimeSelectListener(OnAmPmTimeSelectListener listener) {
        this.listener = listener;
    }

    public interface OnAmPmTimeSelectListener {
        void selectTime(boolean selectIsAm, int selectHour, int selectMin);
    }
}
