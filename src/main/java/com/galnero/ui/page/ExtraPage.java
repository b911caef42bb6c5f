/*
 * Builds a row of up to three extra-service labels from PageDetailInfo entries and wires each
 * label's tap. initView picks one of three layouts from the entry count and title lengths,
 * inflates it, and initData fills its tv1 to tv3 text views through setData. setData sets an HTML
 * title, a built-in left icon and an optional remote right icon. It then attaches a click that
 * opens a web page or the dialer, or hands the label to a CompensateControl, which fetches a
 * late-compensation status, shows it, and fetches it once more when a LateCompensateEvent arrives.
 */
package com.galnero.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.data.PrefManager;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.CompensateState;
import com.galnero.entity.PageDetailInfo;
import com.galnero.entity.ValidLineInfo;
import com.galnero.event.LateCompensateEvent;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.CompensateStateParser;
import com.galnero.network.parser.ResultData;
import com.galnero.ui.activity.CompensateResultActivity;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 代码里根据不同的布局实例化不同view,再填充数据<br>
 */
public class ExtraPage {

    public Context mContext;
    private List<PageDetailInfo> pageDetailInfoList;
    private TextView leftTextView;
    private TextView centerTextView;
    private TextView rightTextView;
    private ViewGroup linearLayout;
    /**
     * Entries whose name equals this get the compensation icon; every other entry gets the
     * insurance icon.
     */
    private static final String TAG_COMPENSATE = "compensate";
    /**
     * ValidLineInfo不能为空
     */
    private ValidLineInfo validLineInfo;

    /**
     * Set by initView and read by initData, so it stays null until initView has run.
     */
    public ExtraType type;

    /**
     * LEFT_TO_RIGHT fills tv1 and then tv2, LEFT_RIGHT_SIDE fills tv1 and tv3 of a RelativeLayout,
     * and THREE_WEIGHT fills tv1, tv2 and tv3.
     */
    public enum ExtraType {
        LEFT_TO_RIGHT, LEFT_RIGHT_SIDE, THREE_WEIGHT
    }


    /**
     * Leaves validLineInfo unset; entries with actionType 4 pass it to CompensateControl, so their
     * lists use the three-argument constructor.
     */
    public ExtraPage(Context mContext, List<PageDetailInfo> list) {
        this.mContext = mContext;
        this.pageDetailInfoList = list;
    }

    public ExtraPage(Context mContext,List<PageDetailInfo> list, ValidLineInfo info) {
        this.mContext = mContext;
        this.pageDetailInfoList = list;
        this.validLineInfo = info;
    }

    /**
     * A null or empty list yields an empty LinearLayout. Three or more entries choose
     * THREE_WEIGHT, and only the first three are shown. Two entries choose LEFT_RIGHT_SIDE when
     * either title is 8 or more characters long, as with titles of 9 and 3 characters, and
     * LEFT_TO_RIGHT otherwise. Length is measured on the raw title, HTML markup included. One
     * entry chooses LEFT_TO_RIGHT.
     */
    public View initView() {
        if (pageDetailInfoList == null || pageDetailInfoList.size() == 0) {
            return new LinearLayout(mContext);
        } else {
            if (pageDetailInfoList.size() >= 3) {
                type = ExtraType.THREE_WEIGHT;
            } else if (pageDetailInfoList.size() == 2) {
                if (pageDetailInfoList.get(0).title.length() >= 8 || pageDetailInfoList.get(1).title.length() >= 8) {
                    type = ExtraType.LEFT_RIGHT_SIDE;
                } else {
                    type = ExtraType.LEFT_TO_RIGHT;
                }
            } else if (pageDetailInfoList.size() == 1) {
                type = ExtraType.LEFT_TO_RIGHT;
            }
            switch (type) {
                case LEFT_TO_RIGHT:
                    linearLayout = (LinearLayout) View.inflate(mContext, R.layout.view_extra1, null);
                    break;
                case LEFT_RIGHT_SIDE:
                    linearLayout = (RelativeLayout) View.inflate(mContext, R.layout.view_extra2, null);
                    break;
                case THREE_WEIGHT:
                    linearLayout = (LinearLayout) View.inflate(mContext, R.layout.view_extra3, null);
                    break;
            }
            if (linearLayout == null) {
                return new LinearLayout(mContext);
            }
            leftTextView = (TextView) linearLayout.findViewById(R.id.tv1);
            centerTextView = (TextView) linearLayout.findViewById(R.id.tv2);
            rightTextView = (TextView) linearLayout.findViewById(R.id.tv3);
            // LinearLayout params are applied whatever the root type, with 15dp of top and bottom
            // padding converted to pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setPadding(0, Utils.dipToPx(mContext, 15),0, Utils.dipToPx(mContext, 15));
            linearLayout.setLayoutParams(params);
            // Runs only after the three text views are looked up, because initData writes into
            // them.
            initData();
            return linearLayout;
        }
    }

    /**
     * With a single entry, setData(null) clears tv2's text and icons so no label from an earlier
     * fill remains.
     */
    public void initData() {
        if (pageDetailInfoList != null && pageDetailInfoList.size() != 0) {
            if (type == ExtraType.LEFT_TO_RIGHT && pageDetailInfoList.size() == 1) {//只有一个时显示在左边
                final PageDetailInfo pageDetailInfo1 = pageDetailInfoList.get(0);
                setData(pageDetailInfo1, leftTextView);
                setData(null, centerTextView);
            }
            if (type == ExtraType.LEFT_TO_RIGHT && pageDetailInfoList.size() == 2) {
                final PageDetailInfo pageDetailInfo1 = pageDetailInfoList.get(0);
                setData(pageDetailInfo1, leftTextView);
                final PageDetailInfo pageDetailInfo2 = pageDetailInfoList.get(1);
                setData(pageDetailInfo2, centerTextView);
            }
            if (type == ExtraType.LEFT_RIGHT_SIDE) {
                final PageDetailInfo pageDetailInfo1 = pageDetailInfoList.get(0);
                setData(pageDetailInfo1, leftTextView);
                final PageDetailInfo pageDetailInfo2 = pageDetailInfoList.get(1);
                setData(pageDetailInfo2, rightTextView);
            }
            if (type == ExtraType.THREE_WEIGHT) {
                final PageDetailInfo pageDetailInfo1 = pageDetailInfoList.get(0);
                setData(pageDetailInfo1, leftTextView);
                final PageDetailInfo pageDetailInfo2 = pageDetailInfoList.get(1);
                setData(pageDetailInfo2, centerTextView);
                final PageDetailInfo pageDetailInfo3 = pageDetailInfoList.get(2);
                setData(pageDetailInfo3, rightTextView);
            }
        }
    }

    /**
     * Owns one compensation label. Its constructor requests the status at once, shows a caption
     * from preferences chosen by onSiteType, and registers with EventBus. Registration follows the
     * label's window attachment: it is dropped on detach and restored on reattach only while
     * awaitingEvent is true, so at most one LateCompensateEvent causes a refetch.
     */
    public class CompensateControl implements UrlHttpListener<String> {

        private Activity mContext;
        private TextView compensateTextView;
        private ValidLineInfo validLineInfo;

        private static final int REQUEST_GET_COMPENSATE = 6;
        private static final int REQUEST_GET_COMPENSATE_CAN_SHOW = 7;

        private CompensateState compensateState;
        /**
         * Starts at 10010107, the code an unsuccessful reply may also set, and becomes 1 after a
         * successful reply.
         */
        private int compState = 10010107;
        /**
         * Becomes false on the first LateCompensateEvent and from then on stops reattachment from
         * registering again.
         */
        private boolean awaitingEvent = true;

        public CompensateControl(Activity context, TextView textView, ValidLineInfo info) {
            compensateTextView = textView;
            validLineInfo = info;
            mContext = context;
            CompensateResultActivity.requestCompensate(validLineInfo, this, REQUEST_GET_COMPENSATE);
            // Both preference keys fall back to the same default text, which a successful status
            // reply later replaces.
            if (validLineInfo.onSiteType == 1){//首班车
                compensateTextView.setText(PrefManager.getPrefString("pref.key.compensate_first", "迟到赔付"));
            } else {
                compensateTextView.setText(PrefManager.getPrefString("pref.key.compensate_not_first", "迟到赔付"));
            }
            compensateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast repeat taps are ignored; compensateState is still null if the status
                    // reply has not arrived yet.
                    if(!TimeUtil.isFastDoubleClick()) {
                        CompensateResultActivity.startThisActivity(mContext, false, validLineInfo, compensateState, 11);
                    }
                }
            });
            EventBus.getDefault().register(this);
            compensateTextView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (awaitingEvent && !EventBus.getDefault().isRegistered(CompensateControl.this)) {
                        EventBus.getDefault().register(CompensateControl.this);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (EventBus.getDefault().isRegistered(CompensateControl.this)) {
                        EventBus.getDefault().unregister(CompensateControl.this);
                    }
                }
            });
        }
        /**
         * Only a successful reply with a non-null state replaces compensateState and sets the
         * label to its status detail; other replies keep the preference caption.
         */
        @Override
        public void onSuccess(ResultData resultData, int taskId, int token) {
            switch (token) {
                case REQUEST_GET_COMPENSATE:

                    if (resultData.isSuccess()){
                        compState = 1;

                        CompensateStateParser p = (CompensateStateParser)resultData.inflater();
                        if(p.compensateState != null) {
                            this.compensateState = p.compensateState;
                            String compensateStateString = compensateState.getStatusDetail();

                            compensateTextView.setText(compensateStateString);
                        }
                    } else {
                        if (resultData.code == 10010107) {
                            compState = 10010107;
                        }
                    }
                    break;
            }
        }

        @Override
        public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
            if (token == REQUEST_GET_COMPENSATE_CAN_SHOW) {
                //-2网络请求失败
                compState = -2;
            }
        }
        /**
         * EventBus finds this method by its onEvent name and parameter type. Unregistering first
         * stops a second event from triggering another request, and clearing awaitingEvent keeps
         * reattachment from registering again.
         */
        public void onEvent(LateCompensateEvent baseEvent) {
            EventBus.getDefault().unregister(this);
            awaitingEvent = false;
            CompensateResultActivity.requestCompensate(validLineInfo, this, REQUEST_GET_COMPENSATE);
        }
    }

    /**
     * A null entry clears the label's text and icons. Otherwise the title is parsed as HTML, and
     * the built-in icon is sized by its minimum width and intrinsic height and placed on the left.
     */
    public void setData(final PageDetailInfo pageDetailInfo, final TextView textView) {

        Drawable drawable;
        if (pageDetailInfo != null) {
            textView.setText(Html.fromHtml(pageDetailInfo.title));
            if (TAG_COMPENSATE.equals(pageDetailInfo.name)) {
                drawable = mContext.getResources().getDrawable(R.drawable.icon_extra_compensate);
            } else {
                drawable = mContext.getResources().getDrawable(R.drawable.icon_extra_insurance);
            }
            final Drawable drawable1 = drawable;
            drawable.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getIntrinsicHeight());
            textView.setCompoundDrawables(drawable1, null, null, null);

            if (!TextUtils.isEmpty(pageDetailInfo.icon)) {
                // The image loads through the application context, so the request is not tied to
                // this page's Activity. When it arrives it goes on the right with the built-in
                // icon's bounds, and the left icon stays.
                Glide.with((GApp.instance())).load(pageDetailInfo.icon).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        resource.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getIntrinsicHeight());
                        textView.setCompoundDrawables(drawable1, null, resource, null);

                    }
                });
            }
            // actionType 4 gives click handling to CompensateControl; 2 opens target in the web
            // view, 3 opens the dialer with target as the number, and any other value gets a
            // listener that does nothing.
            if (pageDetailInfo.actionType == 4) {
                new CompensateControl((Activity) mContext, textView, validLineInfo);
            } else {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pageDetailInfo.actionType == 2) {
                            WebViewActivity.startThisActivity((Activity) mContext, "", pageDetailInfo.target);
                        } else if (pageDetailInfo.actionType == 3) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + pageDetailInfo.target));
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        } else {
            textView.setCompoundDrawables(null, null, null, null);
            textView.setText("");
        }
    }
}
