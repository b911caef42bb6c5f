/*
 * Turns push messages from the Rong push library into a local notification that opens the chat
 * room of the message's target line. A message is dropped when notices for that line are turned
 * off. Otherwise the cached valid-line list is read asynchronously, and whether the line starts
 * today or later decides which activities sit behind the chat screen. Both callbacks return true
 * in every case.
 */
package com.galnero.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.common.data.CacheFromSDUtil;
import com.galnero.common.data.UserCacheFromSDUtil;
import com.galnero.common.utils.LogUtil;
import com.galnero.common.utils.TimeUtil;
import com.galnero.entity.ValidLineInfo;
import com.galnero.network.parser.MyValidLineListParser;
import com.galnero.ui.activity.ChatRoomActivity;
import com.galnero.ui.activity.ChatRoomSettingActivity;
import com.galnero.ui.activity.MainActivity;
import com.galnero.ui.activity.MyMessageListActivity;
import com.galnero.utils.StringUtil;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.Date;
import java.util.Random;

public class IMNotificationReceiver extends PushMessageReceiver {
  @Override
  public boolean onNotificationMessageArrived(Context context, final PushNotificationMessage pushNotificationMessage) {
    LogUtil.show("onReceivePushMessage=");
    // The target id must be numeric; Long.valueOf throws on anything else.
    final long lineId = Long.valueOf(pushNotificationMessage.getTargetId());
    if (!ChatRoomSettingActivity.isNotice(lineId + "")) {
      return true;
    }
    final Intent mainIntent = new Intent(context, MainActivity.class);
    final Intent chatIntent = new Intent(context, ChatRoomActivity.class);
    chatIntent.putExtra("lineId", lineId);

    // The notification is built only inside this callback, so an empty cache means no notification
    // at all.
    UserCacheFromSDUtil.getCache("my.valid.list", new CacheFromSDUtil.CacheListener() {
      @TargetApi(11)
      @Override
      public void onGetCache(String str) {
        if (StringUtil.isEmptyString(str)) {
          return;
        }
        MyValidLineListParser p = new MyValidLineListParser();
        p.parser(str);
        boolean isCurrentDate = false;
        if (p.list != null && p.list.size() > 0) {
          for (int i = 0; i < p.list.size(); i++) {
            ValidLineInfo info = p.list.get(i);
            Date currentDate = new Date();
            // Any entry for this line that starts today or at a later time is enough to count as
            // current.
            if (info.lineId == lineId && (TimeUtil.isToday(info.startTime) || currentDate.before(info.startTime))) {
              isCurrentDate = true;
            }
          }
        }
        Context context = GApp.instance().getApplicationContext();
        PendingIntent pend;
        // Current lines open the bus-line tab then chat; others open the ticket tab, the message
        // list, then chat.
        if (isCurrentDate) {
          mainIntent.putExtra("tab", "tabBusLine");
          // A random request code makes each PendingIntent distinct, so it does not match and
          // reuse an earlier one with the same intents.
          pend = PendingIntent.getActivities(context, new Random().nextInt(), new Intent[] {mainIntent, chatIntent}, 0);
        } else {
          mainIntent.putExtra("tab", "tabBuyTicket");
          Intent myMessageListIntent = new Intent(context, MyMessageListActivity.class);
          pend = PendingIntent.getActivities(context, new Random().nextInt(), new Intent[] {mainIntent, myMessageListIntent, chatIntent}, 0);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pend).setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis()).setTicker(pushNotificationMessage.getPushContent())
                .setContentTitle("通勤出行")
                .setContentText(pushNotificationMessage.getPushContent()).setAutoCancel(true);


        NotificationManager man = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = builder.getNotification();
        // The fixed id 1 means each new notification replaces the one shown before.
        man.notify(1, notification);

      }
    });
    return true;
  }

  @Override
  public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
    return true;
  }
}
