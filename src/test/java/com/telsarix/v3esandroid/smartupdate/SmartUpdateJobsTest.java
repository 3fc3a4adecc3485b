package com.telsarix.v3esandroid.smartupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.telsarix.enginesdk.AvEngine;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.v3esandroid.antivirus.ScanController;
import com.telsarix.v3esandroid.apiserver.common.AuthResult;
import com.telsarix.v3esandroid.database.DatabaseRepository;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3osandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.antivirus.db.AvEventLog;

/** Smart update jobs (issue 7), with the engine stand-in's update from a local folder. */
@RunWith(RobolectricTestRunner.class)
public class SmartUpdateJobsTest {
	private Application app;
	private SettingManager settings;

	/** The engine SDK keeps the paths of the application it was started with. */
	@After
	public void tearDown() {
		com.telsarix.enginesdk.SDKManager.restoreAll(app);
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		for (Class<?> type : new Class<?>[] {ScanController.class, SmartUpdater.class}) {
			java.lang.reflect.Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		settings = new SettingManager(app);
		com.telsarix.v3esandroid.auth.AuthManager.applyAuthResult(app, AuthResult.AUTH_PREMIUM_OK);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(10);
		}
	}

	/** The updater's server setting names a local folder holding a newer signature database. */
	private File updateFolderWithNewerSignatures() throws Exception {
		File folder = new File(app.getCacheDir(), "update-server");
		folder.mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/engine/v3mobilen.v3d");
				OutputStream out = new FileOutputStream(new File(folder, "v3mobilen.v3d"))) {
			out.write(in.readAllBytes());
		}
		File setting = new File(app.getFilesDir(), "telsarix/engine/SUarez/share/ds.svr");
		setting.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(setting)) {
			out.write(("server=" + folder.getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
		}
		return folder;
	}

	/** The app posts its notifications under id 1105, told apart by tag. */
	private boolean notified(String tag) {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(tag, 1105) != null;
	}

	private UpdateActivity runUpdateScreen() throws Exception {
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		await(() -> activity.findViewById(R.id.tvEngineVersion) != null || activity.findViewById(R.id.tvUpdateFailed) != null);
		return activity;
	}

	/** Jobs 1 and 4: a manual update takes the newer signatures, the next finds the engine current. */
	@Test
	public void manualUpdateTakesNewerSignaturesThenReportsCurrent() throws Exception {
		AvEngine engine = (AvEngine) ScanController.getInstance(app).getEngine(1);
		String before = engine.getSignatureVersion();
		updateFolderWithNewerSignatures();

		UpdateActivity first = runUpdateScreen();
		assertNotNull(first.findViewById(R.id.tvEngineVersion));
		String after = ((AvEngine) SDKManager.getInstance().getEngine(1)).getSignatureVersion();
		assertTrue(before + " -> " + after, after.compareTo(before) > 0);
		assertTrue(settings.getLong("lastupdate", 0) > 0);
		assertTrue(notified("update"));
		AvEventLog log = new DatabaseRepository().getEventLogsLimited().get(0);
		assertEquals(5, log.getEventType());
		assertEquals(0, (int) log.getResultCode());

		UpdateActivity second = runUpdateScreen();
		assertEquals(app.getString(R.string.MAIN_UPDA_LATE_DES01),
				((TextView) second.findViewById(R.id.tvUpdateRes)).getText().toString());
	}

	/** Job 2: the error popup shows the code the update returned and logs it. */
	@Test
	public void errorPopupShowsTheUpdateCode() throws Exception {
		UpdatePopupActivity popup = Robolectric.buildActivity(UpdatePopupActivity.class,
				new Intent(app, UpdatePopupActivity.class).putExtra("updatepop", 3).putExtra("updatepopcode", -1033))
				.setup().get();
		assertTrue(((TextView) popup.findViewById(R.id.tvUpdateFailed)).getText().toString().contains("-1033"));
		AvEventLog log = new DatabaseRepository().getEventLogsLimited().get(0);
		assertEquals(-2, (int) log.getResultCode());
		assertEquals(-1033, (int) log.getSubInteger());
		popup.findViewById(R.id.btnClose).performClick();
		assertEquals(UpdatePopupActivity.RESULT_DISMISS, shadowOf(popup).getResultCode());
	}

	/** Job 3: the 4-hour job is enqueued once, and screen-off while charging runs a smart update. */
	@Test
	public void smartUpdateIsScheduledOnceAndRunsWhenScreenOffWhileCharging() throws Exception {
		settings.putBoolean("preference_smart_update", true);
		// Robolectric starts no content provider: WorkManager is started as the app's
		// androidx.startup provider starts it, dropping an instance an earlier test left.
		java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
		field.setAccessible(true);
		field.set(null, null);
		androidx.work.impl.WorkManagerImpl.setDelegate(null);
		WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
		SmartUpdateReceiver.registerSmartUpdate(app);
		SmartUpdateReceiver.registerSmartUpdate(app);
		assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("smart_update").get().size());

		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		await(() -> settings.getLong("smartupdatelist", 0) > 0);
		assertEquals(256, new DatabaseRepository().getEventLogsLimited().get(0).getEventType());
	}

	/** Job 4: a week without update, the update alarm recommends one. */
	@Test
	public void updateAlarmRecommendsAnUpdateAfterAWeek() throws Exception {
		settings.putLong("lastupdate", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		new SmartUpdateReceiver().onReceive(app,
				new Intent(app, SmartUpdateReceiver.class).setAction("com.telsarix.v3mobilesecurity.smartupdate.LAST_UPDATE_ALARM"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(notified("recommend.update"));
	}

	/** Jobs 1 and 4: an update that fails shows its code and posts the failure notification. */
	@Test
	public void failedUpdateShowsItsCodeAndNotifies() throws Exception {
		ScanController.getInstance(app).getEngine(1);
		updateFolderWithNewerSignatures();
		// The updater stages the download here: a folder in the way makes the copy fail.
		new File(app.getFilesDir(), "telsarix/engine/SUarez/down/v3mobilen.v3d/x").mkdirs();

		UpdateActivity activity = runUpdateScreen();
		TextView failed = activity.findViewById(R.id.tvUpdateFailed);
		assertNotNull(failed);
		AvEventLog log = new DatabaseRepository().getEventLogsLimited().get(0);
		assertEquals(-2, (int) log.getResultCode());
		assertTrue(failed.getText().toString(), failed.getText().toString().contains(String.valueOf(log.getSubInteger())));
		assertTrue(notified(app.getString(R.string.UPDATE_NOTI_DES021)));
	}
}
