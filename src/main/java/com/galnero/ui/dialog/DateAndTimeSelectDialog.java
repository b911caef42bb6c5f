/*
 * Bottom-anchored dialog with a wheel view for picking a date plus an hour and minute. The
 * constructor builds the dialog. Callers set the title and default time, then show it through
 * getDialog. On confirm, the listener, if set, gets the date, hour and minute read from the wheel
 * at that moment. Confirm and cancel both dismiss.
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
import com.galnero.ui.view.wheelview.DateAndTimeWheelView;

import java.util.Date;

//日期和时间选择的对话框

public class DateAndTimeSelectDialog implements View.OnClickListener {
    private Dialog dialog = null;
    private DateAndTimeWheelView dateWheelView;
    private TextView tvTitle;
    private int hour = 8;
    private int min = 0;
    private OnTimeSelectListener listener;

    public DateAndTimeSelectDialog(Activity activity) {
        init(activity);
    }

    private Dialog init(Activity activity) {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        dialog = new CustomDialog(activity, R.style.customDialog);

        View layout = inflater.inflate(R.layout.dialog_data_and_time_select, null);
        // Unlike the am/pm dialog, this wheel gets no initView call here, so its setup rests on
        // the wheel view itself.
        dateWheelView = (DateAndTimeWheelView) layout.findViewById(R.id.dateWheelView);

        layout.findViewById(R.id.tvCancel).setOnClickListener(this);
        layout.findViewById(R.id.tvConfirm).setOnClickListener(this);
        tvTitle = (TextView) layout.findViewById(R.id.tvTitle);

        dialog.addContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return dialog;
    }


    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Only the hour and minute get defaults here. The date wheel starts wherever the wheel view
     * places it.
     */
    public void setDefaultTime(int defaultHour, int defaultMin) {
        dateWheelView.setDefaultTime(defaultHour, defaultMin);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvConfirm:
                if (listener != null) {
                    // The day and the time of day are read separately from the wheel and passed as
                    // three values. They are not combined into one Date.
                    listener.selectTime(dateWheelView.getSelectDate(), dateWheelView.getSelectHour(),
                            dateWheelView.getSelectMin());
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

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public interface OnTimeSelectListener {
        void selectTime(Date selectDate, int selectHour, int selectMin);
    }
}
