/*
 * Builds the user's personal screen: an ad banner, a header with avatar, name and ID, red dots for
 * invites and the profile, a volunteer entry, server-driven custom menu rows, and the current city
 * label. initView inflates and wires the views and registers on EventBus, and onDestroy
 * unregisters. initData shows the cached banner and then sends network requests whose replies come
 * back through onSuccess, told apart by token. onResume re-applies cached common data and
 * refreshes the header, and the onEvent handlers and onActivityResult refresh the same parts when
 * login, profile, common data or city change. Most menu taps send a logged-out user to
 * LoginActivity instead of the target screen.
 */
package com.galnero.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.data.pref.UserPrefManager;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.CommonDataInfo;
import com.galnero.entity.SortCityInfo;
import com.galnero.entity.UserInfo;
import com.galnero.event.CurrentCityInfoChangedEvent;
import com.galnero.event.GetNewCommonDataEvent;
import com.galnero.event.LoginEvent;
import com.galnero.event.UpdateUserInfoEvent;
import com.galnero.methods.MyLocationManager;
import com.galnero.methods.UserInfoHelper;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.AdListParser;
import com.galnero.network.parser.CommonDataParser;
import com.galnero.network.parser.CountsParser;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.VolunteerParser;
import com.galnero.ui.activity.CityActivity;
import com.galnero.ui.activity.LoginActivity;
import com.galnero.ui.activity.MyLineActivity;
import com.galnero.ui.activity.MyTripActivity;
import com.galnero.ui.activity.MyUsuallyActivity;
import com.galnero.ui.activity.SettingActivity;
import com.galnero.ui.activity.UserInfoActivity;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.view.LoopPlayView;
import com.galnero.utils.IntentUtils;
import com.galnero.utils.ScreenUtil;
import com.galnero.utils.StringUtil;
import com.zhy.changeskin.SkinManager;

import de.greenrobot.event.EventBus;

public class MyFragment extends BaseFragment implements View.OnClickListener, UrlHttpListener<String> {

    /**
     * Loaded once in initView and shown at the end of the name text only when the user's role is
     * 2.
     */
    private Drawable busCaptainDrawable;
    /**
     * Tokens handed to UrlHttpManager come back as the token argument of onSuccess, so they must
     * differ from each other and from GET_AD_LIST_TOKEN (1). The REQUEST_CODE values belong to
     * onActivityResult, which is a separate set of numbers.
     */
    private static final int REQUEST_COUNTS = 4;
    private static final int REQUEST_CLEAN_COUNTS = 5;
    private static final int REQUEST_VOLUNTEER = 6;
    private static final int REQUEST_CODE_INVITE_PLAN = 8;
    private static final int REQUEST_CODE_USER_INFO = 9;
    /**
     * Fed from the SD cache first and then from the network reply; a null list is passed when
     * there are no images.
     */
    private LoopPlayView mLoopPlayView;
    /**
     * Visibility comes first from the stored volunteer flag and is then corrected by the server
     * reply.
     */
    private View volunteerLayout;
    @Override
    protected View initView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_my, null);
        // Gets top padding equal to the status bar height on KitKat and later, so its content
        // starts below the status bar.
        titleLayout = rootView.findViewById(R.id.titleLayout);

        mLoopPlayView = (LoopPlayView) rootView.findViewById(R.id.mLoopPlayView);
        volunteerLayout = rootView.findViewById(R.id.volunteerLayout);
        tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
        tvUserId = (TextView) rootView.findViewById(R.id.tvUserId);
        ivUserHead = (RoundedImageView) rootView.findViewById(R.id.ivUserHead);
        ivUserInfoRedPoint = rootView.findViewById(R.id.ivUserInfoRedPoint);
        // Every listener here is this fragment, so all taps go through the switch in onClick;
        // myLineView and volunteerLayout are also kept as fields because their visibility changes
        // later.
        rootView.findViewById(R.id.llUserLayout).setOnClickListener(this);
        rootView.findViewById(R.id.tripLayout).setOnClickListener(this);
        rootView.findViewById(R.id.myOrderView).setOnClickListener(this);
        myLineView = rootView.findViewById(R.id.myLineView);
        rootView.findViewById(R.id.myFeedbackView).setOnClickListener(this);
        rootView.findViewById(R.id.moreView).setOnClickListener(this);
        rootView.findViewById(R.id.inviteFriends).setOnClickListener(this);
        rootView.findViewById(R.id.usuallyAddress).setOnClickListener(this);
        rootView.findViewById(R.id.tvWallet).setOnClickListener(this);
        rootView.findViewById(R.id.currentCity).setOnClickListener(this);
        volunteerLayout.setOnClickListener(this);

        llCustomAdd = (LinearLayout) rootView.findViewById(R.id.llCustomAdd);
        tvMyCityName = (TextView) rootView.findViewById(R.id.tvMyCityName);

        myLineView.setOnClickListener(this);

        inviteFriendsRedPoint = rootView.findViewById(R.id.inviteFriendsRedPoint);

        busCaptainDrawable = getResources().getDrawable(R.drawable.icon_bus_captain);
        //EventBus 注册
        EventBus.getDefault().register(this);

        // Applies the current skin to the whole inflated tree, so views added later, such as
        // custom rows, are not covered by this call.
        SkinManager.getInstance().injectSkin(rootView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = ScreenUtil.getStatusBarHeight(getActivity());
            titleLayout.setPadding(0, statusBarHeight, 0, 0);
        }
        return rootView;
    }

    /**
     * These views are assigned in initView, so every method that touches them expects initView to
     * have run first.
     */
    private TextView tvUserName;
    private TextView tvUserId;
    private RoundedImageView ivUserHead;
    private View titleLayout;
    private View myLineView;
    private View ivUserInfoRedPoint;
    private LinearLayout llCustomAdd;
    private TextView tvMyCityName;

    @Override
    public void onDestroy() {
        // Unregistering stops further onEvent calls from reaching a fragment that is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Inflates one menu row and appends it to llCustomAdd at full width. The icon loads from
     * imgUrl and falls back to login_top on failure, and a tap opens clickUrl in WebViewActivity
     * with an empty title.
     */
    private void addItemFormData(String imgUrl, String title, final String clickUrl, boolean visible) {
        LinearLayout view = (LinearLayout) View.inflate(getActivity(), R.layout.view_my_custom_itme, null);
        llCustomAdd.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View llAdd = view.findViewById(R.id.llAdd);
        TextView tvAdd = (TextView) view.findViewById(R.id.tvAdd);
        ImageView ivAdd = (ImageView) view.findViewById(R.id.ivAdd);


        tvAdd.setText(title);
        Glide.with(this).load(imgUrl).error(R.drawable.login_top).into(ivAdd);

        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.startThisActivity(getActivity(), "", clickUrl);
            }
        });
    }

    @Override
    protected void initData() {
        // Reading the cache first lets the banner show the last saved ad list before the network
        // reply arrives; onSuccess writes this same key. An empty cache leaves the banner
        // untouched, while a cached list with no images clears it with null.
        CacheFromSDUtil.getCache("cache.key.my.ad.list", new CacheFromSDUtil.CacheListener() {
            @Override
            public void onGetCache(String cacheData) {
                if (!StringUtil.isEmptyString(cacheData)) {
                    AdListParser adListParser = new AdListParser();
                    adListParser.parser(cacheData);
                    if (adListParser.imgList != null && adListParser.imgList.size() > 0) {
                        mLoopPlayView.initDataWithAdvertiseInfo(adListParser.imgList);
                    } else {
                        mLoopPlayView.initDataWithAdvertiseInfo(null);
                    }
                }
            }
        });

        // The ad list is always requested, but requestCounts and checkVolunteerInfo return early
        // when no user is logged in.
        requestAdList();
        requestCounts();
        checkVolunteerInfo();
        if (GApp.instance().getUserInfo() != null) {
            UserInfoHelper.getInstance().requestUserInfo();
        }
        setCurrentCity();
    }

    /**
     * Shows the stored volunteer flag at once and then asks the server. When logged out, neither
     * step runs and the layout keeps its current visibility.
     */
    private void checkVolunteerInfo() {
        if (GApp.instance().getUserInfo() != null) {
            volunteerLayout.setVisibility(UserPrefManager.getPrefBoolean(Global.PREF_KEY_IS_VOLUNTEER, false) ? View.VISIBLE : View.GONE);
            requestVolunteerInfo();
        }
    }


    private void requestAdList() {
        UrlHttpManager.getInstance().getAdList(MyFragment.this, Global.ADVERTISE_TYPE_MY, GET_AD_LIST_TOKEN);
    }

    private void requestVolunteerInfo() {
        UrlHttpManager.getInstance().getVolunteerInfo(MyFragment.this, REQUEST_VOLUNTEER);
    }
    private static final int GET_AD_LIST_TOKEN = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llUserLayout:
                // A logged-in tap opens the profile for a result and also sets the preference
                // flag, so the profile red dot stays hidden from the next setUserInfo call on.
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivity(getActivity(), LoginActivity.class);
                } else {
                    UserInfoActivity.startThisActivityForResule(MyFragment.this, REQUEST_CODE_USER_INFO);
                    setRedPointToPref();
                }

                break;
            case R.id.myOrderView:
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivity(getActivity(), LoginActivity.class);
                } else {
                    WebViewActivity.startThisActivity(getActivity(), "我的订单", "http://portal.example/common/load?webapp=order_list");
                }
                // The statistics key is recorded whether or not the user was sent to login.
                StatisticsUtils.handlerStatistics("order");
                break;
            case R.id.tripLayout:
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivity(getActivity(), LoginActivity.class);
                } else {
                    Intent myOrderIntent = new Intent(getActivity(), MyTripActivity.class);
                    startActivity(myOrderIntent);
                }
                StatisticsUtils.handlerStatistics("trip");
                break;

            case R.id.myLineView:
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivity(getActivity(), LoginActivity.class);
                } else {
                    IntentUtils.startActivity(getActivity(), MyLineActivity.class);
                }
                StatisticsUtils.handlerStatistics("coupon");
                break;
            // Opens the web page without a login check.
            case R.id.volunteerLayout:
                String volunteerUrl = "http://portal.example/common/load?webapp=volunteer";
                WebViewActivity.startThisActivity(getActivity(), "巴士长特权", volunteerUrl);
                break;
            case R.id.tvWallet:
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivity(getActivity(), LoginActivity.class);
                } else {
                    WebViewActivity.startThisActivity(getActivity(), "我的钱包", "http://portal.example/common/load?webapp=wallet");
                }
                StatisticsUtils.handlerStatistics("wallet");
                break;
            case R.id.inviteFriends:
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivity(getActivity(), LoginActivity.class);
                } else {
                    // Opened for a result; on RESULT_OK, onActivityResult requests the counts
                    // again so the invite red dot reflects any change.
                    WebViewActivity.startThisActivityForResult(this,"邀请有礼", "http://portal.example/common/load?page=invite_rebate", REQUEST_CODE_INVITE_PLAN);
                }
                StatisticsUtils.handlerStatistics("invite");
                break;
            case R.id.currentCity:
                // The chosen city comes back in onActivityResult under REQUEST_CODE_SELECT_CITY.
                CityActivity.startThisActivityForResult(this,REQUEST_CODE_SELECT_CITY);
                break;
            case R.id.usuallyAddress:
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivity(getActivity(), LoginActivity.class);
                } else {
                    IntentUtils.startActivity(getActivity(), MyUsuallyActivity.class);
                }
                StatisticsUtils.handlerStatistics("mine_info");
                break;
            case R.id.myFeedbackView:
                if (GApp.instance().getUserInfo() == null) {
                    IntentUtils.startActivity(getActivity(), LoginActivity.class);
                } else {
                    // The feedback page gets a feedback_scene query parameter with the value 1.
                    String url = "http://portal.example/common/load?page=suggest" + "&feedback_scene=" + 1;
                    WebViewActivity.startThisActivity(getActivity(), "反馈与帮助", url);
                }
                StatisticsUtils.handlerStatistics("help");
                break;
            case R.id.moreView:
                // The settings screen opens with no login check.
                startActivity(new Intent(getActivity(), SettingActivity.class));
                StatisticsUtils.handlerStatistics("moreinfo");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Common data cached as JSON in preferences rebuilds the custom rows on every resume. This
        // is safe to repeat because processCommonData clears llCustomAdd first. An empty string,
        // or a parse that gives no info, skips the rebuild.
        String cacheCommonJson = PrefManager.getPrefString("pref_key_common_json", "");
        if (!TextUtils.isEmpty(cacheCommonJson)) {
            CommonDataParser commonDataP = new CommonDataParser();
            commonDataP.parser(cacheCommonJson);
            CommonDataInfo commonDataInfo = commonDataP.commonDataInfo;
            if (commonDataInfo != null) {
                processCommonData(commonDataInfo);
            }
        }
        // The header is refreshed on each resume, so login state changes made on other screens
        // show up here.
        setUserInfo();
        StatisticsUtils.handlerStatistics("MINE");
    }

    /**
     * When logged in, loads the avatar center-cropped (default head on error) and shows the
     * nickname or a placeholder, "ID:" plus the userId, and the captain badge only for role 2. For
     * example, role 2 gets the badge and role 1 gets none. When logged out, it resets the head,
     * shows the login prompt, and hides the ID, badge and profile dot.
     */
    private void setUserInfo() {
        if (GApp.instance().getUserInfo() != null) {
            UserInfo userInfo = GApp.instance().getUserInfo();
            Glide.with(this)
                    .load(userInfo.avatar)
                    .error(R.drawable.icon_default_head)
                    .centerCrop()
                    .into(ivUserHead);
            tvUserName.setText(!TextUtils.isEmpty(userInfo.nickname) ? userInfo.nickname : "暂未设置昵称");
            tvUserId.setText("ID:" + userInfo.userId);
            tvUserId.setVisibility(View.VISIBLE);
            tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, userInfo.role == 2 ? busCaptainDrawable : null, null);

            showUserInfoRedPoint(userInfo);
        } else {
            ivUserHead.setImageResource(R.drawable.icon_default_head);
            tvUserName.setText("登录/注册");
            tvUserId.setVisibility(View.GONE);
            tvUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            goneUserInfoRedPoint();
        }

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // Replies can arrive after the fragment has been detached; touching views or Glide then
        // would act on a dead screen, so such replies are dropped.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        if (token == GET_AD_LIST_TOKEN) {
            if (resultData.isSuccess()) {
                AdListParser p = (AdListParser) resultData.inflater();
                // The raw data string is saved under the same key initData reads, so the next
                // launch can show this list immediately.
                CacheFromSDUtil.saveCache("cache.key.my.ad.list", resultData.getDataStr());

                if (p.imgList != null&& p.imgList.size() > 0) {
                    mLoopPlayView.initDataWithAdvertiseInfo(p.imgList);
                } else {
                    mLoopPlayView.initDataWithAdvertiseInfo(null);
                }
            }
        } else if (token == REQUEST_COUNTS) {
            if (resultData.isSuccess()) {
                CountsParser cp = (CountsParser) resultData.inflater();

                int count = cp.count;
                // Only type 1 drives the invite dot: for example, type 1 with count 3 shows it and
                // count 0 hides it. Other types leave it unchanged, and a reply that is not a
                // success hides it.
                if (cp.type == 1) {
                    if (count == 0) {
                        goneInviteFriendRedPoint();
                    } else {
                        showInviteFriendRedPoint();
                    }
                }
            } else {
                goneInviteFriendRedPoint();
            }
        } else if (token == REQUEST_VOLUNTEER) {
            VolunteerParser parser = (VolunteerParser) resultData.inflater();
            if (resultData.isSuccess()) {
                volunteerLayout.setVisibility(parser.isVolunteer ? View.VISIBLE : View.GONE);
                // Storing the flag lets the next checkVolunteerInfo show the right visibility
                // before its own request returns.
                UserPrefManager.setPrefBoolean(Global.PREF_KEY_IS_VOLUNTEER, parser.isVolunteer);
            }
        }
    }

    private static final int REQUEST_CODE_SELECT_CITY = 2;

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results do nothing, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_INVITE_PLAN://邀请计划返回
                    requestCounts();
                    break;
                case REQUEST_CODE_SELECT_CITY:
                    // Reads the serialized "cityInfo" extra and stores its city code in
                    // MyLocationManager. It then posts CurrentCityInfoChangedEvent, which this
                    // fragment also receives, so tvMyCityName is updated through setCurrentCity.
                    SortCityInfo currentSortCityInfo = (SortCityInfo) data.getSerializableExtra("cityInfo");
                    if (currentSortCityInfo != null) {
                        MyLocationManager.getInstance().setCurrentCityCode(currentSortCityInfo.cityCode);
                        EventBus.getDefault().post(new CurrentCityInfoChangedEvent());
                    }

                    break;
                case REQUEST_CODE_USER_INFO:
                    // Refreshes the header after the profile screen reports changes.
                    setUserInfo();
                    break;
            }
        }
    }

    private View inviteFriendsRedPoint;

    /**
     * Skipped when logged out, so the invite dot keeps whatever state it had; the reply is handled
     * in onSuccess under REQUEST_COUNTS.
     */
    private void requestCounts() {
        if (GApp.instance().getUserInfo() != null) {
            UrlHttpManager.getInstance().getCounts(this, "1", REQUEST_COUNTS);
        }
    }

    private void cleanCounts() {
        if (GApp.instance().getUserInfo() != null) {
            UrlHttpManager.getInstance().getCleanCounts(this, "1", REQUEST_CLEAN_COUNTS);
        }
    }

    public void showInviteFriendRedPoint() {
        inviteFriendsRedPoint.setVisibility(View.VISIBLE);
    }

    public void goneInviteFriendRedPoint() {
        inviteFriendsRedPoint.setVisibility(View.GONE);
    }

    private void showUserInfoRedPoint(UserInfo info) {
        // The dot is hidden when is_wx_bind is 1, or when the user has already opened the profile
        // (the flag set by setRedPointToPref). For example, is_wx_bind 0 with the flag false shows
        // the dot.
        if (1 == info.is_wx_bind || UserPrefManager.getPrefBoolean(Global.PREF_KEY_MY_USER_INFO_RED_POINT, false)) {
            ivUserInfoRedPoint.setVisibility(View.GONE);
        } else {
            ivUserInfoRedPoint.setVisibility(View.VISIBLE);
        }
    }

    private void goneUserInfoRedPoint() {
        ivUserInfoRedPoint.setVisibility(View.GONE);
    }

    private void setRedPointToPref() {
        UserPrefManager.setPrefBoolean(Global.PREF_KEY_MY_USER_INFO_RED_POINT, true);
    }

    /**
     * EventBus calls the onEvent method that matches the type of the posted event; a null
     * commonDataInfo leaves the current rows in place.
     */
    public void onEvent(GetNewCommonDataEvent getNewCommonDataEvent) {
        CommonDataInfo commonDataInfo = getNewCommonDataEvent.commonDataInfo;
        if (commonDataInfo != null) {
            processCommonData(commonDataInfo);
        }
    }

    /**
     * After a login event, refreshes the volunteer entry and header, then asks UserInfoHelper for
     * fresh user data only if a user is present.
     */
    public void onEvent(LoginEvent baseEvent) {
        checkVolunteerInfo();
        setUserInfo();

        if (GApp.instance().getUserInfo() != null) {
            UserInfoHelper.getInstance().requestUserInfo();
        }
    }

    public void onEvent(UpdateUserInfoEvent event) {
        setUserInfo();
    }

    /**
     * Fired both by this fragment's own city picker result and by any other poster of the event.
     */
    public void onEvent(CurrentCityInfoChangedEvent event) {
        setCurrentCity();
    }

    /**
     * Clears the custom rows, then walks userCenterItemList in order, so that list must be
     * non-null. Type 0 appends a custom row and type 2 shows myLineView only when status is 1;
     * other types are ignored. For example, [type 0, type 2 with status 0] gives one custom row
     * and hides myLineView.
     */
    private void processCommonData(CommonDataInfo commonDataInfo) {
        llCustomAdd.removeAllViews();
        for (int i = 0; i < commonDataInfo.userCenterItemList.size(); i++) {
            CommonDataInfo.UserCenterItem userCenterItem = commonDataInfo.userCenterItemList.get(i);
            int status = userCenterItem.status;
            switch (userCenterItem.type) {
                case 0:
                    //自定义模块
                    addItemFormData(userCenterItem.iconUrl, userCenterItem.title, userCenterItem.jumpUrl, true);
                    break;
                case 2:
                    myLineView.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    }

    /**
     * The null check covers calls made before initView has assigned the view. An empty city name
     * from MyLocationManager falls back to a fixed default city name.
     */
    public void setCurrentCity() {
        if (tvMyCityName != null) {
            String cityName = MyLocationManager.getInstance().getCurrentCityCn();
            tvMyCityName.setText(TextUtils.isEmpty(cityName) ? "深圳" : cityName);
        }
    }

}
