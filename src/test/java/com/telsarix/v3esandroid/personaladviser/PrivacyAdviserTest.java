package com.telsarix.v3esandroid.personaladviser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarix.v3esandroid.utils.CryptoHelper;
import com.telsarix.v3osandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import integrity.IntegrityChecker;

/**
 * The privacy adviser on the rule file shipped in assets (read through the code's own patch and
 * integrity check) and on apps installed with the permissions the rules name.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAdviserTest {
	private static final String CAM = "com.example.cam";       // CAMERA, INTERNET, FINE_LOCATION
	private static final String CAM_ONLY = "com.example.camonly"; // CAMERA alone
	private static final String MIC = "com.example.mic";       // RECORD_AUDIO, INTERNET

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		install(CAM, 0, "android.permission.CAMERA", "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION");
		install(CAM_ONLY, 0, "android.permission.CAMERA");
		install(MIC, 0, "android.permission.RECORD_AUDIO", "android.permission.INTERNET");
		install("com.example.system", ApplicationInfo.FLAG_SYSTEM, "android.permission.CAMERA", "android.permission.INTERNET");
	}

	private void install(String pkg, int flags, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		info.requestedPermissions = permissions;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private AppAnalysis analyse() {
		AppAnalysis analysis = AppAnalysis.getInstance(app);
		assertEquals(RuleConst.SUCCESS, analysis.parseRule(app));
		analysis.analysisInstalledApps(app);
		return analysis;
	}

	/** The shipped rule file passes the code's integrity check and holds the plain rule set. */
	@Test
	public void shippedRuleFileHoldsThePlainRules() throws Exception {
		byte[] plain;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("personaladviser/v3mobilep-rules.json")) {
			plain = in.readAllBytes();
		}
		byte[] shipped;
		try (InputStream in = app.getAssets().open(PersonalAdviserConst.RuleFile)) {
			shipped = in.readAllBytes();
		}
		Files.write(new File(app.getFilesDir(), "shipped.v3d").toPath(), shipped);
		assertTrue(IntegrityChecker.verifyFile(app, "shipped.v3d", null));
		assertArrayEquals(CryptoHelper.sha256(plain), Arrays.copyOf(shipped, 32));
	}

	/** Nested and/or groups (three levels, a leaf after a group) over several apps in turn. */
	@Test
	public void rulesSortEachAppByItsOwnPermissions() {
		AppAnalysis analysis = analyse();
		assertEquals(Arrays.asList(CAM), analysis.getCategoryInfo().get("stealshot"));
		assertEquals(Arrays.asList(CAM), analysis.getCategoryInfo().get("location"));
		assertEquals(Arrays.asList(MIC), analysis.getCategoryInfo().get("eavesdropping"));
		assertNull(analysis.getAppplicationInfo().get(CAM_ONLY));
		assertNull(analysis.getAppplicationInfo().get("com.example.system"));
	}

	/** A rule update too short to hold the hash is replaced by the shipped rules. */
	@Test
	public void truncatedRuleUpdateIsRepaired() throws Exception {
		Files.write(new File(app.getFilesDir(), PersonalAdviserConst.NewFile).toPath(), new byte[] {1, 2, 3});
		assertEquals(Arrays.asList(MIC), analyse().getCategoryInfo().get("eavesdropping"));
	}

	@Test
	public void categoryListCountsAppsPerCategory() {
		CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = activity.findViewById(R.id.category_list);
		String[] names = app.getResources().getStringArray(R.array.adviser_category_id);
		int camera = RuleConst.CategoryName.stealshot.getIndex();
		View row = list.getAdapter().getView(camera, null, list);
		assertEquals(names[camera], ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.count)).getText().toString());
		assertEquals("2", ((TextView) activity.findViewById(R.id.total_app)).getText().toString());
	}

	@Test
	public void categoryDetailSwipesToUninstallAndReanalysesOnRemoval() {
		analyse();
		Intent intent = new Intent(app, CategoryDetailActivity.class).putExtra(PersonalAdviserConst.SelectedCategory, "stealshot");
		CategoryDetailActivity activity = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.detail_list);
		assertEquals(1, list.getAdapter().getCount());

		View row = list.getAdapter().getView(0, null, list);
		View top = row.findViewById(R.id.top_layout);
		long t = SystemClock.uptimeMillis();
		top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 10, 0));
		top.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 380, 10, 0));
		top.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 10, 0));
		top.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, 10, 0));
		assertTrue(((CategoryDetailAdapter.DataTag) top.getTag()).expanded);

		row.findViewById(R.id.btn_info).performClick();
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
		row.findViewById(R.id.btn_del).performClick();
		Intent delete = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals(CAM, delete.getData().getSchemeSpecificPart());

		shadowOf(app.getPackageManager()).deletePackage(CAM);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CAM)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void appDetailShowsMatchedCategories() {
		analyse();
		Intent intent = new Intent(app, AppDetailActivity.class).putExtra(PersonalAdviserConst.SelectedApp, CAM);
		AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
		ExpandableListView list = activity.findViewById(R.id.per_list);
		String[] names = app.getResources().getStringArray(R.array.adviser_category_id);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(names[RuleConst.CategoryName.stealshot.getIndex()], list.getExpandableListAdapter().getGroup(0));
		assertEquals(names[RuleConst.CategoryName.location.getIndex()], list.getExpandableListAdapter().getGroup(1));
	}
}
