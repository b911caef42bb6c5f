/*
 * Launch screen that starts analytics, reports the first launch once, records screen size and
 * starts WebViewService. It then waits about two seconds before moving on. By default it goes to
 * MainActivity. If a cached launch ad has an image that is already on disk and marked as
 * downloaded, it opens WelcomeActivity with that ad instead. In the background it fetches the
 * newest ad list, caches it and downloads its image, so the ad can appear on a later launch. The
 * handler messages control which screen is opened, and a per-ad preference flag links downloading
 * on one launch to showing on the next.
 */
package com.galnero.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.ChannelUtil;
import com.galnero.entity.AdvertiseInfo;
import com.galnero.methods.ImageLoadManager;
import com.galnero.network.HttpAddress;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.AdListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.services.WebViewService;
import com.galnero.utils.AdvertiseUtil;
import com.galnero.utils.DecodeUtil;
import com.galnero.utils.IntentUtils;
import com.galnero.utils.StringUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SplashActivity extends FragmentActivity implements UrlHttpListener<String> {

    /**
     * Message codes for the two possible next screens; only one of them is left pending at a time.
     */
    private static final int HANDLER_WHAT_WELCOME = 1;
    private static final int HANDLER_WHAT_MAIN = 2;


    /**
     * Token for the ad list request; the first-open request uses 11, which onSuccess does not
     * handle.
     */
    private static final int GET_ADVERTISE_TOKEN = 1;

    static class MyHandler extends Handler {
    }

    /**
     * 入口交互
     */
    Handler mHandler = new MyHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Whichever message runs opens its screen and finishes this activity.
            switch (msg.what) {
                case HANDLER_WHAT_WELCOME:
                    AdvertiseInfo info = (AdvertiseInfo) msg.obj;
                    Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
                    intent.putExtra("info", info);
                    startActivity(intent);
                    finish();
                    break;

                case HANDLER_WHAT_MAIN:
                    IntentUtils.startActivityAndFinish(SplashActivity.this, MainActivity.class);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String channel = ChannelUtil.getChannel(this, "errorChannel");
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, AnalyticsConfig.getAppkey(this), channel));
        // Analytics debug output follows the test flag of the host configuration.
        MobclickAgent.setDebugMode(HttpAddress.TEST);


        // The flag is written before the request goes out, so the first-open report is tried at
        // most once, even if it fails.
        if(!PrefManager.getPrefBoolean(Global.PREF_KEY_APP_FIRST_OPEN, false)){
            PrefManager.setPrefBoolean(Global.PREF_KEY_APP_FIRST_OPEN, true);
            // 如果第一次启动应用，则请求发送首次打开请求
            UrlHttpManager.getInstance().getFirstOpen(this, 11);
        }

        initScreenInfo();
        findView();
        initData();

        Intent intent = new Intent(this, WebViewService.class);
        startService(intent);
    }

    private void findView() {
    }
    /**
     * 初始化常用屏幕信息
     */
    private void initScreenInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // The smaller side is always stored as the width. For example, landscape metrics of
        // 1920x1080 give a width of 1080 and a height of 1920.
        if (dm.widthPixels < dm.heightPixels) {
            Global.screenWidth = dm.widthPixels;
            Global.screenHeight = dm.heightPixels;
        } else {
            Global.screenWidth = dm.heightPixels;
            Global.screenHeight = dm.widthPixels;
        }
    }

    private void initData() {
        // The default route to MainActivity is queued first, so the app still moves on if the
        // cache has no usable ad.
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_MAIN, 2000L);
        CacheFromSDUtil.getCache("cache.key.launch.ad.list", new CacheFromSDUtil.CacheListener() {
            @Override
            public void onGetCache(String cacheData) {
                // An empty cache skips the ad check and goes straight to the network request.
                if(!StringUtil.isEmptyString(cacheData)) {

                    AdListParser parser = new AdListParser();
                    parser.parser(cacheData);

                    if (parser.imgList != null && parser.imgList.size() > 0) {
                        AdvertiseInfo info = AdvertiseUtil.getADURL(parser);
                        // The ad is shown only when its id has the download flag set and the file
                        // named by the MD5 of the image URL exists. In that case the pending MAIN
                        // message is removed and WELCOME is queued for 2000 ms from now, so the
                        // total wait can be longer than two seconds.
                        if (info != null && PrefManager.getPrefBoolean(Global.PREF_KEY_SPLASH_IMAGE_DOWNLOAD_OK + info.getId(), false)) {
                            String fileName = DecodeUtil.getMD5Str(info.getImageUrl());
                            String filePath = GApp.AD_IMAGE_PATH + fileName;
                            File file = new File(filePath);
                            if (file.exists()) {
                                mHandler.removeMessages(HANDLER_WHAT_MAIN);
                                Message message = mHandler.obtainMessage();
                                message.what = HANDLER_WHAT_WELCOME;
                                message.obj = info;
                                mHandler.sendMessageDelayed(message, 2000L);
                            }
                        }
                    }
                }

                // The list is requested whether or not the cache held an ad, so the cache and
                // image are refreshed for the next launch.
                requestAdList();
            }
        });
    }

    private void requestAdList(){
        UrlHttpManager.getInstance().getAdList(this, Global.ADVERTISE_TYPE_LAUNCH, GET_ADVERTISE_TOKEN);
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        switch (token) {
            case GET_ADVERTISE_TOKEN:
                if (resultData.isSuccess()) {
                    // The cast relies on this request's inflater returning an AdListParser.
                    AdListParser result = (AdListParser) resultData.inflater();
                    // The raw data string is saved under the same key that initData reads.
                    CacheFromSDUtil.saveCache("cache.key.launch.ad.list", resultData.getDataStr());
                    AdvertiseInfo info = AdvertiseUtil.getADURL(result);
                    if(info != null) {
                        processAdImageData(info);
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

    }

    private void processAdImageData(AdvertiseInfo info){
        // The file name is built the same way as in initData, so the existence checks in both
        // places look at the same path.
        String fileName = DecodeUtil.getMD5Str(info.getImageUrl());
        String filePath = GApp.AD_IMAGE_PATH + fileName;
        final File file = new File(filePath);
        if(!file.exists()) {
            downloadImage(info, fileName, file);
        }else{
            // An image already on disk only sets the flag; nothing is downloaded again.
            PrefManager.setPrefBoolean(Global.PREF_KEY_SPLASH_IMAGE_DOWNLOAD_OK+info.getId(),true);
        }
    }

    private void downloadImage(final AdvertiseInfo info, String fileName, final File file) {
        // On success the flag is set so the next launch can show this ad. On failure the flag is
        // cleared and any file at the path is deleted, so initData will not pick up a partial
        // image.
        ImageLoadManager.getInstance().downloadImage(getApplicationContext(), info.getImageUrl(), new ImageLoadManager.ImageCallBack() {
            @Override
            public void onImageLoadSuccess(Bitmap bitmap, String imageUrl, int type) {
                PrefManager.setPrefBoolean(Global.PREF_KEY_SPLASH_IMAGE_DOWNLOAD_OK+info.getId(),true);
            }

            @Override
            public void onImageLoadFailure(String imageUrl, int type) {
                PrefManager.setPrefBoolean(Global.PREF_KEY_SPLASH_IMAGE_DOWNLOAD_OK+info.getId(),false);
                // 下载失败，则删除该文件
                if(file.exists()){
                    file.delete();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending messages are removed so that no screen is opened after this activity is
        // destroyed.
        mHandler.removeMessages(HANDLER_WHAT_MAIN);
        mHandler.removeMessages(HANDLER_WHAT_WELCOME);
        mHandler = null;
    }
}
