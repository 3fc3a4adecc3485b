package com.telsarix.v3esandroid.main;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Bundle;

import com.telsarix.v3esandroid.appblock.applist.AppLockListManager;
import com.telsarix.v3esandroid.appblock.service.AppBlockService;
import com.telsarix.v3esandroid.database.V3MobileDatabase;
import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3osandroid.R;

import app.analytics.AnalyticsReporter;

/**
 * The application: keeps the one instance and the Room database, creates the notification
 * channels the app posts to ("real_time_service" for the status service, "etc" for the rest),
 * reports the tracked screens to analytics as they are shown, and starts app blocking when app
 * control is on and apps are locked (also at boot, which starts the process). The engine SDK
 * starts on first use (ScanController).
 */
public class V3EndpointSecurityApp extends Application {
	private static V3EndpointSecurityApp instance;
	private static V3MobileDatabase database;

	public static V3EndpointSecurityApp getInstance() {
		return instance;
	}

	public static V3MobileDatabase getDatabase() {
		return database;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// sent to the management server as the app's last run (v3LastExecDate)
		new SettingManager(this).putLong(PreferenceKeys.PREFERENCE_APP_START_TIME, System.currentTimeMillis());
		database = V3MobileDatabase.buildDatabase(this);
		createNotificationChannels();
		registerActivityLifecycleCallbacks(new ScreenReporter());
		if (new SettingManager(this).getBoolean("preference_app_control_use_yn", false)
				&& !AppLockListManager.getInstance(this).getLockedPackages().isEmpty()) {
			AppBlockService.serviceHolder.get(this).getMonitor().setEnabled(true);
		}
	}

	/** Logs a screen event each time a tracked activity comes to the front, while collection is on. */
	private static class ScreenReporter implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(Activity activity) {
			if (AnalyticsReporter.isTrackedActivity(activity) && AnalyticsReporter.isCollectionEnabled(activity)) {
				AnalyticsReporter.logScreenView(activity);
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	private void createNotificationChannels() {
		NotificationManager manager = getSystemService(NotificationManager.class);
		// The status channel is low importance so the permanent notification makes no sound.
		manager.createNotificationChannel(new NotificationChannel("real_time_service",
				getString(R.string.SET_ICON_NOTI_DES01), NotificationManager.IMPORTANCE_LOW));
		manager.createNotificationChannel(new NotificationChannel("etc",
				getString(R.string.COM_PRODUCT_SHORT_NAME), NotificationManager.IMPORTANCE_DEFAULT));
	}
}
