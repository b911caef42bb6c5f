/*
 * Shows a fixed layout under a title and sends no requests, so the retry and network callbacks
 * that SecondaryActivity requires do nothing.
 */
package com.galnero.ui.activity;

import android.os.Bundle;

import com.galnero.R;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;

@Tag(getTagName = "DirectBusActivity")
public class DirectBusActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_bus);
        setTitleView("\u76f4\u901a\u8f66", null);

    }

    /**
     * No request is ever made here, so there is nothing to retry.
     */
    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

    }
}
