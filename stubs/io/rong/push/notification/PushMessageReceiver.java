/*
 * Stand-in for the Rong IM SDK (io.rong.push.notification.PushMessageReceiver): the receiver the app
 * subclasses for chat pushes. The in-memory stand-in has no push channel, so no broadcast carries a
 * push and onReceive has nothing to hand on.
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
