/*
 * Sends content to WeChat chats or Moments through the WeChat open SDK. The constructor checks
 * whether WeChat is installed; if it is not, the constructor shows a toast and leaves the API
 * handle null. shareWX returns early in that case. Otherwise it builds the media object for the
 * content type and wraps it in a message with a title, a description and, except for text, a
 * thumbnail. It then tags the request with a transaction id, picks the scene and sends it.
 */
package com.galnero.third.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnero.R;
import com.galnero.third.pay.wxapi.Constants;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WXShareUtil extends ShareUtil {
	private IWXAPI api;
	/**
	 * When false, api was never created, so shareWX must test this flag before touching api.
	 */
	private boolean isWXInstall;
	public WXShareUtil(Context mActivity) {
		super();
		if (!isWXInstall(mActivity)) {
			ToastUtil.showShort("请先安装微信，再进行分享");
			isWXInstall = false;
			return;
		} else {
			isWXInstall = true;
		}
		api = WXAPIFactory.createWXAPI(mActivity, Constants.NEW_APP_ID, false);
		
	}

	/**
	 * Side length in pixels of the thumbnail; the source bitmap is stretched to 120 by 120
	 * whatever its aspect ratio.
	 */
	public static final int THUMB_SIZE = 120;

	/**
	 * 
	 * @param mActivity
	 * @param thumb
	 * @param title
	 * @param desc
	 * @param contentType
	 * @param content
	 * @param filePath
	 * @param scene
	 */
	public void shareWX(Context mActivity, Bitmap thumb, String title, String desc, int contentType, String content, String filePath, int scene) {
		if (!isWXInstall) {
			return;
		}
		Bitmap thumbTmp = null;
		WXMediaMessage.IMediaObject mediaObject = null;
		String type = null;
		switch (contentType) {
		case SHARE_TEXT:
			WXTextObject textObj = new WXTextObject();
			textObj.text = content;
			mediaObject = textObj;
			type = "text";
			break;
		case SHARE_IMG:
			File file = new File(filePath);// 分享图片本地的存在路径
			// A missing local image aborts with a toast and nothing is sent.
			if (!file.exists()) {
				ToastUtil.showShort("分享图片不存在");
				return;
			}
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(filePath);// 此路径为本地的图片路径，非Url
			mediaObject = imgObj;
			type = "img";
			break;
		case SHARE_MUSIC:
			WXMusicObject music = new WXMusicObject();
			music.musicUrl = content;
			mediaObject = music;
			type = "music";
			break;
		case SHARE_VIDEO:
			WXVideoObject videoObj = new WXVideoObject();
			videoObj.videoUrl = content;
			mediaObject = videoObj;
			type = "video";
			break;
		case SHARE_WEB:
		// Any unrecognised contentType is treated as a web page, with content used as the page
		// URL.
		default:
			WXWebpageObject webObj = new WXWebpageObject();
			webObj.webpageUrl = content;
			mediaObject = webObj;
			type = "web";
			break;
		}
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = mediaObject;
		msg.title = title;
		msg.description = desc;
		if (SHARE_TEXT != contentType) {
			// A null thumbnail falls back to the launcher icon.
			thumb = null == thumb ? BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher) : thumb;
			thumbTmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
			msg.thumbData = Utils.bmpToByteArray(thumbTmp, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(type);
		req.message = msg;
		// A scene of 0 posts to Moments; any other value, for example 1, sends to a chat session.
		req.scene = (0 == scene) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * Prefixes the current millisecond time with the type, e.g. "img" at 1234 ms gives "img1234";
	 * every branch of shareWX sets a type, so the null case only matters to other callers.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public static boolean isWXInstall(Context context) {
		// Builds a throwaway API object just to query whether WeChat is installed; the handle used
		// for sending is created separately by the constructor.
		IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.NEW_APP_ID, false);
		if (api.isWXAppInstalled()) {
			return true;
		}
		return false;
	}
}
