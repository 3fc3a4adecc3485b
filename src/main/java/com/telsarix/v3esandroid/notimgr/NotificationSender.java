package com.telsarix.v3esandroid.notimgr;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3osandroid.R;

/**
 * Posts one message notification on the "etc" channel under the shared id 1105, tagged with its
 * key so that a later message with the same key replaces it; threats are posted at high priority.
 */
public class NotificationSender {

	public void show(Context context, String key, String message, boolean threat) {
		if (!NotificationPolicy.getInstance().isAllowed(context, threat)) return;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "etc")
				.setSmallIcon(R.drawable.v3_icon_notification)
				.setContentTitle(context.getString(R.string.COM_PRODUCT_SHORT_NAME))
				.setContentText(message)
				.setContentIntent(AppConstants.createLauncherPendingIntent(context, (int) System.currentTimeMillis(), PendingIntent.FLAG_CANCEL_CURRENT))
				.setAutoCancel(true)
				.setPriority(threat ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(key, 1105, builder.build());
	}
}
