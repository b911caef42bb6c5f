/*
 * Builds a grid of business-line tiles from a list of BusinessLineInfo and exposes its root
 * through getView. The constructor stores the activity and list and calls init at once, which
 * picks a layout by list size: a layout made for exactly one to five tiles, or a ViewPager of
 * six-tile pages once there are six or more items. Every tile is filled by initItemData, which
 * sets the name and images and adds a click that opens the item's URL in WebViewActivity. All
 * pager pages are built up front and handed to the inner MyViewPagerAdapter, which only attaches
 * and detaches those prebuilt views.
 */
package com.galnero.ui.view;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnero.R;
import com.galnero.entity.BusinessLineInfo;
import com.galnero.ui.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class ClassifyBusinessView {

    /**
     * Activity used to inflate layouts, as the Glide request owner and as the starting point for
     * WebViewActivity.
     */
    Activity context;
    private List<BusinessLineInfo> data;

    /**
     * The list is kept by reference and read only inside init, so later changes to it do not show
     * until init runs again.
     */
    public ClassifyBusinessView(Activity context, List<BusinessLineInfo> data) {
        this.context = context;
        this.data = data;
        init();
    }

    /**
     * Root produced by init and replaced on each init call; with an empty list no switch case
     * matches, so it stays null and getView returns null.
     */
    private View view;

    public View getView() {
        return view;
    }

    public void init() {
        // Six or more items take the pager branch; sizes one to five each use a layout built for
        // exactly that count.
        if (data.size() >= 6) {//viewpager
            view = View.inflate(context, R.layout.view_classify_business_more, null);
            ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp);
            List<View> pageList = new ArrayList<>();
            int add;
            // Page count is the ceiling of size/6: for 14 items, 14/6 = 2 and 14%6 = 2 adds one
            // page, giving 3; for 12 items the remainder is 0, giving exactly 2.
            add = data.size() % 6 == 0 ? 0 : 1;
            int max = data.size() / 6 + add;
            for (int i = 0; i < max; i++) {
                // Each page inflates its own six-slot layout, so the same slot ids repeat per page
                // and are looked up only inside this page's view.
                View item = View.inflate(context, R.layout.view_classify_business_6, null);
                pageList.add(item);
                RelativeLayout rlItem1 = (RelativeLayout) item.findViewById(R.id.rlItem1);
                RelativeLayout rlItem2 = (RelativeLayout) item.findViewById(R.id.rlItem2);
                RelativeLayout rlItem3 = (RelativeLayout) item.findViewById(R.id.rlItem3);
                RelativeLayout rlItem4 = (RelativeLayout) item.findViewById(R.id.rlItem4);
                RelativeLayout rlItem5 = (RelativeLayout) item.findViewById(R.id.rlItem5);
                RelativeLayout rlItem6 = (RelativeLayout) item.findViewById(R.id.rlItem6);
                // Slot k (1 to 6) on page i shows item i*6+k-1 when i*6+k <= size. Empty slots
                // become INVISIBLE rather than GONE, so the filled tiles keep their grid
                // positions; on the third page (i = 2) of a 14-item list, slots 1 and 2 hold items
                // 12 and 13 and slots 3 to 6 are hidden.
                if (i * 6 + 1 <= data.size()) {
                    initItemData(rlItem1, data.get(i * 6));
                    rlItem1.setVisibility(View.VISIBLE);
                } else {
                    rlItem1.setVisibility(View.INVISIBLE);
                }
                if (i * 6 + 2 <= data.size()) {
                    initItemData(rlItem2, data.get(i * 6 + 1));
                    rlItem2.setVisibility(View.VISIBLE);
                } else {
                    rlItem2.setVisibility(View.INVISIBLE);
                }
                if (i * 6 + 3 <= data.size()) {
                    initItemData(rlItem3, data.get(i * 6 + 2));
                    rlItem3.setVisibility(View.VISIBLE);
                } else {
                    rlItem3.setVisibility(View.INVISIBLE);
                }
                if (i * 6 + 4 <= data.size()) {
                    initItemData(rlItem4, data.get(i * 6 + 3));
                    rlItem4.setVisibility(View.VISIBLE);
                } else {
                    rlItem4.setVisibility(View.INVISIBLE);
                }
                if (i * 6 + 5 <= data.size()) {
                    initItemData(rlItem5, data.get(i * 6 + 4));
                    rlItem5.setVisibility(View.VISIBLE);
                } else {
                    rlItem5.setVisibility(View.INVISIBLE);
                }
                if (i * 6 + 6 <= data.size()) {
                    initItemData(rlItem6, data.get(i * 6 + 5));
                    rlItem6.setVisibility(View.VISIBLE);
                } else {
                    rlItem6.setVisibility(View.INVISIBLE);
                }
            }
            // Every page is already filled in, so the adapter only has to add and remove these
            // fixed views.
            MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter(pageList);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int arg0) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        } else {
            // The layout for N items must contain rlItem1 through rlItemN; items are bound in list
            // order from index 0.
            switch (data.size()) {
                case 1:
                    view = View.inflate(context, R.layout.view_classify_business_1, null);
                    RelativeLayout rlItem1 = (RelativeLayout) view.findViewById(R.id.rlItem1);
                    initItemData(rlItem1, data.get(0));
                    break;
                case 2:
                    view = View.inflate(context, R.layout.view_classify_business_2, null);
                    RelativeLayout rlItem1_ = (RelativeLayout) view.findViewById(R.id.rlItem1);
                    RelativeLayout rlItem2_ = (RelativeLayout) view.findViewById(R.id.rlItem2);
                    initItemData(rlItem1_, data.get(0));
                    initItemData(rlItem2_, data.get(1));
                    break;
                case 3:
                    view = View.inflate(context, R.layout.view_classify_business_3, null);
                    RelativeLayout rlItem1__ = (RelativeLayout) view.findViewById(R.id.rlItem1);
                    RelativeLayout rlItem2__ = (RelativeLayout) view.findViewById(R.id.rlItem2);
                    RelativeLayout rlItem3__ = (RelativeLayout) view.findViewById(R.id.rlItem3);
                    initItemData(rlItem1__, data.get(0));
                    initItemData(rlItem2__, data.get(1));
                    initItemData(rlItem3__, data.get(2));
                    break;
                case 4:
                    view = View.inflate(context, R.layout.view_classify_business_4, null);
                    RelativeLayout rlItem1___ = (RelativeLayout) view.findViewById(R.id.rlItem1);
                    RelativeLayout rlItem2___ = (RelativeLayout) view.findViewById(R.id.rlItem2);
                    RelativeLayout rlItem3___ = (RelativeLayout) view.findViewById(R.id.rlItem3);
                    RelativeLayout rlItem4___ = (RelativeLayout) view.findViewById(R.id.rlItem4);
                    initItemData(rlItem1___, data.get(0));
                    initItemData(rlItem2___, data.get(1));
                    initItemData(rlItem3___, data.get(2));
                    initItemData(rlItem4___, data.get(3));
                    break;
                case 5:
                    view = View.inflate(context, R.layout.view_classify_business_5, null);
                    RelativeLayout rlItem1____ = (RelativeLayout) view.findViewById(R.id.rlItem1);
                    RelativeLayout rlItem2____ = (RelativeLayout) view.findViewById(R.id.rlItem2);
                    RelativeLayout rlItem3____ = (RelativeLayout) view.findViewById(R.id.rlItem3);
                    RelativeLayout rlItem4____ = (RelativeLayout) view.findViewById(R.id.rlItem4);
                    RelativeLayout rlItem5____ = (RelativeLayout) view.findViewById(R.id.rlItem5);
                    initItemData(rlItem1____, data.get(0));
                    initItemData(rlItem2____, data.get(1));
                    initItemData(rlItem3____, data.get(2));
                    initItemData(rlItem4____, data.get(3));
                    initItemData(rlItem5____, data.get(4));
                    break;
            }
        }
    }

    /**
     * Binds one BusinessLineInfo to a tile that must contain ivImg, ivBack and tvName; init calls
     * it for every tile that shows an item.
     */
    public void initItemData(View view, final BusinessLineInfo businessLineInfo) {

        ImageView iv = (ImageView) view.findViewById(R.id.ivImg);
        ImageView ivBack = (ImageView) view.findViewById(R.id.ivBack);
        TextView tv = (TextView) view.findViewById(R.id.tvName);
        // A missing name writes an empty string, which replaces any default text the layout put
        // there.
        if (!TextUtils.isEmpty(businessLineInfo.name)) {
            tv.setText(businessLineInfo.name);
        } else {
            tv.setText("");
        }
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With an icon URL the image is loaded through Glide at a 100x100 override size, with
        // icon_business shown while loading and on failure; without one the icon view is set to
        // GONE and takes no space.
        if (!TextUtils.isEmpty(businessLineInfo.icon)) {
            iv.setVisibility(View.VISIBLE);
            Glide.with(context).load(businessLineInfo.icon)
                    .placeholder(R.drawable.icon_business).error(R.drawable.icon_business)
                    .override(100, 100).into(iv);
        } else {
            iv.setVisibility(View.GONE);
        }
        // Without a background URL, ivBack keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(businessLineInfo.background)) {
            Glide.with(context).load(businessLineInfo.background).into(ivBack);
        }
        // The listener captures this item; an empty URL makes the click do nothing, and the title
        // passed to WebViewActivity is always an empty string.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(businessLineInfo.url)) {
                    WebViewActivity.startThisActivity(context, "", businessLineInfo.url);
                }
            }
        });
    }

    /**
     * Pager adapter over a fixed list of prebuilt page views; each view is its own page key, which
     * is why isViewFromObject compares by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;//构造方法，参数是我们的页卡，这样比较方便。
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object arg2) {
            collection.removeView(mListViews.get(position));//删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // The stored view is added directly, so destroyItem must remove it before the pager
            // can add it again, because an Android view can have only one parent.
            collection.addView(mListViews.get(position), 0);//添加页卡
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();//返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
