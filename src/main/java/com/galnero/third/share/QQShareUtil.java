/*
 * Shares content to QQ chats or QZone through the Tencent SDK. The constructor writes the bundled
 * square logo into the photo cache so it can serve as a fallback image, and it creates one Tencent
 * instance that is kept in a static field and shared by every instance. shareQQ and shareQZone
 * both delegate to the private share, which fills a Bundle according to platform and content type
 * and hands it to the matching Tencent call. The listener of the latest share call is also stored
 * statically, so getListener returns it after the share screen has been launched.
 */
package com.galnero.third.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.utils.FileUtil;
import com.galnero.utils.StringUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;

public class QQShareUtil extends ShareUtil {

	/**
	 * File name of the cached logo under GApp.PHOTO_PATH, used as the image whenever no image URL
	 * is given.
	 */
	private final String LOGO_DDB = "dadabus_logo";
	private static final String TX_APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Created by the first constructor call and shared across instances; setTencent can replace it
	 * for all of them.
	 */
	private static Tencent mTencent;
	/**
	 * Overwritten by each share call, so only the most recent listener is kept.
	 */
	private static IUiListener listener;
	private Activity mActivity;
	/**
	 * Platform codes that select the branch taken in share.
	 */
	private static final int PLATFORM_QQ = 2;
	private static final int PLATFORM_QZONE = 3;

	public QQShareUtil(Activity mActivity) {
		this.mActivity = mActivity;
		Bitmap logo = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.logo_square);
		// Runs on every construction so that the fallback logo file exists before share may point
		// to it.
		FileUtil.saveDrawableToCache(logo, GApp.PHOTO_PATH + File.separator + LOGO_DDB);// 确认LOGO图片的存在
		// Only the first instance creates the SDK object, using the application context rather
		// than the activity.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(TX_APP_ID, GApp.instance().getApplicationContext());
		}
	}

	public void shareQQ(String imgUrl, String title, String description, int contentType, String content, String imgFilePath, IUiListener listener) {
		share(PLATFORM_QQ, imgUrl, title, description, contentType, content, imgFilePath, listener);
	}

	/**
	 * 
	 * QQ空间 只分享 web
	 * 
	 * @param imgUrl
	 * @param title
	 * @param description
	 * @param contentType
	 * @param content
	 * @param imgFilePath
	 * @param listener
	 */
	public void shareQZone(String imgUrl, String title, String description, int contentType, String content, String imgFilePath, IUiListener listener) {
		// The local image path is dropped because the QZone branch reads only the image URL.
		share(PLATFORM_QZONE, imgUrl, title, description, contentType, content, null, listener);
	}

	/**
	 * 调用QQ/Qzone客户端进行分享。
	 * 
	 * @param platfrom
	 *            分享平台
	 * @param imgUrl
	 *            分享图片的URL，为空时使用LOGO
	 * @param title
	 *            分享标题
	 * @param description
	 *            分享描述
	 * @param contentType
	 *            分享类型
	 * @param content
	 *            分享内容
	 * @param imgFilePath
	 *            分享图片本地地址
	 * @param listener
	 */
	private void share(int platfrom, String imgUrl, String title, String description, int contentType, String content, String imgFilePath, IUiListener listener) {
		try {
			// Stored before the Bundle is built, so getListener reports this call's listener even
			// if sending later throws.
			QQShareUtil.listener = listener;
			int req_type = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;

			Bundle params = new Bundle();
			params.clear();
			// An empty URL is replaced by the cached logo path, for example "" becomes PHOTO_PATH
			// + separator + "dadabus_logo".
			imgUrl = StringUtil.isEmptyString(imgUrl) ? (GApp.PHOTO_PATH + File.separator + LOGO_DDB) : imgUrl;// 分享图片为URL不能为空
			switch (platfrom) {
			case PLATFORM_QQ:
				// A content type outside these three cases, such as SHARE_TEXT or SHARE_VIDEO,
				// keeps the default picture-and-text type.
				switch (contentType) {
				case SHARE_WEB:
					req_type = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
					break;
				case SHARE_IMG:
					req_type = QQShare.SHARE_TO_QQ_TYPE_IMAGE;
					params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
					params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgFilePath);
					break;
				case SHARE_MUSIC:
					req_type = QQShare.SHARE_TO_QQ_TYPE_AUDIO;
					params.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, content);// 分享的音频URL
					break;
				}

				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, req_type);// 分享的类型。图文分享(普通分享)填Constants.SHARE_TO_QQ_TYPE_DEFAULT
				params.putString(QQShare.SHARE_TO_QQ_TITLE, title);// 分享的标题。最多200个字符
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);// 分享的消息摘要。最多600个字符
				// content serves as the click-through URL for every QQ type, and as the audio URL
				// as well for music shares.
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, content);// 这条分享消息被好友点击后的跳转URL
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);// 分享的图片URL
				params.putString(QQShare.SHARE_TO_QQ_APP_NAME, GApp.instance().getResources().getString(R.string.app_name));// 手Q客户端顶部，替换“返回”按钮文字，如果为空，用返回代替
				mTencent.shareToQQ(mActivity, params, listener);
				break;
			// QZone ignores contentType and always sends a picture-and-text share, with the image
			// URL wrapped in a one-element list.
			case PLATFORM_QZONE:
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);// 图文分享
				params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, content);
				ArrayList<String> imgUrlList = new ArrayList<String>();
				imgUrlList.add(imgUrl);
				params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrlList);
				mTencent.shareToQzone(mActivity, params, listener);
				break;

			}
		} catch (Exception e) {
			// Any failure while building or sending is only printed, and the listener is not
			// notified.
			e.printStackTrace();
		}
	}

	public static Tencent getTencent() {
		return mTencent;
	}

	/**
	 * Replaces the shared instance for every QQShareUtil and returns the argument unchanged.
	 */
	public static Tencent setTencent(Tencent tencent) {
		mTencent = tencent;
		return tencent;
	}

	public static IUiListener getListener() {
		return listener;
	}

}
