/*
 * Shows a swipeable banner of ad images that advances itself on a timer and reports ad impressions
 * and clicks to the server. Callers feed it through initDataWithAdvertiseInfo or
 * initDataWithMainAd, which collect image URLs from the ads and hand them to initData. initData
 * builds one ImageView per URL, the pager adapter and the row of indicator dots. The handler moves
 * the pager one page every loopPlayDelayTime milliseconds, while touches, startLoopPlay and
 * stopLoopPlay cancel or reschedule that message. A tap looks up the ad at the pager's current
 * index in adverttiseList, so that list must line up page for page with imageViews.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.galnero.R;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.AdvertiseInfo;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LoopPlayView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener,View.OnTouchListener,UrlHttpListener<String> {


    private Context mContext;
    private View rootView;
    private View rlPointLayout;
    private View guideSelectedPoint;
    private ViewPager mViewPager;
    private LinearLayout llPointGroup;
    private final int HANDLER_LOOP_PLAY=0;
    private int  basicWidth;  //相邻两个点的距离，布局时计算出来。

    private final int TOKEN_SHOW_AD = 0X63;//展示广告
    private final int TOKEN_CLICK_AD = 0X62;//广告点击

    private List<AdvertiseInfo> adverttiseList;

    /**
     * Pages shown by the pager; the adapter reads this list directly, so its size is the page
     * count and decides whether dots and auto-play are used.
     */
    private List<ImageView> imageViews=new ArrayList<>();
    private long loopPlayDelayTime = 5000;//5秒
    private int defaultImageResource;
    private List<String> urls;


    /**
     * Each message advances one page and posts the next one, so a single pending message keeps the
     * loop running until removeCallbacksAndMessages clears it.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int currentPosition = mViewPager.getCurrentItem();
            // Wraps from the last page back to the first: with three images, item 2 goes to 0,
            // while items 0 and 1 step forward by one.
            if (currentPosition == imageViews.size() - 1) {
                mViewPager.setCurrentItem(0);
            } else {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
            mHandler.sendEmptyMessageDelayed(HANDLER_LOOP_PLAY,loopPlayDelayTime);
        }
    };


    public ViewPager getViewPager() {
        return mViewPager;
    }

    public LoopPlayView(Context context) {
        super(context);
        initView(context);
    }


    public LoopPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public LoopPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // The layout is inflated detached and then added as the only child of this FrameLayout, so
        // all view lookups go through rootView.
        rootView = View.inflate(mContext, R.layout.view_loop_play, null);
        mViewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
        llPointGroup = (LinearLayout) rootView.findViewById(R.id.llPointGroup);
        rlPointLayout = rootView.findViewById(R.id.rlPointLayout);
        guideSelectedPoint=rootView.findViewById(R.id.guideSelectedPoint);
        defaultImageResource = R.drawable.login_top;
        addView(rootView);

    }

    public void setLoopPlayDelayTime(long loopPlayDelayTime) {
        // Takes effect the next time a loop message is posted; a message already pending keeps its
        // old delay.
        this.loopPlayDelayTime = loopPlayDelayTime;
    }

    /**
     *  开启轮询
     */
    public void startLoopPlay(){
        // A single page has nothing to rotate, so no message is posted.
        if(imageViews!=null&&imageViews.size()>1){
            // Clearing first leaves only the one new message pending, so repeated calls do not
            // speed up the rotation.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(HANDLER_LOOP_PLAY,loopPlayDelayTime);
        }
    }
    /**
     *  设置默认图
     */
    public void setDefaultImage(int drawableId){
        defaultImageResource = drawableId;
    }

    /**
     * 停止轮询
     */
    public void stopLoopPlay(){
        mHandler.removeCallbacksAndMessages(null);
    }


    public void initDataWithAdvertiseInfo(List<AdvertiseInfo> adverttiseList) {
        this.adverttiseList = adverttiseList;
        // The default drawable shows behind the pager while images load.
        rootView.setBackgroundResource(defaultImageResource);
        List<String> adverUrls = new ArrayList<String>();
        // A null or empty list becomes null urls, which makes initData show one default image and
        // hide the dots.
        if(adverttiseList != null && adverttiseList.size() != 0) {
            // Every ad passed in is reported as shown before any image loads.
            uploadAd(adverttiseList);
            for (int i = 0; i < adverttiseList.size(); i++) {
                AdvertiseInfo info = adverttiseList.get(i);
                adverUrls.add(info.getImageUrl());

            }
        }else{
            adverUrls = null;
        }
        initData(adverUrls);
    }


    public void initDataWithMainAd(List<AdvertiseInfo> adverttiseList) {
        this.adverttiseList = adverttiseList;
        // Resource 0 clears the background, so nothing shows behind the pages.
        rootView.setBackgroundResource(0);
        List<String> adverUrls = new ArrayList<String>();
        List<AdvertiseInfo> tempList = new ArrayList<AdvertiseInfo>();
        if(adverttiseList != null) {
            for(AdvertiseInfo info : adverttiseList) {
                String startTime = info.getStartTime();
                String endTime = info.getEndTime();
                // Ads whose start or end time cannot be parsed are skipped; the others are kept
                // only when the server time lies between start and end, both ends inclusive.
                if (TimeUtil.getServerDate(startTime) != null && TimeUtil.getServerDate(endTime) != null) {
                    //在时间范围内
                    if (TimeUtil.getServerDate(startTime).getTime() <= TimeUtil.getServerTime() && TimeUtil.getServerTime() <= TimeUtil.getServerDate(endTime).getTime()) {
                        tempList.add(info);
                    }
                }
            }
        }
        // With no ad in its time window the view hides and initData is not called, so the pager
        // keeps whatever pages it had.
        if(tempList.size() == 0) {
            setVisibility(GONE);
        }
        else {
            setVisibility(VISIBLE);
            // The report covers only the ads kept above.
            uploadAd(tempList);
            // 点击时按页码取广告，须与显示的图片一一对应
            this.adverttiseList = tempList;
            for (int i = 0; i < tempList.size(); i++) {
                AdvertiseInfo info = tempList.get(i);
                adverUrls.add(info.getImageUrl());
            }
            initData(adverUrls);
        }
    }

    /**
     * 广告已显示
     * @param adverttiseList
     */
    private void uploadAd(List<AdvertiseInfo> adverttiseList) {
        // Joins the ids with "|" between them, e.g. ids 7, 9 and 12 give "7|9|12"; deleting the
        // last char drops the trailing separator, which needs a non-empty list, as both callers
        // ensure.
        StringBuilder sb = new StringBuilder();
        for(AdvertiseInfo info : adverttiseList) {
            sb.append(info.getId()+"|");
        }
        sb.deleteCharAt(sb.length() - 1);
        // The response comes back to onSuccess or onFailure under TOKEN_SHOW_AD.
        UrlHttpManager.getInstance().showAD(this,sb.toString(), TOKEN_SHOW_AD);
    }


    public void initData(List<String> urls) {
        // Old pages are dropped before new ones are built; the adapter created at the end reads
        // this list.
        imageViews.clear();
        if(urls==null||urls.size()==0){
            guideSelectedPoint.setVisibility(View.GONE);
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(defaultImageResource);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(iv);
        }else {
            guideSelectedPoint.setVisibility(View.VISIBLE);
            this.urls = urls;
            for (int i = 0; i < urls.size(); i++) {
                ImageView iv = new ImageView(mContext);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Glide shows the default drawable while loading and if loading fails.
                Glide.with(mContext).load(urls.get(i)).placeholder(defaultImageResource).error(defaultImageResource).into(iv);
                // Only URL pages get the click listener; the single default page does not react to
                // taps.
                iv.setOnClickListener(this);
                imageViews.add(iv);
            }
            if(imageViews.size()>1){
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(HANDLER_LOOP_PLAY,loopPlayDelayTime);
            }
        }

        // The dot row and auto-play are used only when there is more than one page.
        rlPointLayout.setVisibility(imageViews.size() > 1 ? View.VISIBLE : View.GONE);

        if(imageViews.size()>1){
            llPointGroup.removeAllViews();
            for (int i = 0; i < imageViews.size(); i++) {
                View view = new View(mContext);
                // Each dot is 4dp square with a 5dp gap before every dot except the first; the
                // selected dot is a separate view moved over this row in onPageScrolled.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dipToPx(mContext,4),Utils.dipToPx(mContext,4));
                if (i != 0) {
                    params.leftMargin = Utils.dipToPx(mContext,5);
                }
                view.setBackgroundResource(R.drawable.shape_circle_loop_play_point_normal);
                view.setLayoutParams(params);
                llPointGroup.addView(view);
            }
            // Dot positions are known only after layout, so the spacing is measured in a layout
            // listener that unregisters itself on its first call.
            llPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 移除监听，只计算一次
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        llPointGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        llPointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // 间距
                    basicWidth = llPointGroup.getChildAt(1).getLeft() - llPointGroup.getChildAt(0).getLeft();
                }
            });
        }
        // A fresh adapter is set each time so the pager rebuilds its pages from the new
        // imageViews.
        LoopPlayAdapter mAdapter = new LoopPlayAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setOnTouchListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Moves the selected dot by the scrolled fraction of one spacing: with basicWidth 27,
        // position 1 and offset 0.5 the margin is 40 pixels. Before the first measurement
        // basicWidth is 0 and the dot stays at the left.
        int paddingLeft = (int) (basicWidth * (position + positionOffset));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dipToPx(mContext,4),Utils.dipToPx(mContext,4));
        params.leftMargin = paddingLeft;
        guideSelectedPoint.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {
        // The page index doubles as the index into adverttiseList, which is why the two must stay
        // in step.
        if(adverttiseList != null && adverttiseList.size() > 0) {
            AdvertiseInfo info = adverttiseList.get(mViewPager.getCurrentItem());
            // Only http or https target URLs open the web page and are reported as clicked; other
            // taps do nothing.
            if (!TextUtils.isEmpty(info.getTargetUrl()) && URLUtil.isNetworkUrl(info.getTargetUrl())) {
                WebViewActivity.startThisActivity(mContext, "", info.getTargetUrl());
                //点击广告
                uploadClickAD(info.getId(),info.getTargetUrl());
            }
        }
    }

    /**
     * 点击广告接口
     */
    private void uploadClickAD(int id, String targetUrl) {
        UrlHttpManager.getInstance().clickAD(this,id+"",targetUrl, TOKEN_CLICK_AD);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pausing during a touch keeps the timer from changing pages under the finger; lifting or
        // cancelling posts a fresh full delay.
        if(imageViews.size()>1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mHandler.removeCallbacksAndMessages(null);
                    break;
                case MotionEvent.ACTION_UP:
                    mHandler.sendEmptyMessageDelayed(HANDLER_LOOP_PLAY, loopPlayDelayTime);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mHandler.sendEmptyMessageDelayed(HANDLER_LOOP_PLAY, loopPlayDelayTime);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mHandler.removeCallbacksAndMessages(null);
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the event to the ViewPager so swiping still works.
        return false;
    }

    private class LoopPlayAdapter extends PagerAdapter {
        /**
         * Number of upcoming getItemPosition calls that should report POSITION_NONE.
         */
        private int mChildCount = 0;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is the same ImageView instance from imageViews; a view can have only one
            // parent, so destroyItem must remove it before it can be added again.
            ImageView iv=imageViews.get(position);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public void notifyDataSetChanged() {
            // Counting the pages here makes the following getItemPosition calls return
            // POSITION_NONE once per page, forcing the pager to recreate every page instead of
            // keeping stale ones.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

    @Override
    public void onSuccess(ResultData resultData, int taskId, int token) {
        // Results of both reports are ignored; the view behaves the same whether reporting
        // succeeds or fails.
        switch (token){
            case TOKEN_SHOW_AD://广告已显示
                break;
            case TOKEN_CLICK_AD://广告点击
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
        switch (token){
            case TOKEN_SHOW_AD://广告已显示
                break;
            case TOKEN_CLICK_AD://广告点击
                break;
        }
    }
}
