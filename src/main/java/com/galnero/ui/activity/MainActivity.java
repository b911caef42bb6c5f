/*
 * Hosts the app's four bottom tabs (buy ticket, bus line, play, my) as fragments and runs startup
 * work when created: push registration, skin setup from cached common data, the home ad dialog,
 * several network requests and a one-shot location check that may ask the user to pick a city.
 * Each UrlHttpManager call passes this activity as the listener together with a token constant.
 * onSuccess switches on that token to cache results in preferences, SD-card caches or the ticket
 * table, to toggle red points, or to post EventBus events. EventBus handlers for login, city
 * change and payment-state change re-request data or restart WebViewService. Tab switches go
 * through showFragmentByTag, which keeps the static currentTag that the ad dialog and red-point
 * checks read.
 */
package com.galnero.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.igexin.sdk.PushManager;
import com.galnero.GApp;
import com.galnero.Global;
import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.PrefManager;
import com.galnero.common.data.UserCacheFromSDUtil;
import com.galnero.common.network.DownlaodListener;
import com.galnero.common.utils.LogUtil;
import com.galnero.common.utils.TimeUtil;
import com.galnero.utils.Utils;
import com.galnero.data.db.DatabaseManager;
import com.galnero.data.db.TicketInfoDB;
import com.galnero.entity.AdvertiseInfo;
import com.galnero.entity.CommonDataInfo;
import com.galnero.entity.LoadUnReadCompleteEvent;
import com.galnero.entity.MemberMessageInfo;
import com.galnero.entity.NoticeMsgInfo;
import com.galnero.entity.SortCityInfo;
import com.galnero.entity.UserInfo;
import com.galnero.entity.ValidLineInfo;
import com.galnero.entity.VersionInfo;
import com.galnero.event.CurrentCityInfoChangedEvent;
import com.galnero.event.GetLocationSucceedEvent;
import com.galnero.event.GetNewCommonDataEvent;
import com.galnero.event.LoginEvent;
import com.galnero.event.NoticeMsgEvent;
import com.galnero.event.RefreshPayStateChangeEvent;
import com.galnero.event.TabMenuChangeEvent;
import com.galnero.methods.ApkPatchHelper;
import com.galnero.methods.MyLocationManager;
import com.galnero.methods.MyMessageReadStatusHelper;
import com.galnero.methods.Tag;
import com.galnero.methods.UpdateHelper;
import com.galnero.methods.UserInfoHelper;
import com.galnero.methods.chat.AudioHelper;
import com.galnero.methods.chat.ChatManager;
import com.galnero.network.DataPipeManager;
import com.galnero.network.UrlHttpListener;
import com.galnero.network.UrlHttpManager;
import com.galnero.network.error.BaseError;
import com.galnero.network.parser.AdListParser;
import com.galnero.network.parser.ApkPatchParser;
import com.galnero.network.parser.CheckNewVersionParser;
import com.galnero.network.parser.CommonDataParser;
import com.galnero.network.parser.CountsParser;
import com.galnero.network.parser.MemberMessageParser;
import com.galnero.network.parser.MyTicketListParser;
import com.galnero.network.parser.MyValidLineListParser;
import com.galnero.network.parser.ResultData;
import com.galnero.network.parser.ShareDataParser;
import com.galnero.services.DownloadService;
import com.galnero.services.GetuiPushService;
import com.galnero.services.OfflineMapService;
import com.galnero.services.PushIntentService;
import com.galnero.services.WebViewService;
import com.galnero.ui.base.BaseActivity;
import com.galnero.ui.base.BaseFragment;
import com.galnero.ui.dialog.CustomDialog;
import com.galnero.ui.dialog.ShareDialog;
import com.galnero.ui.fragment.HomeFragment;
import com.galnero.ui.fragment.MyBusLineFragment;
import com.galnero.ui.fragment.MyFragment;
import com.galnero.ui.fragment.PlayFragment;
import com.galnero.ui.view.DynamicGuideView;
import com.galnero.utils.AdvertiseUtil;
import com.galnero.utils.IntentUtils;
import com.galnero.utils.SchemeUtil;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;
import com.zhy.changeskin.SkinManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UrlHttpListener so every request made here reports back to onSuccess or onFailure,
 * and OnClickListener so the tab labels and their frames can share one click handler.
 */
@Tag(getTagName = MainActivity.ACTIVITY_NAME)
public class MainActivity extends BaseActivity implements
		UrlHttpListener<String>, View.OnClickListener {

	/**
	 * Also used as the value of the Tag annotation on this class.
	 */
	public static final String ACTIVITY_NAME = "MainActivity";

	/**
	 * Extra keys read by handlerIntent. When the type extra equals INTENT_KEY_TYPE_NORMAL_NOTICE,
	 * the data extra is parsed as a JSON notice.
	 */
	public static final String INTENT_KEY_TYPE = "type";
	public static final String INTENT_KEY_DATA = "intent_key_data";

	/**
	 * Value 0 reaches only the default branch of the switch in handlerIntent, so it triggers
	 * nothing there.
	 */
	public static final int INTENT_KEY_TYPE_LINE_MSG = 0;
	public static final int INTENT_KEY_TYPE_NORMAL_NOTICE = 1;

	/**
	 * Tokens sent with each request and matched in onSuccess; each must stay unique among the
	 * tokens or two responses would run the same branch.
	 */
	private static final int REQUEST_CURRENT_TICKET = 1;
	private static final int REQUEST_COMMON_DATA_TOKEN = 2;
	private static final int REQUEST_COUNTS = 3;
	private static final int REQUEST_ADVERTISE_TOKEN = 5;
	private static final int REQUEST_GET_APK_PATCH = 6;
	private static final int REQUEST_CHECK_NEW_VERSION = 8;
	private static final int TOKEN_CLICK_AD = 9;
	private static final int TOKEN_GET_ACTIVITY_AD = 10;
	private static final int TOKEN_SYSTEM_MESSAGE = 11;
	private static final int TOKEN_SHOW_AD = 7;
	private static final int REQUEST_INDEX_MENU = 14;
	private static final int TOKEN_GET_SHARE = 15;
	private static final int TOKEN_SHARE_RESULT = 16;

	/**
	 * Request codes for startActivityForResult, checked only in onActivityResult, so they may
	 * share values with the request tokens above.
	 */
	private static final int ACTIVITY_REQUEST_CODE_CITY_LIST = 1;
	private static final int ACTIVITY_REQUEST_CODE_SHOW_SHARE = 2;
	/**
	 * Upper limit on ad image files that deleteAdImageFileByLastModified keeps on disk.
	 */
	private static final int SAVE_IMAGE_SIZE = 5;

	private FragmentManager mFragmentManager;
	/**
	 * 选择买票
	 */
	public static final String TAB_BUY_TICKET = "tabBuyTicket";
	/**
	 * 查看已购线路
	 */
	public static final String TAB_BUS_LINE = "tabBusLine";
	/**
	 * 个人中心
	 */
	public static final String TAB_MY = "tabMy";
	/**
	 * 吃喝玩乐
	 */
	public static final String TAB_PLAY = "tabPlay";

	/**
	 * showFragment walks this array to hide every tab except the target, so a new tab must be
	 * added here as well as to fragmentHashMap.
	 */
	private static String[] tags = { TAB_BUY_TICKET, TAB_BUS_LINE, TAB_PLAY,
			TAB_MY };

	/**
	 * Static, so it outlives a single activity instance. It stays null until the first
	 * showFragment call, which therefore always runs its transaction. showAdDialog and
	 * isShowMyBusRedPoint read it to learn which tab is visible.
	 */
	private static String currentTag = null;

	private FrameLayout flContentLayout;

	private TextView tvBuyTicket, tvBus, tvUser, tvPlay;
	private ImageView ivBuyTicket, ivBus, ivUser, ivPlay;

	private ImageView busRedPoint, myRedPoint;

	/**
	 * Filled once in initData and used by showFragment when the FragmentManager has no fragment
	 * under the tag yet.
	 */
	public HashMap<String, BaseFragment> fragmentHashMap;
	public HomeFragment homeFragment;
	/**
	 * Set by the RefreshPayStateChangeEvent handler and consumed by checkIsTicketNeedUpdate on the
	 * next onResume.
	 */
	private boolean isTicketNeedUpdate = false;
	/**
	 * Once an unzip succeeds, later download callbacks in this activity instance skip their rename
	 * and unzip.
	 */
	private boolean isSuccessUnzip = false;
	/**
	 * Server time of the last common-data request. Zero means none has been made yet, and onResume
	 * then skips its 30-minute refresh check.
	 */
	private static long lastUpdateCommonDateTime = 0;
	/**
	 * Limits the cached bus-line red-point check to one run per activity instance.
	 */
	private boolean isCheckIsShowRedPoint;

	/**
	 * Set when the user accepts a city in a location dialog and passed to downloadOfflineMap.
	 */
	private String requestCityCode = null;
	private String currentCityCode = null;

	/**
	 * 首页广告弹窗
	 */
	private Dialog mDialog;
	// 广告栏是否进行了请求
	private boolean isRequestAD;
	private View rlTabBg;
	/**
	 * 关于员工上下班的引导提示
	 */
	private DynamicGuideView mGuideEmergencyView;

	private View flBuyTicket, flBus, flPlay, flUser;

	/**
	 * EventBus registration comes before initData because initData posts a LoginEvent. With
	 * greenrobot's default delivery on the posting thread, onEvent(LoginEvent) runs during that
	 * post only if this activity is already registered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		this.setContentView(R.layout.activity_main);
		assignViews();
		checkUnReadMessage();
		EventBus.getDefault().register(this);
		initData();

		SkinManager.getInstance().register(this);

		//检测版本升级
		UpdateHelper.getInstance().checkUpdate(this);
	}

	/**
	 * Runs only for a logged-in user. The reply arrives under TOKEN_SYSTEM_MESSAGE.
	 */
	private void checkUnReadMessage() {
		if (GApp.instance().getUserInfo() != null) {
			requestGetMemberMessageList();
		}
	}

	/**
	 * Each text label and its enclosing frame get this activity as listener, and onClick maps both
	 * ids of a tab to the same action.
	 */
	private void assignViews() {
		flContentLayout = (FrameLayout) findViewById(R.id.flContentLayout);
		rlTabBg = findViewById(R.id.rlTabBg);
		tvBuyTicket = (TextView) findViewById(R.id.tvBuyTicket);
		tvBus = (TextView) findViewById(R.id.tvBus);
		tvPlay = (TextView) findViewById(R.id.tvPlay);
		tvUser = (TextView) findViewById(R.id.tvUser);
		ivBuyTicket = (ImageView) findViewById(R.id.ivBuyTicket);
		ivBus = (ImageView) findViewById(R.id.ivBus);
		ivPlay = (ImageView) findViewById(R.id.ivPlay);
		ivUser = (ImageView) findViewById(R.id.ivUser);

		flBuyTicket = findViewById(R.id.flBuyTicket);
		flBus = findViewById(R.id.flBus);
		flPlay = findViewById(R.id.flPlay);
		flUser = findViewById(R.id.flUser);

		busRedPoint = (ImageView) findViewById(R.id.busRedPoint);
		myRedPoint = (ImageView) findViewById(R.id.myRedPoint);
		tvBuyTicket.setOnClickListener(this);
		tvBus.setOnClickListener(this);
		tvPlay.setOnClickListener(this);
		tvUser.setOnClickListener(this);
		flBuyTicket.setOnClickListener(this);
		flBus.setOnClickListener(this);
		flPlay.setOnClickListener(this);
		flUser.setOnClickListener(this);
	}

	private void initData() {
		mFragmentManager = getSupportFragmentManager();
		// Loads the stored ticket-zip flag into GApp before initTicketZip runs and before the
		// LoginEvent handler copies getIsInitTicketZip into the WebViewService intent.
		GApp.instance().setIsInitTicketZip(
				PrefManager.getPrefBoolean(
						"pref_key_is_init_ticket_zip", false));
		ETicketActivity.initTicketZip(this);
		// Delivered at once to this registered activity, which starts WebViewService with the
		// current token and user data.
		EventBus.getDefault().post(new LoginEvent());
		//initialize the push service
		PushManager.getInstance().initialize(getApplicationContext(),
				GetuiPushService.class);
		PushManager.getInstance().registerPushIntentService(
				getApplicationContext(), PushIntentService.class);

		// The push alias is the user id as a string, bound only when someone is logged in.
		if (GApp.instance().getUserInfo() != null) {
			PushManager.getInstance().bindAlias(this,
					"" + GApp.instance().getUserInfo().userId); // 绑定别名
		}
		// Each tab fragment is created once here. showFragment adds a fragment to flContentLayout
		// the first time its tab is shown and hides or shows it afterwards.
		fragmentHashMap = new HashMap<String, BaseFragment>();
		homeFragment = new HomeFragment();
		MyBusLineFragment myBusLineFragment = new MyBusLineFragment();
		MyFragment myFragment = new MyFragment();
		PlayFragment playFragment = new PlayFragment();
		fragmentHashMap.put(TAB_BUY_TICKET, homeFragment);
		fragmentHashMap.put(TAB_BUS_LINE, myBusLineFragment);
		fragmentHashMap.put(TAB_MY, myFragment);
		fragmentHashMap.put(TAB_PLAY, playFragment);

		// Shows the home tab first, which also sets currentTag to TAB_BUY_TICKET. showAdDialog
		// requires that tag before it will display anything.
		showFragmentByTag(TAB_BUY_TICKET);

		// The JSON saved by the last successful common-data reply, so the skin can be chosen
		// before the fresh request answers.
		String cacheCommonJson = PrefManager.getPrefString(
				"pref_key_common_json", "");

		if (!TextUtils.isEmpty(cacheCommonJson)) { // 读缓存
			CommonDataParser commonDataP = new CommonDataParser();
			commonDataP.parser(cacheCommonJson);

			CommonDataInfo commonDataInfo = commonDataP.commonDataInfo;
			changeSkin(commonDataInfo);
		}

		// initAdDialog shows any cached ad and then requests a fresh list.
		initAdDialog();
		requestGetCurrentTickets();
		requestCommonData();
		requestApkPatch(); //获取补丁信息
		requestCounts();
		checkLocation();

		if (GApp.instance().getUserInfo() != null) {
			ChatManager.getInstance().connect();
			UserInfoHelper.getInstance().requestUserInfo();
		}

		// The launch intent is handled after the fragments exist, so a deep link can switch tabs
		// right away.
		Intent intent = getIntent();
		handlerIntent(intent);

		// Runs on every creation, keeping the ad image directory at SAVE_IMAGE_SIZE files or
		// fewer.
		deleteAdImageFileByLastModified();
	}

	/**
	 * Applies the downloaded skin only when url, startDate and endDate are all present, server
	 * time lies within the inclusive range of the two parsed dates, the file named by the URL's
	 * last path segment exists under SKIN_PATH, and the stored skin version equals the base app
	 * version name. In every other case it calls removeAnySkin. For example, url "x/y/skin.apk"
	 * gives the file SKIN_PATH + "/skin.apk".
	 */
	private void changeSkin(CommonDataInfo commonDataInfo) {
		if (commonDataInfo != null && commonDataInfo.uiConfig != null) {
			String url = commonDataInfo.uiConfig.url;

			if (TextUtils.isEmpty(url)
					|| TextUtils.isEmpty(commonDataInfo.uiConfig.startDate)
					|| TextUtils.isEmpty(commonDataInfo.uiConfig.endDate)) {
				SkinManager.getInstance().removeAnySkin();
			} else {
				Date date = new Date(TimeUtil.getServerTime());
				Date startDate = TimeUtil.getDate(commonDataInfo.uiConfig.startDate,
						"yyyy-MM-dd");
				Date stopDate = TimeUtil.getDate(commonDataInfo.uiConfig.endDate,
						"yyyy-MM-dd");
				// With no slash in the url, lastIndexOf returns -1, so the whole url becomes the
				// file name.
				String name = url.substring(url.lastIndexOf("/") + 1,
						url.length());

				File file = new File(GApp.SKIN_PATH + "/" + name);
				if ((date.getTime() >= startDate.getTime())
						&& (date.getTime() <= stopDate.getTime())
						&& (file.exists())) {
					// 更版成功后把版本号标识缓存
					String downloadVersion = PrefManager.getPrefString(
							Global.PREF_KEY_CHANGE_SKIN_VERSION, "0");
					if (downloadVersion.equals(Utils
							.getBaseAppVersionName(MainActivity.this))) {
						SkinManager.getInstance().changeSkin(
								file.getAbsolutePath(), Global.skinPackageName,
								null);
					} else {
						SkinManager.getInstance().removeAnySkin();
					}
				} else {
					SkinManager.getInstance().removeAnySkin();
				}
			}
		} else {
			SkinManager.getInstance().removeAnySkin();
		}

	}

	/**
	 * Requests a single location fix. On success it posts GetLocationSucceedEvent. With no cached
	 * city, a dialog offers the located city or the city list. With a different cached city, it
	 * offers to switch or stay. With the same city, it only refreshes the index menu. On failure
	 * with no cached city it offers the city list; on failure with a cached city it does nothing
	 * more.
	 */
	private void checkLocation() {
		MyLocationManager.getInstance().startLocation(
				new AMapLocationListener() {
					@Override
					public void onLocationChanged(final AMapLocation location) {
						// Stopping on the first callback keeps later fixes from showing the city
						// dialogs again.
						MyLocationManager.getInstance().stopLocation(this);
						final String cacheCityCode = MyLocationManager
								.getInstance().getCurrentCityCode();
						// An error code of 0 marks a successful fix.
						if (location.getErrorCode() == 0) {
							EventBus.getDefault().post(
									new GetLocationSucceedEvent(location));
							if (StringUtil.isEmptyString(cacheCityCode)) {

								final SortCityInfo info = MyLocationManager
										.getInstance().getCityInfoByCode(
												location.getCityCode());
								CustomDialog
										.showDialog(
												MainActivity.this,
												"提示",
												"请选择您所在的城市：",
												info.cityNameCn,
												"其他城市",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														arg0.dismiss();
														MyLocationManager
																.getInstance()
																.setCurrentCityCode(
																		info.cityCode);
														// Saves the accepted city, downloads its offline map
														// when on Wi-Fi, and posts
														// CurrentCityInfoChangedEvent, whose handler
														// refreshes common data and the index menu.
														requestCityCode = info.cityCode;
														MainActivity.this.downloadOfflineMap(requestCityCode);
														EventBus.getDefault()
																.post(new CurrentCityInfoChangedEvent());
													}
												},
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														arg0.dismiss();
														CityActivity
																.startThisActivityForResult(
																		MainActivity.this,
																		ACTIVITY_REQUEST_CODE_CITY_LIST);
													}
												});
							} else {
								if (!location.getCityCode().equals(
										cacheCityCode)) {
									String cacheCityCn = MyLocationManager
											.getInstance().getCurrentCityCn();
									// A placeholder label used when the cached city has no stored
									// name.
									if (cacheCityCn == null) {
										cacheCityCn = "原城市";
									}
									final SortCityInfo info = MyLocationManager
											.getInstance().getCityInfoByCode(
													location.getCityCode());
									CustomDialog
											.showDialog(
													MainActivity.this,
													"提示",
													"您所在的地点发生了变化，\n是否切换城市",
													"切换到 " + info.cityNameCn,
													"留在" + cacheCityCn,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
															arg0.dismiss();
															MyLocationManager
																	.getInstance()
																	.setCurrentCityCode(
																			info.cityCode);
															requestCityCode = info.cityCode;
															MainActivity.this.downloadOfflineMap(requestCityCode);
															EventBus.getDefault()
																	.post(new CurrentCityInfoChangedEvent());
														}
													},
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
															arg0.dismiss();
															// Staying keeps the cached city and only refreshes
															// the menu for it.
															requestIndexMenu(cacheCityCode);
														}
													});
								} else {
									// The located city matches the cached one, so only the index
									// menu is refreshed.
									requestIndexMenu(cacheCityCode);
								}
							}
							// Runs right after the dialogs are shown, before any button is
							// pressed, so it uses whatever requestCityCode already holds. While
							// that is null, downloadOfflineMap does nothing.
							MainActivity.this.downloadOfflineMap(requestCityCode);
						} else {

							if (StringUtil.isEmptyString(cacheCityCode)) {

								CustomDialog
										.showDialog(
												MainActivity.this,
												"提示",
												"无法定位当前城市",
												"设置城市",
												null,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														arg0.dismiss();
														CityActivity
																.startThisActivityForResult(
																		MainActivity.this,
																		ACTIVITY_REQUEST_CODE_CITY_LIST);
													}
												}, null);
							}

						}
					}
				}, 2000L);
	}

	/**
	 * 仅在WiFi下，城市离线地图未下载时启动下载
	 */
	private void downloadOfflineMap(String code) {

		// A null code skips all work.
		if (code != null) {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Checks only the Wi-Fi network's connection state, so mobile data never starts a
			// download.
			if (wifiNetInfo.isConnected()) {
				// The listener callbacks are empty. The manager is used here only to list the
				// cities already downloaded.
				OfflineMapManager amapManager = new OfflineMapManager(this,
						new OfflineMapManager.OfflineMapDownloadListener() {
							@Override
							public void onDownload(int i, int i1, String s) {

							}

							@Override
							public void onCheckUpdate(boolean b, String s) {

							}

							@Override
							public void onRemove(boolean b, String s, String s1) {

							}
						});
				List<OfflineMapCity> cityList = amapManager
						.getDownloadOfflineMapCityList();
				boolean isDownloaded = false;
				// Compares city codes. The first match ends the search.
				for (OfflineMapCity offlineMapCity : cityList) {
					if (offlineMapCity.getCode().equals(code)) {
						isDownloaded = true;
						break;
					}
				}

				// The download runs in OfflineMapService, with the city code handed over by
				// IntentUtils.
				if (!isDownloaded) {
					IntentUtils.startDownloadService(code, this,
							OfflineMapService.class);
				}
			}
		}

	}

	/**
	 * @return the currentTag
	 */
	public static String getCurrentTag() {
		return currentTag;
	}

	/**
	 * 根据{广告id}获取保存在项目中广告是否弹出过一次的保存key
	 *
	 * @param id
	 *            广告id
	 * @return key 保存在项目中广告是否弹出过一次的保存key
	 */
	private String getAdKey(int id) {
		// Joins the prefix, the ad id and today's server date as yyyy-MM-dd. For id 7, each day
		// gets its own key ending in 7 plus that date, so an ad marked shown today can pop up
		// again the next day.
		return "pref_key_dialog_ad_showed" + id + TimeUtil.dateFormatToString(new Date(TimeUtil.getServerTime()), "yyyy-MM-dd");
	}

	/**
	 * The same per-day key without an ad id.
	 */
	private String getAdKey() {
		return "pref_key_dialog_ad_showed" + TimeUtil.dateFormatToString(new Date(TimeUtil.getServerTime()), "yyyy-MM-dd");
	}

	/**
	 * Fetches tickets at most once per flag set and then clears the flag.
	 */
	private void checkIsTicketNeedUpdate() {
		if (isTicketNeedUpdate) {
			requestGetCurrentTickets();
			isTicketNeedUpdate = false;
		}
	}

	/**
	 * Reads the cached valid-line list and looks only at its first entry. It shows the bus red
	 * point when the bus tab is not current, the point has not been shown today, and that line's
	 * startTime is today and still in the future by server time. It then saves the server time, so
	 * the point stays suppressed for the rest of the day. The flag is set right after getCache is
	 * called, not inside the callback.
	 */
	private void isShowMyBusRedPoint() {
		if (!isCheckIsShowRedPoint) {
			UserCacheFromSDUtil.getCache("my.valid.list",
					new CacheFromSDUtil.CacheListener() {
						@Override
						public void onGetCache(String str) {
							if (!StringUtil.isEmptyString(str)) {
								MyValidLineListParser p = new MyValidLineListParser();
								p.parser(str);
								if (p.list != null && p.list.size() > 0) {
									if (!MainActivity.currentTag.equals(MainActivity.TAB_BUS_LINE)) {
										long redPointShowTime = PrefManager.getPrefLong(Global.PREF_KEY_BUS_RED_POINT, 0);
										// A stored value of 0 means the point has never been
										// shown.
										if (redPointShowTime == 0 || !TimeUtil.isToday(new Date(redPointShowTime))) {
											ValidLineInfo info = p.list.get(0);
											Date currentDate = new Date(TimeUtil.getServerTime());
											if (info.startTime != null && TimeUtil.isToday(info.startTime) && currentDate.before(info.startTime)) {
												showBusRedPoint();
												PrefManager.setPrefLong(Global.PREF_KEY_BUS_RED_POINT, TimeUtil.getServerTime());
											}
										}
									}
								}
							}
						}
					});
			isCheckIsShowRedPoint = true;
		}
	}

	/**
	 * Shows the cached ad first when the cache holds at least one image, then requests a fresh
	 * list. The request sits inside the callback so it runs even when the cache is empty, and
	 * isRequestAD keeps it to one per activity instance.
	 */
	private void initAdDialog() {
		CacheFromSDUtil.getCache("cache_key_main_ad_list", new CacheFromSDUtil.CacheListener() {
			@Override
			public void onGetCache(String str) {
				if (!StringUtil.isEmptyString(str)) {
					AdListParser p = new AdListParser();
					p.parser(str);
					if (p.imgList != null && p.imgList.size() > 0) {
						AdvertiseInfo adverInfo = AdvertiseUtil.getADURL(p);
						showAdDialog(adverInfo);
					}
				}
				if (!isRequestAD) {
					isRequestAD = true;
					requestAdList();
				}
			}
		});
	}

	/**
	 * 上传广告
	 *
	 * @param advertiseInfo
	 *            广告信息
	 */
	private void uploadAd(AdvertiseInfo advertiseInfo) {
		// Impression report. onSuccess takes no action on TOKEN_SHOW_AD.
		UrlHttpManager.getInstance().showAD(this, "" + advertiseInfo.getId(),
				TOKEN_SHOW_AD);
	}

	/**
	 * 点击广告
	 * 
	 * @param targetUrl
	 *            目标链接
	 */
	private void uploadClickAD(int id, String targetUrl) {
		// Click report with the ad id and target. onSuccess takes no action on TOKEN_CLICK_AD.
		UrlHttpManager.getInstance().clickAD(this, "" + id, targetUrl,
				TOKEN_CLICK_AD);
	}

	public void showBusRedPoint() {
		busRedPoint.setVisibility(View.VISIBLE);
	}

	public void goneBusRedPoint() {
		busRedPoint.setVisibility(View.GONE);
	}

	public void showMyRedPoint() {
		myRedPoint.setVisibility(View.VISIBLE);
	}

	public void goneMyRedPoint() {
		myRedPoint.setVisibility(View.GONE);
	}

	/**
	 * Clears all tabs, then selects the text and icon pair for the tag. An unknown tag leaves no
	 * tab selected.
	 */
	private void replaceBgAndTextColor(String tag) {
		resetTabSelected();
		if (tag.equals(TAB_BUY_TICKET)) {
			tvBuyTicket.setSelected(true);
			ivBuyTicket.setSelected(true);
		} else if (tag.equals(TAB_BUS_LINE)) {
			tvBus.setSelected(true);
			ivBus.setSelected(true);
		} else if (tag.equals(TAB_MY)) {
			tvUser.setSelected(true);
			ivUser.setSelected(true);
		} else if (tag.equals(TAB_PLAY)) {
			tvPlay.setSelected(true);
			ivPlay.setSelected(true);
		}
	}

	private void resetTabSelected() {
		tvBuyTicket.setSelected(false);
		ivBuyTicket.setSelected(false);
		tvBus.setSelected(false);
		ivBus.setSelected(false);
		tvPlay.setSelected(false);
		ivPlay.setSelected(false);
		tvUser.setSelected(false);
		ivUser.setSelected(false);
	}

	/**
	 * 请求获取首页广告列表
	 */
	private void requestAdList() {
		// onSuccess caches the raw reply, downloads the chosen ad's image and shows the dialog
		// once the image is ready.
		UrlHttpManager.getInstance().getAdList(this,
				Global.ADVERTISE_TYPE_MAIN, REQUEST_ADVERTISE_TOKEN);
	}

	private void requestCounts() {
		if (GApp.instance().getUserInfo() != null) {
			// Asks for counts of type "1". onSuccess reacts only when the parsed type is 1,
			// showing or hiding the "my" red point.
			UrlHttpManager.getInstance().getCounts(this, "1", REQUEST_COUNTS);
		}
	}

	/**
	 * The reply replaces the whole TicketInfoDB table.
	 */
	private void requestGetCurrentTickets() {
		if (GApp.instance().getUserInfo() != null) {
			UrlHttpManager.getInstance().getCurrentTicket(this,
					REQUEST_CURRENT_TICKET);
		}
	}

	/**
	 * 请求系统公共数据
	 */
	private void requestCommonData() {
		UrlHttpManager.getInstance().getCommonData(this,
				REQUEST_COMMON_DATA_TOKEN);
		// The time is recorded when the request is sent, not when it answers, so a failed request
		// still delays the next onResume refresh by 30 minutes.
		lastUpdateCommonDateTime = TimeUtil.getServerTime();
	}

	/**
	 * 请求apk补丁
	 */
	private void requestApkPatch() {
		UrlHttpManager.getInstance().getApkPatch(this,
				REQUEST_GET_APK_PATCH);
	}

	private void requestGetMemberMessageList() {
		// onSuccess compares the newest message id with the read status to decide whether to post
		// LoadUnReadCompleteEvent.
		UrlHttpManager.getInstance().getMemberMessageList(this, 0,
				TOKEN_SYSTEM_MESSAGE);
	}

	/**
	 * 获取首页菜单
	 *
	 * @param cityCode
	 *            城市code
	 */
	private void requestIndexMenu(String cityCode) {
		// A successful reply is stored under PREF_KEY_INDEX_MENU and announced with
		// TabMenuChangeEvent.
		UrlHttpManager.getInstance().getIndexMenu(this, cityCode,
				REQUEST_INDEX_MENU);
	}

	private void requestShareResult(String id, String result) {
		UrlHttpManager.getInstance().shareResult(this, id, result,
				TOKEN_SHARE_RESULT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvBuyTicket:
				showBuyTicket();
				break;
			case R.id.tvBus:
				showBusLine();
				break;
			case R.id.tvPlay:
				showPlay();
				break;
			case R.id.tvUser:
				showMy();
				break;
			case R.id.flBuyTicket:
				showBuyTicket();
				break;
			case R.id.flBus:
				showBusLine();
				break;
			case R.id.flPlay:
				showPlay();
				break;
			case R.id.flUser:
				showMy();
				break;
		}
	}

	/**
	 * Leaving for any tab but the bus-line tab closes the bus-line fragment's hint dialog;
	 * showBusLine does not.
	 */
	private void showPlay() {
		showFragmentByTag(TAB_PLAY);
		dismissMyBusLineDialog();
	}

	public void showBuyTicket() {
		showFragmentByTag(TAB_BUY_TICKET);
		dismissMyBusLineDialog();
	}

	/**
	 * Switches to the home tab and then tells the HomeFragment to show its on-and-off-work view.
	 * handlerIntent uses this for TAB_BUY_TICKET links.
	 */
	public void showAndOnAndOffWorkBus() {
		showBuyTicket();
		Fragment fragment = fragmentHashMap.get(TAB_BUY_TICKET);
		if (fragment != null && fragment instanceof HomeFragment) {
			((HomeFragment) fragment).showOnAndOffWork();
		}
	}

	public void showBusLine() {
		showFragmentByTag(TAB_BUS_LINE);
	}

	public void showMy() {
		showFragmentByTag(TAB_MY);
		dismissMyBusLineDialog();
	}

	/**
	 * For a logged-in user it runs the red-point check and refreshes common data when more than 30
	 * * 60 * 1000 = 1,800,000 ms have passed since the last request. For example, a request at
	 * time T followed by a resume at T + 31 min triggers a refresh. The pending ticket update is
	 * checked for everyone, and requestGetCurrentTickets then checks login itself.
	 */
	@Override
	protected void onResume() {
		if (GApp.instance().getUserInfo() != null) {
			isShowMyBusRedPoint();

			if (lastUpdateCommonDateTime != 0) {
				if ((TimeUtil.getServerTime() - lastUpdateCommonDateTime) > 30 * 60 * 1000) {
					requestCommonData();
				}
			}
		}
		checkIsTicketNeedUpdate();
		super.onResume();
	}

	/**
	 * Selects the tab, swaps fragments, and hides the red point of the tab being opened.
	 */
	public void showFragmentByTag(String tag) {
		replaceBgAndTextColor(tag);
		showFragment(tag);
		if (tag.equals(TAB_BUS_LINE)) {
			goneBusRedPoint();
		} else if (tag.equals(TAB_MY)) {
			goneMyRedPoint();
		}
	}

	/**
	 * Does nothing if the tag is already current. Otherwise it hides every other tab fragment the
	 * FragmentManager knows and then shows or adds the target. A fragment just added may not be
	 * findable by tag until its transaction commits, so fragmentHasAddMap keeps it from being
	 * added twice. commitAllowingStateLoss lets the switch happen even after state is saved.
	 * currentTag is updated even if the add threw.
	 */
	private void showFragment(String tag) {
		if (!tag.equals(currentTag)) {
			Fragment fragment = mFragmentManager.findFragmentByTag(tag);
			FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			for (String t : tags) {
				if (!t.equals(tag)) {
					Fragment oldfragment = mFragmentManager
							.findFragmentByTag(t);
					if (oldfragment != null) {
						fragmentTransaction.hide(oldfragment);
					}
				}
			}
			if (fragment == null) {
				fragment = fragmentHashMap.get(tag);
				if (fragmentHasAddMap.get(tag) == null) {
					try {
						fragmentTransaction.add(R.id.flContentLayout, fragment,
								tag);
						fragmentHasAddMap.put(tag, true);

					} catch (Exception e) {
					}
				} else {
					fragmentTransaction.show(fragment);
				}
			} else {
				fragmentTransaction.show(fragment);
			}
			fragmentTransaction.commitAllowingStateLoss();
			currentTag = tag;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent is needed because handlerIntent reads the tab extra through getIntent.
		LogUtil.show("onNewIntent");
		super.onNewIntent(intent);
		setIntent(intent);
		handlerIntent(getIntent());
	}

	/**
	 * Turns a known deep-link path into a "tab" extra, switches to that tab, and removes the extra
	 * so the same intent will not switch again. Both callers pass the object that getIntent
	 * returns, so the extra written on intent is the one read from getIntent. A data path
	 * "/webapp/wait_bus.html", for example, opens the bus-line tab.
	 */
	private void handlerIntent(Intent intent) {
		if (intent != null) {

			Uri uri = intent.getData();
			if (uri != null) {
				String path = uri.getPath();
				if (!TextUtils.isEmpty(path)) {
					if ("/webapp/search.html".equals(path)) {
						intent.putExtra("tab", TAB_BUY_TICKET);
					} else if ("/webapp/wait_bus.html".equals(path)) {
						intent.putExtra("tab", TAB_BUS_LINE);
					} else if ("/webapp/mine.html".equals(path)) {
						intent.putExtra("tab", TAB_MY);
					} else if ("/webapp/travel_around.html".equals(path)) {
						intent.putExtra("tab", TAB_PLAY);
					}
				}
			}

			if (intent.hasExtra("tab")) { //具体页面跳转

				String tab = getIntent().getStringExtra("tab");
				// The buy-ticket tab also opens the on-and-off-work view.
				if (TAB_BUY_TICKET.equals(tab)) {
					showAndOnAndOffWorkBus();
				} else if (TAB_BUS_LINE.equals(tab)) {
					showFragmentByTag(TAB_BUS_LINE);
				} else if (TAB_MY.equals(tab)) {
					showFragmentByTag(TAB_MY);
				} else if (TAB_PLAY.equals(tab)) {
					showFragmentByTag(TAB_PLAY);
				}
				getIntent().removeExtra("tab");
			}
			// A missing type yields -1 and matches no case.
			int type = intent.getIntExtra(INTENT_KEY_TYPE, -1);
			switch (type) {
				case INTENT_KEY_TYPE_NORMAL_NOTICE:
					String data = intent.getStringExtra(INTENT_KEY_DATA);
					handlerNormalNotice(data);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Parses the notice JSON. With show_alert equal to 1, it shows a dialog and navigates when the
	 * button is pressed. Any other or missing value navigates at once. Malformed JSON is printed
	 * and otherwise ignored.
	 */
	private void handlerNormalNotice(String data) {
		if (!StringUtil.isEmptyString(data)) {
			try {
				final JSONObject json = new JSONObject(data);
				String title = json.optString("title");
				String content = json.optString("msg");
				boolean isShowAlert = 1 == json.optInt("show_alert", 0);
				if (isShowAlert) {
					CustomDialog.showDialog(this, title, content, "我知道了",
							null, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int arg1) {
							jumpToActivity(json);
							dialog.dismiss();
						}
					}, null);

				} else {
					jumpToActivity(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Needs a "custom" object and picks the target by msg_type. A missing msg_type reads as 0,
	 * which, like any unlisted value, matches no case, so nothing happens.
	 */
	private void jumpToActivity(JSONObject json) {
		int msgType = json.optInt("msg_type");
		JSONObject customJson = json.optJSONObject("custom");
		if (customJson != null) {
			switch (msgType) {
				case 2: // 自定义网页
					String url = customJson.optString("open_url");
					String title = json.optString("title");
					if (!StringUtil.isEmptyString(url)) {
						WebViewActivity.startThisActivity(this, title, url);
					}
					break;
				// Opens the line detail page for the line_code found in custom.
				case 10: // 发车提醒通知
					String lineCode = customJson.optString("line_code");
					if (!StringUtil.isEmptyString(lineCode)) {
						LineDetailActivity.startThisActivity(this, lineCode, null, true);
					}
					break;
				case 11: // jump to the order detail page
					String orderNumber = customJson.optString("order_number");
					if (!StringUtil.isEmptyString(orderNumber)) {
						MyOrderDetailActivity.startThisActivity(this, orderNumber);
					}
					break;
				case 12: // jump to the "bus line" page
					showFragmentByTag(TAB_BUS_LINE);
					break;
				// Hands the parsed app_url to SchemeUtil for in-app routing.
				case 13: // 应用内跳转 跳转地址为 schema URL
					String appUrl = customJson.optString("app_url");
					Uri uri = Uri.parse(appUrl);
					if (uri != null) {
						SchemeUtil.toActivity(this, uri);
					}
					break;
				// Posts the notice as an event instead of opening a page.
				case 14: // 通知消息事件
					NoticeMsgInfo noticeMsgInfo = new NoticeMsgInfo();
					noticeMsgInfo.parse(customJson);
					EventBus.getDefault().post(new NoticeMsgEvent(noticeMsgInfo));
					break;
			}
		}
	}

	/**
	 * Each branch handles the token sent with its request. Tokens without a case are ignored.
	 */
	@Override
	public void onSuccess(ResultData resultData, int taskId, int token) {
		switch (token) {
			case REQUEST_ADVERTISE_TOKEN:
				if (resultData.isSuccess()) {
					AdListParser ap = (AdListParser) resultData.inflater();
					// Caches the raw reply under the key that initAdDialog reads on the next
					// launch.
					CacheFromSDUtil.saveCache("cache_key_main_ad_list", resultData.getDataStr());
					final AdvertiseInfo adverInfo = AdvertiseUtil.getADURL(ap);
					if (adverInfo != null) {
						// The dialog opens only after the image download succeeds. A failed
						// download is silent.
						AdvertiseUtil.downloadImage(getApplicationContext(),
								adverInfo.getImageUrl(), new AdvertiseUtil.ImageDownloadListener() {
									@Override
									public void downloadSuccess() {
										showAdDialog(adverInfo);
									}

									@Override
									public void downloadFailure() {

									}
								});
					}
				}

				break;
			case REQUEST_GET_APK_PATCH:
				// When an update is needed and both name and url are present, it downloads the
				// patch; if either is empty, it shows a toast. When no update is needed, it
				// removes the downloaded patch file and all patches, printing any exception.
				ApkPatchParser patchParser = (ApkPatchParser) resultData.inflater();
				if (patchParser.isNeedUpdate) {
					if (!TextUtils.isEmpty(patchParser.name) && !TextUtils.isEmpty(patchParser.url)) {
						//可以更新
						ApkPatchHelper.getInstance().download(patchParser.name, patchParser.url);
					} else {
						ToastUtil.showShort("补丁更新信息有误");
					}
				} else {
					try {
						ApkPatchHelper.getInstance().removeDownloadPatchFile(patchParser.name, patchParser.url);
						ApkPatchHelper.removeAllPatch();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case TOKEN_CLICK_AD:
				break;
			case TOKEN_SHOW_AD:
				break;
			case REQUEST_CURRENT_TICKET:
				if (resultData.isSuccess()) {
					MyTicketListParser p = (MyTicketListParser) resultData
							.inflater();
					// The table is cleared first so it holds exactly the server's current list.
					TicketInfoDB.clearTable();
					TicketInfoDB.saveTicketList(p.ticketList);
				}
				break;
			case REQUEST_COMMON_DATA_TOKEN:
				// Stays null when the request fails, so GetNewCommonDataEvent then carries null. A
				// successful reply with no info breaks out before posting any event.
				CommonDataInfo commonDataInfo = null;
				if (resultData.isSuccess()) {
					CommonDataParser commonDataP = (CommonDataParser) resultData
							.inflater();
					commonDataInfo = commonDataP.commonDataInfo;
					if (commonDataInfo == null) {
						break;
					}

					// Copies each server setting into its own preference key. Several keys reuse
					// the same getter values.
					PrefManager.setPrefString(
							"pref_key_min_open_line_number",
							commonDataInfo.getLineOpenNumber());
					PrefManager
							.setPrefString(
									"pref.key.compensate_state",
									commonDataInfo.getCompensateState());
					PrefManager
							.setPrefString(
									"pref.key.compensate_first",
									commonDataInfo.getCompensateFirst());
					PrefManager.setPrefString(
							"pref.key.compensate_not_first",
							commonDataInfo.getCompensateNotFirst());
					PrefManager.setPrefString(
							"pref.key.compensate_first_gou",
							commonDataInfo.getCompensateFirstGou());
					PrefManager.setPrefString(
							"pref.key.compensate_not_first_gou",
							commonDataInfo.getCompensateNotFirstGou());

					// 加载跳转页面动态菜单
					PrefManager.setPrefString("pref.key.page.jump1",
							commonDataInfo.getPageJump1());
					PrefManager.setPrefString("pref.key.page.jump2",
							commonDataInfo.getPageJump2());
					PrefManager.setPrefString("pref.key.page.jump3",
							commonDataInfo.getPageJump3());
					PrefManager.setPrefString(
							"pref.key.page.jump.url1",
							commonDataInfo.getPageJumpUrl1());
					PrefManager.setPrefString(
							"pref.key.page.jump.url2",
							commonDataInfo.getPageJumpUrl2());
					PrefManager.setPrefString(
							"pref.key.page.jump.url3",
							commonDataInfo.getPageJumpUrl3());
					PrefManager.setPrefString(
							"pref_key_compensate_line_open_number",
							commonDataInfo.getLineOpenNumber());
					PrefManager.setPrefString(
							"pref_key_poi_search_types",
							commonDataInfo.poiSearchTypes);
					PrefManager.setPrefInt(
							"pref_key_order_keep_time",
							commonDataInfo.getOrderKeepTime());
					// Only item types 1 and 2 are stored, as labels. Other types are skipped.
					for (CommonDataInfo.IndexItem item : commonDataInfo.indexItemList) {
						if (item.type == 1) { // 我的近期路线入口名称
							PrefManager.setPrefString("pref_key_work_line_label", item.label);
						} else if (item.type == 2) { // 附近线路入口名称
							PrefManager.setPrefString("pref_key_area_line_label", item.label);
						}
					}

					//缓存车票离线包压缩包
					String lastUrl = PrefManager.getPrefString("pref_key_ticket_zip_url", null);
					final String titckeUrl = commonDataInfo.getTicketUrl();
					// Downloads the ticket zip only when the url is non-empty and differs from the
					// one stored. The stored url is updated only in the success callback, so a
					// failed download is retried on the next common-data reply.
					if (!TextUtils.isEmpty(titckeUrl) && (lastUrl == null || !lastUrl.equals(titckeUrl))) {
						ETicketActivity.downloadTicketZip(
								titckeUrl,
								new DownlaodListener() {
									@Override
									public void onStart() {
									}

									@Override
									public void onLoading(long count,
														  long current, boolean isDownloading) {
									}

									@Override
									public void onSuccess(File t) {
										if (!isSuccessUnzip) {
											// The file is moved to TICKET_ZIP_PATH before
											// unzipping. The local isSuccessUnzip shadows the
											// field, so the field is set explicitly through
											// MainActivity.this.
											t.renameTo(new File(Global.TICKET_ZIP_PATH));
											PrefManager.setPrefString("pref_key_ticket_zip_url", titckeUrl);
											boolean isSuccessUnzip = ETicketActivity
													.unzipDowloadedTicketZip();
											if (isSuccessUnzip) {
												MainActivity.this.isSuccessUnzip = true;
											} else {
												MainActivity.this.isSuccessUnzip = false;
											}
										}
									}

									@Override
									public void onFailure(String msg) {
									}
								});
					}

					if (commonDataInfo.uiConfig != null) { // 处理换肤

						String cacheCommonJson = PrefManager.getPrefString(
								"pref_key_common_json", "");

						if (!TextUtils.isEmpty(cacheCommonJson)) { // 读缓存
							CommonDataParser parser = new CommonDataParser();
							parser.parser(cacheCommonJson);

							CommonDataInfo info = parser.commonDataInfo;
							Date date = new Date(TimeUtil.getServerTime());
							Date stopDate = TimeUtil.getDate(commonDataInfo.uiConfig.endDate,
									"yyyy-MM-dd");

							// No download is started when the old cached info lacks a uiConfig,
							// the new url is empty, or server time is past the new end date. The
							// skin itself is applied later by changeSkin from the cache during
							// initData.
							if (info == null || info.uiConfig == null || TextUtils.isEmpty(commonDataInfo.uiConfig.url)
									|| date.getTime() > stopDate.getTime()) {

							} else {
								String target = GApp.SKIN_PATH;
								String name = commonDataInfo.uiConfig.url.substring(
										commonDataInfo.uiConfig.url.lastIndexOf("/") + 1,
										commonDataInfo.uiConfig.url.length());

								File file = new File(target + "/" + name);

								// Downloads again when the skin url changed or the file is missing
								// from SKIN_PATH.
								if (!commonDataInfo.uiConfig.url.equals(info.uiConfig.url) || !file.exists()) {
									DownloadService.startDownloadService(
											MainActivity.this, commonDataInfo.uiConfig.url,
											target,
											3);
								}
							}
						}
					}
					// Saved only after the skin comparison, so the next launch's changeSkin sees
					// this reply.
					PrefManager.setPrefString("pref_key_common_json", resultData.getDataStr());
					if (commonDataInfo.chatExtraFunctionConfig != null) { // 缓存在线客服的按钮功能
						PrefManager.setPrefBoolean(Global.PREF_KEY_CHAT_CONFIG_CAMERA,
								commonDataInfo.chatExtraFunctionConfig.camera == 1);
						PrefManager.setPrefBoolean(Global.PREF_KEY_CHAT_CONFIG_PICTURE,
								commonDataInfo.chatExtraFunctionConfig.picture == 1);
						PrefManager.setPrefBoolean(Global.PREF_KEY_CHAT_CONFIG_POSITION,
								commonDataInfo.chatExtraFunctionConfig.position == 1);
					}
					PrefManager.setPrefBoolean(Global.PREF_KEY_CAR_RENTAL_ORDER_SHOW,
							commonDataInfo.showCharteredOrder);

					PrefManager.setPrefString(Global.PREF_KEY_CUSTOMER_SERVICE_PHONE, commonDataInfo.customerServicePhone);

					// An SSL config of 1 stores true; any other value stores false.
					boolean prefKeyOpenHttps = 1 == commonDataInfo.getSslConfig();
					PrefManager.setPrefBoolean(Global.PREF_KEY_OPEN_HTTPS, prefKeyOpenHttps);
				}
				EventBus.getDefault().post(new GetNewCommonDataEvent(commonDataInfo));
				break;
			case REQUEST_COUNTS:
				if (resultData.isSuccess()) {
					CountsParser cp = (CountsParser) resultData
							.inflater();
					int count = cp.count;
					// Only type 1 counts affect the "my" red point: 0 hides it and any other count
					// shows it. A failed reply also hides it.
					if (cp.type == 1) {
						if (count == 0) {
							goneMyRedPoint();
						} else {
							showMyRedPoint();
						}
					}
				} else {
					goneMyRedPoint();
				}
				break;
			case REQUEST_CHECK_NEW_VERSION:
				CheckNewVersionParser parser = (CheckNewVersionParser) resultData.inflater();
				VersionInfo versionInfo = parser.versionInfo;
				// A forced version (isForce == 1) is cached; any other version clears the cache. A
				// null versionInfo leaves the cache unchanged.
				if (versionInfo != null) {
					if (versionInfo.isForce == 1) {
						// 缓存最新版本信息
						CacheFromSDUtil.saveCache("pref_key_new_version_cache_key", resultData.getDataStr());
					} else {
						CacheFromSDUtil.deleteCache("pref_key_new_version_cache_key");
					}
				}

				break;
			case TOKEN_SYSTEM_MESSAGE:
				if (resultData.isSuccess()) {
					MemberMessageParser mp = (MemberMessageParser) resultData
							.inflater();
					// Only the first message is checked. If it is unread, it becomes the last
					// system message and LoadUnReadCompleteEvent is posted. An empty list resets
					// the stored id to an empty string.
					ArrayList<MemberMessageInfo> dataList = mp.memberMessageInfoList;
					if (dataList != null && dataList.size() > 0) {
						MemberMessageInfo info = dataList.get(0);
						if (info != null) {
							String id = String.valueOf(info.getMessageId());
							if (!TextUtils.isEmpty(id)) {
								if (!MyMessageReadStatusHelper
										.isReadThisSystemMessage(id)) {
									MyMessageReadStatusHelper
											.setLastSystemMessage(id);
									EventBus.getDefault().post(
											new LoadUnReadCompleteEvent());
								}
							}
						}
					} else {
						MyMessageReadStatusHelper.setLastSystemMessage("");
					}
				}
				break;
			case REQUEST_INDEX_MENU:
				if (resultData.isSuccess()) {
					PrefManager.setPrefString(Global.PREF_KEY_INDEX_MENU,
							resultData.getDataStr());
					EventBus.getDefault().post(new TabMenuChangeEvent());
				}
				break;
			case TOKEN_GET_SHARE:
				// Closes the progress dialog opened by showShareDialog.
				dismissDialog();
				final ShareDataParser p = (ShareDataParser) resultData.inflater();
				if (p != null) {
					ShareDialog shareDialog = new ShareDialog(this,
							p.shareTitle, p.shareChannelList,
							new ShareDialog.OnShareCallback() {
								@Override
								public void onShare(int platFormType,
													int result, String msg) {
									// Reports each share outcome with the share event id. A result
									// of 1 also closes the ad dialog.
									requestShareResult("" + p.shareEventID, ""
											+ result);
									// 分享成功后关闭广告弹窗
									if (1 == result) {
										if (mDialog != null) {
											mDialog.dismiss();
										}
									}
								}
							});
					// Uses the id of the ad last passed to showAdDialog.
					shareDialog.setStatistics(true, adverInfo.getId());
				} else {
					ToastUtil.showShort("获取不到分享数据,暂时无法分享");
				}
				break;
			case TOKEN_SHARE_RESULT:
				if (resultData.isSuccess()) {
					ToastUtil.showShort(resultData.getMsg());
				}
				break;

		}
	}

	/**
	 * Failures are ignored for every token, so each piece of state keeps its previous value.
	 */
	@Override
	public void onFailure(int responseCode, String errorDesc, int taskId,
						  int token, BaseError error) {

	}

	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long exitTime = 0;
	/**
	 * Set only on a confirmed exit. onDestroy then ends the process after normal teardown.
	 */
	private boolean isExitApp = false;

	/**
	 * A second press within 2000 ms exits. For example, a press at t = 0 shows the toast; another
	 * at t = 1500 stops WebViewService and finishes; one at t = 2500 would instead show the toast
	 * again and restart the window.
	 */
	@Override
	public void onBackPressed() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			Intent intent = new Intent(this, WebViewService.class);
			stopService(intent);
			isExitApp = true;
			this.finish();
		}
	}

	/**
	 * Unregisters from EventBus and the skin manager, stops the offline map service, closes the
	 * database, stops audio, disconnects chat, destroys location and saves data, all before
	 * super.onDestroy. System.exit runs last and only after a back-button exit.
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		SkinManager.getInstance().unregister(this);
		IntentUtils.stopService(this, OfflineMapService.class);
		DatabaseManager.close();
		AudioHelper.getInstance().stopPlayer();
		ChatManager.getInstance().disconnect();
		MyLocationManager.getInstance().destroy();
		DataPipeManager.getInstance().saveEmergencyData();
		super.onDestroy();
		if (isExitApp) {
			System.exit(0);
		}
	}

	/**
	 * Only sets the flag. The request is made in onResume, once the user is back on this screen.
	 */
	public void onEvent(RefreshPayStateChangeEvent baseEvent) {
		isTicketNeedUpdate = true;
	}

	/**
	 * After a city change it refreshes common data, requests the index menu for the new current
	 * city, and asks WebViewService to refresh its cookie.
	 */
	public void onEvent(CurrentCityInfoChangedEvent baseEvent) {
		requestCommonData();
		String cityCode = MyLocationManager.getInstance().getCurrentCityCode();
		requestIndexMenu(cityCode);
		// 通知WebViewService刷新cookie
		Intent intent = new Intent(this, WebViewService.class);
		intent.putExtra("refreshCookie", true);
		startService(intent);
	}

	/**
	 * Re-checks unread messages and restarts WebViewService with the token, the ticket-zip flag,
	 * the user id (0 when logged out) and the mobile number (null when logged out).
	 */
	public void onEvent(LoginEvent loginEvent) {

		checkUnReadMessage();
		UserInfo info = GApp.instance().getUserInfo();
		Intent intent = new Intent(this, WebViewService.class);
		intent.putExtra("token", GApp.instance().getToken());
		intent.putExtra("isInitTicketZip", GApp.instance().getIsInitTicketZip());
		intent.putExtra("userId", info == null ? 0L : GApp.instance().getUserInfo().userId);
		intent.putExtra("mobile", info == null ? null : GApp.instance().getUserInfo().mobile);
		startService(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A city chosen from the list becomes current, and the posted event then refreshes data
		// through onEvent(CurrentCityInfoChangedEvent).
		if (requestCode == ACTIVITY_REQUEST_CODE_CITY_LIST) {
			if (data != null) {
				final SortCityInfo sortCityInfo = (SortCityInfo) data
						.getSerializableExtra("cityInfo");
				if (sortCityInfo != null) {
					MyLocationManager.getInstance().setCurrentCityCode(
							sortCityInfo.cityCode);
					EventBus.getDefault().post(new CurrentCityInfoChangedEvent());
				}
			}
		} else if (requestCode == ACTIVITY_REQUEST_CODE_SHOW_SHARE) {
			// Returning from login with RESULT_OK retries the share flow.
			if (resultCode == RESULT_OK) {
				showShareDialog();
			}
		}
	}

	/**
	 * The "tab" extra is read by handlerIntent, in onCreate or onNewIntent, to pick the starting
	 * tab.
	 */
	public static void startThisActivity(Activity activity, String tab) {
		Intent mainIntent = new Intent(activity, MainActivity.class);
		mainIntent.putExtra("tab", tab);
		activity.startActivity(mainIntent);
	}

	/**
	 * Acts only if the bus-line fragment has already been added under its tag.
	 */
	private void dismissMyBusLineDialog() {
		MyBusLineFragment myBusLineFragment = (MyBusLineFragment) mFragmentManager
				.findFragmentByTag(TAB_BUS_LINE);
		if (myBusLineFragment != null) {
			myBusLineFragment.dismissHitDialog();
		}
	}

	/**
	 * Message codes for looperAddViewHandler.
	 */
	private final int HANDLER_ADD_VIEW = 0;
	private final int HANDLER_LOOPER = 1;

	private String TAG = "MainActivity";

	/**
	 * Records the tags that showFragment has added, so each fragment is added only once.
	 */
	Map<String, Boolean> fragmentHasAddMap = new HashMap<String, Boolean>();

	/**
	 * 轮巡添加view
	 */
	private Handler looperAddViewHandler = new Handler() {

		private ArrayList<DynamicGuideView> list = new ArrayList<DynamicGuideView>();

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_ADD_VIEW: // 添加一个view到待显示队列
				DynamicGuideView view = (DynamicGuideView) msg.obj;
				addViewToListWaitShow(view);
				sendLooperMessage();
				break;
			case HANDLER_LOOPER:
				if (list != null && list.size() > 0) {
					final DynamicGuideView dynamicGuideView = list.get(0);
					// A head that is already visible is left alone, so repeated looper messages do
					// not attach it again.
					if (!isShow(dynamicGuideView)) {
						dynamicGuideView.addToParent(MainActivity.this,
								new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
						dynamicGuideView.checkShow();
						dynamicGuideView
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										removeView(v);
										sendLooperMessage();
									}
								});
					}
				}
				break;
			}
		}

		private boolean isShow(DynamicGuideView dynamicGuideView) {
			return dynamicGuideView.getVisibility() == View.VISIBLE;
		}

		private void addViewToListWaitShow(DynamicGuideView view) {
			list.add(view);
		}

		// Hiding before removal keeps the view out of sight even while still attached to its
		// parent.
		private void removeView(View v) {
			v.setVisibility(View.GONE);
			list.remove(v);
		}

		private void sendLooperMessage() {
			Message message = looperAddViewHandler.obtainMessage();
			message.what = HANDLER_LOOPER;
			looperAddViewHandler.sendMessage(message);
		}
	};

	/**
	 * 添加员工上班引导到队列中
	 */
	public void addGuideEmergencyView(int[] location) {
		// A new guide is created only when none exists or the previous one has been set GONE by
		// its click.
		if (mGuideEmergencyView == null
				|| mGuideEmergencyView.getVisibility() == View.GONE) {
			mGuideEmergencyView = new DynamicGuideView(this, 2);
			mGuideEmergencyView.setLocation(location);
			mGuideEmergencyView.setImage(R.drawable.icon_guide_emergency);
			addViewWaitShow(mGuideEmergencyView);
		}
	}

	/**
	 * 添加一个view到队列一次展示
	 * 
	 * @param view
	 */
	private void addViewWaitShow(DynamicGuideView view) {
		// Queue changes go through the handler so they happen on its thread, in send order.
		Message message = looperAddViewHandler.obtainMessage();
		message.obj = view;
		message.what = HANDLER_ADD_VIEW;
		looperAddViewHandler.sendMessage(message);
	}

	private AdvertiseInfo adverInfo;

	/**
	 * Stores the ad even when the dialog is not shown, because the share statistics read it. The
	 * dialog appears only on the home tab, when no ad dialog is showing and today's key for this
	 * ad id is not set. The impression is then reported and the key set. A click opens the share
	 * flow for share targets and leaves the dialog open; other targets open a web page, report the
	 * click and close it; an empty target just closes it.
	 */
	private void showAdDialog(final AdvertiseInfo adverInfo) {
		this.adverInfo = adverInfo;
		if (adverInfo != null && TAB_BUY_TICKET.equals(currentTag)
				&& (mDialog == null || !mDialog.isShowing())
				&& !PrefManager.getPrefBoolean(getAdKey(adverInfo.getId()), false)) {
			mDialog = CustomDialog.showMainAdViewDialog(this,
					adverInfo.getImageUrl(), new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String targetUrl = adverInfo.getTargetUrl();
							if (!TextUtils.isEmpty(targetUrl)) {
								if (SchemeUtil.isShowShareDialog(targetUrl)) {
									showShareDialog();
								} else {
									WebViewActivity.startThisActivity(
											MainActivity.this, "",
											adverInfo.getTargetUrl());
									uploadClickAD(adverInfo.getId(), adverInfo.getTargetUrl());
									mDialog.dismiss();
								}
							} else {
								mDialog.dismiss();
							}
						}
					});
			uploadAd(adverInfo);
			PrefManager.setPrefBoolean(getAdKey(adverInfo.getId()), true);
		}

	}

	/**
	 * A logged-in user gets a progress dialog and a share-data request. Otherwise login is started
	 * for a result, and onActivityResult retries the share when login returns RESULT_OK.
	 */
	private void showShareDialog() {
		if (GApp.instance().getUserInfo() != null) {
			showProgressDialog("请耐心等待..");
			UrlHttpManager.getInstance().getShareData(this,
					11, "11", null,
					TOKEN_GET_SHARE);
		} else {
			LoginActivity.startActivityForResult(this, ACTIVITY_REQUEST_CODE_SHOW_SHARE);
		}
	}

	/**
	 * 删除保存的广告图片,超过五张，清除最初保存的
	 */
	private void deleteAdImageFileByLastModified() {
		// Sorts the ad images oldest first by lastModified and deletes from the front until
		// SAVE_IMAGE_SIZE remain. With 8 files, for example, temp goes 8, 7, 6 while the three
		// oldest are deleted, and the loop stops at 5.
		File file = new File(GApp.AD_IMAGE_PATH);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files.length > SAVE_IMAGE_SIZE) {
				List<File> fileList = new ArrayList<File>();
				for (File md5File :files){
					fileList.add(md5File);
				}
				if (fileList.size() > SAVE_IMAGE_SIZE) {
					// Ascending order puts the oldest file at index 0.
					Collections.sort(fileList, new Comparator<File>() {
						public int compare(File lhs, File rhs) {

							if (lhs.lastModified() > rhs.lastModified()) {
								return 1;
							} else if (lhs.lastModified() == rhs.lastModified()) {
								return 0;
							} else {
								return -1;
							}
						}

					});
				}

				int temp = fileList.size();
				
				// temp counts files still left, so the loop stops once SAVE_IMAGE_SIZE remain.
				for (int i = 0; (i < fileList.size() && temp > SAVE_IMAGE_SIZE); i++, temp--) {
					File md5File = fileList.get(i);
					if (md5File.exists()) {
						md5File.delete();
					}
				}
			}
			
		}
	}
}
