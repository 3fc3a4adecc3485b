/*
 * Runs antivirus scans as one process-wide instance: it loads or restores the engine SDK, can run
 * a silent signature update, checks device risk flags, and then scans a list of targets. A start
 * method sets scanning, scanType and step, then registers with SmartUpdater. When onFinish reports
 * bit 0x08 or 0x10, it runs notifyDeviceStep and then runScan, which passes this object to the
 * engine as the list-scan callback. Each of onCompleted, onStopped and onError writes the local
 * scan log, sends a report to the server, updates stored cards to match the detections and tells
 * weakly held listeners. Each then sets scanType to -1 and step to STEP_FINISH, and starts the
 * oldest queued remote-control request. scanSingleFile runs beside this flow and records any
 * detection as a card, a log entry and a report straight away.
 */
package com.telsarix.v3esandroid.antivirus;

import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telsarix.enginesdk.AvEngine;
import com.telsarix.enginesdk.BaseEngine;
import com.telsarix.enginesdk.ProgressListener;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.SDKVerify;
import com.telsarix.enginesdk.antivirus.FileScanCallback;
import com.telsarix.enginesdk.antivirus.ListScanCallback;
import com.telsarix.enginesdk.antivirus.ListScanElement;
import com.telsarix.enginesdk.antivirus.ListScanResult;
import com.telsarix.enginesdk.antivirus.ScanDetection;
import com.telsarix.enginesdk.antivirus.ScanTarget;
import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.v3esandroid.antivirus.scanlog.ScanLogWriter;
import com.telsarix.v3esandroid.apiserver.AVApiHelper;
import com.telsarix.v3esandroid.apiserver.RemoteApiHelper;
import com.telsarix.v3esandroid.apiserver.antivirus.array.logs;
import com.telsarix.v3esandroid.apiserver.auth.InfoReqData;
import com.telsarix.v3esandroid.apiserver.auth.array.deviceVulnerability;
import com.telsarix.v3esandroid.apiserver.remote.RCReqData;
import com.telsarix.v3esandroid.apiserver.remote.array.log;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.google.remoteconfig.RemoteConfigHelper;
import com.telsarix.v3esandroid.guardguide.GuardGuideManager;
import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.notimgr.AppNotifier;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.smartupdate.SmartUpdater;
import com.telsarix.v3esandroid.utils.application.PackageHelper;
import com.telsarix.v3osandroid.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.antivirus.db.CardRecord;
import app.antivirus.db.ScanLog;
import license.LicenseManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ScanController implements SmartUpdater.UpdateListener, ListScanCallback {

	/**
	 * Event extra for the launcher PendingIntent sent after a detection: from onCompleted for
	 * types 8, 14 and 3, and from a single-file scan while no service scan is running.
	 */
	public static final String	SCAN_FIND_EVENT		= "scan_find";

	/** Scan success. */
	public static final int		RESULT_OK			= 0;

	/** Use scan mode - Basic */
	private static final int	SCAN_MODE_BASIC		= 1;
	/** Use scan mode - Full scan */
	private static final int	SCAN_MODE_FULL		= 2;

	/** No scan result */
	private static final int	NO_RESULT			= -1;
	/**
	 * NONE and ONE are used both as counts and as lastResult values. Either value stops onFinish
	 * from moving on to the scan, and it stops removeKnownThreats from deleting cards that have no
	 * match.
	 */
	private static final int	NONE				= 0;
	private static final int	ONE					= 1;

	/**
	 * Scan types set by the start methods are 2 (quick), 3, 8, 12, 13 and 14 (update followed by
	 * scan), and 15 (device update). -1 means idle.
	 */
	public static final int		DEFAULT_SCAN_TYPE	= 1;
	public static final int		SCAN_TYPE_THREE		= 3;

	/**
	 * Log types for bits 1, 2, 4 and 8 of foundFlags, in that order, used by buildLogList for the
	 * category 0x03 entries.
	 */
	private static final int	LOG_TYPE_FLAG_FIRST	= 300;
	private static final int	LOG_TYPE_FLAG_SECOND	= 301;
	private static final int	LOG_TYPE_FLAG_THIRD	= 302;
	private static final int	LOG_TYPE_FLAG_FOURTH	= 303;

	/**
	 * Caps only the detection entries in buildLogList. Up to four flag entries are added after the
	 * cap, so a report can hold 1004 logs.
	 */
	private static final int	MAX_LOG_ENTRIES		= 1000;

	private static final long	ONE_LONG			= 1;
	private static final long	TWO_LONG			= 2;

	/**
	 * Created lazily by getInstance under a class-level lock. Every caller shares this one
	 * instance and all of its scan state.
	 */
	private static ScanController	instance;
	private Context					context;

	/** User device's risk factors */
	private int						foundFlags			= 0;
	/**
	 * Besides the values from the start methods, scanSingleFile can OR in bit 2 for the length of
	 * a single-file scan. The end callbacks reset it to -1, and reportScanResult maps it to the
	 * server's scan type.
	 */
	private int						scanType;
	/**
	 * Set just before the engine call in runScan and scanSingleFile. Report durations are "now"
	 * minus this value, so they do not include the update phase.
	 */
	private long					scanStartTime;
	/**
	 * Held weakly so that a registered screen can be collected without calling removeListener.
	 * Cleared references stay in the list, and each loop skips them with a null check.
	 */
	private ArrayList<WeakReference<ScanListener>>	listeners	= new ArrayList<WeakReference<ScanListener>>();
	private boolean					scanning			= false;
	/**
	 * Written by runScan. removeKnownThreats reads it to choose which stored cards to match
	 * against the detections.
	 */
	private int						scanMode			= SCAN_MODE_BASIC;
	/**
	 * NO_RESULT is set when a scan starts. stopScan and onStopped move it to NONE or ONE, and
	 * onFinish carries on to the scan only while it is still NO_RESULT.
	 */
	private int						lastResult			= NO_RESULT;
	/** Result code of the last update. */
	private int						errorCode			= 0;
	private SettingManager			settings;
	private AppNotifier		notifier;
	/**
	 * Filled from the engine's progress and result callbacks, and passed on to listeners in
	 * onResult and onProgress.
	 */
	private int						scannedCount;
	private int						totalCount;
	/**
	 * engineVersion is written into every scan log entry. engineInfo holds the signature version
	 * and is used only in describeScanError.
	 */
	private String					engineVersion;
	private String					engineInfo;

	private static final int		MAX_LIST_SIZE		= 1000;


	/**
	 * A scan moves through READY, UPDATE, DEVICE, SCAN and FINISH, in that order. stopScan picks
	 * how to stop from the current step.
	 */
	private enum ScanStep {
		STEP_READY,
		STEP_UPDATE,
		STEP_DEVICE,
		STEP_PRIVACY,
		STEP_SCAN,
		STEP_FINISH
	}

	public interface UnloadCallback {

		/**
		 * Receives the result of unloadSdk: 0 when the SDK was reinitialised, or a nonzero code
		 * from unload, restore or init.
		 */
		void onUnloaded(int result);
	}

	private ScanStep	step	= ScanStep.STEP_READY;

	/**
	 * The interface for get scan events.
	 */
	public interface ScanListener {

		void onRestore();

		void onUpdateStart();

		/**
		 * current is on a 0 to 1000 scale. The engine's progress maps to 200 to 1000. The other
		 * two arguments are file counts, or -1 or 0 when the call carries no counts.
		 */
		void onProgress(int current, int curr, int end);

		void onFileScanStart();

		void onStepEnd();

		/**
		 * error is true for failed and stopped scans. detected is the engine's count, before risk
		 * flags are added.
		 */
		void onResult(boolean error, int scanned, int total, int detected);

		void onComplete();

		void onError(int errorCode);

		void onDeviceStart();

		/**
		 * Receives the current foundFlags mask, not a percentage.
		 */
		void onDeviceProgress(int current);
	}

	/**
	 * Set for scan types 13 and 15. scanSingleFile reads it to choose the launcher intent.
	 * StaticService.restart is called after each change so that the service can pick up the new
	 * state.
	 */
	private boolean			serviceRunning	= false;

	/**
	 * True while restoreSdk runs. getSdkManager then throws instead of starting a nested
	 * initialisation.
	 */
	private boolean			restoring		= false;

	/** The controlSeq used to report scan result */
	private long			controlSeq		= 0;

	/**
	 * controlSeq is nonzero only between startRemoteControl and the next reportScanResult, which
	 * sends the remote-control result once. Requests that arrive during a scan wait here in order,
	 * and processPendingControl takes them one at a time.
	 */
	private List<Long>		pendingControlSeqs	= new ArrayList<Long>();

	/**
	 * Ends a scan whose engine call could not start or returned an error. It tells listeners the
	 * scan failed, sends a report with zero counts and resets scanType, step and the cancel flag.
	 * serviceRunning is left as it was.
	 */
	private void failScan(String msg) {
		scanning = false;

		notifier.showRequestNotification(NONE, false, false);
		for (int i = 0; i < listeners.size(); i++) {
			ScanListener listener = listeners.get(i).get();
			if (listener != null) {
				listener.onResult(true, scannedCount, totalCount, 0);
			}
		}
		for (int i = 0; i < listeners.size(); i++) {
			ScanListener listener = listeners.get(i).get();
			if (listener != null) {
				listener.onStepEnd();
			}
		}

		FirebaseCrashlytics.getInstance()
				.recordException(new Exception(msg));

		// A null result makes buildLogList send only the risk-flag entries. A pending controlSeq
		// still gets its remote-control report, with result 0.
		reportScanResult(0, 0, 0, null);

		// The report above needs the old scanType for its type mapping, so the reset comes after
		// it.
		scanType = -1;

		step = ScanStep.STEP_FINISH;

		cancelRequested = false;
	}

	private void onSingleScanError(int errorCode, ScanTarget target) {
	}

	/**
	 * Builds the server log list. Each detection becomes a category 0x01 entry, and each set bit
	 * of foundFlags adds an empty category 0x03 entry. For example, foundFlags 6 (bits 2 and 4)
	 * adds entries of type 301 and 302.
	 */
	private ArrayList<logs> buildLogList(ListScanResult result) {
		ArrayList<logs> allLogsData = new ArrayList<logs>();
		if (result != null) {
			for (ScanDetection info : result.getDetections()) {
				if (allLogsData.size() >= MAX_LOG_ENTRIES) {
					break;
				}

				logs log = new logs();

				log.setPackageName(info.getPkgName());
				// Type and state come from the same package or file rules that handleDetection
				// uses for cards, so the server and the local cards agree.
				log.setCategory(0x01);
				log.setType(getResultCode(info));
				log.setResult(info.getSignatureName());
				log.setKind(info.getMalwareType());
				log.setState(getStateCode(info));
				log.setPath(info.getFilePath());
				log.setAppName(resolveAppName(info));

				allLogsData.add(log);
			}
		}

		if ((this.foundFlags & 1) > 0) {
			logs log = new logs();
			log.setCategory(0x03);
			log.setType(LOG_TYPE_FLAG_FIRST);
			log.setPath("");
			log.setPackageName("");
			log.setResult("");
			allLogsData.add(log);
		}
		if ((this.foundFlags & 2) > 0) {
			logs log = new logs();
			log.setCategory(0x03);
			log.setType(LOG_TYPE_FLAG_SECOND);
			log.setPath("");
			log.setPackageName("");
			log.setResult("");
			allLogsData.add(log);
		}
		if ((this.foundFlags & 4) > 0) {
			logs log = new logs();
			log.setCategory(0x03);
			log.setType(LOG_TYPE_FLAG_THIRD);
			log.setPath("");
			log.setPackageName("");
			log.setResult("");
			allLogsData.add(log);
		}
		if ((this.foundFlags & 8) > 0) {
			logs log = new logs();
			log.setCategory(0x03);
			log.setType(LOG_TYPE_FLAG_FOURTH);
			log.setPath("");
			log.setPackageName("");
			log.setResult("");
			allLogsData.add(log);
		}


		return allLogsData;
	}

	private String findInstallerPackage() {
		PackageManager pm = this.context.getPackageManager();
		if (pm == null) {
			FirebaseCrashlytics.getInstance()
					.log("getAndroidInstaller, getPackageManager() retrun null");
			return null;
		}

		Intent baseIntent = new Intent();
		baseIntent.setAction(Intent.ACTION_VIEW);
		baseIntent.setDataAndType(Uri.fromFile(new File("storage/test.apk")),
				"application/vnd.android.package-archive");
		List<ResolveInfo> list = pm.queryIntentActivities(baseIntent, 0);
		if (list != null && list.size() > 0) {
			try {
				for (ResolveInfo info : list) {
					String packageName = info.activityInfo.applicationInfo.packageName;
					ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
					if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
						return packageName;
				}
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		return null;
	}

	/**
	 * Gives a display name for a detection. The app label is used when a package is known;
	 * otherwise the last path segment of the file. A missing value, or the literal string "null",
	 * becomes a single space, so callers never get null.
	 */
	private String resolveAppName(ScanDetection detectionResult) {
		if (detectionResult == null) return " ";
		if (detectionResult.getPkgName() == null || "null".equals(detectionResult.getPkgName())) {
			String fileName = null;
			if (detectionResult.getFilePath() != null) {
				File file = new File(detectionResult.getFilePath());
				fileName = file.getName();
			}
			
			if (fileName == null || "null".equals(fileName)) {
				fileName = " ";
			}
		
			return fileName;
		}
		
		String appLabel = PackageHelper.getAppLabel(this.context, detectionResult.getPkgName());
		if (appLabel == null || appLabel.equals("null")) {
			appLabel = " ";
		}
	
		return appLabel;
	}

	/**
	 * Returns an instance of <code>ScanController</code> which is singleton class.
	 * 
	 * @param context application's context.
	 * 
	 * @return Returns the <code>ScanController</code>.
	 */
	public static ScanController getInstance(Context context) {

		// Only the first call creates the instance, and it stores the application context. Context
		// arguments passed on later calls are ignored.
		if (instance == null) {
			synchronized (ScanController.class) {
				if (instance == null) {
					context = context.getApplicationContext();

					instance = new ScanController(context);
				}
			}
		}

		return instance;
	}

	private ScanController(Context context) {
		this.context = context;
		this.settings = new SettingManager(context);
		this.notifier = new AppNotifier(context);
	}

	/**
	 * Used for SDK initialisation. A licensed install gets the OS key when
	 * RemoteConfigHelper.getLicenseVersion() is 1 and the GSI key otherwise. An unlicensed install
	 * always gets the ES key.
	 */
	private String getLicenseStringForInit() {
		if (LicenseManager.instance.isLicensed()) {
			if (RemoteConfigHelper.getLicenseVersion() == 1) {
				// V3-OS
				return context.getResources().getString(R.string.SDK_LICENSE_OS);
			} else {
				// V3-GSI
				return context.getResources().getString(R.string.SDK_LICENSE_OS_GSI);
			}

		}

		return context.getResources().getString(R.string.SDK_LICENSE_ES);
	}

	/**
	 * Returns the last "/"-separated segment, for example "/sdcard/a/b.apk" gives "b.apk", or null
	 * for a null path.
	 */
	private String getFileNameFromPath(String targetPath) {
		if (targetPath == null) {
			return null;
		}
		String[] listPaths = targetPath.split("/");
		return listPaths[listPaths.length - 1];
	}

	/**
	 * SDKManager.getInstance throws IllegalStateException before initialisation. In that case this
	 * calls initSdk once and tries again. It returns null when initSdk reports failure, and throws
	 * while a restore is in progress.
	 */
	private SDKManager getSdkManager() {
		if (restoring) {
			throw new IllegalStateException(
					"SDK is in the restoring process so not able to return AntiVirus");
		}

		SDKManager sdkManager;
		try {
			sdkManager = SDKManager.getInstance();
		} catch (IllegalStateException e) {
			if (initSdk() != 0) {
				return null;
			}
			sdkManager = SDKManager.getInstance();
		}
		return sdkManager;
	}

	/**
	 * Server log type. A package detection (file type 1 with a package name) gets 0x67 if it is a
	 * system app, 0x65 if it is an active device admin, and 0x64 otherwise. The system check comes
	 * first, so a system admin gets 0x67. A file detection gets 0x66 when the file is not writable
	 * and 0x64 when it is.
	 */
	private int getResultCode(ScanDetection info) {
		int result = 0x64;

		if (info.getFileType() == 1 && info.getPkgName() != null) {
			if (this.isSystemPackage(info.getPkgName())) {
				result = 0x67;
			} else if (this.findAdminComponent(info.getPkgName()) != null) {
				result = 0x65;
			}
		} else {
			File file = new File(info.getFilePath());
			if (!file.canWrite()) {
				result = 0x66;
			}
		}
		return result;
	}

	/**
	 * Gives "code , signature version , target" for the crash report. engineInfo is whatever the
	 * last runScan or scanSingleFile stored.
	 */
	private String describeScanError(int errorCode, ListScanElement targets) {
		StringBuilder c = new StringBuilder();
		c.append(errorCode).append(" , ");
		c.append(engineInfo).append(" , ");
		c.append(targets.toString());
		return c.toString();
	}

	/**
	 * Server state code. A package detection gets 0x68 if it is a system app and 0x66 otherwise. A
	 * file detection gets 0x64 if it is writable and 0x68 otherwise.
	 */
	private int getStateCode(ScanDetection info) {
		int result = 0x68;

		if (info.getFileType() == 1 && info.getPkgName() != null) {
			if (!this.isSystemPackage(info.getPkgName())) {
				result = 0x66;
			}
		} else {
			File file = new File(info.getFilePath());
			if (file.canWrite()) {
				result = 0x64;
			}
		}
		return result;
	}

	/**
	 * Counts the set bits among 1, 2, 4 and 8 of foundFlags, and adds one for scan type 12 when
	 * the last update result (errorCode) is neither 1 nor -6. For example, foundFlags 10 (bits 2
	 * and 8) with type 12 and errorCode 0 gives 3. A zero or negative mask counts as 0 before the
	 * type 12 check.
	 */
	private int countFoundThreats() {
		int validCount = NONE;
		if (this.foundFlags > NONE) {
			if ((this.foundFlags & 2) > 0) {
				validCount++;
			}
			if ((this.foundFlags & 4) > 0) {
				validCount++;
			}
			if ((this.foundFlags & 1) > 0) {
				validCount++;
			}
			if ((this.foundFlags & 8) > 0) {
				validCount++;
			}
		}
		if (this.scanType == 12 && this.errorCode != 1 && this.errorCode != -6) {
			validCount++;
		}
		return validCount;
	}

	/**
	 * The same bit count as countFoundThreats without the type 12 extra. It is the vulnerability
	 * count sent to the server.
	 */
	private int countDetectedFlags() {
		int validCount = NONE;
		if (this.foundFlags > NONE) {
			if ((this.foundFlags & 2) > 0) {
				validCount = ONE;
			}
			if ((this.foundFlags & 4) > 0) {
				validCount += ONE;
			}
			if ((this.foundFlags & 1) > 0) {
				validCount += ONE;
			}
			if ((this.foundFlags & 8) > 0) {
				validCount += ONE;
			}
		}
		return validCount;
	}

	/**
	 * Sends the summary report through AVApiHelper, plus a remote-control result when controlSeq
	 * is set. It returns quietly if any of the four stored identifiers is empty. The three numeric
	 * identifiers are read with Long.valueOf, which throws NumberFormatException on non-numeric
	 * text.
	 */
	private void reportScanResult(int infectCount, int vulnerableCount, int totalScanned,
			ListScanResult result) {
		SettingManager settings = new SettingManager(this.context);
		String custSeq = settings.getString("preference_cust_seq", null);
		String deviceSeq = settings.getString("preference_device_seq", null);
		String clientSeq = settings.getString("preference_client_seq", null);
		String installKey = settings.getString("preference_install_key", null);
		if (TextUtils.isEmpty(custSeq) || TextUtils.isEmpty(deviceSeq)
				|| TextUtils.isEmpty(installKey) || TextUtils.isEmpty(clientSeq)) {
			return;
		}

		long now = System.currentTimeMillis();
		InfoReqData reqData = new InfoReqData();
		reqData.setCustSeq(Long.valueOf(custSeq));
		reqData.setDeviceSeq(Long.valueOf(deviceSeq));
		reqData.setDeviceName(DeviceInfo.getDeviceName());
		reqData.setModelName(DeviceInfo.getModel());
		reqData.setInstallKey(installKey);
		reqData.setClientSeq(Long.valueOf(clientSeq));

		int scanTypeValue = 0;
		// Maps local scan types to the server's values: 2 to 4, 3 to 2, 12 and 13 to 5, 8 and 14
		// to 3. Anything else, including 15, becomes 1.
		switch (this.scanType) {
			case 2:
				scanTypeValue = 4;
				break;
			case 3:
				scanTypeValue = 2;
				break;
			case 12:
			case 13:
				scanTypeValue = 5;
				break;
			case 8:
			case 14:
				scanTypeValue = 3;
				break;
			default:
				scanTypeValue = 1;
				break;
		}

		long duration = now - this.scanStartTime;
		reqData.setScanDuration(duration);
		reqData.setScanCount(totalScanned);
		reqData.setScanDate(now);
		reqData.setScanType(Integer.toString(scanTypeValue));
		reqData.setInfectCount(infectCount);
		reqData.setVulnerableCount(vulnerableCount);

		int cureCount = 0;
		reqData.setCureCount(cureCount);

		ArrayList<logs> allLogsData = this.buildLogList(result);

		reqData.setLogs(allLogsData);

		deviceVulnerability deviceVuln = new deviceVulnerability();
		// The rooting field follows bit 2 of foundFlags, which the root-check callback in
		// notifyDeviceStep sets.
		if ((this.foundFlags & 2) > 0)
			deviceVuln.setRootingYn("Y");
		else
			deviceVuln.setRootingYn("N");
		reqData.setDeviceVulnerability(deviceVuln);
		AVApiHelper helper = new AVApiHelper(this.context);
		helper.requestAsyncInfo(4, reqData, null);

		// Sent only for a scan started by startRemoteControl. Resetting controlSeq to 0 afterwards
		// means the result is reported exactly once.
		if (controlSeq > 0) {
			int remoteControlResult = 0;
			// The result is 1 when anything was found (an infection or a device vulnerability) and
			// 0 when the device was clean.
			if ((infectCount + vulnerableCount) > 0) {
				remoteControlResult = 1;
			}
			RCReqData remoteControlRequest = new RCReqData();
			remoteControlRequest.setControlSeq(controlSeq);
			remoteControlRequest.setResult(remoteControlResult);
			remoteControlRequest.setEngineVersion(DeviceInfo.getEngineVersion(context));

			log l = new log();
			l.setScanDate(now);
			l.setScanDuration(now - scanStartTime);
			l.setScanCount(totalScanned);
			l.setScanType(Integer.toString(scanTypeValue));
			l.setInfectCount(infectCount);
			l.setVulnerableCount(vulnerableCount);
			l.setCureCount(0);
			remoteControlRequest.setLog(l);

			RemoteApiHelper remoteApiHelper = new RemoteApiHelper(context);
			remoteApiHelper.simpleAsyncSend(remoteControlRequest);
			controlSeq = 0;
		}
	}

	/**
	 * Reports a single detection from scanSingleFile: scan type "4", one item scanned, one
	 * infection. The rooting field comes from whether any stored card of type 0x6e exists, not
	 * from foundFlags.
	 */
	private void reportSingleInfo(ScanDetection info) {
		SettingManager settings = new SettingManager(this.context);
		String custSeq = settings.getString("preference_cust_seq", null);
		String deviceSeq = settings.getString("preference_device_seq", null);
		String installKey = settings.getString("preference_install_key", null);
		String clientSeq = settings.getString("preference_client_seq", null);
		if (TextUtils.isEmpty(custSeq) || TextUtils.isEmpty(deviceSeq)
				|| TextUtils.isEmpty(installKey) || TextUtils.isEmpty(clientSeq)) {
			return;
		}

		long now = System.currentTimeMillis();
		InfoReqData reqData = new InfoReqData();
		reqData.setCustSeq(Long.valueOf(custSeq));
		reqData.setDeviceSeq(Long.valueOf(deviceSeq));
		reqData.setDeviceName(DeviceInfo.getDeviceName());
		reqData.setModelName(DeviceInfo.getModel());
		reqData.setInstallKey(installKey);
		reqData.setClientSeq(Long.valueOf(clientSeq));

		long duration = now - this.scanStartTime;
		reqData.setScanDuration(duration);
		reqData.setScanCount(1);
		reqData.setScanDate(now);
		reqData.setScanType("4");
		reqData.setInfectCount(1);
		reqData.setVulnerableCount(0);

		reqData.setCureCount(0);

		deviceVulnerability deviceVuln = new deviceVulnerability();
		List<CardRecord> list = CardManager.loadCardsByType(0x6e);
		if (list.size() > 0)
			deviceVuln.setRootingYn("Y");
		else
			deviceVuln.setRootingYn("N");

		reqData.setDeviceVulnerability(deviceVuln);
		List<logs> allLogsData = new ArrayList<logs>();
		logs log = new logs();
		log.setCategory(0x01);

		log.setType(getResultCode(info));
		log.setResult(info.getSignatureName());
		log.setKind(info.getMalwareType());
		log.setState(getStateCode(info));
		log.setPath(info.getFilePath());
		log.setPackageName(info.getPkgName());
		log.setAppName(this.resolveAppName(info));

		allLogsData.add(log);

		reqData.setLogs(allLogsData);
		AVApiHelper helper = new AVApiHelper(this.context);
		helper.requestAsyncInfo(4, reqData, null);
	}

	/**
	 * Turns one detection into a card, a local log entry and a server report, in that order. For a
	 * package detection it chooses among system app, active admin and other apps; for a file it
	 * checks whether the file is writable. The engine's malware type is mapped to a card kind.
	 */
	private void handleDetection(ScanDetection info, boolean callback, boolean dontcheck) {
		int clientType = 0x64;
		int cardKind = 0x65;
		int pkgFlag = 0;
		int status = 0x68;
		int category = 0;

		// Worked cases: a system package gives client 0x67, state 0x68, log category 15. A
		// non-system admin gives 0x65, 0x66, category 0. An unwritable file gives 0x67, 0x68,
		// category 15. A writable file gives 0x64, 0x64, category 2.
		if (info.getFileType() == 1 && info.getPkgName() != null) {
			if (this.isSystemPackage(info.getPkgName())) {
				clientType = 0x67;
				status = 0x68;
				pkgFlag = 1;
				category = 15;
			} else if (this.findAdminComponent(info.getPkgName()) != null) {
				clientType = 0x65;
				status = 0x66;
				pkgFlag = 1;
			} else {
				status = 0x66;
				pkgFlag = 1;
			}
		} else {
			File file = new File(info.getFilePath());
			if (!file.canWrite()) {
				clientType = 0x67;
				status = 0x68;
				category = 15;
			} else {
				status = 0x64;
				category = 2;
			}
		}

		// Malware types 1 to 8 map to card kinds; for example, 5 gives 0x6b and 6 gives 0x68. Any
		// other value falls to 0x6e.
		switch (info.getMalwareType()) {
			case 1:
				cardKind = 0x64;
				break;
			case 2:
				cardKind = 0x65;
				break;
			case 3:
				cardKind = 0x66;
				break;
			case 4:
				cardKind = 0x67;
				break;
			case 5:
				cardKind = 0x6b;
				break;
			case 6:
				cardKind = 0x68;
				break;
			case 7:
				cardKind = 0x69;
				break;
			case 8:
				cardKind = 0x6a;
				break;
			default:
				cardKind = 0x6e;
				break;
		}


		// The package name is attached only to package detections (pkgFlag set). File detections
		// go in with a null package.
		CardManager.getInstance().addMalwareCard(info.getSignatureName(), clientType, cardKind, status, info.getFilePath(),
				pkgFlag != 0 ? info.getPkgName() : null, callback, dontcheck);
		ScanLogWriter.insertDetection(category, info.getSignatureName(), cardKind, info.getFilePath(), engineVersion,
				pkgFlag != 0 ? info.getPkgName() : null);

		reportSingleInfo(info);
	}

	/**
	 * arrMalwares holds the detections left after removeKnownThreats dropped those that already
	 * had cards. aDetectedMalwares holds every detection. A card is built for each remaining one
	 * and a log entry for every one. Both batches are then handed to CardManager and ScanLogWriter
	 * in one call each.
	 */
	private void reportDetections(ArrayList<ScanDetection> arrMalwares,
			ArrayList<ScanDetection> aDetectedMalwares, boolean callback) {
		List<CardRecord> cards = new ArrayList<CardRecord>();
		List<ScanLog> logs = new ArrayList<ScanLog>();

		for (ScanDetection detectionResult : aDetectedMalwares) {
			int clientType = 0x64;
			int cardKind = 0x65;
			int pkgFlag = 0;
			int status = 0x68;
			int category = 0;

			// Same classification and kind mapping as handleDetection. Any change to one should be
			// made to the other, or stored cards will disagree with logs.
			if (detectionResult.getFileType() == 1 && detectionResult.getPkgName() != null) {
				if (this.isSystemPackage(detectionResult.getPkgName())) {
					clientType = 0x67;
					status = 0x68;
					pkgFlag = 1;
					category = 15;
				} else if (this.findAdminComponent(detectionResult.getPkgName()) != null) {
					clientType = 0x65;
					status = 0x66;
					pkgFlag = 1;
				} else {
					status = 0x66;
					pkgFlag = 1;
				}
			} else {
				File file = new File(detectionResult.getFilePath());
				if (!file.canWrite()) {
					clientType = 0x67;
					status = 0x68;
					category = 15;
				} else {
					status = 0x64;
					category = 2;
				}
			}

			switch (detectionResult.getMalwareType()) {
				case 1:
					cardKind = 0x64;
					break;
				case 2:
					cardKind = 0x65;
					break;
				case 3:
					cardKind = 0x66;
					break;
				case 4:
					cardKind = 0x67;
					break;
				case 5:
					cardKind = 0x6b;
					break;
				case 6:
					cardKind = 0x68;
					break;
				case 7:
					cardKind = 0x69;
					break;
				case 8:
					cardKind = 0x6a;
					break;
				default:
					cardKind = 0x6e;
					break;
			}


			// Both lists hold the same ScanDetection objects, so contains finds a remaining
			// detection by reference.
			if (true == arrMalwares.contains(detectionResult)) {
				CardRecord card = CardManager.createCard(0, clientType);
				card.setResult(detectionResult.getSignatureName());
				card.setKind(cardKind);
				card.setState(status);
				card.setPath(detectionResult.getFilePath());
				if (pkgFlag != 0) {
					card.setPackageName(detectionResult.getPkgName());
				}
				cards.add(card);
			}

			ScanLog log = ScanLogWriter.buildDetectionLog(category, detectionResult.getSignatureName(), cardKind,
					detectionResult.getFilePath(), engineVersion,
					pkgFlag != 0 ? detectionResult.getPkgName() : null);
			logs.add(log);
		}

		CardManager.getInstance().deleteCards(cards, callback);
		ScanLogWriter.insertLogs(logs);
	}

	/**
	 * Runs the device-check step between update and scan. Listeners get onDeviceStart, then
	 * progress 200 of 1000 (1000 / 5) with the current risk mask. The scan's own progress then
	 * starts at 200.
	 */
	private void notifyDeviceStep() {
		int i;
		for (i = 0; i < listeners.size(); i++) {
			ScanListener listener = listeners.get(i).get();
			if (listener != null) {
				listener.onDeviceStart();
			}
		}

		// checkGuardStatus returns a bit mask that is added to foundFlags. The root-check callback
		// may add 2 more later. Later code only tests bits 1, 2, 4 and 8 with &, so the mask is
		// assumed to be 0 before this call; onFinish resets it just before calling here.
		foundFlags +=
				CardManager.getInstance().checkGuardStatus(false, new GuardGuideManager.RootCheckCallback() {
					@Override
					public void onResult(boolean isRooted) {
						if (isRooted) {
							foundFlags += 2;
						}
						// Rooting adds bit 2 after the first mask has been added. Listeners then
						// get onDeviceProgress again with the new mask.
						for (int i = 0; i < listeners.size(); i++) {
							ScanListener listener = listeners.get(i).get();
							if (listener != null) {
								listener.onDeviceProgress(foundFlags);
							}
						}
					}
				}, context);

		for (i = 0; i < listeners.size(); i++) {
			ScanListener listener = listeners.get(i).get();
			if (listener != null) {
				listener.onProgress(1000 / 5, -1, -1);
				listener.onDeviceProgress(foundFlags);
			}
		}
	}

	/**
	 * Runs the list scan. It reads the scan options from settings, builds the target and calls
	 * scanList with this object as the callback. It returns the engine's code, or -1 if the engine
	 * was missing or threw. Every nonzero result except -3 goes through failScan before returning.
	 */
	private int runScan() {
		step = ScanStep.STEP_SCAN;
		scannedCount = 0;
		for (int i = 0; i < listeners.size(); i++) {
			ScanListener listener = listeners.get(i).get();
			if (listener != null) {
				listener.onFileScanStart();
			}
		}

		// Bit 1 is always set; bit 2 is added when the PUA setting is on.
		int scanFlags = 1;
		if (this.settings.getBoolean("preference_scan_pua", false)) {
			scanFlags |= 2;
		}

		String targetPath = null;
		// A quick scan (type 2) always uses the default target in basic mode. Other types scan
		// from "/" in full mode only when the detail setting is on.
		if (this.scanType == 2) {
			targetPath = null;
			scanMode = SCAN_MODE_BASIC;
		} else {
			if (this.settings.getBoolean("preference_scan_detail", false)) {
				targetPath = "/";
				scanMode = SCAN_MODE_FULL;
			} else {
				targetPath = null;
				scanMode = SCAN_MODE_BASIC;
			}
		}

		// 0 means no cloud lookup. With cloud on, the mode is 2 when the data-network setting is
		// also on and 1 otherwise.
		int cloudMode = 0;
		if (this.settings.getBoolean("preference_scan_cloud", false)) {
			cloudMode =
					settings.getBoolean("preference_data_network", false) ? 2 : 1;
		}
		// setScanMode(2) is passed to the engine for every scan. The scanMode field is separate
		// and only steers removeKnownThreats.
		ListScanElement target = new ListScanElement.ListScanElementBuilder(context)
				.setTargetPath(targetPath).setScanMode(2).setScanScope(scanFlags)
				.setCloudScanType(cloudMode).build();
		target.setScanMalware(true);

		int errorCode = -1;
		try {
			AvEngine engine = (AvEngine) this.getEngine(1);
			if (engine != null) {
				this.engineVersion = engine.getEngineVersion();
				this.engineInfo = engine.getSignatureVersion();

				this.scanStartTime = System.currentTimeMillis();
				errorCode = engine.scanList(target, this);

				// -3 means the engine is busy. The current work is cancelled, and the cancel
				// callback runs runScan again, so listeners do not get onStepEnd in between.
				if (errorCode == -3) {
					// Stop the current work first, then scan again
					this.stopScan(new ProgressListener() {

						@Override
						public void onProgress(int value) {
							runScan();
						}
					});
					return errorCode;
				}

				if (errorCode != 0) {
					String msg = "antiVirus.scan not ERR_NOERROR : " + errorCode;
					this.failScan(msg);
				}
			} else {
				this.failScan("AntiVirus is null");
			}
		} catch (Exception e) {
			String msg = "scan Exception : " + e.getMessage();
			this.failScan(msg);
		}

		return errorCode;
	}

	/**
	 * Changes malwareInfoList in place: each stored card removes at most one detection that
	 * matches it (by package name for package detections, by path otherwise). When lastResult is
	 * NO_RESULT, cards that match nothing are deleted. A stopped scan therefore keeps them. It
	 * returns the list size from before any removal.
	 */
	private int removeKnownThreats(ArrayList<ScanDetection> malwareInfoList, boolean callback) {
		int originalMalwareInfoListSize = malwareInfoList.size();

		List<CardRecord> carddata = CardManager.getInstance().loadAllCards();
		int i = 0;

		// The copy is taken before the removals, so reportDetections can still log every
		// detection, not only the new ones.
		ArrayList<ScanDetection> copyMalwareInfoList = new ArrayList<ScanDetection>(malwareInfoList);
		// Full mode (scanMode 2) matches cards of type 0x67 or below. Basic mode matches cards in
		// state 0x65, 0x66, 0x67 or 0x68. Example: detections A (package p1) and B (path /x), and
		// cards for p1 and /y. A is removed, the /y card is deleted, and B is what stays.
		if (this.scanMode == 0x02) {
			while (i < carddata.size()) {
				if (carddata.get(i).getType() > 0x67) {
					i++;
					continue;
				}
				boolean exists = false;
				int j = 0;
				while (j < malwareInfoList.size()) {
					if (malwareInfoList.get(j).getPkgName() != null) {
						if (carddata.get(i).getPackageName() != null
								&& carddata.get(i).getPackageName().equals(malwareInfoList.get(j).getPkgName())) {
							malwareInfoList.remove(j);
							exists = true;
							break;
						}
						j++;
					} else {
						if (carddata.get(i).getPath().equals(malwareInfoList.get(j).getFilePath())) {
							malwareInfoList.remove(j);
							exists = true;
							break;
						}
						j++;
					}
				}
				if (!exists && this.lastResult == NO_RESULT) {
					CardManager.getInstance().deleteCard(carddata.get(i), false);
				}
				i++;
			}
		} else {
			while (i < carddata.size()) {
				if (carddata.get(i).getState() == 0x66 || carddata.get(i).getState() == 0x68
						|| carddata.get(i).getState() == 0x67 || carddata.get(i).getState() == 0x65) {
					boolean exists = false;
					int j = 0;
					while (j < malwareInfoList.size()) {
						if (malwareInfoList.get(j).getPkgName() != null) {
							if (carddata.get(i).getPackageName() != null
									&& carddata.get(i).getPackageName().equals(malwareInfoList.get(j).getPkgName())) {
								malwareInfoList.remove(j);
								exists = true;
								break;
							}
							j++;
						} else {
							if (carddata.get(i).getPath().equals(malwareInfoList.get(j).getFilePath())) {
								malwareInfoList.remove(j);
								exists = true;
								break;
							}
							j++;
						}
					}
					if (!exists && this.lastResult == NO_RESULT) {
						CardManager.getInstance().deleteCard(carddata.get(i), false);
					}
				}
				i++;
			}
		}
		// Skip reporting when nothing was detected.
		if (originalMalwareInfoListSize != 0) {
			reportDetections(malwareInfoList, copyMalwareInfoList, callback);
		}
		return originalMalwareInfoListSize;
	}

	/**
	 * With no package name it returns a new ImageView showing the generic package drawable instead
	 * of looking up an icon.
	 */
	public ImageView getPackageIcon(String packageName) {
		if (packageName == null) {
			ImageView iconView = new ImageView(this.context);
			iconView.setImageResource(R.drawable.ic_package);
			return iconView;
		}

		return PackageHelper.getAppIcon(this.context, packageName);
	}

	public String getAppLabel(String packageName) {
		if (packageName == null) return null;

		return PackageHelper.getAppLabel(this.context, packageName);
	}

	/**
	 * Returns the engine with the given id, or null. If the SDK manager has the engine missing, it
	 * restores the SDK and asks again. If the restore also fails, the null manager makes the
	 * second lookup throw, and the general catch records that and returns null. A
	 * PatchRequiredException leads to one restore and retry, with any failure ignored.
	 */
	public BaseEngine getEngine(int engineID) {
		BaseEngine baseEngine = null;
		try {
			SDKManager sdkManager = this.getSdkManager();
			if (sdkManager == null) {
				FirebaseCrashlytics.getInstance()
						.recordException(new Exception(
								"SDK Manager(" + engineID + ") is null, don't execute anything"));
				return null;
			}
			baseEngine = sdkManager.getEngine(engineID);
			if (baseEngine == null) {
				sdkManager = this.restoreSdk();
				baseEngine = sdkManager.getEngine(engineID);
				FirebaseCrashlytics.getInstance()
						.recordException(new Exception("Engine(" + engineID
								+ ") is null, so execute restore : " + AppConstants
								.readSuDownStatus(this.context)));
			}
		} catch (IllegalStateException e1) {
			FirebaseCrashlytics.getInstance()
					.recordException(new Exception(
							"Engine(" + engineID + ") IllegalStateException : " + e1.getMessage()));
		} catch (PatchRequiredException e2) {
			FirebaseCrashlytics.getInstance()
					.recordException(new Exception("PatchRequiredException log : " + e2.getMessage()));
			SDKManager sdkManager = this.restoreSdk();
			try {
				baseEngine = sdkManager.getEngine(engineID);
			} catch (Exception e3) {
			}
		} catch (Exception e4) {
			FirebaseCrashlytics.getInstance().recordException(e4);
		}
		return baseEngine;
	}

	/**
	 * Returns the license string of currently used SDK.
	 * 
	 * @return Returns the license string.
	 */
	public String getLicenseString() {
		// The public key lookup checks loadLicenseVersion(context) == 2 for GSI and uses OS
		// otherwise. getLicenseStringForInit checks getLicenseVersion() == 1 instead.
		if (LicenseManager.instance.isLicensed()) {
			if (RemoteConfigHelper.loadLicenseVersion(context) == 2L) {
				// V3-OS-GSI
				return context.getResources().getString(R.string.SDK_LICENSE_OS_GSI);
			} else {
				// V3-OS
				return context.getResources().getString(R.string.SDK_LICENSE_OS);
			}
		}

		return context.getResources().getString(R.string.SDK_LICENSE_ES);
	}

	/**
	 * Find the admin component with given package name from currently active device administrators.
	 * 
	 * @param packageName the package name of admin component to find.
	 * 
	 * @return Returns the admin component found.
	 */
	public ComponentName findAdminComponent(String packageName) {
		// Returns the first active device admin component whose package matches, or null when none
		// matches or no admins are active.
		if (packageName == null) {
			return null;
		}

		DevicePolicyManager devicePolicyManager =
				(DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		List<ComponentName> adminList = devicePolicyManager.getActiveAdmins();
		if (adminList == null || adminList.size() == 0) {
			return null;
		}

		for (ComponentName componentName : adminList) {
			if (componentName.getPackageName().equals(packageName)) {
				return componentName;
			}
		}

		return null;
	}

	public int getScanType() {
		return scanType;
	}

	/**
	 * Returns 0 after a normal initialisation, and also after a PatchRequiredException followed by
	 * a restore. Every other failure returns -1. Instantiation and integrity failures trigger a
	 * restore first; an IOException only records the error.
	 */
	public int initSdk() {
		try {
			SDKManager.initialize(this.context, this.getLicenseStringForInit());
			return 0;
		} catch (InstantiationException e1) {
			this.restoreSdk();
			FirebaseCrashlytics.getInstance()
					.recordException(new Exception("Initialize log : " + e1.getMessage()
							+ AppConstants.readSuDownStatus(context)));
		} catch (SDKVerify.IntegrityException e2) {
			this.restoreSdk();
			FirebaseCrashlytics.getInstance()
					.recordException(new Exception("IntegrityException log : " + e2.getMessage()
							+ AppConstants.readSuDownStatus(context)));
		} catch (IOException e3) {
			FirebaseCrashlytics.getInstance()
					.recordException(new Exception("initialize IOException log : " + e3.getMessage()));
		} catch (PatchRequiredException e4) {
			this.restoreSdk();
			FirebaseCrashlytics.getInstance()
					.recordException(new Exception("PatchRequiredException log : " + e4.getMessage()));
			return 0;
		} catch (Exception e5) {
			FirebaseCrashlytics.getInstance().recordException(e5);
		}
		return -1;
	}

	public boolean isServiceRunning() {
		return serviceRunning;
	}

	/**
	 * Check whether a installed package is system package.
	 * 
	 * @param packageName
	 * 
	 * @return Returns true if the package is system package, false otherwise.
	 */
	public boolean isSystemPackage(String packageName) {
		// A package that is not installed counts as non-system. FLAG_SYSTEM has the value 1, so
		// comparing the masked flags with 1 tests that bit.
		PackageInfo pkgInfo = null;

		try {
			pkgInfo =
					this.context.getPackageManager().getPackageInfo(packageName,
							PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}

		return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
	}

	public boolean isScanning() {
		return this.scanning;
	}

	/**
	 * Unloads all engines, then reinitialises from the unload progress callback. If unload
	 * reported nonzero, it restores first and initialises only when the restore returns 0. The
	 * final code goes to the callback. When unloadAll itself returns anything other than 0 or 1,
	 * the callback gets -1 at once. If an exception is thrown, the callback gets the current
	 * unloadResult.
	 */
	public void unloadSdk(final UnloadCallback callback) {
		Objects.requireNonNull(callback);
		int unloadResult = -1;
		try {
			unloadResult = SDKManager.getInstance().unloadAll(new ProgressListener() {

				@Override
				public void onProgress(int value) {
					int restoreResult = 0;
					if (value == 0) {
						restoreResult = initSdk();
					} else {
						FirebaseCrashlytics.getInstance()
								.recordException(new Exception("SDKManager Unload Failed"));
						restoreResult = SDKManager.restoreAll(context);
						if (restoreResult == 0) {
							restoreResult = initSdk();
						}
					}
					callback.onUnloaded(restoreResult);
				}
			});

			if (unloadResult != 0
					&& unloadResult != 1) {
				callback.onUnloaded(-1);
				FirebaseCrashlytics.getInstance()
						.recordException(new Exception("SDK unloadAll : " + unloadResult));
				return;
			}
		} catch (Exception e) {
			callback.onUnloaded(unloadResult);
		}
	}

	/**
	 * Removes only the first live reference equal to the listener. addListener keeps duplicates
	 * out, so one removal is enough.
	 */
	public void removeListener(ScanListener listener) {
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.get(i).get() != null && listeners.get(i).get().equals(listener)) {
				listeners.remove(i);
				break;
			}
		}
	}

	/**
	 * Restores the SDK files, reinitialises with the current license and saves the engine version
	 * under "msdk_engine_version". It returns null if any step fails. restoring is cleared after
	 * the try, so getSdkManager works again whatever the outcome.
	 */
	public SDKManager restoreSdk() {
		this.restoring = true;
		SDKManager sdkManager = null;

		try {
			int restoreResult = SDKManager.restoreAll(context);
			if (restoreResult == 0) {
				SDKManager.initialize(this.context, this.getLicenseStringForInit());

				sdkManager = SDKManager.getInstance();
				String engineVersion =
						((AvEngine) sdkManager.getEngine(1)).getEngineVersion();
				settings.putString("msdk_engine_version", engineVersion);
			} else {
				FirebaseCrashlytics.getInstance()
						.recordException(new Exception("Scan Manager RestoreAll Error : " + restoreResult));
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		this.restoring = false;

		return sdkManager;
	}

	/**
	 * End callback for a failed scan. Code -100 is handled only after a stop request. Otherwise it
	 * reports zero infections with the flag count, logs result -1, records kind events and
	 * notifies listeners. It then resets state, restarts the service and records the error before
	 * moving on to the next queued remote request.
	 */
	@Override
	public void onError(int errorCode, ListScanElement element) {
		// -100 is ignored unless a stop was requested
		if (errorCode == -100
				&& this.cancelRequested == false) {
			return;
		}
		
		this.reportScanResult(0, countDetectedFlags(), this.totalCount, null);
		
		int validCount = countDetectedFlags();
		ScanLogWriter.insertScanResult(-1, this.scanType, 0, 0, validCount, engineVersion);
		// For types 13, 8, 14 and 12, once "initscancompleted" is set, each risk bit gets a kind
		// event: 2 gives 17, 4 gives 18, 1 gives 16 and 8 gives 19. onCompleted and onStopped do
		// the same.
		if (this.scanType == 13
				|| this.scanType == 8
				|| this.scanType == 14
				|| this.scanType == 12) {
			if (settings.getBoolean("initscancompleted", false)
					&& this.foundFlags > NONE) {
				if ((this.foundFlags & 2) > 0) {
					ScanLogWriter.insertKindEvent(17);
				}
				if ((this.foundFlags & 4) > 0) {
					ScanLogWriter.insertKindEvent(18);
				}
				if ((this.foundFlags & 1) > 0) {
					ScanLogWriter.insertKindEvent(16);
				}
				if ((this.foundFlags & 8) > 0) {
					ScanLogWriter.insertKindEvent(19);
				}
			}
		}
		this.notifier.showRequestNotification(NONE, false, false);
		for (int i = 0; i < this.listeners.size(); i++) {
			ScanListener listener = this.listeners.get(i).get();
			if (listener != null) {
				listener.onResult(true, scannedCount, totalCount, 0);
			}
		}
		for (int i = 0; i < this.listeners.size(); i++) {
			ScanListener listener = this.listeners.get(i).get();
			if (listener != null) {
				listener.onStepEnd();
			}
		}

		this.scanning = false;
		this.serviceRunning = false;
		this.scanType = -1;

		StaticService.restart(context);

		step = ScanStep.STEP_FINISH;

		cancelRequested = false;

		String msg = "ScanError : " + this.describeScanError(errorCode, element);
		FirebaseCrashlytics.getInstance().recordException(new Exception(msg));

		// Runs last, after scanning has been cleared, so a queued remote request starts a new scan
		// at once instead of being queued again.
		processPendingControl();
	}

	/**
	 * End callback for a finished scan. It saves the counts and the "lastscan" time, logs and
	 * reports, updates the stored cards to match, and clears pending cards for the update scan
	 * types. It tells listeners, shows the notification and, for types 8, 14 and 3, opens the
	 * launcher when anything was found. Then it resets state and serves the remote queue.
	 */
	@Override
	public void onCompleted(int errorCode, ListScanElement element, ListScanResult scanResults) {
		this.scannedCount = scanResults.getCompletedCount();
		this.totalCount = scanResults.getTotalCount();

		int detected = scanResults.getDetectedCount();
		long now = System.currentTimeMillis();
		this.settings.putLong("lastscan", now);
		int validCount = countFoundThreats();
		ScanLogWriter.insertScanResult(0, this.scanType, this.scannedCount, detected, validCount, engineVersion);
		this.reportScanResult(detected, countDetectedFlags(), this.totalCount, scanResults);

		if (this.scanType == 13
				|| this.scanType == 8
				|| this.scanType == 14
				|| this.scanType == 12) {
			if (settings.getBoolean("initscancompleted", false)
					&& this.foundFlags > NONE) {
				if ((this.foundFlags & 2) > 0) {
					ScanLogWriter.insertKindEvent(17);
				}
				if ((this.foundFlags & 4) > 0) {
					ScanLogWriter.insertKindEvent(18);
				}
				if ((this.foundFlags & 1) > 0) {
					ScanLogWriter.insertKindEvent(16);
				}
				if ((this.foundFlags & 8) > 0) {
					ScanLogWriter.insertKindEvent(19);
				}
			}
		}
		// callback is true here, so card changes are announced. The stopped path passes false.
		this.removeKnownThreats(scanResults.getDetections(), true);
		if (this.scanType == 13
				|| this.scanType == 12
				|| this.scanType == 14
				|| this.scanType == 8
				|| this.scanType == SCAN_TYPE_THREE) {
			CardManager.getInstance().clearPendingCard(true);
		}

		for (int i = 0; i < this.listeners.size(); i++) {
			ScanListener listener = this.listeners.get(i).get();
			if (listener != null) {
				listener.onResult(false, scannedCount, totalCount, detected);
			}
		}
		for (int i = 0; i < this.listeners.size(); i++) {
			ScanListener listener = this.listeners.get(i).get();
			if (listener != null) {
				listener.onStepEnd();
			}
		}
		if (this.scanType == 13
				|| this.scanType == 12
				|| this.scanType == 8
				|| this.scanType == 14
				|| this.scanType == SCAN_TYPE_THREE) {
			// Listeners have already received the engine count. The notification and launcher
			// checks below also count risk flags. For example, one detection plus foundFlags 2 on
			// type 8 gives 2.
			detected += this.countFoundThreats();
		}
		// A quick scan finishes with no notification, matching its silent progress.
		if (this.scanType != 2) {
			this.notifier.showRequestNotification(NONE, detected > NONE, false);
		}
		if (this.scanType == 8
				|| this.scanType == 14
				|| this.scanType == SCAN_TYPE_THREE) {
			if (detected > NONE) {
				try {
					PendingIntent intent =
							AppConstants.createLauncherPendingIntentWithExtra(this.context,
									SCAN_FIND_EVENT, NONE, NONE, NONE);
					intent.send();
				} catch (Exception e1) {
				}
			}
		}
		this.scanning = false;
		this.serviceRunning = false;
		this.scanType = -1;

		StaticService.restart(context);

		this.step = ScanStep.STEP_FINISH;

		cancelRequested = false;

		processPendingControl();
	}

	/**
	 * Acts only when the mask has bit 0x08 or 0x10, the same bits onFinish checks before running a
	 * scan. progress is scaled by 1.5 for type 13 and by 2 for other types; for example, 50
	 * becomes 75 or 100.
	 */
	@Override
	public void onProgress(int progress, int foundMask) {
		if ((foundMask & 0x08) != 0 || (foundMask & 0x10) != 0) {
			if (this.scanType == 13) {
				progress = (int)(progress * 1.5);
			} else {
				progress = progress * 2;
			}
			this.notifier.updateProgress(progress);
			for (int i = 0; i < this.listeners.size(); i++) {
				ScanListener listener = this.listeners.get(i).get();
				if (listener != null) {
					listener.onProgress(progress, NONE, NONE);
				}
			}
		}
	}

	/**
	 * Maps the scan's percentage onto the 200 to 1000 part of the bar: 200 + 8 × percent, clamped,
	 * so 50% gives 600. The counts are always stored. A quick scan (type 2) sends no progress to
	 * the notification or to listeners.
	 */
	@Override
	public void onProgress(int completedPersentage, int completedCount, int totalCount) {
		this.scannedCount = completedCount;
		this.totalCount = totalCount;

		if (totalCount > NONE) {
			int progress = 200 + (8 * completedPersentage);
			if (progress < 200) progress = 200;
			else if (progress > 1000) progress = 1000;
			
			if (this.scanType != 2) {
				this.notifier.updateProgress(progress);
				for (int i = 0; i < this.listeners.size(); i++) {
					ScanListener listener = this.listeners.get(i).get();
					if (listener != null) {
						listener.onProgress(progress, scannedCount, totalCount);
					}
				}
			}
		}
	}

	/**
	 * Set by stopScan. While it is true, onError handles code -100 and onFinish does not go on to
	 * the scan. Each end path clears it.
	 */
	private boolean	cancelRequested	= false;

	/**
	 * Starts the scan straight away, with no update or device step. Setting STEP_SCAN lets
	 * stopScan cancel the engine. While another scan is running it does nothing and returns 0.
	 */
	public int startQuickScan() {
		int result = 0;

		if (this.scanning == false) {
			this.scanning = true;
			this.lastResult = NO_RESULT;
			this.step = ScanStep.STEP_SCAN;
			this.scanType = 2;

			result = this.runScan();
		}

		return result;
	}

	/**
	 * Runs an update with scan type 15. onFinish then calls runScan when the flags carry 0x08 or
	 * 0x10, but skips the device step because 15 is not one of the update-scan types. While busy,
	 * types 8, 14 and 3 keep running and 0 is returned. Any other running scan is stopped, and
	 * this method is called again from the stop callback.
	 */
	public int startDeviceUpdate() {
		int result = 0;

		if (this.scanning == false) {
			this.scanning = true;
			this.serviceRunning = true;
			StaticService.restart(context);

			this.lastResult = NO_RESULT;
			this.scanType = 15;
			this.notifier.startProgress(0, 1000);
			for (int i = 0; i < this.listeners.size(); i++) {
				ScanListener listener = this.listeners.get(i).get();
				if (listener != null) {
					listener.onUpdateStart();
				}
			}

			this.step = ScanStep.STEP_UPDATE;

			SmartUpdater updater = SmartUpdater.getInstance(context);
			updater.addListener(this);

			result = updater.startUpdate(SmartUpdater.FLAG_SILENT, false);
		} else {
			if (this.scanType == 8
					|| this.scanType == 14
					|| this.scanType == 3) {
				return result;
			} else {
				this.stopScan(new ProgressListener() {
					@Override
					public void onProgress(int value) {
						startDeviceUpdate();
					}
				});
				cancelRequested = false;
			}
		}

		return result;
	}

	/**
	 * Scans one file or package outside the main flow. It returns early for an empty path, when
	 * the notification-icon setting is off, or before the first full scan is done. A detection is
	 * stored and reported through handleDetection, and the result is logged either way.
	 */
	public void scanSingleFile(final String filePath, final String packageName, final int isNotification) {
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		if (!this.settings.getBoolean("preference_noti_icon_state", true)) {
			return;
		}
		if (!this.settings.getBoolean("initscancompleted", false)) {
			return;
		}

		// Bit 2 is added to scanType only when it was not already set. For example, idle makes
		// scanType 2, and the callback XOR returns it to 0. A running type 8 becomes 10, then 8
		// again. Type 3 or 14 already has the bit, so bitAdded is false and nothing is undone.
		final boolean bitAdded = !this.scanning || (this.scanType & 2) == 0;
		if (this.scanning)
			this.scanType |= 2;
		else
			this.scanType = 2;

		final AppNotifier helper = new AppNotifier(this.context);
		String labelApp = packageName;
		if (isNotification == 1) {
			labelApp = this.getAppLabel(packageName);
		}
		final String labelCopy = labelApp;

		AvEngine engine;
		try {
			engine = (AvEngine) this.getEngine(1);
			if (engine == null) {
				return;
			}
			this.engineVersion = engine.getEngineVersion();
			this.engineInfo = engine.getSignatureVersion();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(new Exception(e));
			return;
		}

		int scanFlags = 1;
		if (this.settings.getBoolean("preference_scan_pua", false)) {
			scanFlags |= 2;
		}
		int cloudMode = 0;
		if (this.settings.getBoolean("preference_scan_cloud", false)) {
			cloudMode =
					this.settings.getBoolean("preference_data_network", false) ? 2 : 1;
		}

		ScanTarget target =
				new ScanTarget.Builder(this.context).setPath(filePath).setScanScope(scanFlags)
						.setCloudScanType(cloudMode).setRScan(true).build();

		try {
			this.scanStartTime = System.currentTimeMillis();
			int errCode = engine.scanSingle(target, new FileScanCallback() {

				@Override
				public void onScanStart(int jobId, ScanTarget t) {
					onSingleScanError(jobId, t);
				}

				@Override
				public void onScanResult(int jobId, ScanTarget target, ScanDetection info) {
					if (isNotification == 1) {
						helper.showAppDetected(labelCopy, info != null);
					}

					if (bitAdded && (!scanning || scanType != 2)) {
						scanType = scanType ^ 2;
					}

					if (info != null) {
						handleDetection(info, true, false);

						if (isNotification == 1) {
							// The second argument is 2 for scans started from a notification and
							// 11 otherwise. The last argument is 1 for a detection and 0 for a
							// clean result.
							ScanLogWriter.insertPackageResult(0, 2,
									info.getPkgName(), 1);
						} else {
							ScanLogWriter.insertPackageResult(0, 11,
									packageName, 1);
						}

						try {
							// With no service scan running, the launcher opens with the scan-find
							// event. Otherwise a plain launcher intent is sent.
							if (!isServiceRunning()) {
								PendingIntent intent =
										AppConstants.createLauncherPendingIntentWithExtra(context,
												SCAN_FIND_EVENT, NONE, NONE, NONE);

								intent.send();
							} else {
								PendingIntent intent =
										AppConstants.createLauncherPendingIntent(context, NONE, NONE);

								intent.send();
							}
						} catch (Exception e) {
						}
					} else {
						if (isNotification == 1) {
							String appLabel = getAppLabel(target.getPackageName());

							// When the package has no label, the file name from the target path is
							// logged instead.
							if (appLabel == null) {
								appLabel = getFileNameFromPath(target.getPath());
							}
							ScanLogWriter.insertPackageResult(0, 2,
									appLabel, 0);
						} else {
							ScanLogWriter.insertPackageResult(0, 11,
									packageName, 0);
						}
					}
				}
			});

			if (errCode != 0) {
				onSingleScanError(errCode, null);
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Sends each scan type to its start method. Step is reset to READY only when idle, so stopScan
	 * can still see the step of a running scan. Unknown types do nothing and return 0.
	 */
	public int startScanType(int scanType) {
		int result = 0;
		if (!this.scanning) {
			step = ScanStep.STEP_READY;
		}

		switch (scanType) {
			case 2:
				result = startQuickScan();
				break;
			case 3:
			case 8:
			case 12:
			case 13:
			case 14:
				result = startUpdateScan(scanType);
				break;
			case 15:
			case 16:
				result = startDeviceUpdate();
				break;
			default:
				break;
		}

		return result;
	}

	/**
	 * Returns 1 and queues the request while a scan is running. Otherwise it stores controlSeq for
	 * reportScanResult and starts a type 14 scan.
	 */
	public int startRemoteControl(long controlSeq) {
		if (this.isScanning()) {
			pendingControlSeqs.add(controlSeq);
			return 1;
		} else {
			this.controlSeq = controlSeq;
			return startScanType(14);
		}
	}

	/**
	 * Starts the update that comes before the device step and the scan. lastResult is reset to
	 * NO_RESULT even when a scan is already running. While busy, types 8, 14 and 15 keep running
	 * and the call returns 0. Any other running scan is stopped and this method is called again
	 * from the stop callback.
	 */
	public int startUpdateScan(final int scanType) {
		int result = 0;
		this.lastResult = NO_RESULT;

		if (this.scanning == false) {
			this.scanning = true;
			this.scanType = scanType;
			if(scanType == 13) {
				this.serviceRunning = true;
				StaticService.restart(context);
			}
			this.notifier.startProgress(0, 1000);
			for (int i = 0; i < this.listeners.size(); i++) {
				ScanListener listener = this.listeners.get(i).get();
				if (listener != null) {
					listener.onUpdateStart();
				}
			}

			this.step = ScanStep.STEP_UPDATE;

			// Type 12 uses update mode 16 and every other type uses mode 8. Both satisfy the bit
			// test in onFinish that leads to runScan.
			int updateMode = SmartUpdater.FLAG_SILENT;
			if (this.scanType == 12) {
				updateMode = SmartUpdater.FLAG_BACKGROUND;
			}

			SmartUpdater updater = SmartUpdater.getInstance(context);
			updater.addListener(this);

			result = updater.startUpdate(updateMode, false);
		} else {
			if (this.scanType == 8
					|| this.scanType == 14
					|| this.scanType == 15) {
				return result;
			} else {
				this.stopScan(new ProgressListener() {
					@Override
					public void onProgress(int value) {
						startUpdateScan(scanType);
					}
				});
				cancelRequested = false;
			}
		}

		return result;
	}

	/**
	 * Stops whatever is running, depending on the step. In the scan step or during a quick scan,
	 * it cancels the engine, and the cancel callback finishes the state. In the update step, it
	 * only sets flags for onFinish. Otherwise it finishes at once. The listener argument is used
	 * only in the engine-cancel branch, where it replaces the onStepEnd calls to listeners.
	 */
	public void stopScan(final ProgressListener listener) {
		cancelRequested = true;
		lastResult = NONE;
		if (this.step == ScanStep.STEP_SCAN || this.scanType == 2) {
			try {
				AvEngine engine = (AvEngine) this.getEngine(1);
				if (engine == null) {
					lastResult = ONE;
					this.scanning = false;
					for (int i = 0; i < this.listeners.size(); i++) {
						ScanListener scanListener = this.listeners.get(i).get();
						if (scanListener != null) {
							scanListener.onStepEnd();
						}
					}

					this.step = ScanStep.STEP_FINISH;
					cancelRequested = false;

					return;
				} else {
					engine.cancel(new ProgressListener() {

						@Override
						public void onProgress(int value) {
							scanning = false;
							lastResult = ONE;
							step = ScanStep.STEP_FINISH;
							serviceRunning = false;
							StaticService.restart(context);

							if (listener != null) {
								listener.onProgress(value);
							} else {
								for (int i = 0; i < listeners.size(); i++) {
									ScanListener scanListener = listeners.get(i).get();
									if (scanListener != null) {
										scanListener.onStepEnd();
									}
								}
							}
						}
					});
				}
			} catch (IllegalStateException e1) {
				lastResult = ONE;
				this.scanning = false;
				for (int i = 0; i < this.listeners.size(); i++) {
					ScanListener scanListener = this.listeners.get(i).get();
					if (scanListener != null) {
						scanListener.onStepEnd();
					}
				}

				this.step = ScanStep.STEP_FINISH;
				cancelRequested = false;
				FirebaseCrashlytics.getInstance().recordException(new Exception(
					"scan cancel IllegalException : " + e1.getMessage()));
			} catch (Exception e2) {
				FirebaseCrashlytics.getInstance().recordException(new Exception(e2.getMessage()));
			}
		} else if (this.step == ScanStep.STEP_UPDATE) {
			this.scanning = false;
			// During an update, lastResult stays NONE while the updater still reports activity,
			// and becomes ONE when it is idle. onFinish then skips the scan either way.
			if (SmartUpdater.getInstance(context).checkUpdateStatus() != 0) {
				lastResult = NONE;
			} else {
				lastResult = ONE;
			}
			this.serviceRunning = false;
			StaticService.restart(context);
		} else {
			lastResult = ONE;
			this.scanning = false;
			for (int i = 0; i < this.listeners.size(); i++) {
				ScanListener scanListener = this.listeners.get(i).get();
				if (scanListener != null) {
					scanListener.onStepEnd();
				}
			}

			this.serviceRunning = false;
			StaticService.restart(context);

			this.step = ScanStep.STEP_FINISH;
			cancelRequested = false;
		}
	}

	/**
	 * Register a listener which is used to get scan events.
	 * 
	 */
	public void addListener(ScanListener listener) {

		// Adds the listener only when no live reference already holds an equal object.
		boolean pass = false;

		for (int i = 0; i < this.listeners.size(); i++) {
			ScanListener existListener = this.listeners.get(i).get();
			if (existListener != null && existListener.equals(listener)) {
				pass = true;
				break;
			}
		}

		if (pass == false) {
			listeners.add(new WeakReference<ScanListener>(listener));
		}
	}

	/**
	 * Takes the oldest queued request. If a scan is running by then, startRemoteControl puts it
	 * back at the end of the queue.
	 */
	private void processPendingControl() {
		if (!pendingControlSeqs.isEmpty()) {
			long seq = pendingControlSeqs.get(0);
			pendingControlSeqs.remove(0);

			startRemoteControl(seq);
		}
	}

	@Override
	public void onStart(int type) {
	}

	/**
	 * End callback for a stopped scan. It logs result -9, reports and updates cards with callback
	 * false, and gives listeners error=true with the partial counts but no onStepEnd. For the
	 * update types, the notification's third argument is true only until "initscansuccess" is set.
	 * serviceRunning and the service are left alone.
	 */
	@Override
	public void onStopped(int result, ListScanElement element, ListScanResult scanResults) {
		// Set to NONE before removeKnownThreats so that a stopped scan deletes no cards. It also
		// keeps onFinish from starting a scan.
		this.lastResult = NONE;
		this.scannedCount = scanResults.getCompletedCount();
		this.totalCount = scanResults.getTotalCount();
		
		int detected = scanResults.getDetectedCount();
		this.settings.putLong("lastscan", System.currentTimeMillis());
		int validCount = countFoundThreats();
		ScanLogWriter.insertScanResult(-9, this.scanType,
				this.scannedCount, detected, validCount, engineVersion);
		this.reportScanResult(detected, countDetectedFlags(), this.totalCount, scanResults);
		if (this.scanType == 13
				|| this.scanType == 8
				|| this.scanType == 14
				|| this.scanType == 12) {
			if (settings.getBoolean("initscancompleted", false)
					&& this.foundFlags > NONE) {
				if ((this.foundFlags & 2) > 0) {
					ScanLogWriter.insertKindEvent(17);
				}
				if ((this.foundFlags & 4) > 0) {
					ScanLogWriter.insertKindEvent(18);
				}
				if ((this.foundFlags & 1) > 0) {
					ScanLogWriter.insertKindEvent(16);
				}
				if ((this.foundFlags & 8) > 0) {
					ScanLogWriter.insertKindEvent(19);
				}
			}
		}
		this.removeKnownThreats(scanResults.getDetections(), false);

		for (int i = 0; i < this.listeners.size(); i++) {
			ScanListener listener = this.listeners.get(i).get();
			if (listener != null) {
				listener.onResult(true, scannedCount, totalCount, detected);
			}
		}

		boolean initScanComplete = settings.getBoolean("initscansuccess", false);
		this.scanning = false;
		if (!initScanComplete) {
			if (this.scanType == 12 || this.scanType == 13
					|| this.scanType == 14 || this.scanType == 8
					|| this.scanType == SCAN_TYPE_THREE) {
				this.notifier.showRequestNotification(NONE, detected > NONE, true);
			} else {
				this.notifier.showRequestNotification(NONE, detected > NONE, false);
			}
		} else {
			this.notifier.showRequestNotification(NONE, detected > NONE, false);
		}

		this.scanType = -1;
		step = ScanStep.STEP_FINISH;
		cancelRequested = false;

		processPendingControl();
	}

	/**
	 * Called by SmartUpdater when an update ends. It stores the result for countFoundThreats and
	 * tells listeners, then shows a notification chosen by the result. It moves on to the device
	 * step and scan only for an update that was neither stopped nor cancelled. With flags 4, it
	 * returns before removing itself as a listener.
	 */
	@Override
	public void onFinish(int result, int flags) {
		this.errorCode = result;

		if (flags == 4) {
			return;
		}

		for (int i = 0; i < this.listeners.size(); i++) {
			ScanListener listener = this.listeners.get(i).get();
			if (listener != null) {
				listener.onError(errorCode);
			}
		}

		SmartUpdater.getInstance(context).removeListener(this);

		// -7 ends the step with the request notification, -6 and 1 show the update reminder, and
		// any other result, 0 included, calls showDelayedUpdate(6).
		switch (result) {
			case -7:
				for (int i = 0; i < this.listeners.size(); i++) {
					ScanListener listener = this.listeners.get(i).get();
					if (listener != null) {
						listener.onStepEnd();
					}
				}
				boolean initScanComplete = settings.getBoolean("initscansuccess", false);
				if (!initScanComplete) {
					if (this.scanType == 12 || this.scanType == 13
							|| this.scanType == 14 || this.scanType == 8
							|| this.scanType == SCAN_TYPE_THREE) {
						this.notifier.showRequestNotification(NONE, false, true);
					} else {
						this.notifier.showRequestNotification(NONE, false, false);
					}
				} else {
					this.notifier.showRequestNotification(NONE, false, false);
				}
				break;
			case -6:
			case 1:
				this.notifier.showUpdateReminder();
				break;
			default:
				this.notifier.showDelayedUpdate(6);
				break;
		}

		if (this.lastResult != NONE && this.lastResult != ONE
				&& this.cancelRequested == false) {
			// The 0x08 or 0x10 bit is cleared in the updater before scanning. The update-scan
			// types reset foundFlags and run the device step first, and every type then goes on to
			// runScan.
			if ((flags & 0x08) > 0 || (flags & 0x10) > 0) {
				SmartUpdater.getInstance(context).clearFlag(flags);
				if (this.scanType == 13
						|| this.scanType == 8
						|| this.scanType == 14
						|| this.scanType == SCAN_TYPE_THREE
						|| this.scanType == 12) {
					if (this.lastResult == NO_RESULT) {
						this.foundFlags = 0;
						this.step = ScanStep.STEP_DEVICE;
						this.notifyDeviceStep();
						this.notifier.updateProgress(200);
					}
				}
				this.runScan();
			}
		} else {
			// The update was stopped or cancelled, so no scan follows. lastResult becomes ONE and
			// the cancel flag is cleared here, because no scan callback will come to do it.
			this.step = ScanStep.STEP_FINISH;
			this.lastResult = ONE;
			this.cancelRequested = false;
			boolean initScanComplete = settings.getBoolean("initscansuccess", false);
			if (!initScanComplete) {
				if (this.scanType == 12 || this.scanType == 13
						|| this.scanType == 14 || this.scanType == 8
						|| this.scanType == 2
						|| this.scanType == SCAN_TYPE_THREE) {
					this.notifier.showRequestNotification(NONE, false, true);
				} else {
					this.notifier.showRequestNotification(NONE, false, false);
				}
			} else {
				this.notifier.showRequestNotification(NONE, false, false);
			}
		}
	}

}
