package com.telsarix.v3esandroid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telsarix.v3esandroid.guidewizard.EulaActivity;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3osandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;


import java.util.ArrayList;
import java.util.List;

import app.analytics.AnalyticsReporter;
import init.InitFlow;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/** The wizard is done: the EULA agreed on its own screen, then the remaining steps. */
	@Before
	public void finishWizard() {
		Robolectric.buildActivity(EulaActivity.class).setup().get().findViewById(R.id.eula_agree).performClick();
		new SettingManager(RuntimeEnvironment.getApplication()).putInt("main_init_step", InitFlow.INIT_STEP_FINISH);
	}

	@Test
	public void dashboardShowsTheCardsOfTheDevice() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);

		ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
		// The card refresh runs 750 ms after the screen comes up.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		ListView cards = dashboard.get().findViewById(R.id.lvCards);
		// Unknown sources on, and no screen lock on Robolectric's device.
		assertEquals(2, cards.getAdapter().getCount());
		assertTrue(cards.isShown());
		dashboard.pause().stop().destroy();
	}

	@Test
	public void aSecondDashboardLeavesTheFirstRunning() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create();
		assertTrue(second.get().isFinishing());
		second.destroy();
		assertTrue(MainActivity.instanceActive);
		first.pause().stop().destroy();
		assertFalse(MainActivity.instanceActive);
	}

	/** Records the events the app logs; Firebase Analytics collects nothing without a Firebase project. */
	@Implements(FirebaseAnalytics.class)
	public static class RecordingAnalytics {
		static final List<String> events = new ArrayList<>();

		@Implementation
		protected void logEvent(String name, Bundle params) {
			events.add(name + " " + params.getString(FirebaseAnalytics.Param.ITEM_ID) + " " + params.getString(FirebaseAnalytics.Param.ITEM_NAME));
		}
	}

	/** The dashboard's screen event is logged each time it comes to the front, while collection is on. */
	@Test
	@Config(shadows = RecordingAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
	public void theDashboardLogsItsScreenEventWhileCollectionIsOn() {
		RecordingAnalytics.events.clear();
		ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, RecordingAnalytics.events.size());
		assertEquals("v3es_android_activation v3es_android_1001 v3es_item_android_activation", RecordingAnalytics.events.get(0));

		AnalyticsReporter.setCollectionEnabled(RuntimeEnvironment.getApplication(), false);
		dashboard.pause().resume();
		assertEquals(1, RecordingAnalytics.events.size());
		dashboard.pause().stop().destroy();
	}
}
