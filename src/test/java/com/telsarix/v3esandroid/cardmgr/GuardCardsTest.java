package com.telsarix.v3esandroid.cardmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;

import com.telsarix.v3osandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import app.antivirus.db.CardRecord;

@RunWith(RobolectricTestRunner.class)
public class GuardCardsTest {

	@Test
	public void weakDeviceGetsItsCardsAndEachCardOpensItsSettings() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Settings.Secure.putInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
		// No screen lock is set on Robolectric's device.

		int flags = CardManager.getInstance().checkGuardStatus(false, null, RuntimeEnvironment.getApplication());
		assertEquals(1 | 4 | 8, flags);

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		int[] types = {109, 111, 112};
		String[] actions = {Settings.ACTION_SECURITY_SETTINGS, "android.app.action.SET_NEW_PASSWORD",
				Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS};
		int[] requests = {26, 27, 28};
		for (int i = 0; i < types.length; i++) {
			List<CardRecord> cards = CardManager.loadCardsByType(types[i]);
			assertEquals(1, cards.size());
			SecurityCardView view = new SecurityCardView(host);
			view.bindCard(cards.get(0), 0);
			view.findViewById(R.id.rlBtnResolve).performClick();
			ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
			assertEquals(actions[i], started.intent.getAction());
			assertEquals(requests[i], started.requestCode);
		}
	}

	@Test
	public void aMendedWeakPointLosesItsCard() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Settings.Secure.putInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		CardManager.getInstance().checkGuardStatus(false, null, RuntimeEnvironment.getApplication());
		Settings.Secure.putInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		int flags = CardManager.getInstance().checkGuardStatus(false, null, RuntimeEnvironment.getApplication());
		assertEquals(0, flags & 1);
		assertTrue(CardManager.loadCardsByType(109).isEmpty());
	}
}
