/*
 * Shows a splash screen that opens MainActivity and closes itself after one second, unless the
 * launch intent carries an AdvertiseInfo under "info" with an image URL. In that case the pending
 * one-second message is dropped and a four-second AdCountDownTimer shows the seconds left. When
 * that timer finishes, or the skip view is tapped, the handler message that opens MainActivity is
 * sent. Once the ad image loads it is shown and a display report is sent, whose result callbacks
 * do nothing. Tapping the image when the ad has a target URL opens MainActivity with
 * WebViewActivity on top at that URL instead.
 */
package com.galnero.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.utils.IntentUtils;
import com.galnero.entity.AdvertiseInfo;
import com.galnero.methods.ImageLoadManager;
import com.galnero.methods.Tag;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.BaseActivity;

/**
 * 欢迎页
 *
 */
@Tag(getTagName = "WelcomeActivity")
public class WelcomeActivity extends BaseActivity implements UrlHttpListener<String>, View.OnClickListener {

    private static final int TIME = 2000;
    /**
     * Token passed with the ad display report; onSuccess and onFailure receive it but ignore all
     * results.
     */
    private static final int TOKEN_SHOW_AD = 5;
    private ImageView ivWelcome;
    private View adLayout;
    private View llJumpOver;
    private AdvertiseInfo advertiseInfo;
    private TextView tvCountDown;
    private TextView tvJump;
    private String targetUrl;
    private AdCountDownTimer adCountDownTimer;
    private boolean isSetJumpBackgroupd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        Intent intent = getIntent();
        if (intent != null) {
            advertiseInfo = (AdvertiseInfo) intent.getSerializableExtra("info");
        }
        findView();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (adCountDownTimer != null) {
            adCountDownTimer.cancel();
        }
        // Removes every pending message so the navigation to MainActivity does not run after the
        // activity is gone; the timer is cancelled first for the same reason.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initData() {
        // Default path: one second after creation, the message reaching mHandler opens
        // MainActivity. An ad with an image cancels this below.
        mHandler.sendEmptyMessageDelayed(0, 1000);
        if (advertiseInfo != null) {
            setImageAndCountDownTimer(ivWelcome, advertiseInfo);
        }
    }


    private void findView() {
        adLayout = findViewById(R.id.adLayout);
        ivWelcome = (ImageView) findViewById(R.id.ivWelcome);
        llJumpOver = findViewById(R.id.llJumpOver);
        tvCountDown = (TextView) findViewById(R.id.tvCountDown);
        tvJump = (TextView) findViewById(R.id.tvJump);
        llJumpOver.setOnClickListener(this);
        ivWelcome.setOnClickListener(this);
    }

    public void setImageAndCountDownTimer(final ImageView iv, final AdvertiseInfo advertiseInfo) {
        final String url = advertiseInfo.getImageUrl();
        // With an empty image URL nothing changes and the one-second message still runs; targetUrl
        // stays unset, so taps on the image do nothing.
        if (!TextUtils.isEmpty(url)) {
            // The ad replaces the one-second delay with the four-second countdown.
            mHandler.removeMessages(0);
            if (adCountDownTimer != null) {
                adCountDownTimer.onFinish();
            }
            adCountDownTimer = new AdCountDownTimer(4 * 1000, 1000);
            adCountDownTimer.start();
            // targetUrl is set only here, which enables the image tap handler.
            targetUrl = advertiseInfo.getTargetUrl();
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadManager.getInstance().downloadImage(getApplicationContext(), url, new ImageLoadManager.ImageCallBack() {

                @Override
                public void onImageLoadSuccess(Bitmap bitmap,
                                               String imageUrl, int type) {

                    // The image is shown and the display reported only on a successful load; on
                    // failure the countdown still runs over the plain view.
                    iv.setImageBitmap(bitmap);
                    uploadAd(advertiseInfo);


                }

                @Override
                public void onImageLoadFailure(String imageUrl, int type) {
                }
            });
        }
    }

    /**
     * 上报广告展示事件
     *
     * @param advertiseInfo
     */
    private void uploadAd(AdvertiseInfo advertiseInfo) {
        // The ad id is sent as a string, with this activity as the listener.
        UrlHttpManager.getInstance().showAD(this, advertiseInfo.getId() + "", TOKEN_SHOW_AD);
    }


    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId,
                          int token, BaseError error) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivWelcome:
                if (!TextUtils.isEmpty(targetUrl)) {
                    // The timer is cancelled so its onFinish does not also start MainActivity
                    // after createListActivity has.
                    if (adCountDownTimer != null) {
                        adCountDownTimer.cancel();
                    }

                    createListActivity();
                    finish();
                }
                break;
            case R.id.llJumpOver:
                if (adCountDownTimer != null) {
                    adCountDownTimer.cancel();
                }
                llJumpOver.setVisibility(View.GONE);
                // Navigates at once through the same handler path the countdown would use.
                mHandler.sendEmptyMessage(0);
                break;
            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages run there; every
     * message, whatever its what value, opens MainActivity and finishes.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IntentUtils.startActivityAndFinish(WelcomeActivity.this, MainActivity.class);
        }
    };

    public class AdCountDownTimer extends CountDownTimer {


        public AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, rounded down: 3990 ms shows 3.
            tvCountDown.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            llJumpOver.setVisibility(View.GONE);
            mHandler.sendEmptyMessage(0);
        }
    }


    /**
     * 打开主页并跳转到广告链接页面
     */
    public void createListActivity() {

        // On API 11 and later both activities start as one stack with MainActivity beneath, so
        // leaving the web page returns to it. The extras use WebViewActivity's key strings, and
        // the URL goes in as received rather than through its checkUrl.
        Intent intent1 = new Intent(this, MainActivity.class);
        Intent intent2 = new Intent(this, WebViewActivity.class);
        intent2.putExtra("title", "");
        intent2.putExtra("url", targetUrl);
        if (Build.VERSION.SDK_INT >= 11) {
            Intent[] itents = new Intent[2];
            itents[0] = intent1;
            itents[1] = intent2;

            startActivities(itents);
        } else {
            startActivity(intent1);
            startActivity(intent2);
        }
        overridePendingTransition(R.anim.activity_test, R.anim.activity_test1);
    }
}
