/*
 * Hosts a ticket-buying screen with a city header, an ad icon with a red-dot badge and two tab
 * buttons that swap child fragments inside one content container. initView inflates and wires the
 * views, then initData registers with EventBus, maps tab tags to fragment classes, loads the two
 * tab labels from preferences and shows the work tab. A tab click goes through showFragmentByTag,
 * which restyles the buttons and calls showFragment, and then through checkLableIsShow, which
 * updates the label badges. EventBus events update the red dot, the city text and which tabs are
 * visible, and onDestroy undoes the registration made in initData.
 */
package com.galnero.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.LogUtil;
import com.galnero.entity.CommonDataInfo;
import com.galnero.event.CurrentCityInfoChangedEvent;
import com.galnero.event.GetNewCommonDataEvent;
import com.galnero.event.TicketAddNoticeEvent;
import com.galnero.methods.MyLocationManager;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.base.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class BuyTicketFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAB_WORK_LINE = "tabWorkLine";
    private static final String TAB_CITY_LINE = "tabCityLine";
    private static final String TAB_AIRPORT_LINE = "tabAirportLine";
    /**
     * showFragment hides the fragment under each of these tags except the requested one, so a
     * fragment added under any other tag would never be hidden.
     */
    private static String[] tags = {TAB_WORK_LINE, TAB_CITY_LINE, TAB_AIRPORT_LINE};
    /**
     * Static, so it is shared by all instances and outlives one fragment. initData always shows
     * the work tab and sets the labels for it.
     */
    private static String currentTag = TAB_WORK_LINE;
    private final String TAG = "BuyTicketFragment";
    private TextView tvCity, tvTabWorkLine, tvTabCityLine,tvTabWorkLable, tvTabCityLable;
    private Fragment currentFragment;
    private ImageView ivAd, ivRedPoint;

    /**
     * showFragment reads this map to create a fragment the first time its tag is shown. The city
     * and airport tags both map to BuyAreaLineFragment, but each tag still gets its own instance
     * because lookup is by tag.
     */
    private static HashMap<String, Class<? extends BaseFragment>> mTabMap = new HashMap<>();

    /**
     * These record whether the other tab's label has already been offered once. Once a flag is
     * true, later calls keep that label hidden for the rest of this instance's life.
     */
    private boolean workLableIsShow,areaLableIsShow;
    private View tabWorkLine,tabCityLine,topTabLine;
    private String workLineLabel,areaLineLabel;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = View.inflate(getActivity(), R.layout.fragment_buy_ticket, null);
        findView(view);
        return view;
    }

    private void findView(View view) {
        tvCity = (TextView) view.findViewById(R.id.tvCity);
        ivAd = (ImageView) view.findViewById(R.id.ivAd);
        ivRedPoint = (ImageView) view.findViewById(R.id.ivRedPoint);
        tvTabWorkLine = (TextView) view.findViewById(R.id.tvTabWorkLine);
        tvTabCityLine = (TextView) view.findViewById(R.id.tvTabCityLine);
        tabWorkLine = view.findViewById(R.id.tabWorkLine);
        tabCityLine = view.findViewById(R.id.tabCityLine);
        tvTabWorkLable = (TextView) view.findViewById(R.id.tvTabWorkLable);
        tvTabCityLable = (TextView) view.findViewById(R.id.tvTabCityLable);
        topTabLine = view.findViewById(R.id.topTabLine);
        tvTabWorkLine.setOnClickListener(this);
        tvTabCityLine.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        ivAd.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        // The map has to be filled before showFragmentByTag runs below, because showFragment uses
        // it to build the first fragment.
        mTabMap.put(TAB_WORK_LINE, BuyWorkLineFragment.class);
        mTabMap.put(TAB_CITY_LINE, BuyAreaLineFragment.class);
        mTabMap.put(TAB_AIRPORT_LINE, BuyAreaLineFragment.class);
        workLineLabel = PrefManager.getPrefString("pref_key_work_line_label", "");
        areaLineLabel = PrefManager.getPrefString("pref_key_area_line_label", "");
        // Passing the work tag hides the work label and shows the city label only when the stored
        // area label is non-empty; either way areaLableIsShow becomes true.
        checkLableIsShow(TAB_WORK_LINE);
        setLeftTopLocationInfo();
        setAdRedPointShowStatus(PrefManager.getPrefBoolean("pref_key_has_ad_no_open", false));
        showFragmentByTag(TAB_WORK_LINE);
    }

    public void setLeftTopLocationInfo() {
        if (tvCity != null) {
            String currentCityCn = MyLocationManager.getInstance().getCurrentCityCn();
            // When the location manager has no city name (null or empty), a fixed city name is
            // shown instead.
            tvCity.setText(TextUtils.isEmpty(currentCityCn) ? "深圳" : currentCityCn);
        }
    }

    /**
     * 设置顶部广告的红点显示状态
     *
     * @param isShow
     */
    private void setAdRedPointShowStatus(boolean isShow) {
        ivRedPoint.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    /**
     * 切换Fragment
     *
     * @param tag
     */
    public void showFragmentByTag(String tag) {
        // This stays null, so every newly created tab fragment gets null arguments.
        Bundle argBundle = null;
        // Only the work and city tags restyle the buttons; any other tag, such as the airport one,
        // switches the content but leaves the button styles as they were.
        if (TAB_WORK_LINE.equals(tag)) {
            tvTabWorkLine.setBackgroundResource(R.drawable.shape_main_yellow_full_border_bg);
            tvTabCityLine.setBackgroundColor(getResources().getColor(R.color.transparent));
            tvTabWorkLine.setTextColor(getContext().getResources().getColor(R.color.color_orange));
            tvTabCityLine.setTextColor(getContext().getResources().getColor(R.color.color_grey_h));
        } else if (TAB_CITY_LINE.equals(tag)) {
            tvTabWorkLine.setBackgroundColor(getResources().getColor(R.color.transparent));
            tvTabCityLine.setBackgroundResource(R.drawable.shape_main_yellow_full_border_bg);
            tvTabWorkLine.setTextColor(getContext().getResources().getColor(R.color.color_grey_h));
            tvTabCityLine.setTextColor(getContext().getResources().getColor(R.color.color_orange));
        }
        showFragment(tag, argBundle, R.id.flBuyContent, true);
    }


    private void showFragment(String tag, Bundle argBundle, int layoutResID, boolean isHideOld) {
        // Nothing happens when the requested tag is already current. Comparing with getTag works
        // because fragments are added under their tab tag.
        if (currentFragment == null || !tag.equals(currentFragment.getTag())) {
            FragmentManager manager = getFragmentManager();
            // An existing fragment under this tag is reused and shown instead of creating a second
            // copy.
            currentFragment = manager.findFragmentByTag(tag);
            FragmentTransaction ft = manager.beginTransaction();
            if (isHideOld) {
                for (String t : tags) {
                    if (!t.equals(tag)) {
                        Fragment oldfragment = manager.findFragmentByTag(t);
                        if (oldfragment != null) {
                            ft.hide(oldfragment);
                        }
                    }
                }
            }
            if (currentFragment == null) {
                LogUtil.show(TAG, "fragment=null");
                Class<? extends Fragment> cl = mTabMap.get(tag);
                try {
                    // newInstance needs a public no-argument constructor. A tag missing from
                    // mTabMap gives a null class, the call throws, and the catch leaves
                    // currentFragment null, so nothing is added.
                    currentFragment = cl.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (currentFragment != null) {
                    LogUtil.show(TAG, "new fragment !=null");
                    currentFragment.setArguments(argBundle);
                    ft.add(layoutResID, currentFragment, tag);
                } else {
                    LogUtil.show(TAG, "new fragment null");
                }
            } else {
                ft.show(currentFragment);
                LogUtil.show(TAG, "fragment show isAdd=" + currentFragment.isAdded() + ",hidden" + currentFragment.isHidden() + ",tag=" + currentFragment.getTag());
            }
            // commitAllowingStateLoss lets the switch run even after the activity has saved its
            // state, though the change may then be lost on restore.
            ft.commitAllowingStateLoss();
            currentTag = tag;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAd:
                WebViewActivity.startThisActivity(getActivity(), "示例活动专区", "http://jump.example/common/load?page=event_list");
                // Clearing the stored flag keeps the red dot hidden the next time initData reads
                // it.
                PrefManager.setPrefBoolean("pref_key_has_ad_no_open", false);
                setAdRedPointShowStatus(false);
                break;
            case R.id.tvTabWorkLine://通勤
                // The divider under the tabs is visible only while the work tab is selected.
                topTabLine.setVisibility(View.VISIBLE);
                showFragmentByTag(TAB_WORK_LINE);
                // Example: clicking the city tab first hides the city label and shows the work
                // label if it is non-empty. Clicking work and then city again hides the work
                // label, because workLableIsShow is already true.
                checkLableIsShow(TAB_WORK_LINE);
                break;
            case R.id.tvTabCityLine://城际
                topTabLine.setVisibility(View.GONE);
                showFragmentByTag(TAB_CITY_LINE);
                checkLableIsShow(TAB_CITY_LINE);
                break;
        }
    }


    /**
     * 检测label是否显示。
     */
    private void checkLableIsShow(String currentTag) {
        //通勤
        if (TAB_WORK_LINE.equals(currentTag)) {
            // The parameter shadows the static currentTag field; only the passed value is checked
            // here.
            tvTabWorkLable.setVisibility(View.GONE);
            tvTabWorkLable.setText("");
        }else if (workLableIsShow == false){
            tvTabWorkLable.setText(TextUtils.isEmpty(workLineLabel) ? "" : workLineLabel);
            tvTabWorkLable.setVisibility(TextUtils.isEmpty(workLineLabel) ? View.GONE : View.VISIBLE);
            workLableIsShow = true;
        }else {
            tvTabWorkLable.setText("");
            tvTabWorkLable.setVisibility(View.GONE);
        }


        //城际
        if (TAB_CITY_LINE.equals(currentTag)||TAB_AIRPORT_LINE.equals(currentTag)) {
            tvTabCityLable.setVisibility(View.GONE);
            tvTabCityLable.setText("");
        }else if (areaLableIsShow == false){
            tvTabCityLable.setText(TextUtils.isEmpty(areaLineLabel) ? "" : areaLineLabel);
            tvTabCityLable.setVisibility(TextUtils.isEmpty(areaLineLabel) ? View.GONE : View.VISIBLE);
            areaLableIsShow = true;
        }else {
            tvTabCityLable.setVisibility(View.GONE);
            tvTabCityLable.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    //*******************事件******************

    //接受到乘车提醒的设置事件，需要显示广告红点
    public void onEvent(TicketAddNoticeEvent ticketAddNoticeEvent) {
        // Only the badge changes here, and the stored flag that initData reads is left as it was.
        setAdRedPointShowStatus(true);
    }

    public void onEvent(CurrentCityInfoChangedEvent currentCityInfoChangedEvent){
        setLeftTopLocationInfo();
    }

    public void onEvent(GetNewCommonDataEvent getNewCommonDataEvent) {
        CommonDataInfo commonDataInfo = getNewCommonDataEvent.commonDataInfo;
        // For each item, type 1 controls the work tab container and type 2 the city tab container.
        // A status of 1 shows the tab and any other status hides it, so an item with type 2 and
        // status 0 hides the city tab. Other types are ignored.
        for (int i = 0;i < commonDataInfo.indexItemList.size();i++){
            int status = commonDataInfo.indexItemList.get(i).status;
            switch (commonDataInfo.indexItemList.get(i).type){
                case 1:
                    tabWorkLine.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
                    break;
                case 2:
                    tabCityLine.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
                    break;
            }

        }
    }



    @Override
    public void onDestroy() {
        // This matches the register call in initData, so the view-touching onEvent handlers stop
        // receiving events once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
