/*
 * Runs a scheduled scan for WorkManager and reports the outcome through a future that completes
 * later. startWork restarts the app's service and then takes one of two paths. If ScanController
 * is already scanning, the work fails at once. Otherwise it registers a listener and starts a
 * scan, and the future completes with success only when the listener's onStepEnd fires. App data
 * is reset with false on every path.
 */
package com.telsarix.v3esandroid.antivirus;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import androidx.annotation.NonNull;

import com.telsarix.v3esandroid.main.DebugLog;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.setting.AppDataResetter;
import com.google.common.util.concurrent.ListenableFuture;

public class ReserveScanWorker extends ListenableWorker {

	public static final String WORK_NAME = "reserve_scan";
	/**
	 * Kept in a field so that onStepEnd and the failure path remove the same listener instance
	 * from the controller.
	 */
	private ScanController.ScanListener callback = null;
	private SettableFuture<Result> resultFuture = null;


	public ReserveScanWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
		super(appContext, params);
	}

	@NonNull
	@Override
	public ListenableFuture<Result> startWork() {

		// Returned unresolved; WorkManager treats the work as running until one of the set calls
		// below completes it.
		this.resultFuture = SettableFuture.create();

		this.callback = new ScanController.ScanListener() {
			@Override
			public void onFileScanStart() {
				DebugLog.logMessage("OnSMScanStart in worker in msdk");
			}

			@Override
			public void onProgress(final int msg, final int scanned, final int total) {

			}

			@Override
			public void onDeviceProgress(int scan_device_weak_point) {
				DebugLog.logMessage("OnSMDeviceFinish in worker in msdk");
			}

			@Override
			public void onDeviceStart() {
				DebugLog.logMessage("OnSMDeviceStart in worker in msdk");
			}

			@Override
			public void onUpdateStart() {
				DebugLog.logMessage("OnSMUpdateStart in worker in msdk");
			}

			@Override
			public void onRestore() {
				DebugLog.logMessage("OnSMPrivacyFinish in worker in msdk");
			}

			@Override
			public void onComplete() {
				DebugLog.logMessage("OnSMPrivacyStart in worker in msdk");
			}

			@Override
			public void onResult(final boolean svc_stopped, final int detected, final int scanned, final int scan_weak_point) {
				DebugLog.logMessage("OnSMScanFinish in worker in msdk");
			}

			// The only callback that completes the work; it unregisters first so that later scans
			// do not reach this finished worker.
			@Override
			public void onStepEnd() {
				DebugLog.logMessage("OnSMAllCompleted in worker in msdk");
				ScanController.getInstance(getApplicationContext()).removeListener(callback);
				resultFuture.set(Result.success());
			}

			@Override
			public void onError(int statusCode) {
				DebugLog.logMessage("OnSMUpdateFinish in worker in msdk");
			}
		};

		DebugLog.logMessageWithTag("ReserveScanWorker", "ReserveScanWorker doWork");

				Context context = getApplicationContext();
				StaticService.restart(context);
				final ScanController controller = ScanController.getInstance(context);
				if ( controller.isScanning() ) {
					DebugLog.logMessageWithTag("ReserveScanWorker", "RET_BUSY");
					// When a scan is already running, app data is reset with false and the work
					// ends at once with Result.failure().
					new AppDataResetter().reset(context, false);
					resultFuture.set(Result.failure());
				} else {
					controller.addListener(callback);
					// A nonzero return means the scan did not start, so the listener is removed
					// and failure is reported rather than leaving the future pending.
					int ret = controller.startScanType(3);
					if ( ret != 0 ) {
						DebugLog.logMessage("startSmartUpdate end in worker with error : "+ret);
						new AppDataResetter().reset(context, false);
						ScanController.getInstance(getApplicationContext()).removeListener(callback);
						resultFuture.set(Result.failure());
					} else {
						// When the scan did start, the reset runs right away, before the scan
						// ends.
						new AppDataResetter().reset(context, false);
					}
				}


		return resultFuture;
	}
}
