/*
 * Builds a bottom-anchored, full-width dialog around a province/city/area wheel, with a title, a
 * cancel button and a confirm button. The constructor only builds the dialog, and callers show it
 * through getDialog(). Confirm hands the wheel's three current selections to the registered
 * listener, if there is one, and both buttons dismiss.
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
import com.galnero.ui.view.wheelview.ProvincesWheelView;

public class ProvincesSelectDialog implements View.OnClickListener{
    private Dialog dialog = null;
    private TextView tvTitle;
    private ProvincesWheelView provincesWheelView;

    public ProvincesSelectDialog(Activity activity){
        init(activity);
    }

    /**
     * Returns the dialog it built, though the constructor ignores that value. The dialog and views
     * are kept in fields so that setTitle and onClick can reach them later.
     */
    private Dialog init(Activity activity){
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new CustomDialog(activity, R.style.customDialog);
        View layout = inflater.inflate(R.layout.dialog_provinces_select, null);

        provincesWheelView = (ProvincesWheelView) layout.findViewById(R.id.provincesWheelView);
        layout.findViewById(R.id.tvCancel).setOnClickListener(this);
        layout.findViewById(R.id.tvConfirm).setOnClickListener(this);
        tvTitle = (TextView) layout.findViewById(R.id.tvTitle);

        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        // The window size is set after the content so the sheet spans the screen width and takes
        // only the height its content needs. Gravity then pins it to the bottom edge.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return dialog;
    }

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
                // With no listener set, confirm still dismisses the dialog but the selection is
                // dropped.
                if (listener != null){
                    listener.selectProvinces(provincesWheelView.getSelectProvinceName(),provincesWheelView.getSelectCity(),provincesWheelView.getSelectArea());
                }
                dialog.dismiss();
                break;
        }
    }

    public Dialog getDialog(){
        return dialog;
    }

    private OnProvincesSelectListener listener;

    public void setOnProvincesSelectListener(OnProvincesSelectListener listener){
        this.listener = listener;
    }

    public interface OnProvincesSelectListener{
        void selectProvinces(String provinceStr,String cityStr,String areaStr);
    }

}
