/*
 * Holds the shared state and helpers that app-blocking services build on: which package is being
 * blocked, an optional in-memory set of cached package names, and a snapshot of packages that have
 * a launcher activity. The AppBlockListener callbacks here do nothing and isBlocking returns
 * false, so subclasses supply the blocking behavior. The constructor checks usage-stats access and
 * queries launcher packages once, storing both in static fields that every instance shares. Other
 * helpers read the running process list, the keyguard state, a device-model list and preference
 * flags, and sendBlockFinished broadcasts that a block has ended.
 */
package com.telsarix.v3esandroid.appblock.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.telsarix.v3esandroid.appblock.ScreenStateReceiver;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.utils.DeviceInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashSet;
import java.util.List;

@SuppressLint("NewApi")
public class BaseAppBlockService implements AppBlockListener {
    /**
     * Starting value copied into each instance's delay field.
     */
    public static long defaultDelay = 200;
    /**
     * 3 * 60 * 1000 = 180000 milliseconds, three minutes.
     */
    public static long timeoutMillis = 3 * 60 * 1000;

    private static final String cachePrefKey = "pref_cache";
    public final String powerDownKey = "pref_powerdown";

    protected ActivityManager activityManager;

    /**
     * Static, so it is shared by all instances and replaced each time a new instance is
     * constructed.
     */
    protected static HashSet<String> launcherPackages;
    /**
     * Static and shared across instances. It is set together with blockActive by setBlockedPackage
     * and cleared by resetBlockedPackage, unlike the per-instance blockedApk.
     */
    protected static String blockedPackage = "";
    private HashSet<String> cachedApks;
    protected Context context;

    protected long delay = defaultDelay;
    protected String blockedApk = "";
    protected boolean blockActive = false;
    protected boolean cacheEnabled = false;
    protected int blockCount = 0;

    protected static boolean usageAccessGranted;
    protected SettingManager settings;

    private String[] blockedDevices = new String[] {"LG-F220S", "LG-F220K", "LG-F220L", "LG-F240S", "LG-F240K", "LG-F240L",
            "LG-F350S", "LG-F350K", "LG-F350L", "LG-F400S", "LG-F400K", "LG-F400L", "6045F"};

    protected BroadcastReceiver screenReceiver;

    public BaseAppBlockService(Context ctx) {
        context = ctx;
        activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        settings = new SettingManager(ctx);
        cachedApks = new HashSet<>();
        usageAccessGranted = hasUsageAccess();
        launcherPackages = queryLauncherPackages();
        settings = new SettingManager(ctx);
    }

    /**
     * Resolves every activity matching MAIN plus LAUNCHER and keeps only their package names. The
     * set collapses a package that has several launcher activities into one entry.
     */
    private HashSet<String> queryLauncherPackages() {
        HashSet<String> res = new HashSet<>();
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.LAUNCHER");
        for (ResolveInfo localResolveInfo : context.getPackageManager().queryIntentActivities(localIntent, 0))
            res.add(localResolveInfo.activityInfo.packageName);

        return res;
    }

    /**
     * Persists the flag and updates the field. isCacheEnabled reads the stored preference, while
     * addCachedApk, clearCachedApks and isCachedApk use the field, which starts false in each new
     * instance until this is called. Disabling also empties the cache.
     */
    public void setCacheEnabled(boolean enabled) {
        settings.putBoolean(cachePrefKey, enabled);
        cacheEnabled = enabled;
        if (!enabled)
            cachedApks.clear();
    }

    public void setBlockedPackage(String packageName) {
        blockedPackage = packageName;
        blockActive = true;
    }

    @Override
    public void onStart() {}

    @Override
    public void onScreenStateChanged(boolean screenOn) {}

    @Override
    public void onStop() {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public void onDestroy() {}

    public void addCachedApk(String packageName) {
        if (cacheEnabled)
            cachedApks.add(packageName);
    }

    public void addLauncherPackage(String packageName) {
        if (launcherPackages != null)
            launcherPackages.add(packageName);
    }

    public void clearCachedApks() {
        if (cacheEnabled)
            cachedApks.clear();
    }

    public void resetBlockedPackage() {
        blockedPackage = "";
        blockActive = false;
    }

    public boolean isCacheEnabled() {
        return settings.getBoolean(cachePrefKey, false);
    }

    /**
     * Returns the first process's first package, and the package of the first later process that
     * is not IMPORTANCE_VISIBLE and differs from the first. If no process breaks the loop, the
     * second entry is the last process's package. For example, with processes [A, B (visible), C
     * (service)], B is skipped and the result is {A, C}. A single process gives {A, ""}, and a
     * null or empty list gives {"", ""}.
     */
    protected String[] getRunningPackages() {
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();

        String packageName1 = "";
        String packageName2 = "";

        if (null != appProcessInfoList && appProcessInfoList.size() > 0) {

            packageName1 = appProcessInfoList.get(0).pkgList[0];
            int index = 1;

            while (index < appProcessInfoList.size()) {
                packageName2 = appProcessInfoList.get(index).pkgList[0];

                if (appProcessInfoList.get(index).importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE && !packageName1.equals(packageName2))
                    break;

                index++;
            }
        }

        packageName1 = (null == packageName1) ? "" : packageName1;
        packageName2 = (null == packageName2) ? "" : packageName2;

        return new String[] {packageName1, packageName2};
    }

    public boolean isPowerDownEnabled() {
        return settings.getBoolean(powerDownKey, false);
    }

    public String getBlockedPackage() {
        return blockedPackage;
    }

    protected boolean isCachedApk(String packageName) {
        if (!cacheEnabled)
            return false;

        if (cachedApks.contains(packageName)) {
            return true;
        }

        return false;
    }

    /**
     * Compares the model string against each entry with exact, case-sensitive equals.
     */
    public boolean isBlockedDevice() {
        String deviceModel = DeviceInfo.getDeviceModel(false);
        for (int i = 0; i < blockedDevices.length; i++) {
            if (deviceModel.equals(blockedDevices[i])) {
                return true;
            }
        }

        return false;
    }

    protected boolean isKeyguardLocked(Context context) {
        final KeyguardManager keyguardManager = (KeyguardManager) context
            .getSystemService(Context.KEYGUARD_SERVICE);

        return keyguardManager.isKeyguardLocked();
    }

    public boolean hasManyRunningProcesses() {
        List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
        return pids.size() > 2 ? true : false;
    }

    /**
     * Returns true only when three checks pass in order: some activity handles the usage-access
     * settings screen, the device model is not in blockedDevices, and AppOps reports MODE_ALLOWED
     * for this app's uid. Any other mode, such as MODE_DEFAULT, gives false. An exception in
     * either stage also yields false, but only the first stage reports it to Crashlytics.
     */
    @SuppressLint("NewApi")
    public boolean hasUsageAccess() {
        // 사용여부 체크
        Intent usageIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        int modeAllowed = -1;

        try {
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(usageIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() == 0) {
                return false;
            }
            if (isBlockedDevice()) { // 특정 폰은 사용정보 접근권한이 있어도 false
                return false;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            modeAllowed = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                appInfo.uid, appInfo.packageName);
            if (modeAllowed == AppOpsManager.MODE_ALLOWED) {
                return true;
            }
        } catch (Exception e1) {
            return false;
        }

        return false;
    }

    /**
     * Does nothing until the set exists. It rebuilds the set from scratch, which discards packages
     * added through addLauncherPackage.
     */
    public void refreshLauncherPackages() {
        if (launcherPackages != null) {
            launcherPackages = queryLauncherPackages();
        }
    }

    /**
     * The null check means each instance registers the receiver once, for both screen-off and
     * screen-on broadcasts.
     */
    protected void registerScreenReceiver(final Context mContext) {
        if (screenReceiver == null) {
            screenReceiver = new ScreenStateReceiver();
            IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            mContext.registerReceiver(screenReceiver, screenFilter);

        }
    }

    public void removeLauncherPackage(String packageName) {
        if (launcherPackages != null) {
            launcherPackages.remove(packageName);
        }
    }

    /**
     * Clears blockedApk but leaves blockedPackage and blockActive as they are. The broadcast
     * carries only the action string, with no extras.
     */
    public void sendBlockFinished() {
        blockedApk = "";

        Intent iFinishBlock = new Intent("ACTION_BLOCK_ACT_FINISH");
        context.sendBroadcast(iFinishBlock);
    }
}
