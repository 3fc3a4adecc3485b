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

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private static final String CHAT = "com.example.chat";
    private static final String MAPS = "com.example.maps";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SettingManager settings = new SettingManager(ctx);

    private static void clearStatic(Class<?> cls, String name, Object holder) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(holder, null);
    }

    @Before
    public void setUp() throws Exception {
        // the app's singletons outlive Robolectric's per-test application
        clearStatic(AppLockListManager.class, "instance", null);
        clearStatic(AppBlockManager.class, "instance", null);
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
        assertTrue(blocker.isBlocking());

        ShadowWindowManagerImpl windows = Shadow.extract(ctx.getSystemService(WindowManager.class));
        View pin = windows.getViews().get(windows.getViews().size() - 1);
        ((EditText) pin.findViewById(R.id.pincode_input)).setText("9999");
        pin.findViewById(R.id.pincode_ok).performClick();
        assertTrue(blocker.isBlocking());
        ((EditText) pin.findViewById(R.id.pincode_input)).setText("1234");
        pin.findViewById(R.id.pincode_ok).performClick();
        assertFalse(blocker.isBlocking());

        // the app let through stays open on the next tick
        blocker.onServiceStatus(ctx, ServiceCallback.STATUS_TICK);
        assertFalse(blocker.isBlocking());
    }
}
