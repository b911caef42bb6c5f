/*
 * Hosts a trip screen that swaps two calendar fragments inside one container and, when there is no
 * usable city, shows either a web page or a city-picker prompt in a second container. initView
 * inflates and wires the views. initData then shows the calendar container, adds the week
 * calendar, and adds the month calendar hidden on top of it. switchToWeekCalendar,
 * switchToMonthCalendar and the back button commit fragment transactions and keep
 * monthFragmentIsTop in step, and the back and today buttons read that flag to pick which calendar
 * to act on. showNoOpenCityLayout loads a page whose client callbacks, together with the
 * isErrorView flag, choose among the loading, content and error views.
 */
package com.galnero.ui.fragment;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.network.UrlHttpManager;
import com.galnero.ui.activity.CityActivity;
import com.galnero.ui.activity.MyTripActivity;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.view.DDBWebView;
import com.galnero.utils.ScreenUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Date;

public class MyTripFragment extends BaseFragment
        implements View.OnClickListener {

    /**
     * Tags under which the two calendars are added, so getWeekFragment and getMonthFragment can
     * find them again by tag.
     */
    private final static String WEEK_CALENDAR_TAG = "week_calendar";
    private final static String MONTH_CALENDAR_TAG = "month_calendar";
    /**
     * Set by casting the host in initView, so this fragment must be attached to a MyTripActivity
     * or initView throws a ClassCastException.
     */
    protected MyTripActivity mActivity;
    protected View rootView;
    private TextView tvTitle;
    private TextView backBtn, rightToday;
    private LinearLayout llRightLayout;
    private FrameLayout rightLayout, rightSecondLayout;

    private FragmentManager fm;
    /**
     * True while the month calendar is the one in front; the back and today buttons branch on it,
     * so every transaction that changes the front calendar also updates it.
     */
    private boolean monthFragmentIsTop = false;
    private MainWeekCalendarFragment weekFragment;
    private MainMonthCalendarFragment monthFragment;

    private View noOpenCityLayout;
    private View titleLayout;
    private FrameLayout mainContentLayout,mainContentNoCityLayout;

    private View rlContentLayout;
    private View noDataLayout;
    private View loadingLayout;
    private View errorLayout;
    private View retryBtn,tvToday;
    private View tvReplaceCity;

    private DDBWebView web;
    private UrlHttpManager httpManager;
    /**
     * Set when the web view reports a load error and read when the page finishes, because
     * onPageFinished is reached for failed loads too; the retry button clears it before reloading.
     */
    private boolean isErrorView=false;

    @Override
    protected View initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_my_trip, null);
        mActivity = (MyTripActivity) getActivity();
        fm = getFragmentManager();
        findView();
        return rootView;
    }
    @Override
    protected void initData() {
        // Order matters: the week calendar is added first, then the month calendar is added and
        // hidden, so the week view is what shows. While switchToWeekCalendar runs, monthFragment
        // is still null, so its hideFragment call does nothing.
        showNormalLayout();
        switchToWeekCalendar(null);
        initSecondFragment();
    }

    private void findView(){
        titleLayout=rootView.findViewById(R.id.titleLayout);
        backBtn = (TextView) rootView.findViewById(R.id.backBtn);
        rightLayout = (FrameLayout) rootView.findViewById(R.id.rightLayout);
        rightSecondLayout= (FrameLayout) rootView.findViewById(R.id.rightSecondLayout);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvToday=rootView.findViewById(R.id.tvToday);

        mainContentNoCityLayout=(FrameLayout)rootView.findViewById(R.id.mainContentNoCityLayout);
        noOpenCityLayout=rootView.findViewById(R.id.noOpenCityLayout);
        tvReplaceCity=noOpenCityLayout.findViewById(R.id.tvReplaceCity);
        web=(DDBWebView) rootView.findViewById(R.id.mWebView);

        mainContentLayout = (FrameLayout) rootView.findViewById(R.id.mainContentLayout);
        rlContentLayout=rootView.findViewById(R.id.rlContentLayout);
        noDataLayout=rootView.findViewById(R.id.noDataLayout);
        loadingLayout=rootView.findViewById(R.id.loadingLayout);
        errorLayout=rootView.findViewById(R.id.errorLayout);
        retryBtn=errorLayout.findViewById(R.id.retryBtn);

        httpManager=UrlHttpManager.getInstance();

        backBtn.setOnClickListener(this);
        tvToday.setOnClickListener(this);
        tvReplaceCity.setOnClickListener(this);
        retryBtn.setOnClickListener(this);


        ScreenUtil.setTranslucentTitleView(getActivity(),titleLayout);
    }

    /**
     * Adds the month calendar and hides it in one transaction, so switchToMonthCalendar later only
     * has to show it. The commit is accepted even after state is saved, in which case this
     * transaction may not be restored.
     */
    private void initSecondFragment() {
        monthFragment = new MainMonthCalendarFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.mainContentLayout, monthFragment, MONTH_CALENDAR_TAG);
        hideFragment(ft);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Brings the week calendar forward with the left-slide animation. A non-null date is handed to
     * the calendar before it is shown or added, while a null date keeps its current selection. The
     * first call creates and adds the fragment and later calls only show it; each switch goes on
     * the back stack.
     */
    public void switchToWeekCalendar(Date date) {
        monthFragmentIsTop = false;
        FragmentTransaction ft = fm.beginTransaction();
        firstAnimation(ft);
        hideFragment(ft);
        if (weekFragment != null) {
            if (date != null)
                weekFragment.setSelectDate(date);
            ft.show(weekFragment);
        } else {
            weekFragment = new MainWeekCalendarFragment();
            if (date != null)
                weekFragment.setSelectDate(date);
            ft.add(R.id.mainContentLayout, weekFragment, WEEK_CALENDAR_TAG);
        }
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Does what switchToWeekCalendar does, but for the month calendar with the right-slide
     * animation. hideFragment hides the month calendar and show follows in the same transaction,
     * so the month fragment ends up visible.
     */
    public void switchToMonthCalendar(Date date) {
        monthFragmentIsTop = true;
        FragmentTransaction ft = fm.beginTransaction();
        secondAnimation(ft);
        hideFragment(ft);
        if (monthFragment != null) {
            if (date != null)
                monthFragment.setSelectDate(date);
            ft.show(monthFragment);
        } else {
            monthFragment = new MainMonthCalendarFragment();
            if (date != null)
                monthFragment.setSelectDate(date);
            ft.add(R.id.mainContentLayout, monthFragment, MONTH_CALENDAR_TAG);
        }
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Hides the month calendar once it exists; the week calendar is left in place, so hiding the
     * month calendar over it makes the week calendar visible again.
     */
    private void hideFragment(FragmentTransaction ft) {
        if (weekFragment != null) {
        }
        if (monthFragment != null) {
            ft.hide(monthFragment);
        }

    }

    /**
     * Looks the fragment up by tag in the activity's support fragment manager instead of returning
     * the field, so it returns null if nothing was added under that tag.
     */
    public MainWeekCalendarFragment getWeekFragment() {
        return (MainWeekCalendarFragment) getActivity().getSupportFragmentManager().findFragmentByTag(WEEK_CALENDAR_TAG);
    }

    public MainMonthCalendarFragment getMonthFragment() {
        return (MainMonthCalendarFragment) getActivity().getSupportFragmentManager().findFragmentByTag(MONTH_CALENDAR_TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                // With the week calendar in front, back leaves the screen through the activity;
                // with the month calendar in front, back only hides it and clears the flag,
                // letting the week calendar show again.
                if(weekFragment!=null&&!monthFragmentIsTop) {
                    getActivity().onBackPressed();
                }else if(monthFragment!=null&&monthFragmentIsTop){
                    monthFragmentIsTop = false;
                    FragmentTransaction ft = fm.beginTransaction();
                    firstAnimation(ft);
                    hideFragment(ft);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }
                break;
            case R.id.tvToday:
                // The today action goes to whichever calendar the flag marks as front, and does
                // nothing if that calendar was never created.
                if(weekFragment!=null&&!monthFragmentIsTop) {
                    weekFragment.setToday();
                }else if(monthFragment!=null&&monthFragmentIsTop){
                    monthFragment.setToday();
                }
                break;
            case R.id.retryBtn:
                // The error flag is cleared before reloading so that a good reload ends in the
                // content view; an error during the reload sets it again.
                isErrorView=false;
                showLoadingLayout();
                web.reload();
                break;
            case R.id.tvReplaceCity:
                CityActivity.startThisActivityForResult(getActivity(), -1);
                break;
            default:
                break;
        }
    }

    /**
     * 向左平移
     */
    private void firstAnimation(FragmentTransaction mFragmentTransaction) {
        mFragmentTransaction.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out);
    }

    /**
     * 向右平移
     */
    private void secondAnimation(FragmentTransaction mFragmentTransaction) {
        mFragmentTransaction.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_right_out);
    }

    /**
     * Switches to the no-city container and hides the today button and the calendar container. A
     * non-empty url shows the web view and loads the page, taking the title from the page; a null
     * or empty url shows the city-picker prompt instead. The clients are set again on each call,
     * replacing earlier ones.
     */
    public void showNoOpenCityLayout(String url){
        mainContentNoCityLayout.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(url)){
            noOpenCityLayout.setVisibility(View.GONE);
            web.setVisibility(View.VISIBLE);
            web.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView webView, String s) {

                    // Picks the view from the flag set by onReceivedError, since this callback
                    // runs for failed loads as well as successful ones.
                    if(!isErrorView){
                        showContentLayout();
                    }else{
                        showErrorLayout();
                    }
                    super.onPageFinished(webView, s);
                }
                @Override
                public void onPageStarted(WebView webView,String s, Bitmap b) {
                    showLoadingLayout();
                    super.onPageStarted(webView,s, b);
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl) {
                    isErrorView=true;
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

            });
            web.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onReceivedTitle(WebView web, String title) {
                    tvTitle.setText(title);
                }
            });

            if (!url.startsWith("http")) {
                url = "http://" + url;
            }

            web.loadUrl(url);
        }else{
            tvTitle.setText("城市选择");
            noOpenCityLayout.setVisibility(View.VISIBLE);
            web.setVisibility(View.GONE);
        }

        tvToday.setVisibility(View.GONE);
        mainContentLayout.setVisibility(View.GONE);
    }

    /**
     * Returns to the calendar screen: resets the status views to content, restores the title and
     * today button, and swaps the no-city container for the calendar container.
     */
    public void showNormalLayout(){
        showContentLayout();
        tvTitle.setText("我的行程");
        tvToday.setVisibility(View.VISIBLE);
        mainContentNoCityLayout.setVisibility(View.GONE);
        mainContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each of the four show helpers below makes exactly one of the content, no-data, loading and
     * error views visible and hides the other three.
     */
    private void showContentLayout() {
        rlContentLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        rlContentLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showNoDataLayout() {
        noDataLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        rlContentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        rlContentLayout.setVisibility(View.GONE);
    }

}
