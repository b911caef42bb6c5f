/*
 * A horizontally scrolling tab strip tied to a ViewPager. Tab views go into an inner horizontal
 * LinearLayout. setViewPager installs a page-change listener that calls scroll on every scroll
 * callback and forwards all events to an optional PageChangeListener. scroll keeps the active tab
 * in view by scrolling the strip, assuming every tab is childViewWidth pixels wide and measuring
 * against the screen width captured in the constructor. The paint and path describe an indicator
 * bar, and the path is rebuilt on each size change.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galnero.R;

import java.util.List;

public class ViewPagerIndicator extends HorizontalScrollView {

    private static final String TAG = ViewPagerIndicator.class.getName();

    private LinearLayout linearLayout;
    public ViewPager mViewPager;
    private Path mPath;
    int screenWidth;
    private PageChangeListener onPageChangeListener;

    private float mTranslationX;
    private int mInitTranslationX;

    private List<View> mTabTitles;

    int itemHeight;

    int lineColor;// 三角形的颜色

    private Paint mPaint = new Paint();
    /**
     * Tab width in pixels used by all scroll maths; initTriangle reads it on size changes, so set
     * it before layout.
     */
    private int childViewWidth = 300;

    public void setChildViewWidth(int childViewWidth) {
        this.childViewWidth = childViewWidth;
    }

    public void setLineColor(int lineColor) {
        // Overrides the main colour set in the constructor.
        mPaint.setColor(lineColor);
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    /**
     * 上次滚动到的x坐标
     */
    float lasthx = 0;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setColor(getContext().getResources().getColor(R.color.color_main));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(new CornerPathEffect(3));

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.LEFT);
        addView(linearLayout);
        // Captured once; scroll uses this value, not the view's own width.
        screenWidth = getScreenWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initTriangle();
        // 初始时的偏移量
        mInitTranslationX = 0;

        itemHeight = h;
        Log.d(TAG, "onSizeChanged() itemHeight=" + itemHeight);
    }

    /**
     * 有多少个Tab时就传入多少个View
     * 
     * @param datas
     */
    public void setTabItemTitles(List<View> datas) {
        // A null or empty list is ignored and the old tabs stay; otherwise all tabs are replaced
        // in list order.
        if (datas != null && datas.size() > 0) {
            linearLayout.removeAllViews();
            mTabTitles = datas;
            for (int i = 0; i < datas.size(); i++) {
                linearLayout.addView((datas.get(i)));
            }
        }
    }

    public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
        this.onPageChangeListener = pageChangeListener;
    }

    public void setViewPager(ViewPager mViewPager, int pos) {
        this.mViewPager = mViewPager;
        // Replaces any listener set on the pager through this method, so other code must use
        // PageChangeListener instead.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scroll(position, positionOffset);

                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }

            }
        });
        // 设置当前页
        mViewPager.setCurrentItem(pos);
    }

    private void initTriangle() {

        mPath = new Path();
        // The bar spans from 16dp inside each tab edge, and from y = -4 to itemHeight.
        int pading = dipToPx(getContext(), (float) 16);

        mPath.moveTo(pading, itemHeight);
        mPath.lineTo(childViewWidth - pading, itemHeight);
        mPath.lineTo(childViewWidth - pading, -4);
        mPath.lineTo(pading, -4);
        mPath.close();
    }

    public int dipToPx(Context context, float floats) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 16dp at density 2.0 gives 32.5, which becomes
        // 32.
        return (int) ((floats * density) + 0.5f);
    }

    /**
     * 
     * @param position
     *            当前页面选中的position
     * @param offset
     *            当前点击或滑动的偏移量比例
     */
    //    以5个个为例
    public void scroll(int position, float offset) {
        /**
         * <pre>
         *  |-----position 0 ------| position 1   |position 2   |position 3  | position 4|
		 *  position表示已经稳定停留在某个位置，右滑动，position加1。
		 */
        int tabWidth = childViewWidth; // 标签宽度
        // Example: a 1080px screen with 300px tabs shows 3 whole tabs, and right = 300 - (1080 -
        // 900) = 120, the part of the fourth tab past the edge.
        int visibleTabCount = screenWidth / tabWidth;  // 可见标签数量

        float right = tabWidth - (screenWidth - visibleTabCount * tabWidth); // 超出屏幕的一部分
        // Tab widths from the left, e.g. position 1 with offset 0.5 gives 450.
        mTranslationX = childViewWidth * (position + offset);


        // Scrolls only when the tabs together are wider than the screen, e.g. 5 tabs × 300 = 1500
        // > 1080.
        if (linearLayout.getChildCount() * tabWidth - screenWidth > 0) {
            // Acts only while a swipe is under way and once the next tab (position + 1) would lie
            // past the visible count; at offset 0 the strip stays where it is.
            if (offset > 0.0001F && position + 1 >= visibleTabCount) {
                //停留在倒数第一个标签上
                if (position + 2 >= linearLayout.getChildCount() && offset > 0.0001F) {
                    // 偏移量
                    int offsetX = (int) (lasthx + right * offset);
                    scrollTo(offsetX, 0);
                    invalidate();
                } else {

                    // Example with 3 visible tabs: position 2, offset 0.5 gives 300 × (2 + 1 + 0.5
                    // - 3) = 150, which is also saved in lasthx.
                    int horizontalOffset = (int) (tabWidth * (position + 1 + offset - visibleTabCount));
                    scrollTo(horizontalOffset, 0);
                    lasthx = horizontalOffset;
                    scrollTo(horizontalOffset, 0);
                    invalidate();
                }
            }
        }
        invalidate();
    }

    public int getScreenWidth() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public interface PageChangeListener {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        public void onPageSelected(int position);

        public void onPageScrollStateChanged(int state);
    }

}
