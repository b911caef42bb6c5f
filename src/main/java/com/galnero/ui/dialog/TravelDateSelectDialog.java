/*
 * Shows a bottom-anchored, full-width dialog with a travel date wheel filled from the given
 * LineScheduleInfo list, plus a title, a cancel button and a confirm button. The constructor
 * builds the dialog but does not show it, and callers show it through getDialog(). Confirm passes
 * the wheel's selected date string and its LineScheduleInfo to the listener, if one is set, and
 * both buttons dismiss.
 */
package com.galnero.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.entity.LineScheduleInfo;
import com.galnero.ui.view.wheelview.TravelDateWheelView;

import java.util.List;

public class TravelDateSelectDialog implements View.OnClickListener{
    private Dialog dialog = null;
    private TextView tvTitle;
    private TravelDateWheelView mWheelView;
    /**
     * Read only once, in init, when it is handed to the wheel.
     */
    private List<LineScheduleInfo> dataList;

    public TravelDateSelectDialog(Activity activity, List<LineScheduleInfo> dataList){
        // dataList has to be assigned before init(), because init passes it straight to the wheel.
        this.dataList = dataList;
        init(activity);
    }

    private Dialog init(Activity activity){
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new CustomDialog(activity, R.style.customDialog);
        View layout = inflater.inflate(R.layout.dialog_travel_date_select, null);

        mWheelView = (TravelDateWheelView) layout.findViewById(R.id.mWheelView);
        mWheelView.setDataList(dataList);


        layout.findViewById(R.id.tvCancel).setOnClickListener(this);
        layout.findViewById(R.id.tvConfirm).setOnClickListener(this);
        tvTitle = (TextView) layout.findViewById(R.id.tvTitle);

        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return dialog;
    }

    /**
     * Usable any time after construction, because init has already found tvTitle.
     */
    public void setTitle(String title){
        tvTitle.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvCancel:
                dialog.dismiss();
                break;
            case R.id.tvConfirm:
                if (listener != null){
                    // The date string and the info object both come from the wheel's current
                    // position at the moment confirm is tapped.
                    listener.selectDate(mWheelView.getSelectDate(),mWheelView.getSelectInfo());
                }
                dialog.dismiss();
                break;
        }
    }

    public Dialog getDialog(){
        return dialog;
    }

    private OnTravelDateSelectListener listener;

    public void setOnTravelDateSelectListener(OnTravelDateSelectListener listener){
        this.listener = listener;
    }

    public interface OnTravelDateSelectListener{
        void selectDate(String dateStr,LineScheduleInfo info);
    }

}
