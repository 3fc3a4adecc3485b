package com.telsarix.v3esandroid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.telsarix.v3esandroid.apiserver.common.AuthResult;
import com.telsarix.v3esandroid.appblock.applist.AppLockListManager;
import com.telsarix.v3esandroid.appblock.service.AppBlockService;
import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.main.V3EndpointSecurityApp;
import com.telsarix.v3esandroid.main.receiver.MainEventReceiver;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {

	@Test
	public void bootAndOwnUpdateReachTheEventReceiver() {
		Application app = RuntimeEnvironment.getApplication();
		for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
			List<ResolveInfo> receivers = app.getPackageManager()
					.queryBroadcastReceivers(new Intent(action).setPackage(app.getPackageName()), 0);
			boolean found = false;
			for (ResolveInfo info : receivers) {
				found |= MainEventReceiver.class.getName().equals(info.activityInfo.name);
			}
			assertTrue(action, found);
		}
	}

	@Test
	public void statusServiceRunsInTheForegroundAndHearsInstalls() {
		Application app = RuntimeEnvironment.getApplication();
		assertFalse(StaticService.isServiceEnabled(app));
		new SettingManager(app).putBoolean("initscancompleted", true);
		AuthManager.applyAuthResult(app, AuthResult.AUTH_PREMIUM_OK);

		StaticService service = Robolectric.buildService(StaticService.class).create().get();
		ShadowService shadow = shadowOf(service);
		assertEquals(1105, shadow.getLastForegroundNotificationId());
		assertEquals("real_time_service", shadow.getLastForegroundNotification().getChannelId());
		boolean hearsInstalls = false;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			hearsInstalls |= wrapper.broadcastReceiver instanceof MainEventReceiver
					&& wrapper.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED);
		}
		assertTrue(hearsInstalls);
	}

	@Test
	public void unregisterDropsALoneIntervalGroupBesideAnother() {
		Application app = RuntimeEnvironment.getApplication();
		new SettingManager(app).putBoolean("initscancompleted", true);
		AuthManager.applyAuthResult(app, AuthResult.AUTH_PREMIUM_OK);
		ServiceCallback polling = (context, status) -> { };
		ServiceCallback lone = (context, status) -> { };
		assertTrue(StaticService.registerWithInterval(app, polling, 1000));
		assertTrue(StaticService.registerWithInterval(app, lone, 2000));
		assertTrue(StaticService.unregister(app, lone));
		assertTrue(StaticService.unregister(app, polling));
	}

	@Test
	public void appBlockingStartsWithTheAppWhenAppsAreLocked() {
		V3EndpointSecurityApp app = (V3EndpointSecurityApp) RuntimeEnvironment.getApplication();
		assertFalse(AppBlockService.serviceHolder.get(app).getMonitor().isEnabled());
		new SettingManager(app).putBoolean("preference_app_control_use_yn", true);
		AppLockListManager.getInstance(app).getLockedPackages().add("com.example.chat");
		AppLockListManager.getInstance(app).saveLockedList();

		app.onCreate(); // as the process starts again, e.g. at boot
		assertTrue(AppBlockService.serviceHolder.get(app).getMonitor().isEnabled());
	}
}
