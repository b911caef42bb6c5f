/*
 * Overlays a full-page swipeable set of guide images with a delete button on an activity. create
 * must run first: it inflates the layout, builds one ImageView per drawable id and wires the
 * pager, the button and a page listener that records a swipe event. addToParent then places the
 * view over the activity's content, and dismissal is left to the listener passed to create.
 */
package com.galnero.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnero.R;
import com.galnero.entity.BusinessEventInfo;
import com.galnero.methods.BusinessEventHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手指导页UI
 */

public class NewcomerGuideView extends RelativeLayout {
    private Context context;
    private ViewPager vpGuide;
    private ImageView ivDelete; //删除按钮

    public NewcomerGuideView(Context context) {
        // Delegates so both constructors store the context that create later uses for inflation
        // and image views.
        this(context, null);
    }

    public NewcomerGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Pages for the pager; images from each create call are appended, as nothing clears this list.
     */
    private List<ImageView> viewList = new ArrayList<>();

    /**
     * 创建新手指导页
     *
     * @param guideImages     需要显示的引导图片
     * @param onClickListener 点击消除事件监听
     */
    public void create(@NonNull int[] guideImages, OnClickListener onClickListener) {
        // Views are built here rather than in the constructors, so vpGuide and ivDelete stay null
        // until create runs.
        View rootView = View.inflate(context, R.layout.view_newcomer_guide, null);
        addView(rootView);
        vpGuide = (ViewPager) rootView.findViewById(R.id.vpGuide);
        ivDelete = (ImageView) rootView.findViewById(R.id.ivDelete);
        for (int i = 0; i < guideImages.length; i++) {
            ImageView iv = new ImageView(context);
            // FIT_XY stretches each image to the page size regardless of its aspect ratio.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(guideImages[i]);
            viewList.add(iv);
        }
        vpGuide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the list entry at that position, which is the same view instantiateItem
                // returned for it.
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = viewList.get(position);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });

        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the button do nothing; removing the guide is up to the
                // caller.
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        vpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // This fires on every scroll state change (dragging, settling, idle); only the start
                // of a drag records a "guide_slide" event, so one swipe records it once.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    handleStatistics();
                }
            }
        });
    }

    /**
     * 埋点统计滑动页面事件
     */
    private void handleStatistics() {
        // Each call saves one "guide_slide" event through the helper singleton.
        BusinessEventInfo eventInfo = BusinessEventHelper.createBusinessEventInfo("guide_slide");
        BusinessEventHelper.getInstance().saveEventInfo(eventInfo);
    }

    /**
     * 添加到父布局
     *
     * @param layoutParams layoutParams
     */
    public void addToParent(Activity activity, ViewGroup.LayoutParams layoutParams) {
        // addContentView places this view on top of the activity's existing content using the
        // given layout params.
        activity.addContentView(this, layoutParams);
    }
}
