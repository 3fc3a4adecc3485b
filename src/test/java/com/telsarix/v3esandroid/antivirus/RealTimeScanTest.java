package com.telsarix.v3esandroid.antivirus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.telsarix.v3esandroid.apiserver.common.AuthResult;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** A newly installed app reaches the engine, started behind its licence check, whose licence flags refuse the scan. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeScanTest {
	private Application app;

	@After
	public void tearDown() {
		com.telsarix.enginesdk.SDKManager.restoreAll(app);
	}

	@Test
	public void newAppScanIsRefusedByTheLicenceCheck() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AntivirusJobsTest.resetSingleton(ScanController.class);
		com.telsarix.enginesdk.LicensedSdk.start(app);
		com.telsarix.v3esandroid.auth.AuthManager.applyAuthResult(app, AuthResult.AUTH_PREMIUM_OK);
		new SettingManager(app).putBoolean("initscancompleted", true);
		File apk = new File(app.getCacheDir(), "infected.apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(AntivirusJobsTest.EICAR.getBytes(StandardCharsets.US_ASCII));
		}
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.infected";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = apk.getAbsolutePath();
		shadowOf(app.getPackageManager()).installPackage(info);

		// The real-time service registers the receiver that hears new packages.
		Robolectric.buildService(StaticService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.infected")));

		// The SDK logs each command as module,verbose,session,state,code,line: session 8 is scanSingle,
		// state 2 an exception, code 5 UnsupportedOperationException: the real-time (R-Scan) flag the
		// licence would grant is missing.
		AntivirusJobsTest.await(() -> refusals() > 0);
		assertTrue(CardManager.getInstance().loadAllCards().isEmpty());
	}

	private static long refusals() {
		return ShadowLog.getLogsForTag("MSDK").stream().filter(log -> log.msg.startsWith("1,0,8,2,5,")).count();
	}
}
