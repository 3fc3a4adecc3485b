package com.telsarix.v3esandroid.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.telsarix.v3esandroid.apiserver.auth.AuthAsyncTask;
import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.common.NBABase64;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.appblock.view.SettingAppControlActivity;
import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.notimgr.AppNotifier;
import com.telsarix.v3esandroid.apiserver.auth.array.autoUpdate;
import com.telsarix.v3esandroid.apiserver.auth.array.policies;
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.webfiltering.WebFilteringSettings;
import com.telsarix.v3esandroid.webfiltering.ui.WebFilteringActivity;
import com.telsarix.v3osandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Method;

import java.util.Calendar;
import java.util.List;

/**
 * The settings screen, reserved scan times handed to WorkManager, and the about and help screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;
	private SettingManager settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		settings = new SettingManager(app);
		try {
			WorkManager.getInstance(app);
		} catch (IllegalStateException notStarted) {
			WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
		}
	}

	private <T extends Preference> T preference(SettingActivity activity, String key) {
		SettingFragment fragment = (SettingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.setting_container);
		return fragment.findPreference(key);
	}

	@Test
	public void settingsToggleIsKeptUnlessThePolicyLocksIt() {
		settings.putString("preference_smart_update_use", "N");
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

		CheckBoxPreference dataNetwork = preference(activity, "preference_data_network");
		boolean before = dataNetwork.isChecked();
		dataNetwork.performClick();
		assertEquals(!before, settings.getBoolean("preference_data_network", before));
		assertEquals(app.getString(before ? R.string.SET_DES062 : R.string.SET_DES061), dataNetwork.getSummary().toString());

		// Not "M" (modifiable) on the server: the click is undone.
		CheckBoxPreference smartUpdate = preference(activity, "preference_smart_update");
		boolean smart = smartUpdate.isChecked();
		smartUpdate.performClick();
		assertEquals(smart, smartUpdate.isChecked());
		assertEquals(smart, settings.getBoolean("preference_smart_update", !smart));

		// The server's auth reply frees it.
		AuthResData reply = new AuthResData();
		policies policy = new policies();
		autoUpdate update = new autoUpdate();
		update.setUseYn("M");
		policy.setAutoUpdate(update);
		reply.setPolicies(policy);
		new AppDataResetter().applyAuthResult(app, reply);
		smartUpdate.performClick();
		assertEquals(!smart, settings.getBoolean("preference_smart_update", smart));
	}

	/** Opening the settings screen leaves the device guards on: the weak points still get their cards. */
	@Test
	public void openingSettingsKeepsTheDeviceGuards() {
		android.content.ContentResolver resolver = app.getContentResolver();
		android.provider.Settings.Secure.putInt(resolver, android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		android.provider.Settings.Global.putInt(resolver, android.provider.Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CheckBoxPreference) preference(activity, "preference_unknown_src_on")).isChecked());
		activity.finish();
		// Unknown sources, no screen lock on Robolectric's device, developer mode.
		assertEquals(1 | 4 | 8, com.telsarix.v3esandroid.cardmgr.CardManager.getInstance().checkGuardStatus(false, null, app));
	}

	/** An AUTH reply's policy lets app control and web filtering open their screens from Settings. */
	@Test
	public void authPoliciesOpenAppControlAndWebFilteringScreens() throws Exception {
		String body = "{\"code\":\"1000\",\"custSeq\":7,\"deviceSeq\":8,\"policies\":{"
				+ "\"appControl\":{\"useYn\":\"Y\",\"whiteListYn\":\"Y\"},\"webFilter\":{\"useYn\":\"Y\",\"type\":0}}}";
		AuthAsyncTask task = new AuthAsyncTask(app, new HttpReqData(), (type, res) -> AuthManager.applyAuthResult(app, res));
		Method onPostExecute = AuthAsyncTask.class.getDeclaredMethod("onPostExecute", String.class);
		onPostExecute.setAccessible(true);
		onPostExecute.invoke(task, NBABase64.encode(body));

		// usage access, overlay and VPN consent granted
		ResolveInfo usageScreen = new ResolveInfo();
		usageScreen.activityInfo = new ActivityInfo();
		usageScreen.activityInfo.packageName = "com.android.settings";
		usageScreen.activityInfo.name = "UsageAccessSettings";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), usageScreen);
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		ShadowSettings.setCanDrawOverlays(true);
		ShadowVpnService.setPrepareResult(null);

		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Preference appControl = preference(activity, "preference_app_control");
		assertEquals(app.getString(R.string.SET_SECE_TXT011), appControl.getSummary().toString());
		appControl.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingAppControlActivity.class.getName(), opened.getComponent().getClassName());
		Robolectric.buildActivity(SettingAppControlActivity.class, opened).setup();

		Preference webFiltering = preference(activity, "preference_web_filtering");
		assertEquals(app.getString(R.string.SET_SECE_TXT022), webFiltering.getSummary().toString());
		webFiltering.performClick();
		opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebFilteringActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(0, opened.getIntExtra("EXTRA_TYPE", -1));
		Robolectric.buildActivity(WebFilteringActivity.class, opened).setup();

		WebFilteringSettings.setWebFilteringType(app, FilteringMode.VPN_HTTP);
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(app.getString(R.string.SET_SECE_TXT021), preference(activity, "preference_web_filtering").getSummary().toString());
	}

	/** The scan notifications' group switch keeps the state asked for. */
	@Test
	public void scanNotificationGroupKeepsTheRequestedState() {
		new AppNotifier(app).setScanNotify(true, false);
		assertTrue(settings.getBoolean("noti_group_scan", false));
	}

	@Test
	public void reservedScanIsKeptAndScheduled() throws Exception {
		Intent intent = new Intent(app, SettingReserveActivity.class).putExtra("extra_type", 1);
		SettingReserveActivity reserve = Robolectric.buildActivity(SettingReserveActivity.class, intent).setup().get();
		((CheckBox) reserve.findViewById(R.id.reserve_on)).setChecked(true);
		((RadioGroup) reserve.findViewById(R.id.reserve_cycle)).check(R.id.reserve_weekly);
		((TimePicker) reserve.findViewById(R.id.reserve_time)).setHour(18);
		((TimePicker) reserve.findViewById(R.id.reserve_time)).setMinute(5);

		reserve.findViewById(R.id.reserve_weekdays).performClick();
		Intent weekIntent = shadowOf(reserve).getNextStartedActivity();
		SettingReserveWeekendActivity week = Robolectric.buildActivity(SettingReserveWeekendActivity.class, weekIntent).setup().get();
		((CheckBox) week.findViewById(R.id.week_day2)).setChecked(true);
		((CheckBox) week.findViewById(R.id.week_day4)).setChecked(true);
		week.findViewById(R.id.week_save).performClick();
		shadowOf(reserve).receiveResult(weekIntent, android.app.Activity.RESULT_OK, null);
		assertEquals("Mon, Wed", ((TextView) reserve.findViewById(R.id.reserve_weekdays)).getText().toString());

		reserve.findViewById(R.id.reserve_save).performClick();
		assertTrue(settings.getBoolean("preference_reserv_scan_on", false));
		assertEquals(2, settings.getInt("preference_reserv_scan_cycle", 0));
		assertEquals("18:05", settings.getString("preference_reserv_scan_cycle_time", ""));
		shadowOf(Looper.getMainLooper()).idle();
		List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(AppDataResetter.RESERVE_SCAN_TAG).get();
		assertEquals(1, work.size());
		assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
	}

	@Test
	public void resetReplacesPendingReservationsAndDropsOnesTurnedOff() throws Exception {
		settings.putBoolean("preference_reserv_update_on", true);
		settings.putInt("preference_reserv_update_cycle", 1);
		settings.putString("preference_reserv_update_cycle_time", "3:00");
		AppDataResetter resetter = new AppDataResetter();
		resetter.reset(app, true);
		resetter.reset(app, true);
		assertEquals(1, pending("reserve_update"));

		settings.putBoolean("preference_reserv_update_on", false);
		resetter.resetAll(app);
		assertEquals(0, pending("reserve_update"));
	}

	private int pending(String tag) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		int n = 0;
		for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag(tag).get()) {
			if (info.getState() == WorkInfo.State.ENQUEUED) n++;
		}
		return n;
	}

	@Test
	public void nextReservedTimeFollowsCycle() {
		Calendar now = Calendar.getInstance();
		now.set(2026, Calendar.FEBRUARY, 1, 12, 0, 0); // a Sunday, noon
		now.set(Calendar.MILLISECOND, 0);
		settings.putBoolean("r_on", true);
		settings.putString("r_cycle_time", "9:30");

		settings.putInt("r_cycle", 2);
		settings.putString("r_cycle_option_week", "1, 3");
		Calendar next = at(AppDataResetter.getNextTime(settings, "r", now.getTimeInMillis()));
		assertEquals(Calendar.TUESDAY, next.get(Calendar.DAY_OF_WEEK));
		assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, next.get(Calendar.MINUTE));

		settings.putInt("r_cycle", 3);
		settings.putInt("r_cycle_option_day", 31);
		next = at(AppDataResetter.getNextTime(settings, "r", now.getTimeInMillis()));
		assertEquals(28, next.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.FEBRUARY, next.get(Calendar.MONTH));

		settings.putBoolean("r_on", false);
		assertEquals(-1, AppDataResetter.getNextTime(settings, "r", now.getTimeInMillis()));
	}

	private static Calendar at(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return cal;
	}

	@Test
	public void aboutShowsVersionAndHelpShowsTexts() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(app.getString(R.string.SET_ABOUT_VERSION, "1.2.0.6"), ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(app.getString(R.string.SET_HELP_DES01), ((TextView) help.findViewById(R.id.help_des01)).getText().toString());
		assertFalse(((TextView) help.findViewById(R.id.help_des04)).getText().toString().isEmpty());
	}
}
