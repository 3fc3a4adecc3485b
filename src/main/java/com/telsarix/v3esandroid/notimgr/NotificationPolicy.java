package com.telsarix.v3esandroid.notimgr;

import android.app.NotificationManager;
import android.content.Context;

import com.telsarix.v3esandroid.main.V3EndpointSecurityApp;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

/**
 * Which message notifications may be posted. Groups: 0 real-time, 1 notice, 2 scan, 3 general;
 * the settings screen turns them on and off, and detections can be muted on their own.
 */
public class NotificationPolicy {
	private static final String[] GROUP_KEYS = {"noti_group_realtime", "noti_group_notice", "noti_group_scan", "noti_group_notify"};
	private static NotificationPolicy instance;

	public static synchronized NotificationPolicy getInstance() {
		if (instance == null) {
			instance = new NotificationPolicy();
		}
		return instance;
	}

	private SettingManager settings(Context context) {
		return new SettingManager(context != null ? context : V3EndpointSecurityApp.getInstance());
	}

	public void setGroupEnabled(int group, boolean enabled) {
		settings(null).setBoolean(GROUP_KEYS[group], enabled);
	}

	public void setRealtimeNotify(Context context, boolean enabled) {
		settings(context).setBoolean(GROUP_KEYS[0], enabled);
	}

	public void setNoticeEnabled(Context context, boolean enabled) {
		settings(context).setBoolean(GROUP_KEYS[1], enabled);
	}

	public void setScanNotify(Context context, boolean enabled) {
		settings(context).setBoolean(GROUP_KEYS[2], enabled);
	}

	public void setNotifyEnabled(Context context, boolean enabled) {
		settings(context).setBoolean(GROUP_KEYS[3], enabled);
	}

	public void enableDetectionNotify(Context context) {
		settings(context).setBoolean("noti_detection", true);
	}

	public void disableDetectionNotify(Context context) {
		settings(context).setBoolean("noti_detection", false);
	}

	/** A threat is posted unless detections are muted; any other message unless general ones are. */
	boolean isAllowed(Context context, boolean threat) {
		SettingManager settings = settings(context);
		return threat ? settings.getBoolean("noti_detection", true) : settings.getBoolean(GROUP_KEYS[3], true);
	}

	public void cancel(int id) {
		NotificationManager manager = (NotificationManager) V3EndpointSecurityApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id);
	}

	/** Cancels the progress notification, the one this policy keeps apart from the tagged ones. */
	public void cancelAll(Context context) {
		ProgressNotifier.getInstance().cancelProgress(context);
	}
}
