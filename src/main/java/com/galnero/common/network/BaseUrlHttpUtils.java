/*
 * Adapts the app's BaseHttp request and download calls onto one xUtils HttpUtils_2 instance per
 * object. send copies the caller's name/value pairs into xUtils RequestParams (query string for
 * GET, body for POST), lets the subclass append its own parameters through setFormatParams, logs
 * the request when logging is on, then sends it. The response is handed back to the ResultListener
 * as a string, or as an exception code plus a shortened message. download writes to a "_cache"
 * sibling of the target and renames it into place on success.
 */
package com.galnero.common.network;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.galnero.common.utils.LogUtil;

import java.io.File;

import org.apache.http.NameValuePair;

public abstract class BaseUrlHttpUtils<T> implements BaseHttp
{
	 private boolean isShowMsgNotice = true;
	 /**
	  * Shared by send and download, so a retry count set through configRequestRetryCount applies
	  * to every later request from this object.
	  */
	 private HttpUtils_2 httpUtils= new HttpUtils_2();
	

	
	 /**
	  * Sets both cache expiries and the retry count to 0; callers can raise retries afterwards
	  * with configRequestRetryCount.
	  */
	 public BaseUrlHttpUtils()
	 {
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
	 }

	public void configRequestRetryCount(int retryCount){
		httpUtils.configRequestRetryCount(retryCount);
	}

	/**
	 * Called by send after the caller's pairs are copied and before logging, so whatever the
	 * subclass adds shows up in both the log and the request.
	 */
	public abstract void setFormatParams(com.lidroid.xutils.http.RequestParams requestParams);

	/**
	 * Each query pair becomes "&name=value" with no encoding; pairs a=1 and b=2 give "&a=1&b=2",
	 * and no pairs give "".
	 */
	public static String getRequestParamsStr(com.lidroid.xutils.http.RequestParams requestParams){
		StringBuffer sb = new StringBuffer();
		for (NameValuePair nameValuePair : requestParams.getQueryStringParams())
		{
			sb.append("&").append(nameValuePair.getName()).append("=").append(nameValuePair.getValue());
		}
		return sb.toString();
	}
	
	@Override
	public void send(HttpMethod method,final String url,RequestParams params,final ResultListener listener)
	{
		// Left null when method is neither GET nor POST, and then no caller pairs are copied
		// either.
		HttpRequest.HttpMethod httpMethod = null;
		com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams();
		if( method == HttpMethod.GET)
		{
			httpMethod = HttpRequest.HttpMethod.GET;
		}
		else if( method == HttpMethod.POST)
		{
			httpMethod = HttpRequest.HttpMethod.POST;
		}
		// params itself must be non-null; a null or empty list just skips the copy.
		if( params.getParams() != null && params.getParams().size() > 0)
		{
			if(method == HttpMethod.GET)
			{
				for (NameValuePair nameValuePair : params.getParams())
				{
					requestParams.addQueryStringParameter(nameValuePair.getName(), nameValuePair.getValue());
				}
			}
			else if(method == HttpMethod.POST)
			{
				for (NameValuePair nameValuePair : params.getParams())
				{
					requestParams.addBodyParameter(nameValuePair.getName(), nameValuePair.getValue());
				}
			}
		}


		setFormatParams(requestParams);

		if(LogUtil.LOGON){
			if(method == HttpMethod.GET){
				// Logged form is url + "?" + the "&"-prefixed pairs, e.g. "host/path?&a=1".
				StringBuffer sb = new StringBuffer(url);
				sb.append("?");
				sb.append(getRequestParamsStr(requestParams));
				LogUtil.show("URL REQUEST get url=" + sb.toString());
			}else if(method == HttpMethod.POST){
				StringBuffer sb = new StringBuffer(url);
				sb.append("?");
				sb.append(getRequestParamsStr(requestParams));
				// For POST the query part is followed by this marker and then the body pairs in
				// the same "&name=value" form.
				sb.append("------>");
				if(requestParams.getBodyParams() != null) {
					for (NameValuePair nameValuePair : requestParams.getBodyParams()) {
						sb.append("&").append(nameValuePair.getName()).append("=").append(nameValuePair.getValue());
					}
				}
				LogUtil.show("URL REQUEST post url=" + sb.toString());
			}
		}
		
		httpUtils.send(httpMethod, url, requestParams, new RequestCallBack<T>() {

			@Override
			public void onFailure(HttpException error, String msg) {

				// Cuts the message at its first colon, e.g. "timeout: connect failed" becomes
				// "timeout"; a colon at index 0 or no colon leaves it whole.
				if (!TextUtils.isEmpty(msg)) {
					int index = msg.indexOf(":");
					if (index > 0) {
						msg = msg.substring(0, index);
					}
				}
				LogUtil.show("URL RESPONSE FAIL url=" + url + "------> error:" + error.toString() + "------>msg:" + msg);
				listener.onFailure(error.getExceptionCode(), msg);
			}

			@Override
			public void onSuccess(ResponseInfo<T> responseInfo) {
				String resultStr = null;
				// A null result reaches the listener as a null string.
				if (responseInfo.result != null) {
					resultStr = responseInfo.result.toString();
				}
				LogUtil.show("URL RESPONSE onSuccess url=" + url + "------>" + resultStr);


				listener.onSuccess(resultStr);
			}
		});

	}

	@Override
	public void download(final String url,final String target,boolean autoResume,final DownlaodListener downlaodListener){
		// The download lands on this temporary path first, so the target name only appears after a
		// successful rename.
		final String tempTraget = target + "_cache";

		httpUtils.download(url, tempTraget, autoResume, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtil.show("url=" + url +" ----> download onSuccess");
				File oleFile = new File(tempTraget);
				File newFile = new File(target);
				// If the rename fails, the listener gets the file xUtils reports instead of the
				// target file.
				boolean renamed = oleFile.renameTo(newFile);
				if(downlaodListener != null){
					downlaodListener.onSuccess(renamed ? newFile : responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.show("url=" + url +" ----> download onFailure");
				if(downlaodListener != null){
					downlaodListener.onFailure(msg);
				}
			}

			@Override
			public void onStart() {
				LogUtil.show("url=" + url +" ----> download onStart");
				if(downlaodListener != null){
					downlaodListener.onStart();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if(downlaodListener != null){
					downlaodListener.onLoading(total, current, isUploading);
				}
			}
		});
	}
}
