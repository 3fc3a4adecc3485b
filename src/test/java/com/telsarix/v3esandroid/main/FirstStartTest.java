package com.telsarix.v3esandroid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telsarix.v3esandroid.antivirus.AVSetupActivity;
import com.telsarix.v3esandroid.antivirus.ScanActivity;
import com.telsarix.v3esandroid.auth.PremiumRegActivity;
import com.telsarix.v3esandroid.guidewizard.EulaActivity;
import com.telsarix.v3esandroid.permission.PermissionNoticeActivity;
import com.telsarix.v3esandroid.permission.PermissionPanelActivity;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import init.InitFlow;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void freshInstallWalksTheWizardThenOpensTheDashboard() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Class<?>[] screens = {PermissionNoticeActivity.class, EulaActivity.class, PremiumRegActivity.class,
				PermissionPanelActivity.class, AVSetupActivity.class, ScanActivity.class};
		for (Class<?> screen : screens) {
			ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
			assertEquals(screen.getName(), started.intent.getComponent().getClassName());
			shadowOf(launcher).receiveResult(started.intent, Activity.RESULT_OK, null);
		}
		Intent main = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(InitFlow.INIT_STEP_FINISH, InitFlow.getInitStep(launcher));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void leavingAWizardScreenResumesThereNextTime() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ShadowActivity.IntentForResult notice = shadowOf(launcher).getNextStartedActivityForResult();
		shadowOf(launcher).receiveResult(notice.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult eula = shadowOf(launcher).getNextStartedActivityForResult();
		shadowOf(launcher).receiveResult(eula.intent, Activity.RESULT_CANCELED, null);
		assertTrue(launcher.isFinishing());

		LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertEquals(EulaActivity.class.getName(),
				shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void finishedWizardOpensTheDashboardWithTheLaunchExtras() {
		new SettingManager(RuntimeEnvironment.getApplication()).putInt("main_init_step", InitFlow.INIT_STEP_FINISH);
		Intent launch = new Intent().putExtra("from", 23).putExtra("scan_find", 1);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
		Intent main = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(23, main.getIntExtra("from", -1));
		assertEquals(1, main.getIntExtra("scan_find", 0));
	}
}
