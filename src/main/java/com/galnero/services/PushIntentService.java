/*
 * Receives callbacks from the Getui push SDK and turns each pass-through message into app events,
 * system notifications or both. onReceiveMessageData acknowledges the message, then parses the
 * payload as JSON. Depending on the message type and whether the app is in the foreground, it
 * posts a NoticeMsgEvent on the default EventBus, calls showMessageNotification, or does both. The
 * client-id, online-state, command-result and service-pid callbacks have empty bodies. Every
 * notification this class shows takes its id from one static counter.
 */
package com.galnero.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.galnero.R;
import com.galnero.entity.NoticeMsgInfo;
import com.galnero.event.NoticeMsgEvent;
import com.galnero.ui.activity.MainActivity;
import com.galnero.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class PushIntentService extends GTIntentService {

    /**
     * Incremented after each notify call, so notifications get ids 0, 1, 2 and so on, and each new
     * one appears beside earlier ones rather than replacing them. The count starts again at 0 when
     * the process restarts.
     */
    private static int NORMAL_NOTIFY_ID = 0;

    /**
     * 接收服务 pid.
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    /**
     * 此方法用于接收和处理透传消息.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] payload = gtTransmitMessage.getPayload();
        String taskid = gtTransmitMessage.getTaskId();
        String messageid = gtTransmitMessage.getMessageId();

        // Feedback goes out with the message's task and message ids before the payload is checked,
        // so it is sent even when the payload is null or not valid JSON.
        PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

        if (payload != null) {
            // Decodes the bytes with the platform default charset.
            String data = new String(payload);
            Log.d("GetuiSdkDemo", "receiver payload : " + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String title = jsonObject.optString("title");
                String msgText = jsonObject.optString("msg");
                // A missing msg_type reads as 0 and takes the plain notification branch. Only type
                // 14 posts the event, and it shows a notification only when
                // Utils.isAppOnForeground reports the app is not in front.
                int msgType = jsonObject.optInt("msg_type", 0);
                if (14 == msgType) {
                    JSONObject customObject = jsonObject.optJSONObject("custom");
                    NoticeMsgInfo noticeMsgInfo = new NoticeMsgInfo();
                    noticeMsgInfo.parse(customObject);
                    EventBus.getDefault().post(new NoticeMsgEvent(noticeMsgInfo));
                    if (!Utils.isAppOnForeground(context)) {
                        showMessageNotification(context, title, msgText, data);
                    }
                } else {
                    showMessageNotification(context, title, msgText, data);
                }
            } catch (JSONException e) {
                // A payload that is not a JSON object only prints the stack trace, and no event or
                // notification follows.
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收 cid.
     */
    @Override
    public void onReceiveClientId(Context context, String clientId) {
    }

    /**
     * cid 离线上线通知.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    /**
     * 各种事件处理回执.
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

    /**
     * send notification
     */
    public void showMessageNotification(Context context, String title, String description, String data) {
        int icon = R.drawable.ic_launcher;

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("type", 1);
        resultIntent.putExtra("intent_key_data", data);
        // The random request code makes it unlikely that this matches an earlier pending intent.
        // With flags 0, a matching one would be reused along with its old data extra.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, new Random().nextInt(),
                resultIntent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentIntent(resultPendingIntent).setSmallIcon(icon).setWhen(System.currentTimeMillis())
                .setTicker(title).setContentTitle(title).setContentText(description).setAutoCancel(true);

        NotificationManager man = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.getNotification();
        man.notify(NORMAL_NOTIFY_ID++, notification);
    }

}
