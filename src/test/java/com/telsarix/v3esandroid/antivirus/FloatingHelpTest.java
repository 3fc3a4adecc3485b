package com.telsarix.v3esandroid.antivirus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.cardmgr.SecurityCardView;
import com.telsarix.v3osandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.antivirus.db.CardRecord;

/** The floating help shows over the system screen that its caller opens. */
@RunWith(RobolectricTestRunner.class)
public class FloatingHelpTest {
	private static final String INFECTED = "com.example.infected";
	private static final String UNINSTALLER = "com.android.packageinstaller";

	@Test
	public void deletingADetectedAppShowsTheHelpOverTheUninstaller() {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo uninstaller = new ResolveInfo();
		uninstaller.activityInfo = new ActivityInfo();
		uninstaller.activityInfo.packageName = UNINSTALLER;
		uninstaller.activityInfo.name = UNINSTALLER + ".UninstallerActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", INFECTED, null)), uninstaller);
		CardManager.getInstance().addMalwareCard("EICAR-Test-File", 0x64, 0x64, 0x66, "/data/app/infected.apk", INFECTED, false, false);
		Activity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
		SecurityCardView card = new SecurityCardView(host);
		for (CardRecord record : CardManager.getInstance().loadAllCards()) {
			if (INFECTED.equals(record.getPackageName())) card.bindCard(record, 0);
		}

		card.findViewById(R.id.rlBtnDelete).performClick();

		assertEquals(Intent.ACTION_DELETE, shadowOf(host).getNextStartedActivity().getAction());
		Intent help = shadowOf(host).getNextStartedService();
		assertEquals(UNINSTALLER, help.getStringExtra(FloatingHelpService.EXTRA_HELP_PKG));
		FloatingHelpService service = Robolectric.buildService(FloatingHelpService.class, help).create().startCommand(0, 1).get();
		View shown = null;
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (window instanceof FloatingHelpView) shown = window;
		}
		assertEquals(app.getString(R.string.SCAN_CARD_FLOA_TOAST02),
				((TextView) shown.findViewById(R.id.tvDescription)).getText().toString());
	}
}
