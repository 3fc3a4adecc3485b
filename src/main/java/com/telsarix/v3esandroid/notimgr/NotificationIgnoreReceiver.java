package com.telsarix.v3esandroid.notimgr;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The "Later" action of a notification: removes the notification whose tag is the "noti.id" extra.
 */
public class NotificationIgnoreReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String tag = intent.getStringExtra("noti.id");
		if (tag == null) return;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(tag, 1105);
	}
}
