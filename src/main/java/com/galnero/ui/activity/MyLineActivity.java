/*
 * Shows the user's group bookings inside a MyLinePage added to flContent, but only after a login
 * check. With no user, it starts the login screen for a result and shows the error layout. A
 * successful login result, or a retry while no page exists, runs the check again, which then
 * builds and loads the page. setNoDataView and setResulView toggle the empty-state view rlNoData.
 */
package com.galnero.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.page.MyLinePage;
import com.galnero.utils.ToastUtil;

/**
 * @描述 我的拼团
 */
@Tag(getTagName = "MyLineActivity")
public class MyLineActivity extends SecondaryActivity {
    /**
     * 登录页面的请求码
     */
    private static final int RESULT_LOGIN = 1;

    /**
     * Non-null only after a logged-in check has built the page; onRetryClick uses this to decide
     * between re-checking login and reloading.
     */
    private MyLinePage myLinePageStart;

    private RelativeLayout rlNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("我的拼团", null);
        setContentView(R.layout.activity_my_line);
        checkIsLogin();
    }

    private void checkIsLogin() {
        // When logged out, findView doesn't run, so myLinePageStart and rlNoData stay null until
        // a login returns.
        if (GApp.instance().getUserInfo() == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), RESULT_LOGIN);
            ToastUtil.showShort("未登录");
            showErrorLayout();
        } else {
            showContentLayout();
            findView();
            showLoadingLayout();
        }
    }

    private void findView(){
        FrameLayout flContent = (FrameLayout) findViewById(R.id.flContent);
        rlNoData = (RelativeLayout) findViewById(R.id.rlNoData);

        // The page's view is added to flContent before initData starts its loading.
        myLinePageStart = new MyLinePage(this, 2);
        flContent.addView(myLinePageStart.initView());
        myLinePageStart.initData();
    }


    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

    }

    @Override
    public void onRetryClick() {
        // Without a page the user is still logged out, so login is asked for again.
        if (myLinePageStart == null) {
            checkIsLogin();
        } else {
            // With the page already built, retrying goes to the page's initFist instead of
            // repeating the login check.
            myLinePageStart.initFist();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login builds and loads the page.
        if (requestCode == RESULT_LOGIN && resultCode == RESULT_OK) {
            checkIsLogin();
        }
    }


    /**
     * 没有数据时显示空页面
     */
    public void setNoDataView() {
        // rlNoData is assigned only in findView, so this and setResulView rely on a logged-in
        // check having built the page first.
        rlNoData.setVisibility(View.VISIBLE);
    }

    /**
     * 有正常返回数据
     */
    public void setResulView() {
        rlNoData.setVisibility(View.GONE);
    }

}
