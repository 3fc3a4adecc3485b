package com.telsarix.v3esandroid.notimgr;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.telsarix.v3esandroid.service.StaticService;

/**
 * State of the app's notifications, and the status notification for the web-filter VPN service.
 */
public class NotificationStatusHelper {
	private final Context context;

	public NotificationStatusHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean areNotificationsEnabled() {
		return manager().areNotificationsEnabled();
	}

	public boolean isChannelEnabled(String channelId) {
		NotificationChannel channel = manager().getNotificationChannel(channelId);
		return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
	}

	/** Shows (refreshes) the status notification through the status service. */
	public void show() {
		StaticService.restart(context);
	}

	private NotificationManager manager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
