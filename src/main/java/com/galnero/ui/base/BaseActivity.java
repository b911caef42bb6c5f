/*
 * Base for screens that wraps each subclass layout inside a shared frame and offers one reusable
 * loading dialog. It records the activity by tag name in ActivityRecord from creation to
 * destruction. A static flag tracks whether the app is in the foreground: onStop clears it and
 * disconnects chat when the app leaves, and onResume sets it and reconnects chat for a logged-in
 * user. Analytics tracking runs in onResume and onPause, and activity results are passed to the QQ
 * share SDK when it is set up.
 */
package com.galnero.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.utils.Utils;
import com.galnero.methods.ActivityRecord;
import com.galnero.methods.Tag;
import com.galnero.methods.chat.ChatManager;
import com.galnero.third.share.QQShareUtil;
import com.galnero.ui.view.CustomLoadingDialog;
import com.galnero.utils.ToastUtil;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 基类，其中做了一些基本处理，可根据需求继承此类
 */
public class BaseActivity extends SwipeBackActivity {

    private FrameLayout baseContentLayout;
    private View contentLayout;

    private static final String TAG = "BaseActivity";
    private CustomLoadingDialog progressDialog;
    /**
     * Static, so it is shared by all activities; it starts true.
     */
    private static boolean isActive = true;//记录获取程序是否在前台
    /**
     * Kept by hand because Activity.isDestroyed exists only from API 17; it is cleared in onCreate
     * and set in onDestroy.
     */
    private boolean isDestroyed = false;
    private LayoutInflater layoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutInflater = LayoutInflater.from(this);
        super.onCreate(savedInstanceState);
        // super.setContentView installs the base frame directly, while subclass calls land in the
        // override below.
        super.setContentView(R.layout.activity_base);
        baseContentLayout = (FrameLayout) findViewById(R.id.baseContentLayout);

        MobclickAgent.openActivityDurationTrack(true);
        isDestroyed = false;

        ActivityRecord.getInstance().addActivity(getTagName());
    }

    /**
     * Inflates the subclass layout into baseContentLayout, replacing any earlier content. It must
     * run after super.onCreate, otherwise the frame is still null and a toast is shown.
     */
    @Override
    public void setContentView(int layoutResID) {

        View contentView = layoutInflater.inflate(layoutResID, null);
        if (baseContentLayout == null) {
            ToastUtil.showShort("尚未初始化父类创建方法，请添加super.OnCreate()");
        }
        if (baseContentLayout != null) {
            baseContentLayout.removeView(contentLayout);
            contentLayout = null;
        }

        contentLayout = contentView;
        baseContentLayout.addView(contentLayout);

    }

    // 不保存实例状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    /**
     * 显示progressDialg
     *
     * @param msg
     */
    public void showProgressDialog(String msg) {
        // Defaults: the back key cancels, touching outside does not, and the activity stays open.
        showProgressDialog(msg, false, true, false);
    }

    /**
     * 显示progressDialg
     *
     * @param msg
     * @param canFinishActivity 是否点击返回键、空白处退出dialog，activity关闭
     */
    public void showProgressDialog(String msg, boolean canFinishActivity) {
        showProgressDialog(msg, false, true, canFinishActivity);
    }

    /**
     * 显示progressDialg
     *
     * @param msg
     * @param isTouchCancel     点击半透明处，dialog消失
     * @param isBackCancel      点击back键，dialog消失
     * @param canFinishActivity 是否关闭activity
     */
    public void showProgressDialog(String msg, boolean isTouchCancel, boolean isBackCancel, boolean canFinishActivity) {
        if (this == null) {
            return;
        }
        // An already showing dialog is dismissed, then the same instance is reused with the new
        // settings and message.
        if (isProgressShowing()) {
            dismissDialog();
        }
        if (progressDialog == null) {
            progressDialog = new CustomLoadingDialog(this);
        }

        progressDialog.setCancelable(isBackCancel);
        progressDialog.setCanceledOnTouchOutside(isTouchCancel);
        // Cancelling by back key or outside touch dismisses the dialog and, when canFinishActivity
        // is true, also finishes the activity.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (BaseActivity.this != null && canFinishActivity) {
                    finish();
                }
            }
        });
        progressDialog.setMessage(msg);

        // BadTokenException is caught so that showing after the activity's window is gone only
        // logs the error.
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    /**
     * @return 返回progressDialog是否处于显示状态
     */
    public boolean isProgressShowing() {
        return progressDialog != null ? progressDialog.isShowing() : false;
    }

    /**
     * 取消progressDialog
     */
    public void dismissDialog() {

        // Skipped once the activity is destroyed; onDestroy calls this before setting the flag, so
        // that last dismiss still runs.
        if (progressDialog != null && !isDestroyed()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 判断activity是否destroy，接口要求大于17，故自己实现包括大于17和小于17
    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * 判断应用是不是在前台
     *
     * @return true:在前台 false:在后台
     */
    public static boolean isActive() {
        return isActive;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // When returning to the foreground, the flag is set and chat reconnects only if user info
        // exists and chat is not already connected.
        if (Utils.isAppOnForeground(this)) {//从后台到前台，进行聊天服务重连
            isActive = true;
            if (GApp.instance().getUserInfo() != null) {
                if (!ChatManager.getInstance().isConnect()) {
                    ChatManager.getInstance().connect();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only when the whole app has left the foreground, not merely this activity.
        if (!Utils.isAppOnForeground(this)) {//处理程序在后台
            isActive = false;
            ChatManager.getInstance().disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        isDestroyed = true;
        progressDialog = null;

        ActivityRecord.getInstance().removeActivity(getTagName());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after the QQ share helper has created its Tencent instance.
        if (QQShareUtil.getTencent() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QQShareUtil.getListener());
        }
    }

    /*
    * 获取tagname
    * */
    public String getTagName() {
        // The name comes from the class's @Tag annotation, otherwise it is "BaseActivity", so all
        // unannotated subclasses share one name in ActivityRecord.
        if (getClass().isAnnotationPresent(Tag.class)) {
            Tag annotation = getClass().getAnnotation(Tag.class);
            return annotation.getTagName();
        } else {
            return "BaseActivity";
        }
    }
}
