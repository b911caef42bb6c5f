/*
 * Sets up process-wide state when the app starts, and stores paths, the login token and user info
 * in static fields that the rest of the app reads. In onCreate, code beyond the class preload and
 * super.onCreate runs only in the main process or its ":webview" process. It restores the token,
 * creates the storage folders, installs crash logging and prefs, and measures the screen into
 * Global. It then starts chat, patching, skinning, data pipe, map, downloads, leak watching and
 * the X5 web core, in that order. instance() hands out the object the constructor stored, so
 * static helpers can reach the Application without a Context.
 */
package com.galnero;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.common.data.UserCacheFromSDUtil;
import com.galnero.common.network.multithreaddownload.DownloadConfiguration;
import com.galnero.common.network.multithreaddownload.DownloadManager;
import com.galnero.common.utils.CrashHandler;
import com.galnero.common.utils.FileUtil;
import com.galnero.common.utils.LogUtil;
import com.galnero.data.db.UserInfoDB;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.entity.UserInfo;
import com.galnero.methods.ApkPatchHelper;
import com.galnero.methods.chat.ChatManager;
import com.galnero.network.DataPipeManager;
import com.galnero.network.HttpContext;
import com.galnero.utils.ScreenUtil;
import com.galnero.utils.Utils;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.smtt.sdk.QbSdk;
import com.zhy.changeskin.SkinManager;

import io.rong.imlib.RongIMClient;

import java.io.File;

/**
 * Global Application
 */
@SuppressLint("NewApi")
public class GApp extends MultiDexApplication {

    /**
     * Computed once at class load from the external storage root; the leading dot gives a hidden
     * folder name, and LOG_DIR below sits inside it.
     */
    public static final String  APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()  + "/.dadabus";
    public static final String LOG_DIR = APP_DIR + "/log";
    /**
     * These stay null until initLocalPath runs in onCreate, and stay null for good in processes
     * that skip that branch or if the lookup throws partway through.
     */
    public static String USER_CACHE_DIR = null;
    public static String DATA_CACHE_DIR = null;
    public static String PHOTO_PATH = null;
    public static String CHAT_PATH = null;
    public static String APK_PATCH_PATH = null;
    public static String SKIN_PATH = null;
    /**
     * Static, so every GApp reference, including one made by instance() when app is still null,
     * shares one user, token and ticket-zip flag.
     */
    private static UserInfo userInfo = null;
    private static String token = null;
    private static boolean isInitTicketZip = false;

    public static String TEMP_PHOTO_PATH = null;
    public static String DOWNLOAD_APP_PATH = null;
    public static String AD_IMAGE_PATH = null;

    public static  String UserAgent = null;
    private static GApp app;

    private RefWatcher refWatcher;

    public BMapManager mBMapManager = null;

    /**
     * The system builds the Application before any component, so storing this here lets instance()
     * return the real application object.
     */
    public GApp(){
        app = this;
    }

    @Override
    public void onCreate() {
        try {
            // Loading AsyncTask now, on the main thread, makes its static setup run on that thread
            // before any background code can trigger it.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException ignored) {

        }
        super.onCreate();

        String currentProcessName = Utils.getCurrentProcessName(this);
        // Any other process name, such as a separate service process, skips every step below and
        // leaves the static paths, token and refWatcher unset.
        if (this.getPackageName().equals(currentProcessName) || (this.getPackageName() + ":webview").equals(currentProcessName)) {
            // For example, with version name 3.4.3 the header ends in " DaDaBusPassenger/3.4.3",
            // appended to the user agent from HttpContext.
            UserAgent = HttpContext.getUserAgent(this) + " DaDaBusPassenger/" + com.galnero.utils.Utils.getVersionName(this);

            // 优先获取token
            if(!TextUtils.isEmpty(UserPrefManager.getPrefString(Global.PREF_KEY_LOGIN_TOKEN, ""))){
                // The preference is read with an empty default, so a missing or empty saved token
                // leaves token null instead of "".
                GApp.instance().setToken(UserPrefManager.getPrefString(Global.PREF_KEY_LOGIN_TOKEN, ""));
            }

            // Runs before CrashHandler, because initLocalPath is what creates LOG_DIR on disk.
            initLocalPath();

            new CrashHandler(this, GApp.LOG_DIR);

            PrefManager.init(this);

            LogUtil.LOGON = false;

            initScreenInfo();

            // The web view process gets everything else but skips RongIMClient.init.
            if (!(this.getPackageName() + ":webview").equals(currentProcessName)) {
                // 融云初始化
                RongIMClient.init(this);
            }

            // 单例模式
            ChatManager.getInstance().init(this);

            // 补丁初始化
            ApkPatchHelper.getInstance().patchInit(this);

            SkinManager.getInstance().init(this);

            DataPipeManager.getInstance().init();

            // 地图初始化
            initEngineManager(this);

            DownloadConfiguration configuration = new DownloadConfiguration();
    configuration.setMaxThreadNum(3);
    configuration.setThreadNum(2);
    DownloadManager.getInstance().init(this.getApplicationContext(), configuration);

            // 内存泄露初始化
            refWatcher = LeakCanary.install(this);

            initX5WebView();
        }
    }

    private void initX5WebView(){
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean arg0) {
                    // x5內核初始化完成的回调，若为true则表示x5內核加载成功，若为false则表示加载失败，会自动切换到系统內核。
                }

                @Override
                public void onCoreInitFinished() {
                    // Sets the cookie only after the X5 core reports it is ready.
                    HttpContext.setCookie("http://www.transit-app.example");
                }
            };
            //x5內核初始化接口
            QbSdk.preInit(getApplicationContext(), cb);
    }

    /**
     * If the constructor has already run, the stored object is returned. Otherwise a new GApp is
     * built, and its constructor stores it as app.
     */
    public static GApp instance(){
        if(app == null){
            app = new GApp();
        }
        return app;
    }

    private void initLocalPath(){
        try {
            // If any getExternalFilesDir call returns null, getAbsolutePath throws, the catch
            // below swallows it, and that path and every later one stay null with no folders made.
            USER_CACHE_DIR = this.getExternalFilesDir("userCache").getAbsolutePath();
            DATA_CACHE_DIR = this.getExternalFilesDir("cacheData").getAbsolutePath();
            PHOTO_PATH = this.getExternalFilesDir("photo").getAbsolutePath();
            CHAT_PATH = this.getExternalFilesDir("chat").getAbsolutePath();
            APK_PATCH_PATH = this.getExternalFilesDir("apkPatch").getAbsolutePath();
            SKIN_PATH = this.getExternalFilesDir("skin").getAbsolutePath();
            DOWNLOAD_APP_PATH = this.getExternalFilesDir("download").getAbsolutePath();
            AD_IMAGE_PATH = this.getCacheDir().getAbsolutePath() + "/ad_image/";

            TEMP_PHOTO_PATH = PHOTO_PATH + File.separator + "temp.jpg";

            FileUtil.mkdir(new File(APP_DIR));
            FileUtil.mkdir(new File(LOG_DIR));
            FileUtil.mkdir(new File(DATA_CACHE_DIR));
            FileUtil.mkdir(new File(PHOTO_PATH));
            FileUtil.mkdir(new File(CHAT_PATH));
            FileUtil.mkdir(new File(APK_PATCH_PATH));
            FileUtil.mkdir(new File(SKIN_PATH));
            FileUtil.mkdir(new File(DOWNLOAD_APP_PATH));

            // The cache gets its directory, the app's version code and 5 * 1024 * 1024 = 5242880.
            CacheFromSDUtil.initFileDir(DATA_CACHE_DIR, Utils.getAppVersionCode(this), 5 * 1024 * 1024);

            // getUserInfo fills the static userInfo from the database if needed, so the next line
            // reads a non-null field; with no stored user, the user cache is not set up.
            if (GApp.instance().getUserInfo() != null) {
                UserCacheFromSDUtil.init(userInfo.userId, USER_CACHE_DIR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy load: a null result from UserInfoDB is not remembered, so each later call queries the
     * database again until a user exists.
     */
    public UserInfo getUserInfo(){
        if(userInfo == null){
            userInfo = UserInfoDB.getUserInfo();
        }
        return userInfo;
    }

    /**
     * Updates the in-memory copy first, so getUserInfo returns the new user even without a
     * database read.
     */
    public void saveUserInfo(UserInfo userInfo_){
        userInfo = userInfo_;
        UserInfoDB.saveUserInfo(userInfo_);
    }

    /**
     * Writes only the static field; the saved login-token preference is read from, not written, in
     * this class.
     */
    public void setToken(String token){
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setIsInitTicketZip(boolean isInitTicketZip){
        this.isInitTicketZip = isInitTicketZip;
    }

    public boolean getIsInitTicketZip() {
        return isInitTicketZip;
    }

    /**
     * <p>初始化屏幕密度、宽度、高度</p>
     *
     */
    private void initScreenInfo() {
        DisplayMetrics dm;
        WindowManager wm;
        // On API 17+ getRealMetrics gives the full display size. Older versions fall back to
        // getMetrics plus ScreenUtil's height value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dm = new DisplayMetrics();
            wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.getDefaultDisplay().getRealMetrics(dm);
            Global.density = dm.density;
            // Orders the pair so width is the shorter side. For example, a landscape 1920x1080
            // reading stores width 1080 and height 1920.
            if (dm.widthPixels < dm.heightPixels) {
                Global.screenRealWidth = dm.widthPixels;
                Global.screenRealHeight = dm.heightPixels;
            } else {
                Global.screenRealWidth = dm.heightPixels;
                Global.screenRealHeight = dm.widthPixels;
            }
        } else {
            dm = new DisplayMetrics();
            wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            Global.density = dm.density;
            // A result of 0 means no value, and dm.heightPixels is used instead.
            int navBarHeight = ScreenUtil.getScreenRealHeight(this);
            if (dm.widthPixels < dm.heightPixels) {
                Global.screenRealWidth = dm.widthPixels;
                Global.screenRealHeight = navBarHeight != 0 ? navBarHeight : dm.heightPixels;
            } else {
                Global.screenRealWidth = navBarHeight != 0 ? navBarHeight : dm.heightPixels;
                Global.screenRealHeight = dm.widthPixels;
            }
        }
    }

    private void initEngineManager(Context context) {
        // Builds the map manager only once, but init is called on every invocation.
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }

        // A false init result is only logged; startup goes on without the map engine.
        if (!mBMapManager.init(new MyGeneralListener())) {
            LogUtil.show("MapEngine", "BMapManager  初始化错误!");
        }
        Log.d("MapEngine", "initEngineManager");
    }

    // 授权验证结果监听
    static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetPermissionState(int iError) {
            // Zero means the map key check passed; any other code is appended to the logged
            // message.
            if (iError != 0) {
                LogUtil.show("MapEngine", "请在AndoridManifest.xml中输入正确的授权Key,并检查您的网络连接是否正常！error: " + iError);
            } else {
                LogUtil.show("MapEngine", "KEY认证成功");
            }
        }
    }

    /**
     * 获取RefWatcher，通过RefWatcher可以手动检测某个对象是否存在内存泄露
     * @return RefWatcher
     */
    public static RefWatcher getRefWatcher() {
        // Null in processes that skipped the onCreate branch, since LeakCanary.install runs only
        // there.
        return instance().refWatcher;
    }
}
