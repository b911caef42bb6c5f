/*
 * Exposes native functions to page script in a WebView. Only the methods marked
 * @JavascriptInterface are reachable through WebView's standard script binding; the others are
 * public methods for Java callers. Many methods do no UI work themselves and instead post an event
 * on the default EventBus for subscribers to apply. Work that touches views is wrapped in
 * webView.post because script-interface calls do not arrive on the UI thread. payment picks a pay
 * strategy by channel name and reports the outcome back to script through a JsCallback.
 */
package com.galnero.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView Javascript 接口
 * 请勿在本类中随意进行add、delete、update等操作，否则可能有潜在错误（无法执行JavaScript方法）
 */
public class DDBJSBridge
{
	/**
	 * Several methods cast this view's context to Activity, so the WebView must be created with an
	 * Activity context.
	 */
	public WebView webView;

	public DDBJSBridge(WebView webView)
	{
		this.webView = webView;
	}

	/**
	 * 获取必要参数
	 * @return
	 */
	@JavascriptInterface
	public String getCommonParams()
	{
		// A fresh params object is filled with the common fields by HttpContext, and its
		// serialized string is what script receives.
		RequestParams rq = new RequestParams();
		HttpContext.setFormatParams(rq);
		return HttpContext.getRequestParamsStr(rq);
	}

	/**
	 * 检查版本更新
	 */
	@JavascriptInterface
	public void checkVersionUpdate()
	{
        UpdateHelper.getInstance().checkUpdateByMore(webView.getContext());
	}

	/**
	 * 获取当前环境
	 * @return
	 */
	@JavascriptInterface
	public String getEnv()
	{
		// 临时url地址
		String url = "";
		// 环境标识
		String env = "unknown";
		// url holds no prefix here, so none of the three equals checks match and env is decided by
		// StringUtil.isEmptyString.
		if("dev.".equals(url))
		{
			env = "dev";
		} else if("test.".equals(url))
		{
			env = "test";
		} else if("pre.".equals(url))
		{
			env = "pre";
		} else if(StringUtil.isEmptyString(url))
		{
			env = "release";
		}
        return env;
	}

	/**
	 * 清除软件缓存
	 * @param clearType 1表示同时清理磁盘缓存，其他值只清理内存缓存
	 */
	@JavascriptInterface
	public void clearCache(int clearType)
	{
		webView.clearCache(clearType == 1 ? true : false);
	}

    /**
     * 在新窗口打开URL
     * @param title
     * @param url
     */
    @JavascriptInterface
    public void openUrlOnNewWindow(String title, String url)
    {
        // Starts the activity from the WebView's own context.
        WebViewActivity.startThisActivity(webView.getContext(), title, url);
    }

	public void share(int type, String shareTarget)
	{
        // Nothing is shown here; subscribers to ShareEvent do the sharing.
        ShareEvent shareEvent = new ShareEvent(type, shareTarget);
        EventBus.getDefault().post(shareEvent);
	}

	public void share(final WebView webView, final String thumbUrl, final String shareUrl, final String shareTitle, final String shareDetail)
    {
        share(webView, thumbUrl, shareUrl, shareTitle, shareDetail, null);
    }

    public void share(final WebView webView, final String thumbUrl, final String shareUrl, final String shareTitle, final String shareDetail, final String channels)
	{
		// Posted so that the dialog is built on the UI thread.
		webView.post(new Runnable() {
			@Override
			public void run() {
                List<String> channelList = null;
                // channels is comma-separated and empty pieces are skipped, so "wx,,qq" gives [wx,
                // qq]; null or empty channels passes a null list.
                if (!TextUtils.isEmpty(channels))
                {
                    String[] channelStr = channels.split(",");
                    channelList = new ArrayList<String>();
                    for (String channel : channelStr)
                    {
                        if (!TextUtils.isEmpty(channel))
                        {
                            channelList.add(channel);
                        }
                    }
                }
				// The instance is not kept; constructing it is the whole step.
				new ShareDialog(webView.getContext(), thumbUrl, shareUrl, shareTitle, shareDetail, channelList, null);
			}
		});
	}

	/**
	 * 通过JSON数据来申请分享
	 *
	 * @param json
	 */
	@JavascriptInterface
	public void socialShare(final String json) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				// An empty or null string only shows a toast, and no dialog is built.
				if (!TextUtils.isEmpty(json)) {
					ShareDataParser shareDataParser = new ShareDataParser();
					try {
						shareDataParser.parserSharelJson(new JSONObject(json));
						// This overload takes no thumbnail, unlike the one used in the other share
						// method.
						new ShareDialog(webView.getContext(), shareDataParser.shareUrl, shareDataParser.shareTitle, shareDataParser.shareDetail, shareDataParser.shareChannelList, null);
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

	public void closeActivity()
    {
		// finish() runs on the UI thread and needs the Activity cast to hold.
		webView.post(new Runnable() {
			@Override
			public void run() {
				((Activity) webView.getContext()).finish();
			}
		});
    }

	public void payment(final String payChannel, final String payInfo, final JsCallback jsCallback)
	{
		PayStrategy payStrategy = null;
		// Both outcomes set the callback permanent before apply and pass the string "true" or
		// "false" to script.
		PayResultListener payResultListener = new PayResultListener()
		{
			@Override
            public void payResultSuccess()
			{
                jsCallback.setPermanent(true);
                try
				{
					jsCallback.apply("true");
				} catch(JsCallback.JsCallbackException e)
				{
					e.printStackTrace();
				}
			}

            @Override
            public void payResultFailure(String msg)
            {
                jsCallback.setPermanent(true);
                try
                {
                    jsCallback.apply("false");
                } catch(JsCallback.JsCallbackException e)
                {
                    e.printStackTrace();
                }
            }
		};

		// For alipay, payInfo is passed through as a raw string; a null payInfo leaves no strategy
		// and ends in the toast below.
		if("alipay".equals(payChannel))
        {
            if(payInfo != null)
            {
                payStrategy = new AliPayStrategy((Activity) webView.getContext(), payInfo, payResultListener);
            }
        }
        else if("wxpay".equals(payChannel))
        {
            try
            {
                // For wxpay, payInfo must be a JSON object; a parse failure is caught and leaves
                // no strategy.
                JSONObject object = new JSONObject(payInfo);
                WXParams wxParams = PayParser.optWXParams(object);
                if(wxParams != null)
                {
                    payStrategy = new WXPayStrategy((Activity) webView.getContext(), wxParams, payResultListener);
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }

		// Any unmatched channel, such as "unionpay", lands in the toast with its name, and
		// jsCallback is never applied.
		if(payStrategy != null)
		{
			new PayContext(payStrategy).pay();
		}
		else
		{
			ToastUtil.showShort("无法找到匹配的支付渠道：" + payChannel);
		}
	}

	/**
	 * 清除navbarView左侧导航按钮
	 */
    public void cleanNavLeftButton()
    {
        // Posts the same event as setNavLeftButton with both fields null.
        setNavLeftButton(null, null);
    }

	/**
	 * 设置NavBarView 左按钮
	 *
	 * @param buttonName
	 * @param callback   为了保证JS能够回调，callback.setPermanent(true)函数必须在当前回调函数中被执行
	 */
	public void setNavLeftButton(String buttonName, JsCallback callback)
	{
        SetNaLeftButtonEvent naLeftButtonEvent = new SetNaLeftButtonEvent(buttonName, callback);
        // Subscribers to this event change the nav bar; callback is passed along unchanged.
        EventBus.getDefault().post(naLeftButtonEvent);
	}

	/**
	 * 设置NavBarView 右按钮
	 *
	 * @param buttonName
	 * @param iconURL
	 * @param callback
	 */
	public void setNavRightButton(String buttonName, String iconURL, JsCallback callback)
	{
        SetNavRightButton event = new SetNavRightButton(buttonName, iconURL, callback);
        EventBus.getDefault().post(event);
	}

	/**
	 * 清除NavBarView右侧导航按钮
	 */
	public void cleanNavRightButton()
	{
        // Posts the right-button event with name, icon and callback all null.
        setNavRightButton(null,null,null);
	}

    /**
     * 将TitleLayout 这个View设置为显示或隐藏
     * @param visible
     */
	public void setTitleLayout(boolean visible)
	{
        SetTitleLayoutEvent setTitleLayoutEvent = new SetTitleLayoutEvent(visible);
        // Subscribers to this event show or hide the title view.
        EventBus.getDefault().post(setTitleLayoutEvent);
	}

	/**
	 * 展示分享菜单 新的使用该方法来进行分享的配置
	 * @param params
	 */
	public void showShareMenu(String params)
	{
		ShowShareMenuEvent showShareMenuEvent = new ShowShareMenuEvent(params);
		// params is passed on as a raw string; parsing is left to subscribers.
		EventBus.getDefault().post(showShareMenuEvent);
	}

	/**
	 * 提交验票数据
	 * @param ticketCode
	 * @param overTime
	 */
	public void checkTicket(String ticketCode,long overTime)
	{
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("ticket_code", ticketCode);
		// The expiry is the current time plus overTime seconds, so overTime 30 gives 30000 ms from
		// now; the request carries only ticket_code.
		DataPipeInfo dataPipeInfo = new DataPipeInfo(HttpAddress.URL_CHECK_TICKET,map,System.currentTimeMillis()+overTime*1000);
		// Queued through the DataPipeManager singleton as emergency data rather than sent here.
		DataPipeManager.getInstance().addEmergencyData(dataPipeInfo);
	}

	/*
	 * 通知刷新支付状态（退票）
	 */
	public void refundTicketNotify(String queryJson)
	{
		RefreshPayStateChangeEvent refreshPayStateChangeEvent = new RefreshPayStateChangeEvent();
		// Subscribers receive only the refund flag set to true.
		refreshPayStateChangeEvent.isRefundTicket = true;
		EventBus.getDefault().post(refreshPayStateChangeEvent);
	}

	/**
	 * 打开键盘
	 */
	public void openKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) webView.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput toggles, so if the keyboard is already showing this call hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * 关闭键盘
	 */
	public void closeKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) webView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard tied to the WebView's window; with no window attached the token is
		// null.
		inputManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
	}

	/**
	 * 广播通知企业班车内容更新
	 */
	public void notifyEnterpriseBus()
	{
		Intent intent = new Intent(Global.RECEIVER_ACTION_NOTIFY_ENTERPRISE_BUS);
		// The broadcast carries only the action, with no extras.
		webView.getContext().sendBroadcast(intent);
	}

	/**
	 * 返回上一页，如果没有就关闭当前Activity
	 */
	public void goBackLastPage()
	{
		// Steps back through page history first and finishes the activity only when there is none
		// left.
		if(webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			((Activity)webView.getContext()).finish();
		}
	}

}
