/*
 * Splits fragment setup into a view hook and a data hook. It also owns one loading dialog per
 * fragment, which showProgressDialog builds once and reuses, and which onDestroy dismisses and
 * drops.
 */
package com.galnero.ui.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galnero.ui.view.CustomLoadingDialog;

/**
 * Fragment base. onCreateView returns initView(inflater); initData runs in onActivityCreated,
 * after the view exists and the host activity has finished onCreate. Both run again whenever
 * the view is recreated.
 */
public abstract class BaseFragment extends Fragment {

    private CustomLoadingDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    protected abstract View initView(LayoutInflater inflater);

    protected abstract void initData();

    /**
     * Same behaviour as BaseActivity.showProgressDialog(String): back cancels, an outside touch
     * does not.
     */
    public void showProgressDialog(String msg) {
        // Without an attached activity there is no window for the dialog, so the call does
        // nothing.
        if (getActivity() == null) {
            return;
        }
        // A dialog already on screen is dismissed first, then shown again with the new message.
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissDialog();
        }
        if (progressDialog == null) {
            progressDialog = new CustomLoadingDialog(getActivity());
        }
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling does nothing more than close the dialog; no other work is stopped here.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        progressDialog.setMessage(msg);
        // show() throws BadTokenException when the activity's window is already gone. It is caught
        // so that a late call does not crash.
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        dismissDialog();
        // Cleared so that the next showProgressDialog builds a new dialog for the current
        // activity.
        progressDialog = null;
        super.onDestroy();
    }
}
