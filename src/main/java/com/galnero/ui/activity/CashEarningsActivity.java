/*
 * Shows a two-page earnings breakdown: two header labels sit above a ViewPager of two
 * CashEarningsView pages, with a small indicator view sliding beneath the labels. Taps on a label
 * move the pager to its page, and each page change recolors the labels so the current one is
 * orange. The indicator's width-based position is measured once after the first layout and then
 * updated continuously from scroll callbacks. The network callbacks required by the base class are
 * left empty because no request is issued here.
 */
package com.galnero.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.methods.Tag;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.base.SecondaryActivity;
import com.galnero.ui.view.CashEarningsView;
import com.galnero.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@Tag(getTagName = "CashEarningsActivity")
public class CashEarningsActivity extends SecondaryActivity implements View.OnClickListener{

    /**
     * Holds the pages in display order; the adapter's count and page lookup both come from this
     * list, so index 0 belongs to the first label and index 1 to the second.
     */
    List<CashEarningsView> pageList = new ArrayList<CashEarningsView>();
    private PageAdapter pageAdapter;
    private ViewPager viewPager;

    private TextView tvHasEnterAccount;
    private TextView tvNotEnterAccount;
    private View moveView;

    /**
     * Width of one header label. It is used as the step that moves the indicator by one page, and
     * it stays 0 until the first layout pass has run.
     */
    private int basicWidth;//基础长度
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_earnings);
        assignViews();
        initData();
    }

    private void initData() {
        setTitleView("现金收益明细", null);
        // Widths are only known after layout, so the indicator is centred under the first label
        // from a one-shot global layout listener.
        moveView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so later layouts do not reset the margin that onPageScrolled has
                // set.
                moveView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                basicWidth = tvHasEnterAccount .getWidth();
                // Centres the indicator under the label. For example, a label 360px wide and an
                // indicator 40px wide give 180 - 20 = 160.
                int leftMargin = basicWidth / 2 - moveView.getWidth() / 2;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(moveView.getWidth(), moveView.getHeight());
                layoutParams.leftMargin = leftMargin;
                moveView.setLayoutParams(layoutParams);
            }
        });

        // The 1 and 2 are passed straight to each page's constructor; the list order decides which
        // label each page matches.
        pageList.add(new CashEarningsView(this, 1));
        pageList.add(new CashEarningsView(this, 2));

        pageAdapter = new PageAdapter();
        viewPager.setAdapter(pageAdapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
                // Adds the fractional page position times one label width to the centring offset.
                // With the same 360/40 widths, position 0 at offset 0.5 gives 180 + 160 = 340.
                int leftMargin = (int)((position+positionOffset) * basicWidth) + (basicWidth / 2 - moveView.getWidth() / 2);
                if(position == 1){
                    // Only the second page gets an extra 1dp shift.
                    leftMargin += Utils.dipToPx(CashEarningsActivity.this, 1.0f);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(moveView.getWidth(), moveView.getHeight());
                layoutParams.leftMargin = leftMargin;
                moveView.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position){
                // Only these two indexes exist, so one of them always recolors the labels.
                if(position==0){
                    setHasEnterAccount();
                }else if(position==1){
                    setNotEnterAccount();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state){

            }
        });
    }

    private void setHasEnterAccount() {
        tvHasEnterAccount.setTextColor(getResources().getColor(R.color.color_orange));
        tvNotEnterAccount.setTextColor(Color.BLACK);
    }

    private void setNotEnterAccount() {
        tvHasEnterAccount.setTextColor(Color.BLACK);
        tvNotEnterAccount.setTextColor(getResources().getColor(R.color.color_orange));
    }

    private void assignViews() {
        tvHasEnterAccount = (TextView) findViewById(R.id.tvHasEnterAccount);
        tvNotEnterAccount = (TextView) findViewById(R.id.tvNotEnterAccount);
        moveView = findViewById(R.id.moveView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tvHasEnterAccount.setOnClickListener(this);
        tvNotEnterAccount.setOnClickListener(this);
    }

    @Override
    public void onRetryClick() {

    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {

    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {

    }

    @Override
    public void onClick(View v) {
        // setCurrentItem fires onPageSelected, which recolors the labels, so no color change is
        // needed here.
        switch (v.getId()){
            case R.id.tvHasEnterAccount:
                viewPager.setCurrentItem(0);
                break;

            case R.id.tvNotEnterAccount:
                viewPager.setCurrentItem(1);
                break;

        }
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page has to be detached here, because instantiateItem adds the same view object
            // again and a view cannot have two parents.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are reused from pageList instead of being built per call, so each page keeps
            // its state across swipes.
            CashEarningsView pagerView = pageList.get(position);
            container.addView(pagerView);
            return pagerView;
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The object returned by instantiateItem is the page view itself, so identity is the
            // match.
            return arg0 == arg1;
        }
    }

}
