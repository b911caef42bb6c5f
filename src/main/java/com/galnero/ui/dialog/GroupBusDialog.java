/*
 * Centered dialog with information about group purchases and one close button. The constructor
 * builds it and show displays it. The close label is the only view given the click listener, so
 * tapping it dismisses.
 */
package com.galnero.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;

/*
团购信息对话框
*/
public class GroupBusDialog implements View.OnClickListener {
    Activity activity;
    Dialog dialog;

    public GroupBusDialog(Activity activity){
        this.activity = activity;
        init();
    }

    public void init(){
        dialog = new CustomDialog(activity, R.style.customDialog);
        View layout = View.inflate(activity, R.layout.dialog_group_buy, null);
        dialog.addContentView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        // Unlike the bottom-anchored dialogs, this window wraps its content in both directions and
        // sits in the centre.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);


        TextView tvClose = (TextView) layout.findViewById(R.id.tvClose);

        tvClose.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

    public void show(){
        dialog.show();
    }

}
