/*
 * Static methods that a web page reaches through the js bridge, each taking the hosting WebView
 * first. A call either acts directly on the WebView or its Context (cache, navigation, keyboard,
 * broadcasts, opening pages), or posts an EventBus event that another screen component handles
 * (nav buttons, title bar, share, pay-state refresh). Dialogs and activity finishing are queued
 * with webView.post instead of running on the caller's thread. Payment chooses a strategy from the
 * channel name and reports the outcome to the page through a JsCallback.
 */
package com.galnero.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.galnero.Global;
import com.galnero.common.network.RequestParams;
import com.galnero.entity.DataPipeInfo;
import com.galnero.entity.WXParams;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.event.SetNaLeftButtonEvent;
import com.galnero.event.SetNavRightButton;
import com.galnero.event.SetTitleLayoutEvent;
import com.galnero.event.ShareEvent;
import com.galnero.event.ShowShareMenuEvent;
import com.galnero.methods.UpdateHelper;
import com.galnero.network.DataPipeManager;
import com.galnero.network.HttpAddress;
import com.galnero.network.HttpContext;
import com.galnero.network.parser.PayParser;
import com.galnero.network.parser.ShareDataParser;
import com.galnero.third.pay.PayContext;
import com.galnero.third.pay.paychannel.AliPayStrategy;
import com.galnero.third.pay.paychannel.PayResultListener;
import com.galnero.third.pay.paychannel.PayStrategy;
import com.galnero.third.pay.paychannel.WXPayStrategy;
import com.galnero.ui.activity.WebViewActivity;
import com.galnero.ui.dialog.ShareDialog;
import com.galnero.ui.view.safewebview.JsCallback;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js bridge
 */
public class DDBJSScope {


    /**
     * 获取APP公共请求参数
     *
     * @param webView WebView
     * @return 公共参数字符串
     */
    public static String getCommonParams(WebView webView) {
        // Starts from empty params and lets HttpContext add the shared request fields, then
        // serializes them, so the page gets the same common fields the app sends.
        RequestParams rq = new RequestParams();
        HttpContext.setFormatParams(rq);
        return HttpContext.getRequestParamsStr(rq);
    }

    /**
     * 检测更新
     *
     * @param webView  WebView
     */
    public static void checkVersionUpdate(WebView webView) {
        UpdateHelper.getInstance().checkUpdateByMore(webView.getContext());
    }

    /**
     * 获取当前环境
     * @param webView
     * @return 环境名称
     */
    public static String getEnv(WebView webView) {
        return "dev.".equals("") ? "dev"
                : "test.".equals("") ? "test"
                : "pre.".equals("") ? "pre"
                : StringUtil.isEmptyString("") ? "release"
                : "unknown";
    }


    /**
     * 清除缓存
     * @param type 1：包括磁盘缓存，其它：不包括磁盘缓存
     */
    public static void clearCache(WebView webView, int type) {
        // A type of 1 passes true and includes disk files; any other value, including 0, passes
        // false.
        webView.clearCache(type == 1);
    }

    /**
     * 用新窗口打开一个url
     * @param title 新窗口标题
     * @param url 地址
     */
    public static void openUrlOnNewWindow(WebView webView, String title, String url) {
        WebViewActivity.startThisActivity(webView.getContext(), title, url);
    }

    public static void share(WebView webView, int style, final String channels){
        // The WebView is unused here; whatever subscribes to ShareEvent receives the style and the
        // raw channel string.
        EventBus.getDefault().post(new ShareEvent(style,channels));
    }

    /**
     * 分享
     *
     * @param webView
     * @param thumbUrl    分享缩略图
     * @param shareUrl    分享链接
     * @param shareTitle  分享标题
     * @param shareDetail 分享内容
     */
    public static void share(WebView webView, String thumbUrl, String shareUrl, String shareTitle,String shareDetail) {
        // A null channel list means all channels are offered, as documented below.
        share(webView, thumbUrl, shareUrl, shareTitle,shareDetail,null);
    }

    /**
     * 分享
     *
     * @param webView
     * @param thumbUrl    分享缩略图
     * @param shareUrl    分享链接
     * @param shareTitle  分享标题
     * @param shareDetail 分享内容
     * @param channels 分享渠道，多个渠道用”,“分开为空则显示所有渠道
     */
    public static void share(WebView webView, final String thumbUrl, final String shareUrl,
            final String shareTitle, final String shareDetail, final String channels) {
        // The dialog is created inside a Runnable queued on the WebView, not on the caller's
        // thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                List<String> channelIds = null;
                // Splits on commas and drops empty pieces, so "wx,,qq" gives [wx, qq]. A null or
                // empty string leaves channelIds null.
                if (!TextUtils.isEmpty(channels)) {
                    String[] ss = channels.split(",");
                    channelIds = new ArrayList<String>();
                    for (String s : ss) {
                        if (!TextUtils.isEmpty(s))
                            channelIds.add(s);
                    }
                }
                new ShareDialog(webView.getContext(), thumbUrl, shareUrl, shareTitle,shareDetail, channelIds, null);

            }
        });

    }

    /**
     * 向第三方分享，弹出分享控件
     *
     * @param webView
     * @param json json字符串
     */
    public static void socialShare(final WebView webView, final String json) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // An empty json string and a JSON parse failure each end in a short toast instead
                // of a dialog.
                if (!TextUtils.isEmpty(json)) {
                    ShareDataParser shareDataParser = new ShareDataParser();
                    try {
                        shareDataParser.parserSharelJson(new JSONObject(json));
                        new ShareDialog(webView.getContext(), shareDataParser.shareTitle,
                                shareDataParser.shareChannelList, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showShort("json解析异常");
                    }
                } else {
                    ToastUtil.showShort("json数据为空");
                }
            }
        });
    }

    /**
     * 关闭当前窗口
     * @param webView WebView
     */
    public static void closeActivity(final WebView webView) {
        // Queued on the WebView and cast to Activity, so the WebView must be hosted directly by an
        // Activity context.
        webView.post(new Runnable() {
            @Override
            public void run() {
                ((Activity)webView.getContext()).finish();
            }
        });

    }

    /**
     *支付
     *@param webView WebView
     *@param payChannel 支付方式 ([支付宝：alipay; 微信：wxpay])
     *@param payInfo 支付信息 (微信：json字符串; 支付宝：订单信息字符串)
     *@param jsCallback 回调
     */
    public static void payment(final WebView webView, String payChannel, String payInfo, final
    JsCallback jsCallback) {
        // Stays null unless the channel matches and its payment info is usable, which sends
        // control to the toast at the end.
        PayStrategy payStrategy = null;
        // Success sends "true" and failure sends "false" back to the page; the failure message is
        // not forwarded. Errors from apply are only printed.
        PayResultListener payResultListener = new PayResultListener() {

            @Override
            public void payResultSuccess() {
                jsCallback.setPermanent(true);
                try {
                    jsCallback.apply("true");
                } catch (JsCallback.JsCallbackException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void payResultFailure(String message) {
                jsCallback.setPermanent(true);
                try {
                    jsCallback.apply("false");
                } catch (JsCallback.JsCallbackException e) {
                    e.printStackTrace();
                }
            }
        };
        // For alipay the order string is passed through as-is; only null is rejected.
        if ("alipay".equals(payChannel)) {
            if (payInfo != null) {
                payStrategy = new AliPayStrategy((Activity)webView.getContext(), payInfo,
                        payResultListener);
            }

        } else if ("wxpay".equals(payChannel)) {
            // For wxpay, malformed JSON or a null result from PayParser leaves no strategy.
            try {
                JSONObject jsonObject = new JSONObject(payInfo);
                WXParams wxParams = PayParser.optWXParams(jsonObject);
                if (wxParams != null) {
                    payStrategy = new WXPayStrategy((Activity)webView.getContext(), wxParams,
                            payResultListener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // An unknown channel such as "card" reaches the else branch and shows a toast naming that
        // channel.
        if (payStrategy != null) {
            new PayContext(payStrategy).pay();
        }else {
            ToastUtil.showShort("无法找到匹配的支付渠道："+payChannel);
        }

    }

    /**
     * 清空左边的按钮，包括之前设置过的所有左边按钮。
     * @param webView WebView
     */
    public static void cleanNavLeftButton(WebView webView) {
        // Passing null for both title and callback is how clearing is expressed to the event's
        // subscriber.
        setNavLeftButton(webView,null,null);
    }

    /**
     * 设置左边的按钮
     * @param webView WebView
     * @param buttonTitle 按钮标题
     * @param jsCallback 回调
     */
    public static void setNavLeftButton(WebView webView, String buttonTitle, JsCallback jsCallback) {
        // The bridge does not touch the nav bar itself; the subscriber to this event applies the
        // title and callback.
        EventBus.getDefault().post(new SetNaLeftButtonEvent(buttonTitle, jsCallback));
    }

    /**
     * 设置右边的按钮
     * @param webView WebView
     * @param title 按钮名称
     * @param iconURL 按钮图标地址
     * @param callback 回调
     */
    public static void setNavRightButton(WebView webView, String title, String
            iconURL,JsCallback callback) {
        EventBus.getDefault().post(new SetNavRightButton(title,iconURL,callback));
    }

    /**
     * 清空右边的按钮，包括之前设置过的所有右边按钮。
     * @param webView WebView
     */
    public static void cleanNavRightButton(WebView webView) {
        // All three nulls express clearing, in the same way as the left button.
        setNavRightButton(webView,null,null,null);
    }

    /**
     * 设置标题区域是否显示
     * @param webView WebView
     * @param show 是否显示(true显示 false不显示)
     */
    public static void setTitleLayout(WebView webView, boolean show) {
        EventBus.getDefault().post(new SetTitleLayoutEvent(show));
    }

    /**
     * 显示分享菜单
     * @param webView WebView
     * @param shareJson 分享菜单json字符串
     */
    public static void showShareMenu(WebView webView, String shareJson) {
        EventBus.getDefault().post(new ShowShareMenuEvent(shareJson));
    }

    /**
     * 推送消息给云验票
     * @param webView WebView
     * @param ticketCode 票号
     * @param lastDuration 立即上传并且持续多久（单位：秒）
     */
    public static void checkTicket(WebView webView, String ticketCode,long lastDuration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket_code", ticketCode);
        // The expiry is an absolute time in milliseconds. For example, lastDuration 30 gives now +
        // 30000 ms; the multiplication is done in long because lastDuration is long.
        DataPipeInfo dataPipeInfo = new DataPipeInfo(HttpAddress.URL_CHECK_TICKET,
                     params, System.currentTimeMillis() + 1000 * lastDuration);
        DataPipeManager.getInstance().addEmergencyData(dataPipeInfo);
    }

    /**
     * 退票成功，用于再次刷新支付状态
     * @param webView WebView
     * @param refunds 退票成功后的ticket_code集合（未使用） [{"ticket_code": "1234567890"},
     * {"ticket_code": "1231231231"}]
     */
    public static void refundTicketNotify(WebView webView, String refunds) {
        // The refunds argument is ignored; only the refund flag on the event distinguishes this
        // refresh.
        RefreshPayStateChangeEvent refreshPayStateChangeEvent = new RefreshPayStateChangeEvent();
        refreshPayStateChangeEvent.isRefundTicket = true;
        EventBus.getDefault().post(refreshPayStateChangeEvent);

    }

    /**
     * 打开（唤起）键盘
     * @param webView WebView
     */
    public static void openKeyboard(WebView webView) {
        // toggleSoftInput toggles, so calling it while the keyboard is already shown can hide it.
        InputMethodManager inputMgr = (InputMethodManager) webView.getContext().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * 关闭键盘（如果此时键盘为激活状态）
     * @param webView WebView
     */
    public static void closeKeyboard(WebView webView) {
        InputMethodManager imm = (InputMethodManager)webView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);;
        // Uses the WebView's window token, so the keyboard closes only if it belongs to that
        // window.
        imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);

    }

    /**
     * 通知企业班车模块，企业权限可能改变
     * @param webView WebView
     */
    public static void notifyEnterpriseBus(WebView webView) {
        // Carries no extras; receivers react to the action alone.
        Intent intent = new Intent(Global.RECEIVER_ACTION_NOTIFY_ENTERPRISE_BUS);
        webView.getContext().sendBroadcast(intent);

    }

    /**
     * 回退到上一页
     * @param webView WebView
     */
    public static void goBackLastPage(final WebView webView) {
        // Walks back through the WebView history first, and finishes the hosting Activity only
        // when there is no page left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else{
            ((Activity)webView.getContext()).finish();
        }
    }
}
