/*
 * Shows a bottom share sheet with WeChat friends, WeChat timeline, QQ and QZone buttons, passes
 * the chosen content to the WeChat or QQ share helpers and reports the outcome to an
 * OnShareCallback. Every constructor ends in init(), which registers with the default EventBus,
 * shows only the buttons whose channel IDs are listed and opens the dialog at once. Content comes
 * from the constructor's fields when isOldMethod is true, otherwise from the ShareInfo for the
 * clicked channel. QQ results arrive through the IUiListener methods and WeChat results as
 * WXShareResultEvent posts, and both go through processShareResult.
 */
package com.galnero.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.utils.FileUtil;
import com.galnero.data.statistics.StatisticsUtils;
import com.galnero.entity.ShareInfo;
import com.galnero.event.WXShareResultEvent;
import com.galnero.third.share.QQShareUtil;
import com.galnero.third.share.WXShareUtil;
import com.galnero.utils.StringUtil;
import com.galnero.utils.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog implements View.OnClickListener, IUiListener {
	private CustomDialog dialog;
	private Context context;
	String thumbUrl;
	String webUrl;
	String title,desc;
	OnShareCallback callback;
	/**
	 * These are the channel IDs matched against ShareInfo.shareChannelId. processShareResult also
	 * parses the current one as an int, so "1" to "4" become the callback's type.
	 */
	public static final String CHANNEL_WX = "1";
	public static final String CHANNEL_WX_TIME_LINE = "2";
	public static final String CHANNEL_QQ = "3";
	public static final String CHANNEL_QZONE = "4";


	/**
	 * Null shows every button. A non-null list shows only the channels it names, so an empty list
	 * hides all four.
	 */
	public List<ShareInfo> shareChannelList;

	/**
	 * Set by onClick before any share starts, so that later results are reported with the channel
	 * they belong to.
	 */
	private String currentSharePlatform;
	private boolean isStatistics;
	private int eventID;

	/**
	 * True only after the string-list constructor. It selects the field-based share paths, which
	 * always pass content type 5.
	 */
	public boolean isOldMethod = false;
	
	public ShareDialog(Context context,String thumbUrl, String webUrl, String title, String desc,List<String> shareChannelList,
			OnShareCallback callback) {
		this.context = context;
		this.thumbUrl = thumbUrl;
		this.webUrl = webUrl;
		this.title = title;
		this.desc = desc;
		this.callback = callback;
		// A null or empty ID list leaves shareChannelList null, which makes init show all four
		// buttons. Each ShareInfo built here carries only its channel ID.
		if(shareChannelList != null && shareChannelList.size() > 0){
			ArrayList<ShareInfo> tempSharList = new ArrayList();
			for (String id : shareChannelList){
				ShareInfo shareInfo = new ShareInfo();
				shareInfo.shareChannelId = id;
				tempSharList.add(shareInfo);
			}
			this.shareChannelList = tempSharList;
		}
		isOldMethod = true;
		init();
	}

	/**
	 * isStatistics is reset here, so statistics stay off until setStatistics is called after
	 * construction.
	 */
	public ShareDialog(Context context, String title, List<ShareInfo> shareChannelList,
					   OnShareCallback callback) {
		this.context = context;
		this.title = title;
		this.callback = callback;
		this.shareChannelList = shareChannelList;
		isOldMethod = false;
		isStatistics = false;
		init();
	}

	/**
	 * The content still comes from each ShareInfo; shareUrl and shareDetail are only kept.
	 */
	public ShareDialog(Context context, String shareUrl, String title, String shareDetail, List<ShareInfo> shareChannelList,
					   OnShareCallback callback) {
		this(context, title, shareChannelList, callback);
		this.webUrl = shareUrl;
		this.desc = shareDetail;
	}

	private boolean isShowTopContent = false;
	String subTitle;
	/**
	 * Works like the three-argument constructor but picks the layout with a top area. Its
	 * tvAwardDesc shows subTitle parsed as HTML, or nothing when subTitle is empty.
	 */
	public ShareDialog(Context context, String title, List<ShareInfo> shareChannelList,
					   OnShareCallback callback,boolean isShowTopContent,String subTitle) {
		// isShowTopContent must be set before init(), because init reads it to choose the layout.
		this.isShowTopContent = isShowTopContent;
		this.context = context;
		this.title = title;
		this.callback = callback;
		this.shareChannelList = shareChannelList;
		this.subTitle = subTitle;
		isOldMethod = false;
		isStatistics = false;
		init();
	}

	private void init() {
		// This registration is balanced by the unregister in the dismiss listener below. onEvent
		// depends on it to receive WeChat results.
		EventBus.getDefault().register(this);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialog = new CustomDialog(context,R.style.customDialog);
		View layout;
		if (isShowTopContent){
			layout = inflater.inflate(R.layout.view_custom_bottom_dialog_has_top, null);
		}else
			layout = inflater.inflate(R.layout.view_custom_bottom_dialog, null);
		View btnWxFriends = layout.findViewById(R.id.btnWxFriends);
		View btnWxTimeline = layout.findViewById(R.id.btnWxTimeline);
		View btnQQ = layout.findViewById(R.id.btnQQ);
		View btnQZone = layout.findViewById(R.id.btnQZone);

		if (isShowTopContent){
			TextView tvAwardDesc = (TextView) layout.findViewById(R.id.tvAwardDesc);
			tvAwardDesc.setText(android.text.TextUtils.isEmpty(subTitle) ? "" : Html.fromHtml(subTitle));
		}

		// Buttons start INVISIBLE rather than GONE, so hidden channels still take up their slots
		// in the layout.
		btnWxFriends.setVisibility(View.INVISIBLE);
		btnWxTimeline.setVisibility(View.INVISIBLE);
		btnQQ.setVisibility(View.INVISIBLE);
		btnQZone.setVisibility(View.INVISIBLE);

		if(shareChannelList != null){
			for(ShareInfo shareInfo : shareChannelList){
				if (shareInfo.shareChannelId.equals(CHANNEL_WX)) {
					btnWxFriends.setVisibility(View.VISIBLE);
				}else if (shareInfo.shareChannelId.equals(CHANNEL_WX_TIME_LINE)) {
					btnWxTimeline.setVisibility(View.VISIBLE);
				}else if (shareInfo.shareChannelId.equals(CHANNEL_QQ)) {
					btnQQ.setVisibility(View.VISIBLE);
				}else if (shareInfo.shareChannelId.equals(CHANNEL_QZONE)) {
					btnQZone.setVisibility(View.VISIBLE);
				}
			}
		}else{
			//默认显示所有
			btnWxFriends.setVisibility(View.VISIBLE);
			btnWxTimeline.setVisibility(View.VISIBLE);
			btnQQ.setVisibility(View.VISIBLE);
			btnQZone.setVisibility(View.VISIBLE);
		}

		btnWxFriends.setOnClickListener(this);
		btnWxTimeline.setOnClickListener(this);
		btnQQ.setOnClickListener(this);
		btnQZone.setOnClickListener(this);

		dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// Once callback is cleared on dismiss, results that arrive later reach no caller.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				EventBus.getDefault().unregister(ShareDialog.this);
				callback = null;
			}
		});
		show();
	}

	@Override
	public void onClick(View v) {
		ShareInfo shareInfoByWx;
		switch (v.getId()) {
		case R.id.btnWxTimeline:
			currentSharePlatform = CHANNEL_WX_TIME_LINE;
			// Scene 0 is passed for the timeline and 1 for friends, and WXShareUtil receives it
			// unchanged.
			if(isOldMethod){
				shareToWXOld(0);
			}else{
				shareInfoByWx = getShareInfoByChannel(CHANNEL_WX_TIME_LINE);
				shareToWX(shareInfoByWx,0);
			}
			// Only the timeline button records a statistics click, tagged with the eventID given
			// to setStatistics.
			if (isStatistics){
				StatisticsUtils.handlerStatistics("weixin_click", "cxyj",""+eventID);
			}
			break;
		case R.id.btnWxFriends:
			currentSharePlatform = CHANNEL_WX;
			if(isOldMethod){
				shareToWXOld(1);
			}else{
				shareInfoByWx = getShareInfoByChannel(CHANNEL_WX);
				shareToWX(shareInfoByWx,1);
			}
			break;
		case R.id.btnQQ:
			currentSharePlatform = CHANNEL_QQ;
			// context is cast to Activity here, so the QQ and QZone buttons need the dialog to
			// have been built with an Activity.
			final QQShareUtil util = new QQShareUtil((Activity) context);
			if(isOldMethod){
				util.shareQQ(thumbUrl, title, desc, 5, webUrl, null, this);
			}else{
				final  ShareInfo shareInfoByQQ = getShareInfoByChannel(CHANNEL_QQ);
				if(shareInfoByQQ == null){
					ToastUtil.showShort("分享参数错误");
				}else if(2 == shareInfoByQQ.shareContentType){
					Glide.with(context).load(shareInfoByQQ.shareContent).downloadOnly(new SimpleTarget<File>() {
						@Override
						public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
							util.shareQQ(shareInfoByQQ.shareIcon, shareInfoByQQ.shareTitle, shareInfoByQQ.shareDetail, shareInfoByQQ.shareContentType,
									shareInfoByQQ.shareContent, resource.getPath(), ShareDialog.this);
						}
					});

				}else{
					util.shareQQ(shareInfoByQQ.shareIcon, shareInfoByQQ.shareTitle, shareInfoByQQ.shareDetail, shareInfoByQQ.shareContentType,
							shareInfoByQQ.shareContent, null, this);
				}

			}
			break;
		case R.id.btnQZone:
			currentSharePlatform = CHANNEL_QZONE;
			QQShareUtil utils = new QQShareUtil((Activity) context);
			if(isOldMethod){
				utils.shareQZone(thumbUrl, title, desc, 5, webUrl, null, this);
			}else{
				ShareInfo shareInfoByQzone = getShareInfoByChannel(CHANNEL_QZONE);
				if(shareInfoByQzone == null){
					ToastUtil.showShort("分享参数错误");
				}else{
					utils.shareQZone(shareInfoByQzone.shareIcon, shareInfoByQzone.shareTitle, shareInfoByQzone.shareDetail, shareInfoByQzone.shareContentType,
							shareInfoByQzone.shareContent, null, this);
				}
			}
			break;
		}
	}

	public void setStatistics(boolean isStatistics,int eventID){
		this.isStatistics = isStatistics;
		this.eventID = eventID;
	}


	private void shareToWXOld(final int scene){
		final WXShareUtil wxShareUtil = new WXShareUtil(context);
		// Without a thumbUrl the share goes out at once with a null bitmap. Otherwise it waits
		// until Glide delivers the image.
		if (!StringUtil.isEmptyString(thumbUrl)) {
			Glide.with(context).load(thumbUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					wxShareUtil.shareWX(ShareDialog.this.context, resource, title,desc,5,webUrl,null,scene);
				}
			});
		}else{
			wxShareUtil.shareWX(context,null, title, desc, 5, webUrl, null, scene);
		}
	}

	private void shareToWX(final ShareInfo shareInfoByWx, final int scene){
		if(shareInfoByWx == null){
			ToastUtil.showShort("分享参数错误");
		}else{
			final WXShareUtil wxShareUtil = new WXShareUtil(context);
			// Type 2 loads shareContent itself as the bitmap. Other types load shareIcon as a
			// thumbnail when present, or share with no bitmap.
			if(2 == shareInfoByWx.shareContentType){
				Glide.with(context).load(shareInfoByWx.shareContent).asBitmap().into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						// The image is saved off the main thread before sharing. If the save
						// throws, the exception is printed, the share is skipped and a failure
						// is reported on the main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try{
									// With a fixed file name, each image share overwrites the copy
									// saved by the one before.
									String filePath = GApp.PHOTO_PATH  + File.separator+"share_wx.jpg";
									// A mutable copy of the loaded bitmap is saved to the file,
									// while the original bitmap is what gets passed to shareWX.
									FileUtil.saveDrawableToCache(resource.copy(resource.getConfig(), true),filePath);
									wxShareUtil.shareWX(ShareDialog.this.context, resource, shareInfoByWx.shareTitle, shareInfoByWx.shareDetail, shareInfoByWx.shareContentType, shareInfoByWx.shareContent, filePath, scene);
								}
								catch(Exception e){
									e.printStackTrace();
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											processShareResult(2, "");
											ToastUtil.showShort("分享失败");
										}
									});
								}
							}
						}).start();
					}
				});
			}else{
				if(!TextUtils.isEmpty(shareInfoByWx.shareIcon)){
					Glide.with(context).load(shareInfoByWx.shareIcon).asBitmap().into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							wxShareUtil.shareWX(ShareDialog.this.context, resource, shareInfoByWx.shareTitle, shareInfoByWx.shareDetail, shareInfoByWx.shareContentType, shareInfoByWx.shareContent, null, scene);
						}
					});
				}else{
					wxShareUtil.shareWX(context, null, shareInfoByWx.shareTitle, shareInfoByWx.shareDetail, shareInfoByWx.shareContentType, shareInfoByWx.shareContent, null, scene);
				}
			}
		}
	}

	/**
	 * Returns the first entry whose channel ID matches, or null when there is no match or the list
	 * is null. Callers show an error toast on null.
	 */
	public ShareInfo getShareInfoByChannel(String channelID){
		ShareInfo shareInfo = null;
		if(shareChannelList != null){
			for(ShareInfo info : shareChannelList){
				if(info.shareChannelId.equals(channelID)){
					shareInfo = info;
					break;
				}
			}
		}
		return shareInfo;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		// The isShowing check makes dismiss do nothing once the dialog is already closed.
		if(dialog.isShowing())
			dialog.dismiss();
	}
	
	public boolean isShowing(){
		return dialog != null? dialog.isShowing() : false;
	}
	
	public interface OnShareCallback {
		void onShare(int type, int result , String errorMsg);
	}

	@Override
	public void onComplete(Object o) {
		// Only success dismisses the sheet, while after an error or a cancel it stays open. Each
		// of the three QQ outcomes passes null to QQShareUtil.setTencent.
		processShareResult(1, "");
		dismiss();
		ToastUtil.showShort("分享成功");
		QQShareUtil.setTencent(null);
	}

	@Override
	public void onError(UiError uiError) {
		processShareResult(2, "");
		ToastUtil.showShort("分享失败");
		QQShareUtil.setTencent(null);
	}

	@Override
	public void onCancel() {
		processShareResult(3, "");
		ToastUtil.showShort("分享取消");
		QQShareUtil.setTencent(null);
	}

	/**
	 * Result codes are 1 for success, 2 for failure and 3 for cancel, as the callers here use
	 * them. If no channel has been clicked yet, currentSharePlatform is null and Integer.valueOf
	 * throws. The exception is then printed and the callback is skipped.
	 */
	private void processShareResult(int result , String msg){
		try{
			int type = Integer.valueOf(currentSharePlatform);
			if (callback != null) {
				callback.onShare(type,result, msg);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The default EventBus calls this for each posted WXShareResultEvent, because init registered
	 * this dialog. The event's result code is forwarded as it is, and only 1 dismisses.
	 */
	public void onEvent(WXShareResultEvent event) {
		processShareResult(event.result, "");
		if(1 == event.result){
			dismiss();
		}
	}
	
}
