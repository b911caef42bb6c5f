/*
 * Receives push broadcasts from the igexin SDK and branches on the action code in the extras. For
 * a pass-through payload it acknowledges receipt to PushManager, parses the payload as JSON and
 * either posts a NoticeMsgEvent built from its custom object or raises a system notification. A
 * client-id broadcast is only logged. Each notification opens MainActivity carrying the raw
 * payload.
 */
package com.galnero.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.galnero.R;
import com.galnero.common.utils.LogUtil;
import com.galnero.entity.NoticeMsgInfo;
import com.galnero.event.NoticeMsgEvent;
import com.galnero.ui.activity.MainActivity;
import com.galnero.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推接收类
 * 
 */
@SuppressLint("NewApi")
public class PushReceiver extends BroadcastReceiver {
	/**
	 * Static and incremented per notification, so each gets a new id and none replaces an earlier
	 * one until the process restarts at 0.
	 */
	private static int NORMAL_NOTIFY_ID = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		// getInt returns 0 when there is no action extra, which falls through to default.
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				// Decoded with the platform default charset, which is UTF-8 on Android.
				String data = new String(payload);

				Log.d("GetuiSdkDemo", "receiver payload : " + data);
				try {
					JSONObject json = new JSONObject(data);
					String title = json.optString("title");
					String msg = json.optString("msg");
					int msgType = json.optInt("msg_type", 0);
					// Type 14 goes in-app through EventBus and is also shown as a notification
					// only when the app is not in the foreground; every other type always
					// notifies.
					if (msgType == 14) {
						JSONObject customJson = json.optJSONObject("custom");
						NoticeMsgInfo noticeMsgInfo = new NoticeMsgInfo();
						noticeMsgInfo.parse(customJson);
						EventBus.getDefault().post(new NoticeMsgEvent(noticeMsgInfo));
						if(!Utils.isAppOnForeground(context)){
							showMessageNotification(context, title, msg, data);
						}
					}
					else {
						showMessageNotification(context, title, msg, data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			LogUtil.show("receiver" + cid);
			break;

		default:
			break;
		}
	}

	/**
	 * 显示通知
	 * 
	 * @param context
	 */
	public void showMessageNotification(Context context, String title, String content, String data) {
		int icon = R.drawable.ic_launcher;

		Intent mIntent = new Intent(context, MainActivity.class);
		mIntent.putExtra("type", 1);
		mIntent.putExtra("intent_key_data", data);
		// A random request code keeps PendingIntents distinct; with flags 0 an equal Intent and
		// code would reuse an existing PendingIntent whose extras hold an older payload.
		PendingIntent pend = PendingIntent.getActivity(context, new Random().nextInt(), mIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// Auto-cancel removes the notification once it is tapped.
		builder.setContentIntent(pend).setSmallIcon(icon).setWhen(System.currentTimeMillis()).setTicker(title)
				.setContentTitle(title).setContentText(content).setAutoCancel(true);
		NotificationManager man = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.getNotification();

		man.notify(NORMAL_NOTIFY_ID++, notification);
	}
}
