/*
 * Shows a profile page with a fixed title and layout, and its network and retry callbacks do
 * nothing.
 */
package com.galnero.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnero.R;
import com.galnero.entity.FriendInfo;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;

/**
 * 个人主页
 */
public class HomepageActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("个人主页", null);
        setContentView(R.layout.activity_homepage);
    }

    @Override
    public void onRetryClick() {
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
    }

    @Override
    public void onFailure(int httpStatusCode, String errorNo, int taskId, int token, BaseError baseDataError) {
    }

    /**
     * Starts the page without waiting for a result; putExtra needs FriendInfo to be Serializable
     * or Parcelable to store it under "info".
     */
    public static void startActivity(Context context, FriendInfo info) {
        Intent intent = new Intent(context, HomepageActivity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }
}
