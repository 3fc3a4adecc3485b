package com.telsarix.v3esandroid.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.telsarix.v3esandroid.antivirus.scanlog.LogActivity;
import com.telsarix.v3esandroid.antivirus.scanlog.LogItemView;
import com.telsarix.v3esandroid.antivirus.scanlog.ScanLogWriter;
import com.telsarix.v3esandroid.apiserver.common.AuthResult;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.database.DatabaseRepository;
import com.telsarix.v3esandroid.setting.AppDataResetter;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.smartupdate.SmartUpdater;
import com.telsarix.v3osandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.antivirus.db.AvEventLog;
import app.antivirus.db.CardRecord;
import app.antivirus.db.ScanLog;

/**
 * Antivirus jobs as the app runs them, on a clean app and one whose package holds the
 * anti-malware test signature, made here.
 */
@RunWith(RobolectricTestRunner.class)
public class AntivirusJobsTest {
	static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
	private static final String INFECTED = "com.example.infected";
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
		resetSingleton(ScanController.class);
		resetSingleton(SmartUpdater.class);
		com.telsarix.enginesdk.LicensedSdk.start(app);
		settings = new SettingManager(app);
		com.telsarix.v3esandroid.auth.AuthManager.applyAuthResult(app, AuthResult.AUTH_PREMIUM_OK);
		settings.putBoolean("initscancompleted", true);
		install("com.example.clean", apk("clean.apk", "just a clean app"));
		install(INFECTED, apk("infected.apk", EICAR));
	}

	/** The singletons keep the context of an earlier test's application. */
	static void resetSingleton(Class<?> type) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * Robolectric starts no content provider, so WorkManager is started here as the app's
	 * androidx.startup provider starts it; an instance left by an earlier test is dropped first.
	 */
	static void startWorkManager(Application app) throws Exception {
		java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
		field.setAccessible(true);
		field.set(null, null);
		androidx.work.impl.WorkManagerImpl.setDelegate(null);
		WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
	}

	static void await(Callable<Boolean> done) throws Exception {
		await(done, 30000);
	}

	static void await(Callable<Boolean> done, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.call()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(10);
		}
	}

	private File apk(String name, String content) throws Exception {
		File file = new File(app.getCacheDir(), name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("assets/data.txt"));
			zip.write(content.getBytes(StandardCharsets.US_ASCII));
			zip.closeEntry();
		}
		return file;
	}

	private void install(String pkg, File apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = apk.getAbsolutePath();
		info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static CardRecord card(String packageOrPath) {
		for (CardRecord card : CardManager.getInstance().loadAllCards()) {
			if (packageOrPath.equals(card.getPackageName()) || packageOrPath.equals(card.getPath())) return card;
		}
		return null;
	}

	private static AvEventLog event(int eventType) {
		for (AvEventLog log : new DatabaseRepository().getEventLogsLimited()) {
			if (log.getEventType() == eventType) return log;
		}
		return null;
	}

	private ScanActivity runScanScreen(int scanType) throws Exception {
		ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class,
				new Intent(app, ScanActivity.class).putExtra("scantype", scanType)).setup();
		ScanActivity activity = screen.get();
		if (scanType == 15) {
			activity.findViewById(R.id.btnScan).performClick();
		}
		await(() -> activity.findViewById(R.id.rlComplete).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** Each scan type runs update, (device check,) engine scan; results, cards, logs. */
	@Test
	public void manualScanOfEachTypeFindsTheInfectedApp() throws Exception {
		// The replacement management server, found as the app finds its server (remote config).
		stubs.apiserver.ApiReplacementServer server = stubs.apiserver.ApiReplacementServer.start();
		File values = new File(app.getCacheDir(), "remote-config.properties");
		try (FileOutputStream out = new FileOutputStream(values)) {
			out.write(("v3es_android_apiserver_url=" + server.url() + "\n").getBytes(StandardCharsets.UTF_8));
		}
		System.setProperty(com.google.firebase.remoteconfig.FirebaseRemoteConfig.LOCAL_VALUES_PROPERTY, values.getPath());
		com.telsarix.v3esandroid.google.remoteconfig.RemoteConfigHelper.fetchRemoteConfig(app, true, null);
		settings.putString("preference_cust_seq", "11");
		settings.putString("preference_device_seq", "22");
		settings.putString("preference_client_seq", "33");
		settings.putString("preference_install_key", "KEY-1");

		for (int scanType : new int[] {12, 13, 15, 16}) {
			ScanActivity activity = runScanScreen(scanType);
			// Types 15 and 16 both run as the device update scan (15).
			AvEventLog event = event(scanType == 16 ? 15 : scanType);
			assertNotNull("scan " + scanType + " logged", event);
			assertEquals(0, (int) event.getResultCode());
			assertEquals(1, (int) event.getInfectedCount());
			assertEquals("1", ((TextView) activity.findViewById(R.id.tvInfectedCnt)).getText().toString());
			activity.finish();
		}
		CardRecord card = card(INFECTED);
		assertNotNull(card);
		assertEquals(0x66, card.getState());
		assertEquals(null, card("com.example.clean"));
		ScanLog detection = new DatabaseRepository().getScanLogsLimited().get(0);
		assertEquals(INFECTED, detection.getPackageName());
		assertEquals("EICAR-Test-File", detection.getMalName());

		// Each scan is reported (reqType 4) with its detection.
		await(() -> server.received("/v3/es/andr/inform").size() >= 4);
		com.google.gson.JsonObject report = server.received("/v3/es/andr/inform").get(0);
		assertEquals(1, report.get("infectCount").getAsInt());
		assertEquals(INFECTED, report.getAsJsonArray("logs").get(0).getAsJsonObject().get("packageName").getAsString());
		server.stop();
		System.clearProperty(com.google.firebase.remoteconfig.FirebaseRemoteConfig.LOCAL_VALUES_PROPERTY);
	}

	/** The options chosen in AVSetupActivity are kept and come back on the scan screen. */
	@Test
	public void scanOptionsAreKeptForTheNextScan() throws Exception {
		ActivityController<AVSetupActivity> setup = Robolectric.buildActivity(AVSetupActivity.class).setup();
		AVSetupActivity activity = setup.get();
		activity.findViewById(R.id.rlScanPUA).performClick();
		activity.findViewById(R.id.rlScanCloud).performClick();
		activity.findViewById(R.id.btnScan).performClick();
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(settings.getBoolean("preference_scan_pua", false));
		assertTrue(settings.getBoolean("preference_scan_cloud", false));
		assertFalse(settings.getBoolean("preference_scan_detail", true));

		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class,
				new Intent(app, ScanActivity.class).putExtra("scantype", 15)).setup().get();
		assertTrue(((ToggleButton) scan.findViewById(R.id.tbPUA)).isChecked());
		assertTrue(((ToggleButton) scan.findViewById(R.id.tbCloud)).isChecked());
		assertFalse(((ToggleButton) scan.findViewById(R.id.tbScope)).isChecked());
	}

	/** The reserved scan setting schedules ReserveScanWorker, which runs a scan (type 3). */
	@Test
	public void reservedScanRunsThroughWorkManager() throws Exception {
		settings.putBoolean("preference_reserv_scan_on", true);
		settings.putInt("preference_reserv_scan_cycle", 1);
		java.util.Calendar next = java.util.Calendar.getInstance();
		next.add(java.util.Calendar.MINUTE, 1);
		settings.putString("preference_reserv_scan_cycle_time",
				next.get(java.util.Calendar.HOUR_OF_DAY) + ":" + next.get(java.util.Calendar.MINUTE));
		// A reserved update, hours away, waits while the scan runs.
		settings.putBoolean("preference_reserv_update_on", true);
		settings.putInt("preference_reserv_update_cycle", 1);
		settings.putString("preference_reserv_update_cycle_time", (next.get(java.util.Calendar.HOUR_OF_DAY) + 3) % 24 + ":00");
		startWorkManager(app);
		new AppDataResetter().reset(app, true);

		WorkManager workManager = WorkManager.getInstance(app);
		List<WorkInfo> jobs = workManager.getWorkInfosByTag(AppDataResetter.RESERVE_SCAN_TAG).get();
		assertEquals(1, jobs.size());
		// The job waits for the reserved minute on the real clock.
		await(() -> event(3) != null, 90000);
		assertNotNull(card(INFECTED));
		// The scan scheduled its next run; the reserved update still has its one job.
		assertEquals(1, waiting(workManager, AppDataResetter.RESERVE_SCAN_TAG));
		assertEquals(1, waiting(workManager, com.telsarix.v3esandroid.smartupdate.SmartUpdateWorker.RESERVE_UPDATE_TAG));
	}

	private static long waiting(WorkManager workManager, String tag) throws Exception {
		return workManager.getWorkInfosByTag(tag).get().stream().filter(w -> w.getState() == WorkInfo.State.ENQUEUED).count();
	}

	/** The log screen lists past scans and detections. */
	@Test
	public void logScreenListsScansAndDetections() throws Exception {
		ScanLogWriter.insertScanResult(0, 13, 12, 1, 0, "1.0.0.1");
		ScanLogWriter.insertDetection(0, "EICAR-Test-File", 0x64, "/data/app/infected.apk", "1.0.0.1", INFECTED);
		ScanLogWriter.insertKindEvent(17);

		LogActivity activity = Robolectric.buildActivity(LogActivity.class,
				new Intent(app, LogActivity.class).putExtra("logmode", 2)).setup().get();
		ListView list = activity.findViewById(R.id.lvLog);
		assertEquals(3, list.getAdapter().getCount());
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			LogItemView row = (LogItemView) list.getAdapter().getView(i, null, list);
			shown.append(((TextView) row.findViewById(R.id.tvTime)).getText()).append('|');
			TextView title = row.findViewById(R.id.tvTitle);
			TextView name = row.findViewById(R.id.tvMalName);
			TextView weak = row.findViewById(R.id.tvAppName);
			if (title != null) shown.append(title.getText());
			if (name != null) shown.append(name.getText());
			else if (weak != null) shown.append(weak.getText());
			shown.append('\n');
		}
		String text = shown.toString();
		assertTrue(text, text.contains(app.getString(R.string.LOG_EVENT_TTL02)));
		assertTrue(text, text.contains("EICAR-Test-File"));
		assertTrue(text, text.contains(app.getString(R.string.LOG_SCAN_DES09)));
	}

	/** From its card, a detected app is uninstalled, a file deleted, or FileDeleteErrDialog opens. */
	@Test
	public void detectionCardRemovesTheAppOrFileOrTellsItCannot() throws Exception {
		Activity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
		File deletable = new File(app.getFilesDir(), "first.com");
		deletable.createNewFile();
		File stuck = new File(app.getFilesDir(), "second.com");
		new File(stuck, "inside").mkdirs();   // a folder with content: not deleted as a file
		// The cards and logs a file detection leaves (as ScanController.handleDetection writes them).
		for (File file : new File[] {deletable, stuck}) {
			CardManager.getInstance().addMalwareCard("EICAR-Test-File", 0x64, 0x64, 0x64, file.getPath(), null, false, false);
			ScanLogWriter.insertDetection(2, "EICAR-Test-File", 0x64, file.getPath(), "1.0.0.1", null);
		}
		CardManager.getInstance().addMalwareCard("EICAR-Test-File", 0x64, 0x64, 0x66, "/data/app/infected.apk", INFECTED, false, false);

		clickDelete(host, card(INFECTED));
		Intent uninstall = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(INFECTED, uninstall.getData().getSchemeSpecificPart());

		clickDelete(host, card(deletable.getPath()));
		assertFalse(deletable.exists());
		assertEquals(null, card(deletable.getPath()));
		assertEquals(1, (int) new DatabaseRepository().getScanLogByFilePath(deletable.getPath()).getMalStatus());

		clickDelete(host, card(stuck.getPath()));
		assertEquals(com.telsarix.v3esandroid.main.dialog.FileDeleteErrDialog.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, (int) new DatabaseRepository().getScanLogByFilePath(stuck.getPath()).getMalStatus());
	}

	/** While a detected app's uninstall screen is open, another app's removal leaves its card alone. */
	@Test
	public void detectionCardIgnoresTheRemovalOfAnotherApp() throws Exception {
		Activity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
		CardManager.getInstance().addMalwareCard("EICAR-Test-File", 0x64, 0x64, 0x66, "/data/app/infected.apk", INFECTED, false, false);
		clickDelete(host, card(INFECTED));
		assertEquals(Intent.ACTION_DELETE, shadowOf(host).getNextStartedActivity().getAction());

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "com.example.clean", null)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0x64, card(INFECTED).getType());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	/** The progress line counts the scanned items of the total the scan reports. */
	@Test
	public void progressLineCountsScannedOfTotal() throws Exception {
		ScanActivity scan = runScanScreen(15);
		// This app and the two installed here.
		assertEquals("3 of 3 scanned", ((TextView) scan.findViewById(R.id.text_scan_cnt)).getText().toString());
	}

	/** A scan type asked for while another scan is in its engine step stops that scan and runs instead. */
	@Test
	public void scanTypeAskedForDuringAnEngineScanRunsInstead() throws Exception {
		ScanController controller = ScanController.getInstance(app);
		boolean[] asked = {false};
		ScanController.ScanListener listener = new ScanController.ScanListener() {
			@Override public void onProgress(int current, int curr, int end) {
				if (end > 0 && !asked[0]) {
					asked[0] = true;
					controller.startScanType(12);
				}
			}
			@Override public void onRestore() {}
			@Override public void onUpdateStart() {}
			@Override public void onFileScanStart() {}
			@Override public void onStepEnd() {}
			@Override public void onResult(boolean error, int scanned, int total, int detected) {}
			@Override public void onComplete() {}
			@Override public void onError(int errorCode) {}
			@Override public void onDeviceStart() {}
			@Override public void onDeviceProgress(int current) {}
		};
		controller.addListener(listener);
		controller.startScanType(13);
		await(() -> event(12) != null);
		assertTrue(asked[0]);
		controller.removeListener(listener);
	}

	private static void clickDelete(Activity host, CardRecord card) {
		com.telsarix.v3esandroid.cardmgr.SecurityCardView view = new com.telsarix.v3esandroid.cardmgr.SecurityCardView(host);
		view.bindCard(card, 0);
		view.findViewById(R.id.rlBtnDelete).performClick();
	}
}
