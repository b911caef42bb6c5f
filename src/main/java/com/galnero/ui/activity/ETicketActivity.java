/*
 * Shows an electronic ticket in a web view that runs a local HTML bundle, unpacked from an asset
 * zip or else downloaded from a URL passed in the launch intent. initData reads the ticket code,
 * start date and fallback URL, makes sure the bundle exists, shows any ticket cached in the local
 * database and asks the server for the current one. Whenever the page finishes loading, loadJSON
 * pushes the common request parameters and the ticket's cached JSON into the page's up_ticket
 * function. A server reply replaces the cached ticket only when its hashCode differs, and a
 * failure shows an error only when no ticket is held yet. A full wake lock is held while the
 * activity is resumed, and in manual brightness mode the screen is raised to a floor at start and
 * set back to the user's value on destroy.
 */
package com.galnero.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.common.data.PrefManager;
import com.galnero.common.network.DownlaodListener;
import com.galnero.common.network.RequestParams;
import com.galnero.common.utils.DecompressZip;
import com.galnero.common.utils.UnzipAssets;
import com.galnero.data.db.TicketInfoDB;
import com.galnero.entity.TicketInfo;
import com.galnero.methods.Tag;
import com.galnero.network.BaseVolleyHttpUtils;
import com.galnero.network.HttpContext;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.TicketInfoParser;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.fragment.WebViewFragment;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Receives the ticket request's result through onSuccess and onFailure, which tell requests apart
 * by token.
 */
@SuppressLint("NewApi")
@Tag(getTagName = "ETicketActivity")
public class ETicketActivity extends WebViewActivity implements UrlHttpListener<String> {

	/**
	 * Extra keys written by both start helpers and read back in initData; the last-ticket URL is
	 * optional and serves only to redownload the HTML bundle.
	 */
	private static final String INTENT_KEY_TICKET_CODE = "intent_key_ticket_code";
	private static final String INTENT_KEY_START_DATE = "intent_key_start_date";
	private static final String INTENT_KEY_LAST_TICKET_URL = "intent_key_last_ticket_url";

	private String ticketCode;
	private String startDate;
	private String lastTicketUrl;

	/**
	 * Token sent with the ticket request and matched in both callbacks; other tokens fall through
	 * the switches untouched.
	 */
	private static final int GET_CURRENT_TICKET = 6;

	private final String TAG_SCREEN_FULL_WAKE_LOCK = "screen_full_wake_lock";
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Set once a cached or fetched ticket is held, so a later request failure does not cover it
	 * with an error layout.
	 */
	private boolean isShowingTicket = false;

	/**
	 * Ticket whose cacheJson goes to the page; while it is null, loadJSON leaves out the eticket
	 * key.
	 */
	TicketInfo ticketInfo;

	/**
	 * 当前屏幕亮度值 0--255
	 */
	private int userScreenBrightness;
	/**
	 * 当前屏幕亮度的模式 SCREEN_BRIGHTNESS_MODE_AUTOMATIC=1 为自动调节屏幕亮度
	 * SCREEN_BRIGHTNESS_MODE_MANUAL=0 为手动调节屏幕亮度
	 */
	private int userScreenMode;
	/**
	 * Minimum brightness on the 0–255 scale, used in manual mode for daytime and night-time.
	 */
	private int DAY_SCREEN_BRIGHTNESS = 180;
	private int NIGHT_SCREEN_BRIGHTNESS = 129;

	@Override
	public void initData() {

		setTitle("电子票");

		tvBackHome.setVisibility(View.GONE);
		tvShare.setVisibility(View.GONE);
		ivShare.setVisibility(View.GONE);

		initScreenLight();

		// Created here but not acquired; onResume acquires it, onPause releases it, and
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, TAG_SCREEN_FULL_WAKE_LOCK);
		ticketCode = getIntent().getStringExtra(INTENT_KEY_TICKET_CODE);
		startDate = getIntent().getStringExtra(INTENT_KEY_START_DATE);
		lastTicketUrl = getIntent().getStringExtra(INTENT_KEY_LAST_TICKET_URL);
		// Without both values the activity finishes before any download, request or page load.
		if (TextUtils.isEmpty(ticketCode) || TextUtils.isEmpty(startDate)) {
			ToastUtil.showShort("传入线路ID为空或无发车时间");
			finish();
			return;
		}

		// 检查是否初始化 电子票的zip包,并解压至指定目录
		if (initTicketZip(this)) {
			setTicketInfo();
		} else {
			reDownloadedTicketZip();
		}

		// The page loads in both branches, even while a redownload is pending; ticket data reaches
		// it only through loadJSON.
		String url = Global.WEB_VIEW_NAVITE_HTML_INDEX_FILE;
		url = HttpContext.addCommond(url);
		webviewFragment.loadUrl(url);
		webviewFragment.showLoadingLayout();
		webviewFragment.setOnWebViewEventListener(new WebViewFragment.OnWebViewEvent() {

			@Override
			public void onWebLoadingStart(String url) {
				initStart();
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitle(view.getTitle());
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// 数据准备好之后发送给 HTML 的 javascript
				loadJSON();

			}

		});

	}

	/**
	 * Builds {"common": {...}, "eticket": parsed cacheJson}; the object is turned into a string
	 * and then encoded again with toJSONString, so up_ticket gets a quoted JSON string to parse,
	 * not an object literal.
	 */
	public void loadJSON() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("common", getCommonParamsJsonObject());
		// 为空的时候 不用发过去
		if (ticketInfo != null)
			jsonObject.put("eticket", JSONObject.parse(ticketInfo.cacheJson));
		webviewFragment.loadUrl("javascript:up_ticket(" + JSONObject.toJSONString(jsonObject.toString()) + ")");
	}

	private void initScreenLight() {
		userScreenBrightness = Utils.getScreenBrightness(this);
		userScreenMode = Utils.getScreenMode(this);

		// Brightness is only raised, never lowered, and only in manual mode; in automatic mode
		// neither this nor onDestroy touches it.
		if (userScreenMode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {// 是--手动模式
			Calendar cal = Calendar.getInstance();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int minuteOfDay = hour * 60 + minute;

			// Day runs from 06:00 to 18:00 inclusive: at 18:00 minuteOfDay is 1080, still day, so
			// 150 becomes 180; at 18:01 (1081) the night floor 129 applies and 150 stays.
			if (minuteOfDay >= 6 * 60 && minuteOfDay <= (18 * 60)) { // 白天
				if (userScreenBrightness < DAY_SCREEN_BRIGHTNESS) {
					Utils.saveScreenBrightness(this, DAY_SCREEN_BRIGHTNESS);
				}
			} else { // 夜晚
				if (userScreenBrightness < NIGHT_SCREEN_BRIGHTNESS) {
					Utils.saveScreenBrightness(this, NIGHT_SCREEN_BRIGHTNESS);
				}
			}
		}
	}

	/**
	 * Shows the stored ticket first if there is one, then always asks the server, whose reply
	 * decides whether the stored copy is replaced.
	 */
	private void setTicketInfo() {
		TicketInfo ticketInfo = TicketInfoDB.getTicketInfo(ticketCode);
		if (ticketInfo != null) {
			// Only keeps the ticket; the page gets it when onPageFinished calls loadJSON.
			showTicket(ticketInfo);
		} else {
			webviewFragment.showLoadingLayout();
		}
		requestTicket();

	}

	private void showTicket(TicketInfo ticketInfo) {
		isShowingTicket = true;
		this.ticketInfo = ticketInfo;
	}

	/**
	 * Copies the app's standard request parameters into JSON with every key and value made a
	 * string, so a null value becomes the text "null".
	 */
	private JSONObject getCommonParamsJsonObject() {
		RequestParams params = new RequestParams();
		HttpContext.setFormatParams(params);
		JSONObject jsonObject = new JSONObject();
		for (java.util.Map.Entry<String, String> entry : params.getParams().entrySet()) {
			jsonObject.put("" + entry.getKey(), "" + entry.getValue());
		}
		return jsonObject;
	}

	protected void requestTicket() {
		UrlHttpManager.getInstance().getTicket(this, ticketCode, GET_CURRENT_TICKET);
	}

	@Override
	public void onResume() {
		// Acquired on every resume with no timeout; onPause releases it only if held, pairing each
		// acquire with one release.
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Writes back the brightness read at start whenever the mode was manual, even if
		// initScreenLight left it unchanged.
		if (userScreenMode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
			Utils.saveScreenBrightness(this, userScreenBrightness);
		}
		super.onDestroy();
	}

	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		switch (token) {
		case GET_CURRENT_TICKET:
			if (resultData.isSuccess()) {
				TicketInfoParser p = (TicketInfoParser) resultData.inflater();
				if (p.ticketInfo == null) {
					webviewFragment.showNoDataLayout("无适用电子票，请返回并刷新界面");
				} else {
					TicketInfo ticketInfo = TicketInfoDB.getTicketInfo(ticketCode);
					// When the stored hashCode matches, nothing is redrawn and the ticket already
					// shown stays; a new or changed ticket is saved, kept and pushed to the page
					// at once.
					if (ticketInfo == null || !p.ticketInfo.hashCode.equals(ticketInfo.hashCode)) {
						TicketInfoDB.updateTicket(p.ticketInfo);
						showTicket(p.ticketInfo);
						loadJSON();
					}
				}
			} else {
				webviewFragment.showErrorLayout("[" + resultData.code + "]获取电子票出错");
			}
			break;
		}
	}

	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId, int token, BaseError error) {
		switch (token) {

		case GET_CURRENT_TICKET:
			// With a ticket already shown the failure stays silent; code 0 reads as a network
			// error, any other code, e.g. 500, as "[500]电子票获取失败", and a null errorDesc becomes
			// empty rather than "null".
			if (!isShowingTicket) {
				if (errorDesc == null) {
					errorDesc = "";
				}
				if (responseCode == 0) {
					webviewFragment.showErrorLayout("[" + responseCode + "]网络错误，请稍候重试\n" + errorDesc);
				} else {
					webviewFragment.showErrorLayout("[" + responseCode + "]电子票获取失败\n" + errorDesc);
				}
			}
			break;
		}
	}

	/**
	 * Deletes any earlier zip at TICKET_ZIP_PATH, without checking the result, before downloading
	 * into TICKET_DIR.
	 */
	public static void downloadTicketZip(String url, DownlaodListener downlaodListener) {
		File file = new File(Global.TICKET_ZIP_PATH);
		if (file.exists()) {
			file.delete();
		}
		BaseVolleyHttpUtils baseVolleyHttpUtils = new BaseVolleyHttpUtils();
		baseVolleyHttpUtils.download(url, Global.TICKET_DIR, true,downlaodListener);
	}

	/**
	 * Both start helpers put the same three extras, one starting from an activity and one from a
	 * fragment for a result.
	 */
	public static void startThisActivity(Activity activity, String ticketCode, String startDate, String lastTicketUrl) {

		Intent intent = new Intent(activity, ETicketActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(INTENT_KEY_TICKET_CODE, ticketCode);
		bundle.putString(INTENT_KEY_START_DATE, startDate);
		bundle.putString(INTENT_KEY_LAST_TICKET_URL, lastTicketUrl);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public static void startThisActivityForResult(BaseFragment fragment, String ticketCode, String startDate,
			String lastTicketUrl, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), ETicketActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(INTENT_KEY_TICKET_CODE, ticketCode);
		bundle.putString(INTENT_KEY_START_DATE, startDate);
		bundle.putString(INTENT_KEY_LAST_TICKET_URL, lastTicketUrl);
		intent.putExtras(bundle);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * 将 assets 中的电子票压缩包解压到缓存目录
	 * 
	 * @param context
	 * @return 电子票压缩包是否已初始化
	 */
	public static boolean initTicketZip(Context context) {
		// 电子票压缩包是否已初始化
		boolean isInit = GApp.instance().getIsInitTicketZip();

		// 未初始化或解压出的文件不存在了 重新解压
		if (!isInit || !new File(Global.NAVITE_HTML_INDEX_FILE).exists()) {
			// 解压缩
			try {
				// 设置 为 false为重新解压初始化标示
				PrefManager.setPrefBoolean("pref_key_is_init_ticket_zip", false);
				GApp.instance().setIsInitTicketZip(false);

				// The flag was cleared in preferences and on the app object first, so an
				// IOException here leaves it false and the method returns false.
				UnzipAssets.unZip(context, "eticket.zip", Global.TICKET_HTML_FOLDER);
				// 设置 初始化eticket.zip 标示
				PrefManager.setPrefBoolean("pref_key_is_init_ticket_zip", true);
				GApp.instance().setIsInitTicketZip(true);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// Reads the in-memory flag, so this is also true when no unzip was needed.
		return GApp.instance().getIsInitTicketZip();
	}

	/**
	 * Unpacks the downloaded zip into the same HTML folder the asset bundle uses; returns true
	 * only when unzip completes, and false when the file is missing.
	 */
	public static boolean unzipDowloadedTicketZip() {
		boolean isSuccess = false;
		File file = new File(Global.TICKET_ZIP_PATH);
		if (file.exists()) {
			try {
				DecompressZip zip = new DecompressZip(Global.TICKET_ZIP_PATH, Global.TICKET_HTML_FOLDER);
				zip.unzip();
				isSuccess = true;

				// The zip is deleted half a second later on the calling thread's Looper, which
				// Handler() needs to exist.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						new File(Global.TICKET_ZIP_PATH).delete();
					}
				}, 500);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	private void reDownloadedTicketZip() {
		// Without a fallback URL the bundle cannot be fetched, so an error shows and no ticket
		// request is sent.
		if (lastTicketUrl != null) {
			downloadTicketZip(lastTicketUrl, new DownlaodListener() {

				@Override
				public void onFailure(String filePath) {
					webviewFragment.showErrorLayout("电子票zip包 下载失败");
				}

				@Override
				public void onLoading(long count, long current, boolean isDownloading) {

				}

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(File file) {
					// On success the normal flow resumes through setTicketInfo.
					boolean isSuccess = unzipDowloadedTicketZip();
					if (isSuccess) {
						setTicketInfo();
					} else {
						webviewFragment.showErrorLayout("电子票zip包  解压失败");
					}
				}

			});
		} else {
			webviewFragment.showErrorLayout("asset 电子票zip包 解压失败");
		}
	}

	/**
	 * Returns the first ticket whose lineCode and startDate both equal the arguments, or null for
	 * a null or empty list or no match.
	 */
	public static TicketInfo getMatchTicketInfo(String lineCode, String startDate, List<TicketInfo> totalTicketList) {
		TicketInfo rightTicketInfo = null;
		if (totalTicketList == null || totalTicketList.size() <= 0) {
			return rightTicketInfo;
		}
		for (int i = 0; i < totalTicketList.size(); i++) {
			TicketInfo ticketInfo = totalTicketList.get(i);
			if (ticketInfo.lineCode.equals(lineCode) && ticketInfo.startDate.equals(startDate)) {
				rightTicketInfo = ticketInfo;
				break;
			}
		}

		return rightTicketInfo;
	}

}
