/*
 * Hosts two tabs, saved addresses and frequent passengers, in a ViewPager with a sliding indicator
 * under the tab labels. findView builds both fragments in order and wires tab clicks and page
 * changes to this activity. A one-time layout listener records the first tab's width in basicWidth
 * and sizes the indicator to half the screen. onPageScrolled positions the indicator from that
 * width, and onPageSelected recolors the labels. The network callbacks are empty, since the screen
 * sends no requests itself.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnero.Global;
import com.galnero.R;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.fragment.UsuallyAddressFragment;
import com.galnero.ui.fragment.UsuallyPassengerFragment;
import com.galnero.utils.Utils;

import java.util.ArrayList;

/**
 * 我的常用信息
 */
@Tag(getTagName = "MyUsuallyActivity")
public class MyUsuallyActivity extends SecondaryActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView tvTab1;
    private TextView tvTab2;
    private View moveView;
    private ViewPager viewPager;

    /**
     * Order must match the tabs, with 0 for addresses and 1 for passengers; the adapter and
     * onClick both index by that position.
     */
    private ArrayList<BaseFragment> fragmentList = new ArrayList<>();

    private PageAdapter mAdapter;

    /**
     * Width of one tab label, measured after the first layout; it stays zero until then, so
     * earlier scroll callbacks only center the indicator on its own width.
     */
    private int basicWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleView("常用信息",null);
        setContentView(R.layout.activity_my_usually);
        findView();
    }

    private void findView() {
        tvTab1 = findViewById(R.id.tvTab1);
        tvTab2 = findViewById(R.id.tvTab2);
        moveView = findViewById(R.id.moveView);
        // Sizes are known only after layout, so measuring waits for this callback and unregisters
        // it so it runs once; the removal method is chosen by whether the API level is at least
        // 16.
        moveView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    moveView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    moveView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                basicWidth = tvTab1.getWidth();
                ViewGroup.LayoutParams params = moveView.getLayoutParams();
                params.width = Global.screenWidth/2;
                moveView.setLayoutParams(params);
            }
        });
        viewPager = findViewById(R.id.viewPager);
        fragmentList.add(UsuallyAddressFragment.newInstance());
        fragmentList.add(UsuallyPassengerFragment.newInstance());

        mAdapter = new PageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnPageChangeListener(this);
        tvTab1.setOnClickListener(this);
        tvTab2.setOnClickListener(this);
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError e) {

    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTab1:
                viewPager.setCurrentItem(0);// 0的Fragment
                break;
            case R.id.tvTab2:
                viewPager.setCurrentItem(1);// 1的Fragment
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Moves the indicator by the fractional page position times one tab width, then centers it
        // under that tab. Example: basicWidth 540 and indicator width 540, halfway from page 0
        // (position 0, offset 0.5) gives 270 + 0 = 270.
        int leftMargin = (int)((position + positionOffset)*basicWidth) + (basicWidth/2 - moveView.getWidth()/2);
        // On the second page the indicator is nudged one more dp to the right.
        if (position == 1)
            leftMargin += Utils.dipToPx(this,1);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(moveView.getWidth(), moveView.getHeight());
        params.leftMargin = leftMargin;
        moveView.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 highlights the address tab; any other position highlights the passenger tab.
        if(position == 0) {
            tvTab1.setTextColor(getResources().getColor(R.color.color_main_text));
            tvTab2.setTextColor(getResources().getColor(R.color.color_assist_text));
        } else {
            tvTab1.setTextColor(getResources().getColor(R.color.color_assist_text));
            tvTab2.setTextColor(getResources().getColor(R.color.color_main_text));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class PageAdapter extends FragmentStatePagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances rather than creating new ones, so each position
            // always yields the same fragment object from the list.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
