/*
 * Runs one update session in the background as an AsyncTask, kept as a single static instance that
 * create sets up and release clears. The constructor picks the session's test mode from
 * MmsvManager settings. doInBackground runs the engine through runUpdate and may rerun it once
 * with a live test turned on, while a ProgressThread polls the engine and publishes progress until
 * runUpdate clears running. onPostExecute then reports the integer result to the session observer
 * and the UpdateListener and calls release, which counts down the latch handed out by getLatch so
 * waiting threads can proceed.
 */
package com.telsarix.enginesdk.up;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.telsarix.enginesdk.AHLOHAClient;
import com.telsarix.enginesdk.Awaitable;
import com.telsarix.enginesdk.CommandLogger;
import com.telsarix.enginesdk.ConnectivityChangeReceiver;
import com.telsarix.enginesdk.EngineMetadata;
import com.telsarix.enginesdk.MmsvManager;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.UpdaterEngine;

import java.io.File;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class UpdateAsyncTask extends AsyncTask<String, Integer, LicenseInfo2> implements ConnectivityChangeReceiver.ConnectivityListener, Awaitable {
    private static final String TAG = "Updater";
    /**
     * Result codes that onPostExecute does not forward to callback.onError.
     */
    private static final int[] IGNORED_RESULTS = {0, 2, -1031};
    /**
     * Multiplier isEarlyAdopter uses to mix the app version code into the device-derived bucket.
     */
    private static final int ADOPTER_SEED = 192837481;
    /**
     * The single live session, non-null from create until release and read without locking by the
     * static helpers.
     */
    private static volatile UpdateAsyncTask instance;
    /**
     * Created in doInBackground and counted down then cleared in release, so getLatch returns null
     * before a session starts and after it ends.
     */
    private static CountDownLatch updateLatch;
    private UpdateRequest settings;
    private UpdateListener listener;
    private LicenseInfo2 updateResult;
    /**
     * Last engine result code, written by runUpdate on the background thread and read by
     * onPostExecute, releaseIfMatched and the ProgressThread.
     */
    private int result;
    private MmsvManager localMmsv;
    /**
     * Set true at the start of doInBackground and false once runUpdate has the engine's answer;
     * the ProgressThread polls only while it is true.
     */
    private boolean running;
    private EngineManagerWrapper engineManager;
    private String packageName;
    /**
     * Cleared by update on a connectivity event of type 0 when the network option is 1, after
     * which runUpdate reports -1031 as -1036.
     */
    private boolean canRetry = true;
    private ProgressThread progressThread;

    /**
     * Thread id of the session's owner, -1 when none; releaseIfMatched acts only for a caller with
     * this id.
     */
    private int ownerTid = -1;

    private final UpdateSessionObserver callback;

    /**
     * The modes exclude each other: a pending inside live test wins, then an in-house live test,
     * and early adopter is considered only when neither applies. activateInHouseTest writes
     * preferences, so constructing the task already has side effects.
     */
    private UpdateAsyncTask(UpdateRequest settings, UpdateListener listener, UpdateSessionObserver callback) {
        this.settings = settings;
        this.updateResult = new LicenseInfo2();
        this.listener = listener;
        this.progressThread = new ProgressThread();
        this.engineManager = new EngineManagerWrapper(this);
        this.packageName = settings.getContext().getPackageName();
        this.callback = callback;
        localMmsv = MmsvManager.getInstance();

        if (hasPendingUpdate()) {
            settings.setIltOn(true);
            settings.setIhltOn(false);
            settings.setIhltTarget(UpdaterEngine.EngineMode.MODE_NONE);
            // Saves the in-house preferences as expired with no date and target MODE_NONE,
            // matching the in-house settings cleared just above.
            applyLiveTestSetting(settings.getContext());
        } else if (activateInHouseTest(settings.getContext())) {
            settings.setIltOn(false);
            settings.setIhltOn(true);
            settings.setIhltTarget(localMmsv.getInHouseLiveTestTarget());
        } else {
            settings.setIltOn(false);
            settings.setIhltOn(false);

            if (isEarlyAdopter()) {
                settings.setEarlyAdopter(true);
            } else {
                settings.setEarlyAdopter(false);
            }
        }
    }

    /**
     * Called only after a first run returning 0, it reruns the update with whichever live test
     * mode the constructor did not already enable; when ILT is already on it only walks
     * updatedItems and changes nothing. If the rerun returns 2, the first run's result and data
     * are restored and result goes back to 0.
     */
    private void retryWithLiveTest(String configPath) {
        // Skip the subsequent check if ILT is already in the request.
        if (settings.isIltOn()) {
            String mmsvIni = "mmsv.ini";
            String[] updatedItems = updateResult.getUpdatedItems();
            for (String item: updatedItems) {
                if (item.endsWith(mmsvIni)) {
                    break;
                }
            }
        } else if (hasPendingUpdate()) {
            SDKLogger.writeLogEntry(TAG, "Turn on ILT, try to update one more time.");
            settings.setIltOn(true);
            AHLOHAClient.reportEventWithCallback(3, 32, 0, null);
            LicenseInfo2 currentUpdateResult = updateResult.copy();
            // runUpdate overwrites both result and updateResult, so the copy taken just before is
            // the only way back to the first run's data.
            updateResult = runUpdate(configPath);

            // Restore the previous result
            if (result == 2) {
                updateResult = currentUpdateResult;
                result = 0;
            }
        } else if (activateInHouseTest(settings.getContext())) {
            // in-house ILT
            SDKLogger.writeLogEntry(TAG, "Turn on In-House Live Test, try to update one more time.");

            settings.setIhltOn(true);
            settings.setIhltTarget(localMmsv.getInHouseLiveTestTarget());

            AHLOHAClient.reportEventWithCallback(3, 32, 0, null);
            LicenseInfo2 currentUpdateResult = updateResult.copy();
            updateResult = runUpdate(configPath);

            // Restore the previous result
            if (result == 2) {
                updateResult = currentUpdateResult;
                result = 0;
            }
        }
    }

    /**
     * Records the thread that owns the running session, for releaseIfMatched.
     */
    public static void setOwnerThread(int tid) {
        if (instance != null) {
            instance.ownerTid = tid;
        }
    }

    /**
     * Releases only when the last result was -3017 or -401 and the caller is the recorded owner.
     * onPostExecute records its own thread id before listener.onError for those codes, so a
     * listener calling this with its own tid inside onError releases the session there, and the
     * release at the end of onPostExecute then finds instance null and returns.
     */
    public static void releaseIfMatched(int callerTid) {
        if (instance == null) {
            return;
        }

        if ((instance.result == -3017 ||
                instance.result == -401) &&
                instance.ownerTid == callerTid) {
            instance.release();
        }
    }

    /**
     * The connectivity listener is registered only around startScanWithConfig, so update can react
     * only while the scan runs. After the scan, -3017 and -401 return at once; otherwise
     * setOption, setUpdateServer and setConfigPath run in that order, a nonzero return from
     * setOption or setConfigPath replaces result with -3017, and only a result of 0 goes through
     * callback.apply, which may change it.
     */
    private LicenseInfo2 runUpdate(String configPath) {
        SDKLogger.writeLogEntry(TAG, settings.toString());
        ConnectivityChangeReceiver.addListener(this);
        result = engineManager.startScanWithConfig(settings, updateResult);
        ConnectivityChangeReceiver.removeListener(this);

        if (result == -1031 && !canRetry) {
            result = -1036;
        }

        SDKLogger.writeLogEntry(TAG, "[UpdateAsyncTask] Update result: " + result);
        // Clearing running here ends the ProgressThread loop, which then publishes its final
        // progress from updateResult.
        running = false;

        if (result == -3017 || result == -401) {
            return updateResult;
        }

        if (engineManager.setOption(settings.getWorkDir(), settings.getSdkVersion()) != 0) {
            SDKLogger.writeLogEntry(TAG, "[UpdateAsyncTask] initUpdater failed");
            result = -3017;
            return updateResult;
        }

        engineManager.setUpdateServer(EngineMetadata.getMetadataString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID));

        if (engineManager.setConfigPath(configPath, packageName) != 0) {
            SDKLogger.writeLogEntry(TAG, "[UpdateAsyncTask] checkLicenseValidity failed");
            result = -3017;
            return updateResult;
        }

        if (result == 0) {
            result = callback.apply(result);
        }

        return updateResult;
    }

    /**
     * Runs on the main thread after doInBackground. The listener gets onComplete for codes of 0 or
     * above, onDeferred for -1031, and for other negative codes either onComplete(0) with a
     * synthetic result, when updateResult.active is set and the app is not internal, or onError.
     * release runs last on every path.
     */
    @Override
    protected void onPostExecute(LicenseInfo2 updateResult) {
        super.onPostExecute(updateResult);
        // Log error code for the update request
        CommandLogger commandLogger = new CommandLogger(3, true, 8);

        // callback.onLicenseResult fires for -1111, or for -1033 only when the remaining days have
        // gone below zero.
        if (result == -1111 || (result == -1033 && updateResult.getRemainingDays() < 0)) {
            callback.onLicenseResult(result, updateResult);
        }

        if (isNotIgnored(result)) {
            callback.onError(result);
        }

        commandLogger.logReset();

        if (result >= 0) {
            listener.onComplete(result, updateResult);
        } else if (result == -1031) { // Defer request: 1031
            listener.onDeferred(result, updateResult);
        } else {
            if (updateResult.active && !localMmsv.isInternalApp()) {
                listener.onComplete(0, createFallbackResult(updateResult));
            } else if (result == -3017 || result == -401) {
                // Recording this thread's id before onError lets the listener call
                // releaseIfMatched from inside onError.
                instance.ownerTid = android.os.Process.myTid();
                listener.onError(result, updateResult);
            } else {
                listener.onError(result, updateResult);
            }
        }

        commandLogger.logErrorCode(result);
        release();
    }

    /**
     * Builds a result reporting one file downloaded and one copied, pointing at mmsv.ini under
     * this package's files directory, and keeps the original type. authResult becomes 2000 when
     * that type equals FLAG_CACHE and 52 otherwise, so the initial 52 is always overwritten.
     */
    private LicenseInfo2 createFallbackResult(LicenseInfo2 result) {
        int authResult = 52;
        LicenseInfo2 fallbackResult = new LicenseInfo2();
        // Fallback case.
        fallbackResult.code = 0;
        fallbackResult.fallbackValue = 100;
        fallbackResult.name = null;
        fallbackResult.state = 0;
        if (result.type == UpdaterEngine.OperationFlags.FLAG_CACHE) {
            authResult = 2000;
        } else {
            authResult = 52;
        }

        fallbackResult.authResult = authResult;
        fallbackResult.downCount = 1;
        fallbackResult.totalDownCount = 1;
        fallbackResult.copyCount = 1;
        fallbackResult.totalCopyCount = 1;
        fallbackResult.updatedItems = new String[1];
        fallbackResult.updatedItems[0] = String.format("/data/user/0/%s/files/telsarix/engine/mmsv.ini", packageName);
        fallbackResult.type= result.type;
        return fallbackResult;
    }

    /**
     * Counts down the latch so threads waiting through getLatch resume, then drops the static
     * instance so create can start a new session. The null check makes a second call do nothing,
     * as when a listener has already released through releaseIfMatched.
     */
    private void release() {
        if (instance == null) {
            return;
        }

        updateLatch.countDown();
        updateLatch = null;

        ownerTid = -1;
        progressThread = null;
        engineManager = null;
        instance = null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if (listener == null){
            return;
        }
        listener.onProgress(values[0], values[1], values[2], values[3], values[4], values[5]);
    }

    @Override
    public CountDownLatch getLatch(){
        return updateLatch;
    }

    @Override
    protected LicenseInfo2 doInBackground(String... params) {

        running = true;
        callback.onStart();

        File untrustedResult = new File(settings.getContext().getFilesDir().getAbsolutePath() + "/telsarix/engine/SUarez/.su.down");
        if (untrustedResult.exists()) {
            untrustedResult.delete();
        }

        progressThread.start();
        updateLatch = new CountDownLatch(1);

        String configPath = params[0];
        updateResult = runUpdate(configPath);

        if (result == 0) {
            retryWithLiveTest(configPath);
        }

        try {
            progressThread.join();
        } catch (InterruptedException e) {
        }

        callback.onProgress(result);
        return updateResult;
    }

    private void applyLiveTestSetting(Context context) {
        localMmsv.saveIhltPrefs(context, true, null, UpdaterEngine.EngineMode.MODE_NONE);
    }

    public static UpdateAsyncTask getInstance() {
        return instance;
    }

    /**
     * Maps counts to 10 to 75 percent while downloading and 75 to 100 while copying, with integer
     * division. For example 2 of 4 downloaded gives 65 * 2 / 4 + 10 = 42, and 1 of 4 copied gives
     * 25 * 1 / 4 + 75 = 81. Copying wins once any file is copied, and nothing to download or copy
     * reports 10.
     */
    private int calcProgressPercent(int numDownloaded, int numToDownload, int numCopied, int numToCopy) {
        if (numToDownload == 0 && numToCopy == 0) {
            // In case there is no update, set progress to 10%
            return 10;
        } else if (numCopied > 0) {
            // Set progress from 75% to 100%, depending on number of copied files
            return (0 == numToCopy) ? 100 : ((100 - 75) * numCopied / numToCopy) + 75;
        } else if (numDownloaded > 0) {
            // Set progress from 10% to 75%, depending on number of downloaded files
            return (0 == numToDownload) ? 75 : ((75 - 10) * numDownloaded / numToDownload) + 10;
        }
        // Before starting, set progress to 10%
        return 10;
    }

    /**
     * Returns the phase matching calcProgressPercent's branches: 1 for nothing to update, 3 once
     * copying has begun, 2 while downloading and 0 before either starts.
     */
    private int calcProgressStep(int numDownloaded, int numToDownload, int numCopied, int numToCopy) {
        if (numToDownload == 0 && numToCopy == 0) {
            return 1;
        } else if (numCopied > 0) {
            return 3;
        } else if (numDownloaded > 0) {
            return 2;
        }
        return 0;
    }

    /**
     * The unlocked check returns false quickly when a session exists, and the check inside the
     * lock keeps two racing callers from both creating one, so true is returned only to the call
     * that created the instance. A null request or listener throws.
     */
    public static boolean create(UpdateRequest request, UpdateListener updateListener, UpdateSessionObserver callback) throws IllegalArgumentException {
        if (instance != null) {
            return false;
        }
        synchronized (UpdateAsyncTask.class) {
            if (instance == null) {
                if (request == null) {
                    throw new IllegalArgumentException("UpdateAsyncTask cannot be null.");
                }
                if (updateListener == null) {
                    throw new IllegalArgumentException("UpdateAsyncTask cannot be null.");
                }
                instance = new UpdateAsyncTask(request, updateListener, callback);
                return true;
            }
        }
        return false;
    }


    /**
     * True while the final counts have not reached the copy phase, step 0, 1 or 2, or when the
     * final downloaded or copied count differs from the totals last polled. Final step 3 with 4 of
     * 4 copied and 4 of 4 downloaded, against polled totals of 4 and 4, gives false.
     */
    private boolean isUpdateNeeded(LicenseInfo2 updateResult, CallbackInfo callbackData) {
        return (calcProgressStep(updateResult.getDownCount(),
                updateResult.getTotalDownCount(),
                updateResult.getCopyCount(),
                updateResult.getTotalCopyCount()) <= 2) ||
                updateResult.getDownCount() != callbackData.getTotalDownCount() ||
                updateResult.getCopyCount() != callbackData.getTotalCopyCount();
    }

    private boolean isNotIgnored(int result) {
        for (int i = 0; i < IGNORED_RESULTS.length; i++) {
            if (result == IGNORED_RESULTS[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void update(int type) {
        if ((settings.getNetworkOpt() == 1) &&
                (type == 0)) {
            canRetry = false;
            engineManager.initEngine();
        }
    }

    /**
     * Returns false on stable opt-in, no early adopter opt-in, a missing or expired expiration, a
     * negative percentage, a negative version code or a missing device id. The device id minus its
     * first two characters must be hex; its low 64 bits plus versionCode * ADOPTER_SEED / 100,
     * computed in int, are taken mod 100 and made non-negative, giving a bucket 0 to 99. For
     * version code 1 the addend is 1928374, so with a parsed value of 5 the bucket is 1928379 %
     * 100 = 79 and the device is in only when the percentage exceeds 79.
     */
    private boolean isEarlyAdopter() {

        if (settings.isStableOpt()) {
            return false;
        }

        if (!settings.isEarlyAdopterOpt()) {
            return false;
        }

        String expiredDate = localMmsv.getEarlyAdopterExpiration();
        if (expiredDate == null) {
            return false;
        }

        if (localMmsv.isDateExpired(expiredDate)) {
            return false;
        }

        int percentage = localMmsv.getEarlyAdopterPercentage();
        if (percentage < 0) {
            return false;
        }

        int versionCode = EngineMetadata.getMetadataInt(EngineMetadata.MetadataId.METADATA_ID_APP_VERSION_CODE);
        if (versionCode < 0) {
            return false;
        }

        String deviceId = EngineMetadata.getMetadataString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);
        if (deviceId == null) {
            return false;
        }

        deviceId = deviceId.substring(2);
        BigInteger seedBD = new BigInteger(deviceId, 16);

        long adopterId = (seedBD.longValue() + (versionCode * ADOPTER_SEED / 100)) % 100;
        adopterId = Math.abs(adopterId);

        if (adopterId < percentage) {
            SDKLogger.writeLogEntry(TAG, new StringBuilder()
                    .append("Early Adopter percentage: ").append(percentage)
                    .append(", adopter id: ").append(adopterId)
                    .toString());
            return true;
        } else {
            return false;
        }

    }

    /**
     * Prefers the expiration and target stored in preferences, falling back to mmsv.ini for each;
     * a stored target of 0 counts as unset, and an ini target must lie above MODE_NONE and at most
     * MODE_THREE. Once both are found, the expiration, target and expired flag are saved back
     * before returning, so ini values become the stored ones.
     */
    private boolean activateInHouseTest(Context context) {
        if (context == null) {
            return false;
        }

        String expiredDate = localMmsv.getIhltExpiration(context);
        if (expiredDate == null) {
            // Fall back to the expiration date in mmsv.ini
            expiredDate = localMmsv.getInHouseExpiration();
            if (expiredDate == null) {
                SDKLogger.writeTaggedLog(TAG, "mmsv.ini doesn't have in-house live test");
                return false;
            }
        }

        int target = localMmsv.getIhltTarget(context);
        if (target == 0) {
            target = localMmsv.getInHouseLiveTestTarget();
            SDKLogger.writeLogEntry(TAG, "mLocalMMSVManager.getInHouseLiveTestTarget() = " + target + " from mmsv.ini");
            if (target <= UpdaterEngine.EngineMode.MODE_NONE || target > UpdaterEngine.EngineMode.MODE_THREE) {
                SDKLogger.writeTaggedLog(TAG, "mmsv.ini doesn't have in-house live test");
                return false;
            }
        } else {
            SDKLogger.writeLogEntry(TAG, "mLocalMMSVManager.getInHouseLiveTestTarget() = " + target + " from share pref");
        }

        boolean expired = localMmsv.isDateExpired(expiredDate);
        localMmsv.saveIhltPrefs(context, expired, expiredDate, target);

        if (expired) {
            SDKLogger.writeLogEntry(TAG, "in-house live test expired");
            return false;
        } else {
            SDKLogger.writeLogEntry(TAG, "in-house live test activated");
            return true;
        }

    }

    /**
     * Checks the shared MmsvManager first, then the local one, returning true if either has an
     * unexpired inside live test whose target matches. A shared copy with no expiration or an
     * expired one is unshared, and the shared manager is destroyed on every path once it was
     * created.
     */
    private boolean hasPendingUpdate() {
        boolean ret = false;
        String expiredDate;
        MmsvManager shared = MmsvManager.createShared(settings.getContext());
        if (shared != null) {
            expiredDate = shared.getInsideLiveTestExpiration();
            if (expiredDate != null) {
                if (shared.isDateExpired(expiredDate)) {
                    shared.unshareIni(settings.getContext());
                } else {
                    MmsvManager mmsvManager = shared;
                    if (matchesTarget(mmsvManager, settings.getContext())) {
                        shared.destroy();
                        return true;
                    }
                }
            } else {
                shared.unshareIni(settings.getContext());
            }
            shared.destroy();
        }

        expiredDate = localMmsv.getInsideLiveTestExpiration();
        if (expiredDate == null) {
            return false;
        }

        if (localMmsv.isDateExpired(expiredDate)) {
            return false;
        }

        ret = matchesTarget(this.localMmsv, settings.getContext());
        return ret;
    }

    /**
     * Type 1 matches when targetVer is 0, meaning any version, or equals the app version code.
     * Type 2 also needs an installed package listed in getExternalVersions with exactly the listed
     * version code. Any other type, a negative version or a null manager or context gives false.
     */
    private boolean matchesTarget(MmsvManager localMMSVManager, Context context) {
        if (localMMSVManager == null || context == null) {
            return false;
        }

        int targetVer = localMMSVManager.getInsideLiveTestVersion();
        if (targetVer < 0) {
            return false;
        }

        int componentVer = EngineMetadata.getMetadataInt(EngineMetadata.MetadataId.METADATA_ID_APP_VERSION_CODE);
        if (componentVer < 0) {
            return false;
        }

        int targetType = localMMSVManager.getInsideLiveTestType();
        if (targetType == 1) {
            if (targetVer == 0 || targetVer == componentVer) {
                return true;
            }
        } else if (targetType == 2) {
            HashMap<String, Integer> appVersionList = localMMSVManager.getExternalVersions();
            if (appVersionList != null && appVersionList.size() != 0) {
                for (PackageInfo pkgInfo : context.getPackageManager().getInstalledPackages(0)) {
                    for (final String pkgName : appVersionList.keySet()) {
                        if (pkgName.equals(pkgInfo.packageName)) {
                            if (pkgInfo.versionCode == appVersionList.get(pkgName)) {
                                if (targetVer == 0 || componentVer == targetVer) {
                                    return true;
                                }
                            }
                            // Map keys are unique, so once the package name is found the remaining
                            // keys are skipped whether or not the version matched.
                            break;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Polls the engine every interval milliseconds while running, retrying at once when
     * handleRequest returns nonzero, and publishes each set of counts. After running goes false it
     * publishes once more from the final updateResult, then reports 100 percent unless
     * isUpdateNeeded holds and result is neither 0 nor 2.
     */
    private class ProgressThread extends Thread {
        final int interval = 100;

        @Override
        public void run() {
            CallbackInfo callbackData = new CallbackInfo();
            // An all-zero first update lets the listener show the start before the first poll.
            publishProgress(0, 0, 0, 0, 0, 0);

            while (running) {

                if (engineManager.handleRequest(callbackData) != 0) {
                    continue;
                }

                int numDownloaded = callbackData.getDownCount();
                int numToDownload = callbackData.getTotalDownCount();
                int numCopied = callbackData.getCopyCount();
                int numToCopy = callbackData.getTotalCopyCount();
                int percent = calcProgressPercent(numDownloaded, numToDownload, numCopied, numToCopy);
                int step = calcProgressStep(numDownloaded, numToDownload, numCopied, numToCopy);
                publishProgress(percent, step, numDownloaded, numToDownload, numCopied, numToCopy);

                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                }

            }

            int numDownloaded = updateResult.getDownCount();
            int numToDownload = updateResult.getTotalDownCount();
            int numCopied = updateResult.getCopyCount();
            int numToCopy = updateResult.getTotalCopyCount();
            int percent = calcProgressPercent(numDownloaded, numToDownload, numCopied, numToCopy);
            int step = calcProgressStep(numDownloaded, numToDownload, numCopied, numToCopy);
            publishProgress(percent, step, numDownloaded, numToDownload, numCopied, numToCopy);

            if (isUpdateNeeded(updateResult, callbackData) && result != 0 && result != 2) {
                return;
            }

            // Set 100% if success
            percent = 100;
            publishProgress(percent, step, numDownloaded, numToDownload, numCopied, numToCopy);
        }
    }
}
