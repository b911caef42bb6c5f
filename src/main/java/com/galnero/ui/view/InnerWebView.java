/*
 * A WebView that configures itself in every constructor. It enables JavaScript, DOM storage and
 * database and app caches in private app directories. It turns off zoom and scrollbars and loads
 * without the HTTP cache. It appends the app tag and version to the user agent, requests focus on
 * touch, and hands downloads to an external app via a VIEW intent. Remote debugging is switched on
 * for debuggable builds on API 19+.
 */
package com.galnero.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galnero.utils.Utils;

public class InnerWebView extends WebView
{

	public InnerWebView(Context context)
	{
		super(context);
		initView();
	}

	public InnerWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public InnerWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	private void initView()
	{
		setWebViewSettings(this);
	}

	/**
	 * 设置WebView参数
	 */
	private void setWebViewSettings(WebView web)
	{
		// In the layout editor preview the settings are skipped.
		if (isInEditMode())
		{
			return;
		}

		WebSettings set = web.getSettings();

		set.setJavaScriptEnabled(true);

		if(Build.VERSION.SDK_INT >= 19)// 4.4设备
		{
			// Together these make the page's viewport width apply and the content start zoomed out
			// to fit the view.
			set.setUseWideViewPort(true);
			set.setLoadWithOverviewMode(true);
		}

		set.setSupportZoom(false); //禁用缩放功能

		set.setLoadsImagesAutomatically(true); //自动加载图片
		web.setHorizontalScrollBarEnabled(false);//禁用水平滚动条
		web.setVerticalScrollBarEnabled(false);//禁用垂直滚动条
		// 添加UA
		String ua = set.getUserAgentString();
		String versionName = Utils.getVersionName(getContext());
		
		
		// With version "2.1.0" the agent becomes the default string, a space, the app tag, "/" and
		// "2.1.0".
		String useragentvalue = ua + " DaDaBusPassenger/"+ versionName;
		set.setUserAgentString(useragentvalue);// 设置用户代理
		set.setDomStorageEnabled(true);// 开启DOM storage API
		set.setDatabaseEnabled(true);
		set.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());// 数据库存储路径
		set.setAppCacheEnabled(true);// 开启 Application Caches 功能
		set.setAppCachePath(getContext().getDir("cache", Context.MODE_PRIVATE).getPath());

		set.setSupportMultipleWindows(true);// 支持多窗口
		
		web.requestFocus();
		web.requestFocusFromTouch();
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setOnTouchEvent(web);
		// initView runs after the super constructor returns, so downloadListener is already
		// assigned here.
		web.setDownloadListener(downloadListener);
		
		// Debugging is turned on only when the app is built debuggable and the device is on API 19
		// or later.
		if(Build.VERSION.SDK_INT >= 19
				&& (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			setWebContentsDebuggingEnabled(true);//启用远程调试工具
		}
		
	}

	/**
	 * On press and release the view takes focus if it lacks it; returning false lets WebView still
	 * process the touch itself.
	 */
	private void setOnTouchEvent(WebView webview)
	{
		webview.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus())
						{
							v.requestFocus();
						}
						break;

					default:
						break;
				}

				return false;
			}
		});
	}

	// 下载交给外部应用处理
	private DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
									String mimetype, long contentLength) {
			// The download URL is opened with ACTION_VIEW; if no app can handle it the exception
			// is swallowed and nothing happens.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				InnerWebView.this.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// 没有可处理该下载的外部应用
			}
		}

	};

}
