/*
 * Shows the user's orders in a ViewPager of two or three order fragments, with the rental-order
 * page and its tab included only when a stored preference is true. A small indicator view slides
 * under the tab strip. Its starting position is measured once after the first layout, and
 * onPageScrolled then moves it by page progress times the first tab's width. Tab clicks switch
 * pages, and page selection recolours the tab labels. When launched with the backToMain extra, it
 * shows a cancellation-success dialog and, on back, starts MainActivity before finishing.
 */
package com.galnero.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnero.Global;
import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.dialog.CallBackResultDialog;
import com.galnero.ui.fragment.PlayAroundBusOrderFragment;
import com.galnero.ui.fragment.RentalBusOrderFragment;
import com.galnero.ui.fragment.WorkBusOrderFragment;
import com.galnero.utils.Utils;

import java.util.ArrayList;

/**
 * 我的订单
 */
@Tag(getTagName = "MyAllOrderActivity")
public class MyAllOrderActivity extends SecondaryActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TextView tvTab1;
    private TextView tvTab2;
    private TextView tvTab3;

    private View moveView;

    private ViewPager viewPager;

    /**
     * 存放Fragment的List
     */
    private ArrayList<BaseFragment> fragmentList = new ArrayList<>();

    /**
     * ViewPager的适配器
     */
    private PageAdapter mAdapter;
    /**
     * Width of the first tab in pixels, used as the distance the indicator moves per page; it
     * stays 0 until the first global layout callback has run.
     */
    private int basicWidth;


    /**
     * 是否显示包车
     */
    private boolean isShowCarRentalOrder;

    /**
     * Taken from the launching intent's "backToMain" extra and cleared on the first back press, so
     * MainActivity is started from here only once.
     */
    private boolean backToMain;

    /**
     * FLAG_ACTIVITY_SINGLE_TOP makes an existing MainActivity at the top of the task receive this
     * intent instead of a new instance being created.
     */
    private Intent mainIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("我的订单", null);
        setContentView(R.layout.activity_my_all_order);
        mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        backToMain = getIntent().getBooleanExtra("backToMain", false);
        if (backToMain) {
            CallBackResultDialog.showSuccessDialog(this, "取消订单成功!", "如需重新购买,\n请进入我的订单中重订");
        }
        // Defaults to false, so the rental tab stays hidden unless the preference was stored as
        // true; it must be read before assignViews, which builds the tabs and pages from it.
        isShowCarRentalOrder = PrefManager.getPrefBoolean(Global.PREF_KEY_CAR_RENTAL_ORDER_SHOW, false);
        assignViews();
    }

    private void assignViews() {
        tvTab1 = (TextView) findViewById(R.id.tvTab1);
        tvTab2 = (TextView) findViewById(R.id.tvTab2);
        tvTab3 = (TextView) findViewById(R.id.tvTab3);
        moveView = findViewById(R.id.moveView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Only the middle tab is hidden, so tabs 1 and 3 stay on screen when rental orders are
        // off.
        tvTab2.setVisibility(isShowCarRentalOrder ? View.VISIBLE : View.GONE);
        // The tab and indicator have no width before layout, so centring is deferred to the first
        // global layout; the listener removes itself and runs only once.
        moveView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older devices need the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= 16) {
                    moveView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    moveView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                basicWidth = tvTab1.getWidth();
                // Centres the indicator under tab 1, e.g. a tab 360px wide and an indicator 60px
                // wide give 180 - 30 = 150.
                int leftMargin = basicWidth / 2 - moveView.getWidth() / 2;
                FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(moveView.getWidth(), moveView.getHeight());
                para.leftMargin = leftMargin;
                moveView.setLayoutParams(para);
            }
        });
        // The order of adds fixes the page indices: work orders at 0, rentals at 1 when shown, and
        // play-around orders last (index 2, or 1 without rentals).
        fragmentList.add(WorkBusOrderFragment.newInstance());
        if (isShowCarRentalOrder) {
            fragmentList.add(RentalBusOrderFragment.newInstance());
        }
        fragmentList.add(PlayAroundBusOrderFragment.newInstance());
        mAdapter = new PageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // A limit equal to the page count keeps every fragment alive, so switching tabs does not
        // rebuild pages.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.setOnPageChangeListener(this);
        tvTab1.setOnClickListener(this);
        tvTab2.setOnClickListener(this);
        tvTab3.setOnClickListener(this);
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTab1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tvTab2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tvTab3:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Slides the indicator with the swipe, e.g. basicWidth 360, indicator 60, position 0,
        // offset 0.5 gives 180 + 150 = 330, halfway from tab 1 toward tab 2.
        int leftMargin = (int) ((position + positionOffset) * basicWidth) + (basicWidth / 2 - moveView.getWidth() / 2);
        // While scrolling from page 1 the indicator is nudged right by 1dp.
        if (position == 1) {
            leftMargin += Utils.dipToPx(this, 1.0F);
        }
        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(moveView.getWidth(), moveView.getHeight());
        para.leftMargin = leftMargin;
        moveView.setLayoutParams(para);
    }

    @Override
    public void onPageSelected(int position) {
        // With rentals shown, positions 0, 1 and 2 map to tabs 1, 2 and 3; otherwise only two
        // pages exist, and position 1 is the play-around page, whose label is tvTab3.
        if (isShowCarRentalOrder) {
            if (position == 0) {
                tvTab1.setTextColor(getResources().getColor(R.color.color_main_text));
                tvTab2.setTextColor(getResources().getColor(R.color.color_assist_text));
                tvTab3.setTextColor(getResources().getColor(R.color.color_assist_text));
            } else if (position == 1) {
                tvTab1.setTextColor(getResources().getColor(R.color.color_assist_text));
                tvTab2.setTextColor(getResources().getColor(R.color.color_main_text));
                tvTab3.setTextColor(getResources().getColor(R.color.color_assist_text));
            } else if (position == 2) {
                tvTab1.setTextColor(getResources().getColor(R.color.color_assist_text));
                tvTab2.setTextColor(getResources().getColor(R.color.color_assist_text));
                tvTab3.setTextColor(getResources().getColor(R.color.color_main_text));
            }
        } else {
            if (position == 0) {
                tvTab1.setTextColor(getResources().getColor(R.color.color_main_text));
                tvTab3.setTextColor(getResources().getColor(R.color.color_assist_text));
            } else if (position == 1) {
                tvTab1.setTextColor(getResources().getColor(R.color.color_assist_text));
                tvTab3.setTextColor(getResources().getColor(R.color.color_main_text));
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * ViewPager的适配器
     */
    private class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the prebuilt fragments from fragmentList rather than creating new ones.
         */
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    public void onBackPressed() {
        // After a cancellation, back opens MainActivity and clears the flag before the normal back
        // handling.
        if (backToMain) {
            startActivity(mainIntent);
            finish();
            backToMain = false;
        }
        super.onBackPressed();
    }
}
