/*
 * Shows the common-address screen by setting its layout and title and nothing more. Its network
 * callbacks are empty, so any reply is ignored. Callers start it for a result through
 * startFromThisActivity.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnero.R;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;

@Tag(getTagName = "UsuallyAddressActivity")
public class UsuallyAddressActivity extends SecondaryActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usually_address);
        setTitleView("常用地址",null);
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

    }
    /**
     * The request code comes back to the caller's onActivityResult. This screen never calls
     * setResult.
     */
    public static void startFromThisActivity(Activity activity, int request) {
        Intent intent = new Intent(activity, UsuallyAddressActivity.class);
        activity.startActivityForResult(intent, request);
    }
}
