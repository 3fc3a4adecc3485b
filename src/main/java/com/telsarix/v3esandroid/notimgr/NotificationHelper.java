package com.telsarix.v3esandroid.notimgr;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3osandroid.R;

/**
 * Notifications posted under their own ids (anti-theft permission notices and the like).
 */
public class NotificationHelper {
	private final Context context;

	public NotificationHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public void showSimpleNotification(String message, int id) {
		showNotification(context.getString(R.string.COM_PRODUCT_SHORT_NAME), message, id);
	}

	public void showNotification(String title, String message, int id) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "etc")
				.setSmallIcon(R.drawable.v3_icon_notification)
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentIntent(AppConstants.createLauncherPendingIntent(context, id, PendingIntent.FLAG_CANCEL_CURRENT))
				.setAutoCancel(true);
		manager().notify(id, builder.build());
	}

	/** Removes every notification of the app except the foreground status notification. */
	public void clearNotifications() {
		for (android.service.notification.StatusBarNotification n : manager().getActiveNotifications()) {
			if (n.getId() == 1105 && n.getTag() == null) continue;
			manager().cancel(n.getTag(), n.getId());
		}
	}

	private NotificationManager manager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
