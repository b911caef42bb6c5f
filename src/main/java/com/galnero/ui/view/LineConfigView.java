/*
 * Shows up to three tappable info slots for a line, choosing one of three pre-inflated 30dp rows
 * by entry count and title length. freshView picks an ExtraType and shows only its row, then
 * initData maps entries to that row's tv1/tv2/tv3 slots. setData fills each slot with the HTML
 * title, a local insurance icon, an optional remote icon loaded through Glide, and a click action
 * chosen by actionType. For actionType 4 it stores a CompensateControl in the slot's tag. That
 * control requests compensation state, shows it, and stays registered on EventBus until its first
 * LateCompensateEvent or until releaseCompensate finds it when the slot is set again.
 */
package com.galnero.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.entity.CompensateState;
import com.galnero.entity.PageDetailInfo;
import com.galnero.entity.ValidLineInfo;
import com.galnero.event.LateCompensateEvent;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.parser.CompensateStateParser;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.CompensateResultActivity;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.common.utils.TimeUtil;
import com.galnero.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LineConfigView extends LinearLayout {

    public Context mContext;

    /**
     * All three rows are added once in initView and only their visibility changes afterwards, so
     * one instance per layout is reused across refreshes.
     */
    private LinearLayout linearLayout1;
    private RelativeLayout linearLayout2;
    private LinearLayout linearLayout3;

    /**
     * These point at the slots of the row most recently passed to initData, not at a fixed row.
     */
    private TextView leftTextView;
    private TextView centerTextView;
    private TextView rightTextView;

    private static final String TAG_COMPENSATE = "compensate";



    public enum ExtraType {
        LEFT_TO_RIGHT,//从左到右，若有两个则前面是一个权重，右边为一个权重 ,若有一个则为1个权重，另一个隐藏
        LEFT_RIGHT_SIDE, //左右两边，左右各为1个权重.
        THREE_WEIGHT//为三等分，每一个区域为1个权重。

    }

    public LineConfigView(Context context,AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        initView();
    }


    public void initView() {
        linearLayout1 = (LinearLayout) View.inflate(mContext, R.layout.view_extra1,null);
        linearLayout2 = (RelativeLayout) View.inflate(mContext,R.layout.view_extra2,null);
        linearLayout3 = (LinearLayout) View.inflate(mContext,R.layout.view_extra3,null);

        // Each row gets a fixed 30dp height converted to pixels, whatever its content.
        addView(linearLayout1, new LayoutParams(
                LayoutParams.MATCH_PARENT, Utils.dipToPx(mContext, 30)));
        addView(linearLayout2, new LayoutParams(
                LayoutParams.MATCH_PARENT, Utils.dipToPx(mContext, 30)));
        addView(linearLayout3, new LayoutParams(
                LayoutParams.MATCH_PARENT, Utils.dipToPx(mContext, 30)));



    }



    /**
     * Set by freshView and read by initData; it keeps its last value between calls.
     */
    public  ExtraType type;

    public void freshView(List<PageDetailInfo> pageDetailInfoList, ValidLineInfo validLineInfo) {
        // A null or empty list hides the whole view and leaves the rows and their listeners as
        // they were.
        if(pageDetailInfoList == null || pageDetailInfoList.size() == 0) {
            setVisibility(GONE);
            return;
        }

        // Three or more entries always use three slots and ignore extras. Two entries use
        // LEFT_TO_RIGHT only when both titles are under 8 characters, e.g. lengths 3 and 7; one
        // title of 8 or more switches to LEFT_RIGHT_SIDE. The length counts the raw string,
        // including any HTML tags, because Html.fromHtml runs later in setData.
        if(pageDetailInfoList.size() >= 3) {
            type = ExtraType.THREE_WEIGHT;
        } else if(pageDetailInfoList.size() == 2) {
            if (pageDetailInfoList.get(0).title.length() < 8&&pageDetailInfoList.get(1).title.length()<8) {
                type = ExtraType.LEFT_TO_RIGHT;
            } else {
                type = ExtraType.LEFT_RIGHT_SIDE;
            }
        } else if(pageDetailInfoList.size() == 1){
            type = ExtraType.LEFT_TO_RIGHT;
        }

        switch (type) {
            case LEFT_TO_RIGHT:
                linearLayout1.setVisibility(View.VISIBLE);
                linearLayout2.setVisibility(View.GONE);
                linearLayout3.setVisibility(View.GONE);
                initData(linearLayout1,pageDetailInfoList, validLineInfo);
                break;
            case LEFT_RIGHT_SIDE:
                linearLayout1.setVisibility(View.GONE);
                linearLayout2.setVisibility(View.VISIBLE);
                linearLayout3.setVisibility(View.GONE);
                initData(linearLayout2,pageDetailInfoList, validLineInfo);
                break;
            case THREE_WEIGHT:
                linearLayout1.setVisibility(View.GONE);
                linearLayout2.setVisibility(View.GONE);
                linearLayout3.setVisibility(View.VISIBLE);
                initData(linearLayout3,pageDetailInfoList, validLineInfo);
                break;
        }



    }


    /**
     * Slot lookups run on every call so the fields follow the row that is now visible; the lookups
     * run even if the list is empty.
     */
    public void initData(ViewGroup linearLayout,List<PageDetailInfo> pageDetailInfoList, ValidLineInfo validLineInfo) {
        leftTextView = (TextView)linearLayout.findViewById(R.id.tv1);
        centerTextView = (TextView)linearLayout.findViewById(R.id.tv2);
        rightTextView = (TextView)linearLayout.findViewById(R.id.tv3);

        if(pageDetailInfoList == null || pageDetailInfoList.size() == 0) {
            return;
        }

        if(type == ExtraType.LEFT_TO_RIGHT && pageDetailInfoList.size() == 1) {
            PageDetailInfo pageDetailInfo = pageDetailInfoList.get(0);
            setData(pageDetailInfo,leftTextView, validLineInfo);
            // Clearing the center slot removes text, icons, listener and any compensation control
            // left there by an earlier two-entry bind; the right slot is not touched in this
            // layout.
            setData(null, centerTextView, null);
        }
        if(type == ExtraType.LEFT_TO_RIGHT && pageDetailInfoList.size() == 2){
            PageDetailInfo pageDetailInfo = pageDetailInfoList.get(0);
            setData(pageDetailInfo,leftTextView, validLineInfo);
            PageDetailInfo pageDetailInfo1 = pageDetailInfoList.get(1);
            setData(pageDetailInfo1, centerTextView, validLineInfo);
        }
        if(type == ExtraType.LEFT_RIGHT_SIDE){
            PageDetailInfo pageDetailInfo = pageDetailInfoList.get(0);
            setData(pageDetailInfo,leftTextView, validLineInfo);
            PageDetailInfo pageDetailInfo1 = pageDetailInfoList.get(1);
            setData(pageDetailInfo1,rightTextView, validLineInfo);
        }
        if(type == ExtraType.THREE_WEIGHT){
            PageDetailInfo pageDetailInfo = pageDetailInfoList.get(0);
            setData(pageDetailInfo,leftTextView, validLineInfo);
            PageDetailInfo pageDetailInfo1 = pageDetailInfoList.get(1);
            setData(pageDetailInfo1,centerTextView, validLineInfo);
            PageDetailInfo pageDetailInfo2 = pageDetailInfoList.get(2);
            setData(pageDetailInfo2,rightTextView, validLineInfo);
        }

    }

    public void setData(PageDetailInfo info,TextView textView, ValidLineInfo validLineInfo) {

        // Releasing first means a slot rebound to another kind of entry does not keep an earlier
        // CompensateControl registered on EventBus or stored in its tag.
        releaseCompensate(textView);
        if(info == null) {
            textView.setCompoundDrawables(null,null,null,null);
            textView.setText("");
            textView.setOnClickListener(null);
    } else  {
            textView.setText(Html.fromHtml(info.title));
            final Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_insurance);
            // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
            // icon would have empty bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
            textView.setCompoundDrawables(drawable,null,null,null);

            if(!TextUtils.isEmpty(info.icon)) {
                // Glide loads asynchronously; when it finishes, the remote icon goes on the right
                // and the local icon stays on the left.
                Glide.with(mContext).load(info.icon).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // The remote icon is forced into the local icon's box so both sides line
                        // up whatever size the download has.
                        resource.setBounds(0,0,drawable.getMinimumWidth(),drawable.getIntrinsicHeight());
                        textView.setCompoundDrawables(drawable,null,resource,null);
                    }
                });

            }

            // For actionType 4 the control replaces this slot's text and click listener with its
            // own; keeping it in the tag lets releaseCompensate find it.
            if(info.actionType == 4) {//补偿实现
                textView.setTag(new CompensateControl((Activity) mContext,textView, validLineInfo));

            } else {
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // actionType 1 does nothing; 2 opens target as a web page; 3 opens the
                        // dialer with target as the number, and ACTION_DIAL does not place the
                        // call. Other values do nothing on tap.
                        if (info.actionType == 1) {
                        } else if (info.actionType == 2) {//web页面
                            WebViewActivity.startThisActivity((Activity) mContext, "", info.target);
                        } else if(info.actionType == 3){//打电话
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + info.target));
                            mContext.startActivity(intent);
                        }
                    }
                });
            }



        }





    }

    private void releaseCompensate(TextView textView) {
        // The tag is the only link from the slot to its control, so clearing it after
        // unregistering prevents a second release.
        Object old = textView.getTag();
        if (old instanceof CompensateControl) {
            EventBus.getDefault().unregister(old);
            textView.setTag(null);
        }
    }

    /**
     * Loads the late-compensation state for validLineInfo and shows its detail text on the slot.
     * It registers with EventBus on construction and unregisters on the first LateCompensateEvent
     * or when its slot is set again, so the bus holds it until then.
     */
    public class CompensateControl implements UrlHttpListener<String> {
        private ValidLineInfo validLineInfo;

        private Activity mContext;
        /**
         * Tokens go with each request and come back in onSuccess and onFailure to tell the
         * responses apart.
         */
        private static final int REQUEST_GET_COMPENSATE = 6;
        private static final int REQUEST_GET_COMPENSATE_CAN_SHOW = 7;
        private int compState = 10010107;
        private TextView compensateTextView;//补偿的状态。
        private CompensateState compensateState;//拿到的补偿状态值

        /**
         * The request is sent before the placeholder text is set. The placeholder comes from
         * prefs, with a different key when onSiteType is 1, and a successful response replaces it
         * with the status detail.
         */
        public CompensateControl (Activity context,TextView textView,ValidLineInfo validLineInfo) {
            this.compensateTextView = textView;
            this.validLineInfo = validLineInfo;
            mContext = context;
            requestCompensate(REQUEST_GET_COMPENSATE);
            if (validLineInfo.onSiteType == 1) {
                compensateTextView.setText(PrefManager.getPrefString
                        ("pref.key.compensate_first", "迟到赔付"));
            } else {
                compensateTextView.setText(PrefManager.getPrefString
                        ("pref.key.compensate_not_first", "迟到赔付"));
            }
            compensateTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps too quick after the previous one are ignored. compensateState stays
                    // null until a response carries a state.
                    if (!TimeUtil.isFastDoubleClick())
                    CompensateResultActivity.startThisActivity(mContext, false, validLineInfo, compensateState, 11);
                }
            });
            EventBus.getDefault().register(this);

        }

        @Override
        public void onSuccess(ResultData resultData, int taskId, int token) {
            switch (token) {
                case REQUEST_GET_COMPENSATE:
                    // A successful response sets compState to 1 and casts its parser to
                    // CompensateStateParser; text and compensateState change only when the parsed
                    // state is non-null.
                    if (resultData.isSuccess()) {
                        compState = 1;
                        CompensateStateParser p = (CompensateStateParser) resultData.inflater();
                        if (p.compensateState != null) {
                            compensateState = p.compensateState;
                            String compensateStateString = p.compensateState.getStatusDetail();
                            //设置补偿状态
                            compensateTextView.setText(compensateStateString);
                        }
                    } else {
                        // Of failed results, only code 10010107 is recorded; other codes leave
                        // compState unchanged.
                        if (resultData.code == 10010107) {
                            compState = 10010107;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
            // A failure for REQUEST_GET_COMPENSATE falls to default, leaving state and text as
            // they were.
            switch (token) {
                case REQUEST_GET_COMPENSATE_CAN_SHOW:
                    compState = -2;
                    break;
                default:
                    break;
            }
        }

        private void requestCompensate(int token) {
            CompensateResultActivity.requestCompensate(validLineInfo,this, token);
        }

        //接受到这个事件之后，去请求可否申请补偿.
        public void onEvent(LateCompensateEvent baseEvent) {
            // Unregistering before the new request means only the first event triggers a refresh;
            // its reply updates the text through onSuccess.
            EventBus.getDefault().unregister(this);
            requestCompensate(REQUEST_GET_COMPENSATE);

        }



    }

}
