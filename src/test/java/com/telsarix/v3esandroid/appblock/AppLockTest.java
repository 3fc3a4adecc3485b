package com.telsarix.v3esandroid.appblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3esandroid.apiserver.common.AuthDef;
import com.telsarix.v3esandroid.appblock.applist.AppLockListManager;
import com.telsarix.v3esandroid.appblock.service.ForegroundAppBlocker;
import com.telsarix.v3esandroid.appblock.view.SettingAppControlActivity;
import com.telsarix.v3esandroid.service.ServiceCallback;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3osandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.widget.ProgressBar;

import appentry.AppEntry;
import com.google.gson.JsonObject;
import com.telsarix.v3esandroid.appblock.runnable.AppBlockTask;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;

import stubs.apiserver.ApiReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private static final String CHAT = "com.example.chat";
    private static final String MAPS = "com.example.maps";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SettingManager settings = new SettingManager(ctx);

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // the app's singletons outlive Robolectric's per-test application
        clearStatic(AppLockListManager.class, "instance");
        clearStatic(AppBlockManager.class, "instance");
        PackageManager pm = ctx.getPackageManager();
        for (String pkg : new String[]{CHAT, MAPS}) {
            ComponentName cn = new ComponentName(pkg, pkg + ".Main");
            shadowOf(pm).addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(cn, filter);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void appControlScreenTogglesLockedAppsInBothModes() {
        SettingAppControlActivity screen = Robolectric.buildActivity(SettingAppControlActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        View chatRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_app_name)).getText().toString().contains("chat"))
                chatRow = row;
        }
        chatRow.performClick();

        AppLockListManager lockList = AppLockListManager.getInstance(ctx);
        lockList.loadLockedList();
        assertTrue(lockList.contains(CHAT));
        assertEquals(1, lockList.getLockedCount());
        // blacklist: the listed app is the one not allowed
        assertFalse(lockList.isAllowed(CHAT));
        assertTrue(lockList.isAllowed(MAPS));
        // whitelist: only the listed app is allowed
        settings.putBoolean("preference_app_control_white_list_yn", true);
        lockList.reload();
        assertTrue(lockList.isAllowed(CHAT));
        assertFalse(lockList.isAllowed(MAPS));
    }

    @Test
    public void lockedAppInFrontIsCoveredUntilTheRightPin() {
        settings.putBoolean("preference_app_control_use_yn", true);
        // nothing in the app stores the PIN (README, "App lock and web filter policies"): the test does
        settings.putString(AuthDef.PREFER_ACCESS_TOKEN_PINCODE, "1234");
        AppLockListManager lockList = AppLockListManager.getInstance(ctx);
        lockList.getLockedPackages().add(CHAT);
        lockList.saveLockedList();
        // usage access, overlay permission, and the chat app in front
        ResolveInfo usageScreen = new ResolveInfo();
        usageScreen.activityInfo = new ActivityInfo();
        usageScreen.activityInfo.packageName = "com.android.settings";
        usageScreen.activityInfo.name = "UsageAccessSettings";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), usageScreen);
        shadowOf(ctx.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf(ctx.getSystemService(UsageStatsManager.class));
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(MAPS).setFirstTimeStamp(now - 60_000).setLastTimeStamp(now - 20_000).setLastTimeUsed(now - 20_000).build());
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(CHAT).setFirstTimeStamp(now - 60_000).setLastTimeStamp(now - 1_000).setLastTimeUsed(now - 1_000).build());
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(CHAT).setClass(CHAT + ".Main")
                .setTimeStamp(now - 1_000).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());

        // as AppBlockService's monitor starts polling; StaticService then ticks it
        ForegroundAppBlocker blocker = new ForegroundAppBlocker(ctx);
        blocker.onScreenStateChanged(true);
        blocker.onServiceStatus(ctx, ServiceCallback.STATUS_TICK);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(blocker.isBlocking());

        ShadowWindowManagerImpl windows = Shadow.extract(ctx.getSystemService(WindowManager.class));
        View pin = windows.getViews().get(windows.getViews().size() - 1);
        ((EditText) pin.findViewById(R.id.pincode_input)).setText("9999");
        pin.findViewById(R.id.pincode_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(blocker.isBlocking());
        ((EditText) pin.findViewById(R.id.pincode_input)).setText("1234");
        pin.findViewById(R.id.pincode_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(blocker.isBlocking());

        // the app let through stays open on the next tick
        blocker.onServiceStatus(ctx, ServiceCallback.STATUS_TICK);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(blocker.isBlocking());
    }

    /** The sequences and push token a registration leaves, talking to the server. */
    private void registeredWith(ApiReplacementServer server) {
        settings.putString(PreferenceKeys.V3ES_API_SERVER_URL, server.url());
        settings.putString("preference_cust_seq", "7");
        settings.putString("preference_device_seq", "8");
        settings.putString(FcmTokenHelper.KEY_FCM_TOKEN, "fcm-1");
    }

    private static List<AppEntry> apps(int from, int to) {
        List<AppEntry> apps = new ArrayList<>();
        for (int i = from; i < to; i++) {
            AppEntry ent = new AppEntry();
            ent.setPackageName("com.example.app" + i);
            ent.setClassName("Main");
            ent.setLabel("App " + i);
            ent.setIcon(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
            apps.add(ent);
        }
        return apps;
    }

    private static void waitForIcons(ApiReplacementServer server, int count) throws InterruptedException {
        for (int i = 0; i < 400 && server.received("/v1/es/andr/app/icons").size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void iconsOfABatchAreUploadedWhenALaterBatchNeedsNone() throws Exception {
        ApiReplacementServer server = ApiReplacementServer.start();
        try {
            registeredWith(server);
            // the server already holds the icons of the last five apps
            new AppBlockTask(ctx, null, result -> { }).execute(apps(20, 25));
            waitForIcons(server, 5);
            assertEquals(5, server.received("/v1/es/andr/app/icons").size());

            new AppBlockTask(ctx, null, result -> { }).execute(apps(0, 25));
            waitForIcons(server, 25);
            assertEquals(25, server.received("/v1/es/andr/app/icons").size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void appListAndIconsAreUploadedInBatches() throws Exception {
        ApiReplacementServer server = ApiReplacementServer.start();
        try {
            registeredWith(server);
            List<AppEntry> apps = apps(0, 25);
            ProgressBar progress = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
            progress.setMax(1000);
            boolean[] completed = {false};
            new AppBlockTask(ctx, progress, result -> completed[0] = true).execute(apps);

            List<JsonObject> lists = server.received("/v1/es/andr/apps");
            assertEquals(2, lists.size());
            assertEquals(20, lists.get(0).getAsJsonArray("apps").size());
            assertEquals(5, lists.get(1).getAsJsonArray("apps").size());
            assertEquals("com.example.app0", lists.get(0).getAsJsonArray("apps").get(0).getAsJsonObject().get("package").getAsString());
            // the server holds no icon yet: every app's icon is uploaded
            for (int i = 0; i < 800 && (server.received("/v1/es/andr/app/icons").size() < 25 || progress.getProgress() < 100); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(25, server.received("/v1/es/andr/app/icons").size());
            assertTrue(server.received("/v1/es/andr/app/icons").get(0).toString().contains("\"icon\""));
            // all icons of both batches count towards the progress
            assertEquals(100, progress.getProgress());
            assertTrue(completed[0]);
        } finally {
            server.stop();
        }
    }
}
