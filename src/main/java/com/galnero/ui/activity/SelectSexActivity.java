/*
 * Lets the user switch their sex setting between two options and saves the change to the server.
 * The UserInfo object is read once in onCreate and changed in place by changeSexState, both for
 * the two image highlights and for the data that requestSetUserInfo sends. previousSex is captured
 * at the start of each click so that onSuccess (when the server rejects the change) and onFailure
 * can put the old value back. A successful save persists the object, posts ReLoadConversationEvent
 * and closes the screen with RESULT_OK.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.entity.UserInfo;
import com.galnero.event.ReLoadConversationEvent;
import com.galnero.methods.Tag;
import com.galnero.methods.UserInfoHelper;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 选择性别
 */
@Tag(getTagName = "SelectSexActivity")
public class SelectSexActivity extends SecondaryActivity implements View.OnClickListener {

    /**
     * Passed with the request and matched in onSuccess and onFailure to tell this response apart
     * from others.
     */
    private static final int TOKEN_SET_USER_INFO=1;

    private FrameLayout flManLayout;
    private ImageView ivMan;
    private FrameLayout flWomenLayout;
    private ImageView ivWoman;

    /**
     * Taken from GApp in onCreate; changeSexState writes the chosen value into it before the
     * server has answered.
     */
    private UserInfo userInfo;

    /**
     * Holds userInfo.sex as it was just before the latest click, so either callback can restore it
     * after a failed save.
     */
    private int previousSex;

    /**
     * The caller gets RESULT_OK for requestCode only after a confirmed save.
     */
    public static void startThisActivityForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, SelectSexActivity.class);
        context.startActivityForResult(intent, requestCode);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("性别",null);
        setContentView(R.layout.activity_select_sex);
        // userInfo must be set, and assignViews must run, before initData, because changeSexState
        // reads the model and sets both image views.
        userInfo= GApp.instance().getUserInfo();
        assignViews();
        initData();
    }

    private void assignViews() {
        flManLayout = (FrameLayout) findViewById(R.id.flManLayout);
        ivMan = (ImageView) findViewById(R.id.ivMan);
        flWomenLayout = (FrameLayout) findViewById(R.id.flWomenLayout);
        ivWoman = (ImageView) findViewById(R.id.ivWoman);

        flManLayout.setOnClickListener(this);
        flWomenLayout.setOnClickListener(this);
    }

    private void initData() {

        // 1 = 男, 2 = 女
        if(userInfo.sex== 1){
            changeSexState(1);
        }else if(userInfo.sex==2){
            changeSexState(2);
        }
    }

    @Override
    public void onClick(View v) {
        previousSex = userInfo.sex;
        switch (v.getId()) {
            case R.id.flManLayout:
                // Tapping the option that is already chosen sends nothing; for example, with sex
                // 1, tapping the man layout does nothing.
                if(userInfo.sex!= 1) {
                    changeSexState(1);
                    requestSetUserInfo();
                    // The dialog is dismissed in onSuccess or onFailure, whichever one answers the
                    // request.
                    showProgressDialog("数据修改中");
                }
                break;

            case R.id.flWomenLayout:
                if(userInfo.sex!= 2) {
                    changeSexState(2);
                    requestSetUserInfo();
                    showProgressDialog("数据修改中");
                }
                break;
        }
    }

    private void requestSetUserInfo(){
        UrlHttpManager.getInstance().setUserInfo(this,userInfo,TOKEN_SET_USER_INFO);
    }

    /**
     * Both images are set from one value, so for 1 or 2 exactly one is selected, and any other
     * value clears both.
     */
    private void changeSexState(int sex) {
        userInfo.sex = sex;
        ivMan.setSelected(sex == 1);
        ivWoman.setSelected(sex == 2);

    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        dismissDialog();
        switch (token){
            case TOKEN_SET_USER_INFO:
                if(resultData.isSuccess()){
                    ToastUtil.showShort("修改成功");
                    // The confirmed object is stored and listeners are told to reload before the
                    // result is returned.
                    UserInfoHelper.getInstance().setUserInfo(userInfo);
                    EventBus.getDefault().post(new ReLoadConversationEvent());
                    setResult(RESULT_OK);
                    finish();
                }else{
                    // The server refused the change, so the model and the highlight are rolled
                    // back and the server code and message are shown; the screen stays open.
                    changeSexState(previousSex);
                    ToastUtil.showShort("["+resultData.code+"]"+resultData.getMsg());
                }
                break;

        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        dismissDialog();
        switch (token){
            case TOKEN_SET_USER_INFO:
                changeSexState(previousSex);
                ToastUtil.showShort("["+responseCode+"]保存失败，请检查您的网络是否正常");
                break;
        }
    }
}
