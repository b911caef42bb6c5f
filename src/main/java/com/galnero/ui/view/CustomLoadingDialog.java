/*
 * Loading dialog that inflates its own layout and keeps the message in a field, so text set at any
 * time reaches the view once it exists.
 */
package com.galnero.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galnero.R;

/**
 * Progress dialog with a spinner and a message line. setMessage works before and after show();
 * an empty message hides the line.
 */
public class CustomLoadingDialog extends AlertDialog {

    private TextView tvLoadingMessage;
    /**
     * Held so that a message set before onCreate is shown when the view is created.
     */
    private CharSequence message;

    public CustomLoadingDialog(Context context) {
        super(context, R.style.customDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_loading);
        tvLoadingMessage = (TextView) findViewById(R.id.tvLoadingMessage);
        showMessage();
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        showMessage();
    }

    private void showMessage() {
        // Null until onCreate, so earlier calls only store the text.
        if (tvLoadingMessage != null) {
            tvLoadingMessage.setText(message);
            tvLoadingMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }
}
