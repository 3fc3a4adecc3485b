/*
 * Runs one list scan at a time as an AsyncTask. create() installs the single instance and a fresh
 * latch but does not start it. doInBackground optionally waits for an engine update, starts a
 * ProgressThread, runs the engine check, drops download-directory detections for URI scans and
 * applies MDTI exclusions. The ProgressThread polls the engine while running is true and publishes
 * percentages, which onProgressUpdate forwards to the callback. onPostExecute notifies the
 * observer and then the callback by result code, and finally releases the latch and clears the
 * instance so create() can succeed again.
 */
package com.telsarix.enginesdk.antivirus;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.AvEngine;
import com.telsarix.enginesdk.Awaitable;
import com.telsarix.enginesdk.CommandLogger;
import com.telsarix.enginesdk.PolicyManager;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.SdCardUtils;
import com.telsarix.enginesdk.atsc.AtscPolicy;
import com.telsarix.enginesdk.mdti.ThreatAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class ListScanTask extends AsyncTask<Void, Integer, Void> implements Awaitable {

	private static final String logTag = "d"; 

	/** thread that checks progress for reporting in interval */
	private class ProgressThread extends Thread {
		final int maxProgress = 100;		// percentage
		/**
		 * Next percentage still to publish, not the last one already sent.
		 */
		int lastReported = 0;		// percentage
		
		/** report progress */
		private void reportProgress(int progress, int completed, int total) {
			// Publishes every percentage from the last reported value up to and including "progress",
			// so callers see each step once and never a value twice, even if several were skipped
			// between polls.
			while (lastReported <= progress) {
				// Example: lastReported 3 and progress 7 publishes 3, 4, 5, 6 and 7, leaving
				// lastReported at 8.
				publishProgress(lastReported++, completed, total);
			}
		}

		/** wait for response */
		private void pause() {
			try {
				Thread.sleep(300);
			} catch (InterruptedException _ex) {
			}
		}

		@Override
		public void run() {
			// One result object is reused; each poll lets the engine wrapper overwrite its counts.
			ListScanResult result = new ListScanResult();

			while (!isIdle()) {
				engineWrapper.getScanProgress(result);

				int total = result.getTotalCount();
				// A total of 0 means the engine has not counted files yet, so this also avoids
				// dividing by zero.
				if (total == 0) {
					pause();
					continue;
				}

				int completed = result.getCompletedCount();
				// When completed reaches total, nothing is published here; the final 100 is left
				// to the code after the loop.
				if (total <= completed) {
					pause();
					continue;
				}

				// Integer division, so 37 of 120 files gives 3700 / 120 = 30.
				int progress = completed * 100 / total;
				reportProgress(progress, completed, total);

				pause();
			}

			// Only a zero result code fills progress up to 100; on stop or error the last
			// published percentage stays.
			if ((resultCode == 0)) {
				reportProgress(100, scanResult.getCompletedCount(), scanResult.getTotalCount());
			}
		}
	}
	
	private final int pollLimit = 300;

	/**
	 * Created anew by each successful create() and counted down once in onPostExecute.
	 */
	private static CountDownLatch doneLatch;
	/**
	 * Volatile so the unlocked check in create() sees a task published by another thread.
	 */
	private static volatile ListScanTask instance;

	/** attributes */
	private final ListScanElement target;
	private final ListScanCallback callback;
	private EngineManagerWrapper engineWrapper;
	private ProgressThread progressThread;
	private final boolean usePolicy;
	private final boolean updateBeforeScan;
	private final ListScanObserver observer;


	/** scan result */
	private ListScanResult scanResult;
	/** scan-result(error-number) */
	private int resultCode;
	/** indicate task is running */
	private boolean running;

	public static ListScanTask getInstance() {
		return instance;
	}

	/**
	 * Returns false without checking arguments while a task exists; the null checks run only when
	 * a new task is about to be made.
	 */
	public static boolean create(@NonNull ListScanElement spec, boolean needEngineUpdate, boolean usePolicy, @NonNull ListScanCallback callback, @NonNull ListScanObserver observer) throws IllegalArgumentException {
		if (instance == null) {
			synchronized (ListScanTask.class) {
				if (instance == null) {
					if (spec == null) {
						throw new IllegalArgumentException("ListScanElement cannot be null.");
					}
					if (callback == null) {
						throw new IllegalArgumentException("ListScanCallback cannot be null.");
					}
					if (observer == null) {
						throw new IllegalArgumentException("TaskObserver cannot be null.");
					}

					instance = new ListScanTask(spec, needEngineUpdate, usePolicy, callback, observer);
					doneLatch = new CountDownLatch(1);

					return true;
				}
			}
		}
		return false;
	}

	@Override
	public CountDownLatch getLatch() {
		// Null once onPostExecute has finished, since the field is cleared there.
		return ListScanTask.doneLatch;
	}

	/** task is not running */
	private boolean isIdle() {
		return !running;
	}

	@Override
	protected Void doInBackground(Void... _params) {

			observer.onStarted();
			
			scanResult = new ListScanResult();

			// Set before the update step; the ProgressThread loops only while this stays true.
			running = true;

			// Update engine for Max API
			if (updateBeforeScan) {
				AvEngine engine = AvEngine.getInstance();
				if (engine == null) {
					// -17 is returned when no engine instance exists, both before and after the
					// update.
					resultCode = -17;
					return null;
				}
				// A nonzero update code becomes the result and skips the scan; onPostExecute then
				// routes it by its sign.
				int updateCode = engine.waitForUpdater();
				if (updateCode != 0) {
					resultCode = updateCode;
					SDKLogger.writeLogEntry("ListScan", "doInBackground error, Update for Max API fail.");
					return null;
				}
				if (AvEngine.getInstance() == null) {
					resultCode = -17;
					return null;
				}
			}

			/** thread active. */
			progressThread.start();

			/** first progress push */
			publishProgress(0, 0, 0);

			// The tracker exists only when the element has target URIs, so only URI scans receive
			// the wrapper.
			if (target.tracker != null) {
				target.tracker.setWrapper(engineWrapper);
			}

			/** scan */
			resultCode = engineWrapper.runCheck(target, scanResult);
			// Mode 2 is the URI mode set whenever target URIs are given.
			if (target.getScanMode() == 2) {
				excludeFromDetected();
			}

			// Logged before MDTI exclusions change the counts.
			ScanResultLogger.getInstance().logListScanAv(resultCode, scanResult);

			// MDTI
			if (target.isMdtiScan()) {
				PolicyManager policyManager = null;
				// A policy is fetched only when usePolicy is set and a manager exists; otherwise
				// only the element's exclude list can apply.
				if (usePolicy && (policyManager = PolicyManager.getInstance()) != null) {
					AtscPolicy policy = policyManager.getPolicyWithTimeout();
					if (policy == null) {
						SDKLogger.writeLogEntry(logTag, "no policy");
					}
					applyPolicyExclusions(policy);
				} else {
					applyPolicyExclusions(null);
				}
				// Runs after exclusions are marked, so it sees the excluded flags.
				scanResult.mergeAndFilterApps();
				ScanResultLogger.getInstance().logListScanMdti(resultCode, scanResult);
			}


			/** reset, idle. */
			running = false;

			// Joining lets the ProgressThread, which leaves its loop once running is false, finish
			// its last publish before the task completes.
			try {
				progressThread.join();
			} catch (InterruptedException _ex) {
			}

			/** return */
			return null;
	}

	@Override
	protected void onPostExecute(Void _null) {
		super.onPostExecute(_null);

		CommandLogger logger = new CommandLogger(1, true, 9);
		logger.logReset();

		// The observer is told before the callback, in every case.
		this.observer.onProgress(resultCode);
		this.observer.onFinished(scanResult);

		/** notify */
		if (callback == null) {
			logger.logErrorCode(-101);
			return;
		} else if (resultCode == -100){
			// -100 is the stop code; the partial result is still passed on.
			callback.onStopped(resultCode, target, scanResult);
		} else if (resultCode < 0) {
			callback.onError(resultCode, target);
			// Cleared after onError, so the SDKManager hand-off below receives null.
			scanResult = null;
		} else {
			callback.onCompleted(resultCode, target, scanResult);
		}

		// The result is handed on only when store-info scanning is off and extraOffset is 1.
		if (!target.isScanStoreInfo()) {
			if (target.extraOffset == 1) {
				SDKManager sdkManager = SDKManager.getInstance();
				// Without a manager the result is not handed on; the latch and instance are still released.
				if (sdkManager != null) {
					sdkManager.onListScanResult(target, scanResult);
				}
			}
		}

		// Waiters are released before the instance is cleared; after that create() can install a
		// new task.
		doneLatch.countDown();
		doneLatch = null;
		instance = null;

		logger.logErrorCode(resultCode);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		if (callback == null) {
			return;
		}

		// Values arrive as progress, completed and total, in the order given to publishProgress.
		callback.onProgress(values[0], values[1], values[2]);
	}

	/**
	 * hidden constructor
	 * 
	 * @param _spec
	 *            information for task
	 * @param _callback
	 *            extra service call back
	 */
	private ListScanTask(ListScanElement _spec, boolean _updateBeforeScan, boolean usePolicy, ListScanCallback _callback, ListScanObserver _observer) {
		/** constructor */
		target = _spec;
		callback = _callback;
		// The wrapper gets this task.
		engineWrapper = new EngineManagerWrapper(this);
		progressThread = new ProgressThread();
		this.observer = _observer;
		this.updateBeforeScan = _updateBeforeScan;
		this.usePolicy = usePolicy;
	}

	/**
	 * Marks detect-type-1 threat apps as excluded and lowers detectCount once per app, checking
	 * the element's exclude list first, then the policy category flags, then the policy package
	 * list; each check ends with continue, so no app is counted twice.
	 */
	private void applyPolicyExclusions(@Nullable AtscPolicy policy) {

		List<String> filteredPackage = new ArrayList<>();
		List<String> policyFilteredPackage = new ArrayList<>();

		// 필요없음.
		if (scanResult.detectCount < 1) {
			return;
		}

		if (target.mdtiExcludeList != null && target.mdtiExcludeList.length > 0) {
			Collections.addAll(filteredPackage, target.mdtiExcludeList);
		}

		int flags = 0x00;
		if(policy != null) {
			flags = policy.getCategoryFlag();
			// log when all flags are off
			if(flags == 0x00) {
				SDKLogger.writeLogEntry(logTag, "[mdtiSetExcludeForScanResult] all flags are off");
			}
			if (policy.getExceptions() != null && policy.getExceptions().length > 0) {
				Collections.addAll(policyFilteredPackage, policy.getExceptions());
			}
		}

		// With no local list and no policy no check below can match; with a policy but no local
		// list, the flag and package checks still run.
		if (filteredPackage.size() == 0 && policy == null) {
			SDKLogger.writeLogEntry(logTag, "[mdtiSetExcludeForScanResult] nothing to do.");
			return;
		}

		for(ThreatAppInfo result : scanResult.threatApps) {
			// only detect type 1 is filtered
			if (result.detectType != 1) {
				continue;
			}

			// local exclusion does not apply to severity 3
			if ((result.severity != 3) && filteredPackage.contains(result.getPackageName())) {
				result.setExcluded(true);
				scanResult.detectCount--;

				SDKLogger.writeLogEntry(logTag,"exclude(local): " + result.getPackageName());
				continue;
			}

			// exclude when the category is not in the policy flags
			if(policy != null  && !ThreatAppInfo.hasCategoryBit(flags, result.getCategory())) {
				result.setExcluded(true);
				scanResult.detectCount--;

				SDKLogger.writeLogEntry(logTag, "exclude(policy flg): " + result.getPackageName());
				continue;
			}


			// exclude on policy name list
			if (policyFilteredPackage.contains(result.getPackageName())) {
				result.setExcluded(true);
				scanResult.detectCount--;

				SDKLogger.writeLogEntry(logTag, "exclude(policy pkg): " + result.getPackageName());
			}
		}
	}

	/**
	 * Looks at every target URI except the one at the element's target index; true if one is the
	 * download directory root or a parent of it.
	 */
	private boolean isDownloadDirInTarget() {
		if (target.getTargetUris() == null) return false;

		for(int targetIndex = 0; targetIndex < target.getTargetUris().length; targetIndex++) {
			if (targetIndex == target.getTargetIndex()) {
				continue;
			}

			Uri targetUri = target.getTargetUris()[targetIndex];
			if (SdCardUtils.isUriParentOfDownloadDir(target.getContext(), targetUri)||
					SdCardUtils.isUriDownloadDirRoot(target.getContext(), targetUri)) {
				SDKLogger.writeLogEntry(ListScanTask.class.getSimpleName(), "download dir inlucde in target uri: " + targetUri);

				return true;
			}
		}

		SDKLogger.writeLogEntry(ListScanTask.class.getSimpleName(), "download dir NOT inlucde in target uri");
		return false;
	}

	private void excludeFromDetected() {
		//only SCAN_MODE_URI case and download dir
		if (target.isMdtiScan() && target.isMdtiScanDownDir()) {

			// When the download directory is itself a target, its detections are kept.
			if (isDownloadDirInTarget()) {
				return;
			}

			for (int i = 0; i < scanResult.detections.size(); i++) {
				ScanDetection result = scanResult.detections.get(i);

				if (result.getFilePath() == null) {
					continue;
				}

				if (SdCardUtils.isInDownloadDir(result.filePath)) {
					// A download-directory detection stays only if it lies under another target
					// URI inside the download directory.
					if (target.getTargetUris() == null || !isUnderScanTarget(result)) {
						SDKLogger.writeLogEntry(ListScanTask.class.getSimpleName(), "exclude from detectedList: " + result.filePath);

						scanResult.detections.remove(i);
						scanResult.detectedCount--;
						// Stepping back after a removal keeps the next element from being skipped;
						// removing index 2 moves the old index 3 into slot 2.
						i--;
					}
				}
			}
		}
	}

	/**
	 * Called only after getTargetUris() was found non-null, and skips the same target index as
	 * isDownloadDirInTarget.
	 */
	private boolean isUnderScanTarget(ScanDetection result) {
		for(int targetIndex = 0; targetIndex < target.getTargetUris().length; targetIndex++) {
			if (targetIndex == target.getTargetIndex()) {
				continue;
			}

			Uri targetUri = target.getTargetUris()[targetIndex];
			//check target uri is in download dir && result is under target
			if (SdCardUtils.isUriInDownloadDir(target.getContext(), targetUri) &&
					SdCardUtils.isUriUnderPath(target.getContext(), result.filePath, targetUri)) {
				SDKLogger.writeLogEntry(ListScanTask.class.getSimpleName(), result.filePath + " is child of " + targetUri);

				return true;
			}
		}

		SDKLogger.writeLogEntry(ListScanTask.class.getSimpleName(), result.filePath + " dont need to scan malware");
		return false;
	}
}
