/*
 * Reacts to four broadcasts: a newly installed package, this app being replaced, device boot, and
 * a real-time-observation request carrying a file to scan. For an installed package a background
 * thread waits for its APK path, scans it, queues an app-list upload job when app control is on,
 * and refreshes web filtering for supported browsers. On boot it restarts the anti-theft service
 * if enabled, requests authentication asynchronously and, depending on the result code, resets or
 * updates stored auth state before an optional startup scan. Helpers read the static appContext,
 * which onReceive sets before dispatching; the static packageName is written only under the class
 * lock by the install thread.
 */
package com.telsarix.v3esandroid.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.telsarix.v3esandroid.antitheft.ATCommandService;
import com.telsarix.v3esandroid.antivirus.AntivirusMonitor;
import com.telsarix.v3esandroid.antivirus.ScanController;
import com.telsarix.v3esandroid.apiserver.AuthApiHelper;
import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.appblock.AppLockEntryWorker;
import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.main.DebugLog;
import com.telsarix.v3esandroid.notimgr.AppNotifier;
import com.telsarix.v3esandroid.permission.PermissionChecker;
import com.telsarix.v3esandroid.permission.PermissionType;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.setting.AppDataResetter;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.smartupdate.SmartUpdater;
import com.telsarix.v3esandroid.utils.application.PackageHelper;
import com.telsarix.v3esandroid.webfiltering.WebFilter;
import com.telsarix.v3esandroid.webfiltering.WebFilterSettings;
import com.telsarix.v3esandroid.webfiltering.WebFilteringController;
import com.telsarix.v3esandroid.webfiltering.WebFilteringSettings;

import urlfilter.BrowserPackage;
import v2.WebFilterBrowser;

import java.util.concurrent.TimeUnit;

public class MainEventReceiver extends BroadcastReceiver {

    public static final String DUMMY_MAIN_ACTION = "ACTION_START_DUMMYMAIN";

    /**
     * The package field is static and is set by each background check while it holds the class
     * lock, so a check reads the name of its own broadcast.
     */
    private static String packageName = "";
    /**
     * Set at the top of every onReceive; the helpers that use it (anti-theft start, new-package
     * check, browser check, smart update) rely on that having happened first.
     */
    private static Context appContext;

    private void resetSettings(Context context) {
        new AppDataResetter().resetAll(context);
    }

    private void handleAuthSuccess(Context context, AuthResData authRes) {
        new AppDataResetter().applyAuthResult(context, authRes);
    }

    /**
     * The foreground service starts only when anti-theft is turned on in settings; the
     * ATBootCompleted extra is set to true.
     */
    private void startAntiTheftService(SettingManager pref) {
        if (pref.getBoolean("AT_USING", false)) {
            Intent broadcastIntent = new Intent(appContext, ATCommandService.class);
            broadcastIntent.putExtra("ATBootCompleted", true);
            appContext.startForegroundService(broadcastIntent);
        }
    }

    private void handleAuthRejected(Context context) {
        new AppDataResetter().markAuthRejected(context);
    }

    private void handleAuthExpired(Context context) {
        new AppDataResetter().markAuthExpired(context);
    }

    /**
     * Runs on the install thread while holding the MainEventReceiver class lock, and reads the
     * static packageName that thread just set.
     */
    private void checkNewPackage() {
        String apkPath = PackageHelper.getApkPath(appContext, packageName);

        int i = 0;
        // The path may not be readable right after install, so it retries every 250 ms: one first
        // lookup plus at most four more, about one second of waiting, before giving up and
        // skipping the scan.
        while (apkPath == null || apkPath.length() == 0) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException ignored) {
            }
            apkPath = PackageHelper.getApkPath(appContext, packageName);
            if (++i > 3) {
                break;
            }
        }
        if (apkPath != null && apkPath.length() > 0) {
            ScanController scanController = ScanController.getInstance(appContext);
            if (scanController != null) {
                scanController.scanSingleFile(apkPath, packageName, 1);
            }
        }

        // 앱 설치 감지(JOB) 등록
        SettingManager pref = new SettingManager(appContext);
        // The upload job is queued even when no APK path was found, as long as app control is
        // enabled.
        if (pref.getBoolean("preference_app_control_use_yn", false)) {
            enqueueAppListSend(appContext, packageName);
        }

        boolean isWebFilterDefaultType = WebFilterSettings.isFilterTypeDefault(appContext);
        boolean useFiltering = WebFilterSettings.isFilterUseYes(appContext);
        // Web filtering is refreshed only when the package is a browser web filtering offers, is
        // an enabled browser, and the VPN is already running.
        WebFilterBrowser ver = WebFilterBrowser.parse(packageName);
        if (useFiltering && isWebFilterDefaultType && ver != null) {
            boolean isInstalledBrowser = WebFilteringSettings.isFilteringEnabled(appContext, ver);
            boolean isVpnConnected = WebFilteringController.isVpnActive(appContext);
            if (isInstalledBrowser && isVpnConnected) {
                WebFilter.refreshFilter(appContext);
            }
        }
    }

    /**
     * A null response clears all app data through resetSettings and stops there.
     */
    private void onAuthResult(Context context, boolean initScanCompleted, boolean showNotiIcon, int returnCode, AuthResData authRes) {
        if (authRes == null) {
            resetSettings(context);
            return;
        }

        // The code string must be numeric; a non-numeric value throws from Integer.valueOf.
        int code = Integer.valueOf(authRes.getCode());
        // Only 1000 saves the auth result and continues; 2003 marks expiry and 3008, 3101 or 5003
        // mark rejection, and both of those end without a startup scan. Any other code leaves
        // stored data untouched and still reaches the scan check; for example 4000 with both flags
        // true runs the startup scan.
        switch (code) {
            case 1000:
                handleAuthSuccess(context, authRes);
                break;
            case 2003:
                handleAuthExpired(context);
                return;
            case 3008:
            case 3101:
            case 5003:
                handleAuthRejected(context);
                return;
            default:
                break;
        }

        if (initScanCompleted && showNotiIcon) {  // 아이콘 표시 시에만
            runStartupScan(context);
        }
    }


    // 새로운 앱 정보 전송 JOB 추가 함수
    private void enqueueAppListSend(Context context, String packageName) {
        Data inputData = new Data.Builder()
                .putInt("PARAM_TYPE", 2)
                .putString("PARAM_PKG_NAME", packageName).build();

        // The job waits until a network connection exists; the 1 ms initial delay has almost no
        // effect on timing.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AppLockEntryWorker.class)
                .addTag("TAG_APP_ADD")
                .setInitialDelay(1, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(context).enqueue(request);
        DebugLog.logMessageWithTag("RESERVE", "regAppListSendWorker addQueue :" + packageName);
    }

    private void checkWebFilterPackage(String packageName) {
        boolean isBrowser = false;
        // Unlike checkNewPackage, this match ignores filter settings and VPN state and refreshes
        // whenever the name equals any BrowserPackage entry.
        for (BrowserPackage browser : BrowserPackage.values()) {
            if (browser.packageName().equals(packageName)) {
                isBrowser = true;
                break;
            }
        }
        if (isBrowser) {
            WebFilter.refreshFilter(appContext);
        }
    }

    private void requestAuthAndStart(Context context, boolean initScanCompleted, String custSeq, String deviceSeq,
                                     String installKey, String clientSeq, boolean showNotiIcon) {
        AuthApiHelper authApiHelper = new AuthApiHelper(context);
        // The boot-time flags are captured in the callback, so onAuthResult decides about the scan
        // with the values read before the request was sent.
        authApiHelper.requestAsyncAuth((returnCode, authRes) -> onAuthResult(context, initScanCompleted, showNotiIcon, returnCode, authRes));
    }

    private void runStartupScan(Context context) {
        // The returned monitor is discarded; the call is made only to obtain or set up the
        // instance.
        AntivirusMonitor.getInstance(context, 0);

        // An unauthenticated app asks StaticService for a status notification instead of starting
        // the smart update.
        if (!AuthManager.isAuthenticated(context.getApplicationContext())) {
            StaticService.sendRequest(context, StaticService.REQ_CODE_STATUS_NOTIFICATION);
        } else {
            SmartUpdater.getInstance(appContext).startUpdate(SmartUpdater.FLAG_SMART_UPDATE, false);
        }
    }

    /**
     * 웹필터 사용 중이고 VPN 준비 권한이 있으면 웹필터링을 시작한다.
     */
    private void applyWebFilterState(Context context) {
        boolean isWebFilterDefaultType = WebFilterSettings.isFilterTypeDefault(context);
        boolean useFiltering = WebFilterSettings.isFilterUseYes(context);
        boolean vpnPrepared = PermissionChecker.isGranted(context, PermissionType.VPN_PREPARE);
        // All three conditions must hold; if VPN preparation was never granted, filtering stays
        // off even when enabled in settings.
        if (useFiltering && isWebFilterDefaultType && vpnPrepared) {
            WebFilteringController.startFiltering(context);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        appContext = context.getApplicationContext();
        // Falls back to the receiver's context when no application context is available.
        if (appContext == null) {
            appContext = context;
        }

        String action = intent.getAction();
        if (action == null) return;

        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED: {
                if (!AuthManager.isAuthenticated(appContext))
                    return;

                Uri packageUri = intent.getData();
                // The data URI has the form package:name, so its scheme-specific part is the bare
                // package name.
                final String addedPackage = packageUri.getSchemeSpecificPart();
                // The thread keeps the sleeps and scan off the receiver's thread; the class lock
                // serializes overlapping installs so each check sees its own name in the shared
                // static field.
                new Thread(() -> {
                    synchronized (MainEventReceiver.class) {
                        packageName = addedPackage;
                        checkNewPackage();
                    }
                }).start();

                // 설치된 앱이 브라우저인지 체크
                checkWebFilterPackage(addedPackage);
                break;
            }

            case Intent.ACTION_MY_PACKAGE_REPLACED:
                // Clears any notifications still shown by this app once it has been replaced.
                new AppNotifier(context).cancelAll();
                applyWebFilterState(appContext);
                break;

            case Intent.ACTION_BOOT_COMPLETED: {
                SettingManager pref = new SettingManager(appContext);

                // Anti-theft is restarted before and independently of the authentication result.
                this.startAntiTheftService(pref);

                String custSeq = pref.getString("preference_cust_seq", null);
                String deviceSeq = pref.getString("preference_device_seq", null);
                String installKey = pref.getString("preference_install_key", null);
                String clientSeq = pref.getString("preference_client_seq", null);
                boolean initScanCompleted = pref.getBoolean("initscancompleted", false);
                boolean showNotiIcon = pref.getBoolean("preference_noti_icon_state", true);
                // The request is asynchronous, so applyWebFilterState runs without waiting for the
                // auth outcome.
                requestAuthAndStart(appContext, initScanCompleted, custSeq, deviceSeq, installKey, clientSeq, showNotiIcon);
                applyWebFilterState(appContext);
                break;
            }

            case "ACTION_RTS_OBSERVING":
                if (!AuthManager.isAuthenticated(appContext))
                    return;

                // This local variable shadows the static packageName, so this branch leaves the
                // shared field unchanged.
                String packageName = intent.getStringExtra("PARAM_NAME");
                String filePath = intent.getStringExtra("PARAM_PATH");
                // Both extras must be non-empty, otherwise nothing is scanned.
                if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(packageName)) {
                    return;
                }
                ScanController scanController = ScanController.getInstance(appContext);
                if (scanController != null) {
                    scanController.scanSingleFile(filePath, packageName, 2);
                }
                break;
        }
    }

}
