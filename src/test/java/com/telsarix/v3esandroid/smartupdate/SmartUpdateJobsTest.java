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
import android.os.PowerManager;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.telsarix.enginesdk.AvEngine;
import com.telsarix.enginesdk.LicensedSdk;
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
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import app.antivirus.db.AvEventLog;

/**
 * Smart update jobs, with the engine stand-in's update from a local folder, behind the
 * licence check (LicensedSdk stores what a passed check leaves).
 */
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

	/** The SDK as the app starts it, behind the licence check. */
	private AvEngine startSdk() throws Exception {
		LicensedSdk.start(app);
		return (AvEngine) ScanController.getInstance(app).getEngine(1);
	}

	/** The text of the notification the app posted under a tag (id 1105), or null. */
	private String notificationText(String tag) {
		android.app.Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(tag, 1105);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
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
		try (InputStream in = getClass().getResourceAsStream("/engine/v3mobilen.v3d")) {
			return updateFolderWith(in.readAllBytes());
		}
	}

	/** The updater's server setting names a local folder holding this signature database. */
	private File updateFolderWith(byte[] signatures) throws Exception {
		File folder = new File(app.getCacheDir(), "update-server");
		folder.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(folder, "v3mobilen.v3d"))) {
			out.write(signatures);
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

	/** A manual update takes the newer signatures, the next finds the engine current. */
	@Test
	public void manualUpdateTakesNewerSignaturesThenReportsCurrent() throws Exception {
		String before = startSdk().getSignatureVersion();
		updateFolderWithNewerSignatures();

		UpdateActivity first = runUpdateScreen();
		assertNotNull(first.findViewById(R.id.tvEngineVersion));
		String after = ((AvEngine) SDKManager.getInstance().getEngine(1)).getSignatureVersion();
		assertTrue(before + " -> " + after, after.compareTo(before) > 0);
		assertTrue(settings.getLong("lastupdate", 0) > 0);
		assertEquals(app.getString(R.string.UPDATE_NOTI_DES022), notificationText("update"));
		AvEventLog log = new DatabaseRepository().getEventLogsLimited().get(0);
		assertEquals(5, log.getEventType());
		assertEquals(0, (int) log.getResultCode());

		UpdateActivity second = runUpdateScreen();
		assertEquals(app.getString(R.string.MAIN_UPDA_LATE_DES01),
				((TextView) second.findViewById(R.id.tvUpdateRes)).getText().toString());
	}

	/** The error popup shows the code the update returned and logs it. */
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

	/**
	 * The app's start registers the smart update (on by default, never flipped): the 4-hour
	 * job once, and screen-off while charging runs a smart update that takes the newer signatures,
	 * though the SDK started after the update setting was written.
	 */
	@Test
	public void appStartRegistersSmartUpdateAndScreenOffWhileChargingTakesNewerSignatures() throws Exception {
		updateFolderWithNewerSignatures();
		String before = startSdk().getSignatureVersion();
		// Robolectric starts no content provider: the app's androidx.startup provider is started as
		// Android starts it, dropping the WorkManager and registration an earlier test left.
		java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
		field.setAccessible(true);
		field.set(null, null);
		androidx.work.impl.WorkManagerImpl.setDelegate(null);
		field = androidx.startup.AppInitializer.class.getDeclaredField("sInstance");
		field.setAccessible(true);
		field.set(null, null);
		field = SmartUpdateReceiver.class.getDeclaredField("registered");
		field.setAccessible(true);
		field.set(null, null);
		Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.telsarix.v3osandroid.androidx-startup");
		assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("smart_update").get().size());
		// Turning the setting on in Settings registers again: still one job.
		SmartUpdateReceiver.registerSmartUpdate(app);
		assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("smart_update").get().size());

		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		await(() -> settings.getLong("smartupdatelist", 0) > 0);
		assertSmartUpdateTookNewerSignatures(before);
	}

	/** The scheduled job with the screen off takes the newer signatures, as the manual update does. */
	@Test
	public void scheduledSmartUpdateTakesNewerSignatures() throws Exception {
		updateFolderWithNewerSignatures();
		String before = startSdk().getSignatureVersion();
		shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
		WorkerParameters params = new WorkerParameters(UUID.randomUUID(),
				new Data.Builder().putInt(SmartUpdateWorker.WORKER_TYPE_KEY, SmartUpdateWorker.TYPE_SMART_UPDATE).build(),
				Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
		Future<ListenableWorker.Result> run = new SmartUpdateWorker(app, params).startWork();
		await(run::isDone);
		assertEquals(ListenableWorker.Result.success(), run.get());
		assertSmartUpdateTookNewerSignatures(before);
	}

	/** A smart update (log type 256) ended well and the engine runs the newer signatures. */
	private static void assertSmartUpdateTookNewerSignatures(String before) throws Exception {
		AvEventLog log = new DatabaseRepository().getEventLogsLimited().get(0);
		assertEquals(256, log.getEventType());
		assertEquals(0, (int) log.getResultCode());
		String after = ((AvEngine) SDKManager.getInstance().getEngine(1)).getSignatureVersion();
		assertTrue(before + " -> " + after, after.compareTo(before) > 0);
	}

	/** A week without update, the update alarm recommends one. */
	@Test
	public void updateAlarmRecommendsAnUpdateAfterAWeek() throws Exception {
		settings.putLong("lastupdate", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		new SmartUpdateReceiver().onReceive(app,
				new Intent(app, SmartUpdateReceiver.class).setAction("com.telsarix.v3mobilesecurity.smartupdate.LAST_UPDATE_ALARM"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(notified("recommend.update"));
	}

	/**
	 * An update file without the engine's signature is refused with the engine's
	 * error (-3014), which the screen shows, the log keeps, the engine reports (module 3, function
	 * 8) and the failure notification tells; the running signatures stay.
	 */
	@Test
	public void unsignedUpdateFileIsRefusedAndTheFailureShown() throws Exception {
		String before = startSdk().getSignatureVersion();
		updateFolderWith("version=2099010101\nEICAR-Test-File=00\n".getBytes(StandardCharsets.UTF_8));

		UpdateActivity activity = runUpdateScreen();
		TextView failed = activity.findViewById(R.id.tvUpdateFailed);
		assertNotNull(failed);
		assertTrue(failed.getText().toString(), failed.getText().toString().contains("-3014"));
		AvEventLog log = new DatabaseRepository().getEventLogsLimited().get(0);
		assertEquals(-2, (int) log.getResultCode());
		assertEquals(-3014, (int) log.getSubInteger());
		assertEquals(before, ((AvEngine) SDKManager.getInstance().getEngine(1)).getSignatureVersion());
		assertEquals(app.getString(R.string.UPDATE_TXT_FAILED), notificationText("update"));
		File reports = new File(app.getFilesDir(), "telsarix/engine/ahloha/reports.log");
		await(() -> reports.isFile() && new String(Files.readAllBytes(reports.toPath())).contains("module=3 function=8 error=-3014"));
	}
}
