package com.telsarix.v3esandroid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowLooper;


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
}
