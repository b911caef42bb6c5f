/*
 * Base for payments, holding the activity and a payment-result dialog, while subclasses supply
 * pay() and requestPayConfirm(). showPayResultDialog asks whether payment finished, and either
 * button dismisses the dialog and asks the subclass to confirm.
 */
package com.galnero.third.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.galnero.ui.dialog.CustomDialog;

public abstract class Pay {

    private Activity activity;

    private Dialog payResultDialog;

    public Pay(Activity activity) {
        this.activity = activity;
    }

    public abstract void pay();

    protected abstract void requestPayConfirm();

    protected void showPayResultDialog() {
        // With both cancel settings off, the buttons are the intended way out, and both request
        // confirmation, in opposite order to dismissing. Each call builds a new dialog and
        // replaces the reference, so dismissPayResultDialog reaches only the newest one.
        payResultDialog = new CustomDialog.Builder(activity)
                .setTitle("支付提醒")
                .setMessage("是否已经完成支付")
                .setCancelOnTouchOutside(false)
                .setCancelable(false)
                .setNegativeButton("遇到问题", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPayConfirm();
                        dialog.dismiss();
                    }
                }).setPositiveButton("完成支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestPayConfirm();
                    }
                }).create();
        payResultDialog.show();
    }

    protected void dismissPayResultDialog() {
        if (payResultDialog != null) {
            payResultDialog.dismiss();
        }
    }

    public interface OnResultListener {
        public void paySuccess();

        public void payFailure();
    }
}
