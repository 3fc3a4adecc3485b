/*
 * Runs antivirus engine updates for the app. startUpdate records the caller's flag bits, builds an
 * UpdateRequest from settings and the license region, and hands it to the updater engine with this
 * object as the callback. The engine then calls onProgress, onComplete, onError or onDeferred.
 * Each of these fans out to the registered listeners through finishUpdate or notifyProgress,
 * writes scan-log entries, reports to the server for control-driven runs and clears the run with
 * resetState. The running, updateFlags and showProgress fields are shared by all these calls, and
 * one ReentrantLock serializes the listener fan-out.
 */
package com.telsarix.v3esandroid.smartupdate;

import android.content.Context;

import com.telsarix.enginesdk.AvEngine;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.UpdaterEngine;
import com.telsarix.enginesdk.up.LicenseInfo2;
import com.telsarix.enginesdk.up.UpdateRequest;
import com.telsarix.v3esandroid.antivirus.AntivirusMonitor;
import com.telsarix.v3esandroid.antivirus.ScanController;
import com.telsarix.v3esandroid.antivirus.scanlog.ScanLogWriter;
import com.telsarix.v3esandroid.apiserver.AuthApiHelper;
import com.telsarix.v3esandroid.apiserver.RemoteApiHelper;
import com.telsarix.v3esandroid.apiserver.auth.InfoReqData;
import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.main.DebugLog;
import com.telsarix.v3esandroid.notimgr.AppNotifier;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import license.LicenseManager;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton that starts engine updates, acts as the engine's UpdateListener and fans results out
 * to registered listeners. Flags are OR-able bits; callbacks branch on them, and a flags value of
 * exactly FLAG_BACKGROUND or FLAG_SILENT suppresses scan-log entries.
 */
public class SmartUpdater implements com.telsarix.enginesdk.up.UpdateListener {
    /**
     * The scan-log checks compare flags with == against FLAG_BACKGROUND or FLAG_SILENT. Combining
     * either one with another bit turns logging back on: for example 16|1 = 17 is logged by
     * startUpdate and onError, while onComplete tests the bits and skips it.
     */
    public static final int FLAG_BACKGROUND = 16;
    public static final int FLAG_CONTROL = 32;
    public static final int FLAG_DEFERRED = 4;
    public static final int FLAG_SCHEDULED = 64;
    public static final int FLAG_SILENT = 8;
    public static final int FLAG_SMART_UPDATE = 2;
    public static final int FLAG_UPDATE = 1;
    public static final String LOG_TAG = "MSDK_GSI";
    private static final int MODE_NONE = 0;
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int SCAN_MODE_FULL = 320;
    private static final int SCAN_MODE_LIGHT = 82;
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static SmartUpdater instance = null;
    private long lastStartTime;
    private final Lock lock = new ReentrantLock();
    private int retryCount;
    final int MAX_ATTEMPTS = 4;
    final int ATTEMPT_DELAY_SEC = 5;
    /**
     * CopyOnWriteArrayList iterators work on a snapshot, so a listener can add or remove listeners
     * during a callback without a ConcurrentModificationException. The lock is reentrant, so doing
     * this on the callback thread does not deadlock.
     */
    private CopyOnWriteArrayList<UpdateListener> listeners = new CopyOnWriteArrayList<>();
    private Context context = null;
    /**
     * Bitmask of the current run. startUpdate sets it and resetState sets it back to 0.
     */
    private int updateFlags = 0;
    /**
     * Only startUpdate sets this to true, and only resetState clears it, so it stays on for the
     * rest of the run once any caller asks for it.
     */
    private boolean showProgress = false;
    private boolean running = false;
    /**
     * Set by canResume when a deferred run refuses to proceed. onProgress consumes it once the
     * deferred bit has been cleared.
     */
    private boolean deferredStart = false;
    /**
     * startSmartUpdate sets this. reportRemote sends nothing while it is 0 or below, and
     * resetState leaves it unchanged.
     */
    private long controlSeq = 0;
    /**
     * Makes the early deferred finish in onProgress fire once per run. onComplete clears it.
     */
    private boolean stepReported = false;
    private AppNotifier notifier = null;

    /**
     * The type argument passed to these callbacks is the run's updateFlags bitmask, not a scan
     * type.
     */
    public interface UpdateListener {
        void onFinish(int resultCode, int type);

        void onProgress(int progress, int type);

        void onStart(int type);
    }

    private SmartUpdater(Context ctx) {
        this.context = ctx;
        this.notifier = new AppNotifier(ctx);
    }

    /**
     * Maps an internal event to the code listeners receive. -7 passes through unchanged. -6
     * (completed with engine code 2) stamps the update time, and 1 (success) also saves the engine
     * version; both become 52 when flags is exactly FLAG_DEFERRED. Any other event, such as -2 or
     * -10 from error paths, is replaced by resultCode, so listeners see the engine's own error.
     * The try surrounds the whole loop, so one throwing listener stops delivery to the ones after
     * it.
     */
    private void finishUpdate(int eventCode, int resultCode, int flags) {
        DebugLog.logMessage("callbackUpdateFinish = " + eventCode);
        this.lock.lock();
        try {
            if (eventCode != -7) {
                if (eventCode == -6) {
                    saveUpdateTime(2);
                    if (flags == FLAG_DEFERRED) {
                        eventCode = 52;
                    }
                } else if (eventCode == 1) {
                    saveEngineVersion();
                    saveUpdateTime(1);
                    if (flags == FLAG_DEFERRED) {
                        eventCode = 52;
                    }
                } else {
                    eventCode = resultCode;
                }
            }
            Iterator<UpdateListener> iter = this.listeners.iterator();
            while (iter.hasNext()) {
                UpdateListener listener = iter.next();
                if (listener != null) {
                    listener.onFinish(eventCode, flags);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            this.lock.unlock();
        }
    }

    // Auth code remapping is disabled: always reports "no change".
    private int resolveAuthCode(LicenseInfo2 authResult, int defaultCode) {
        return -1;
    }

    private void notifyProgress(int step, int type) {
        this.lock.lock();
        try {
            Iterator<UpdateListener> iter = this.listeners.iterator();
            while (iter.hasNext()) {
                UpdateListener listener = iter.next();
                if (listener != null) {
                    listener.onProgress(step, type);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            this.lock.unlock();
        }
    }

    private void notifyStart(int type) {
        this.lock.lock();
        try {
            Iterator<UpdateListener> iter = this.listeners.iterator();
            while (iter.hasNext()) {
                UpdateListener listener = iter.next();
                if (listener != null) {
                    listener.onStart(type);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            this.lock.unlock();
        }
    }

    // A deferred update marks itself for a later resume and does not proceed now.
    private boolean canResume() {
        // The bits are checked in order, so FLAG_DEFERRED wins over every other bit. A run
        // carrying only FLAG_SMART_UPDATE, FLAG_CONTROL or FLAG_SCHEDULED returns false: flags 32
        // gives false, while 33 gives true through FLAG_UPDATE.
        int i = this.updateFlags;
        if ((i & FLAG_DEFERRED) != 0) {
            this.deferredStart = true;
            return false;
        }
        if ((i & FLAG_BACKGROUND) != 0) {
            return true;
        }
        if ((i & FLAG_SILENT) != 0) {
            return true;
        }
        if ((i & FLAG_UPDATE) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Maps license authentication codes to ResultCodes values: 52 and 70 give RESULT_OK, 72 gives
     * ERR_DEVICE_CHECK, 73 gives ERR_LICENSE_INVALID, 80 gives ERR_LICENSE_EXPIRED, 255 gives
     * ERR_FILE_WRITE, and any other code gives ERR_CERT.
     */
    private int mapAuthResult(int authCode) {
        if (authCode == 52 || authCode == 70) {
            return 0;
        }
        if (authCode == 72) {
            return -207;
        }
        if (authCode == 73) {
            return -56;
        }
        if (authCode == 80) {
            return -57;
        }
        if (authCode != 255) {
            return -310;
        }
        return -302;
    }

    private void reportRemote(int result) {
        // The result is sent only when a control sequence was supplied and both the
        // preference_cust_seq and preference_device_seq settings are stored; otherwise it is
        // dropped without notice.
        if (this.controlSeq > 0) {
            SettingManager settings = new SettingManager(this.context);
            String custSeq = settings.getString("preference_cust_seq", null);
            String deviceSeq = settings.getString("preference_device_seq", null);
            if (custSeq != null && deviceSeq != null) {
                new RemoteApiHelper(this.context).simpleAsyncSend(this.controlSeq, result);
            }
        }
    }

    /**
     * Sends an asynchronous info request whose scan type string comes from the numeric type: 6
     * gives "6", 10 gives "8", and anything else, including 5 and 256, gives "7".
     */
    private void requestInfo(int scanType) {
        InfoReqData reqData = new InfoReqData();
        if (scanType == 6) {
            reqData.setScanType("6");
        } else if (scanType != 10) {
            if (scanType != 256) {
                reqData.setScanType("7");
            } else {
                reqData.setScanType("7");
            }
        } else {
            reqData.setScanType("8");
        }
        new AuthApiHelper(this.context).simpleRequestAsyncInfo(reqData);
    }

    private void saveUpdateTime(int mode) {
        // Runs on both success (mode 1) and completion with engine code 2 (mode 2). It removes
        // cards of type 203, stamps lastupdate, sets nextupdate to now plus NEXT_UPDATE_INTERVAL
        // and reschedules the alarm.
        CardManager.getInstance().removeCardsByType(203, true);
        SettingManager settings = new SettingManager(this.context);
        long now = System.currentTimeMillis();
        settings.putLong("lastupdate", now);
        settings.putLong("nextupdate", now + AppConstants.NEXT_UPDATE_INTERVAL);
        SmartUpdateReceiver.scheduleAlarm(this.context);
        if ((this.updateFlags & FLAG_BACKGROUND) != 0 && settings.getBoolean("preference_smart_update", true)) {
            settings.putLong("smartupdatelist", System.currentTimeMillis());
        }
        // The only callers pass 1 or 2, so smartupdatelist is stamped whenever the smart-update
        // preference is on (default true), whatever the background bit. The root check runs only
        // after a success.
        if (mode == 1 || mode == 2) {
            if (settings.getBoolean("preference_smart_update", true)) {
                settings.putLong("smartupdatelist", System.currentTimeMillis());
            }
            if (mode == 1) {
                AntivirusMonitor.getInstance(this.context, 2).checkRoot(2);
            }
        }
    }

    /**
     * Leaves deferredStart, stepReported and controlSeq unchanged. Those follow their own
     * lifecycles.
     */
    private void resetState() {
        this.running = false;
        this.updateFlags = 0;
        this.showProgress = false;
    }

    public static SmartUpdater getInstance(Context ctx) {
        if (instance == null) {
            synchronized (SmartUpdater.class) {
                if (instance == null) {
                    // Stores the application context, so the singleton never holds an Activity.
                    // The context from the first call is kept and later ctx arguments are ignored.
                    instance = new SmartUpdater(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Null listeners are ignored, and a listener equal by equals() to one already registered is
     * not added again.
     */
    public void addListener(UpdateListener listener) {
        if (listener == null) {
            return;
        }
        this.lock.lock();
        try {
            boolean found = false;
            for (int i = 0; i < this.listeners.size(); i++) {
                if (this.listeners.get(i).equals(listener)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                this.listeners.add(listener);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Returns 2 when no run is active or canResume refuses, which covers deferred runs and runs
     * without the background, silent or update bits. It returns -1000 when no updater engine is
     * available, and otherwise the engine's restoreSuarezConf result. onProgress calls it again
     * after a deferred step.
     */
    public int checkUpdateStatus() {
        if (!this.running || !canResume()) {
            return 2;
        }
        try {
            UpdaterEngine updater = (UpdaterEngine) ScanController.getInstance(this.context).getEngine(3);
            if (updater == null) {
                return -1000;
            }
            return updater.restoreSuarezConf();
        } catch (Exception ex) {
            // Any exception is treated as a cancel: finishUpdate passes -7 through to listeners
            // unchanged.
            this.running = false;
            if (this.showProgress) {
                this.notifier.showUpdateCanceled();
            }
            finishUpdate(-7, -1, this.updateFlags);
            // State is cleared only when no flags remain. Otherwise updateFlags and showProgress
            // survive with running false, and the next startUpdate overwrites them.
            if (this.updateFlags == 0) {
                resetState();
            }
            FirebaseCrashlytics.getInstance().recordException(ex);
            return -1;
        }
    }

    public boolean hasFlag(int flag) {
        // True when any bit of flag is set, so hasFlag(FLAG_CONTROL | FLAG_UPDATE) is true for a
        // run with either bit.
        return (flag & this.updateFlags) != 0;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void removeListener(UpdateListener listener) {
        this.lock.lock();
        try {
            Iterator<UpdateListener> iter = this.listeners.iterator();
            while (iter.hasNext()) {
                UpdateListener j = iter.next();
                // Removes only the first equal entry. The return inside try still runs the finally
                // block, so the lock is released.
                if (j.equals(listener)) {
                    this.listeners.remove(j);
                    return;
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            this.lock.unlock();
        }
    }

    public void clearFlag(int flag) {
        // Example: flags 36 (FLAG_CONTROL | FLAG_DEFERRED) with clearFlag(4) leaves 32.
        this.updateFlags = (~flag) & this.updateFlags;
    }

    /**
     * Any failure, including a missing or wrongly typed engine, is swallowed and leaves the stored
     * msdk_engine_version as it was. onComplete and onDeferred read that value with "Not Loaded"
     * as the default.
     */
    public void saveEngineVersion() {
        try {
            String version = ((AvEngine) SDKManager.getInstance().getEngine(1)).getEngineVersion();
            new SettingManager(this.context).putString("msdk_engine_version", version);
        } catch (Exception ex) {
        }
    }

    public int startSmartUpdate(long controlSeq) {
        // Stored before the start, so reportRemote can attach the result to this control sequence
        // when the engine calls back.
        this.controlSeq = controlSeq;
        return startUpdate(FLAG_CONTROL, false);
    }

    public int startUpdate(int flags, boolean show) {
        if (show) {
            this.showProgress = show;
        }
        // The bits are ORed in before the running check, so a call made during an active run adds
        // its bits to that run, and the callbacks then branch on them.
        this.updateFlags |= flags;
        DebugLog.logMessage("startUpdate 0001");
        int result = 0;
        if (this.running) {
            DebugLog.logMessage("startUpdate 0003");
        } else {
            DebugLog.logMessage("startUpdate 0002");
            this.running = true;
            // A new run replaces the flags outright and drops the bits ORed in just above.
            this.updateFlags = flags;
            // The notification is shown for every run except one flagged exactly
            // FLAG_SMART_UPDATE.
            if (flags != FLAG_SMART_UPDATE) {
                this.notifier.showUpdateAvailable();
            }
            notifyStart(this.updateFlags);
            result = startEngineUpdate();
            // On failure, startEngineUpdate has already notified listeners and reset the state, so
            // only the scan-log entry remains to be written here.
            if (result != 0) {
                if (flags != FLAG_BACKGROUND && flags != FLAG_SILENT) {
                    int logType = 5;
                    // Example: flags 64 gives log type 6, flags 65 gives 5 because FLAG_UPDATE is
                    // tested first, and flags 4 gives 5 because FLAG_SCHEDULED is absent.
                    if ((flags & FLAG_CONTROL) != 0) {
                        logType = 10;
                    } else if ((flags & FLAG_SMART_UPDATE) != 0) {
                        logType = 256;
                    } else if ((flags & FLAG_UPDATE) != 0 || (flags & FLAG_SCHEDULED) == 0) {
                        logType = 5;
                    } else {
                        logType = 6;
                    }
                    // Engine code -19 is logged with status -3 instead of the usual -2.
                    if (result != -19) {
                        ScanLogWriter.insertEngineResult(-2, logType, "", result);
                    } else {
                        ScanLogWriter.insertEngineResult(-3, logType, "", result);
                    }
                }
            }
        }
        DebugLog.logMessage("startUpdate 0004 = " + result);
        return result;
    }

    @Override // com.telsarix.enginesdk.up.UpdateListener
    public void onProgress(int progress, int currentStep, int currentDownCount, int totalDownCount, int currentCopyCount, int totalCopyCount) {
        // Progress is forwarded on every engine callback, tagged with the current flags.
        notifyProgress(progress, this.updateFlags);
        // A deferred run reports success early, the first time the engine passes step 1.
        // finishUpdate turns this into onFinish(52, FLAG_DEFERRED) and saves the version and
        // update time.
        if ((this.updateFlags & FLAG_DEFERRED) != 0 && currentStep > 1 && !this.stepReported) {
            finishUpdate(1, 0, FLAG_DEFERRED);
            this.stepReported = true;
            // XOR is safe here because the branch is entered only when the bit is set, so it
            // always clears the bit.
            this.updateFlags ^= FLAG_DEFERRED;
            // If canResume refused earlier because of the deferred bit, checkUpdateStatus is
            // retried now that the bit has been removed.
            if (this.deferredStart) {
                checkUpdateStatus();
                this.deferredStart = false;
            }
        }
    }

    @Override // com.telsarix.enginesdk.up.UpdateListener
    public void onError(int errorCode, LicenseInfo2 authResult) {
        int scanType = 5;
        Object[] objArr = {Integer.valueOf(errorCode), Integer.valueOf(authResult.getAuthResult()), Integer.valueOf(authResult.getType())};
        DebugLog.logMessageWithTag(LOG_TAG, String.format("UpdateCallback resultCode: %d, authResult: %d, licenseVer: %d", objArr));
        if ((this.updateFlags & FLAG_CONTROL) != 0) {
            reportRemote(errorCode);
        }
        int rc = this.updateFlags;
        // Here FLAG_UPDATE takes priority, while onComplete and onDeferred check FLAG_CONTROL
        // first. Flags 33 therefore log scan type 5 on error and 10 on completion.
        if ((rc & FLAG_UPDATE) != 0) {
            scanType = 5;
            requestInfo(5);
        } else if ((rc & FLAG_SMART_UPDATE) != 0) {
            scanType = 256;
            requestInfo(256);
        } else if ((rc & FLAG_CONTROL) != 0) {
            scanType = 10;
            requestInfo(10);
        } else if ((rc & FLAG_SCHEDULED) != 0) {
            scanType = 6;
            requestInfo(6);
        }
        int flags = this.updateFlags;
        if (scanType == 10) {
            // The listed codes never include -19, so this branch logs exactly as the else branch
            // does: status -2.
            if (errorCode == -1032 || errorCode == -1042 || errorCode == -1034 || errorCode == -1035 || errorCode == -1104 || errorCode == -1105 || errorCode == -1107 || errorCode == -1110 || errorCode == -1111) {
                if (flags != FLAG_BACKGROUND && flags != FLAG_SILENT) {
                    ScanLogWriter.insertEngineResult(-2, scanType, "", errorCode);
                }
            } else {
                if (flags != FLAG_BACKGROUND && flags != FLAG_SILENT) {
                    if (errorCode != -19) {
                        ScanLogWriter.insertEngineResult(-2, scanType, "", errorCode);
                    } else {
                        ScanLogWriter.insertEngineResult(-3, scanType, "", errorCode);
                    }
                }
            }
        } else {
            if (flags != FLAG_BACKGROUND && flags != FLAG_SILENT) {
                if (errorCode != -19) {
                    ScanLogWriter.insertEngineResult(-2, scanType, "", errorCode);
                } else {
                    ScanLogWriter.insertEngineResult(-3, scanType, "", errorCode);
                }
            }
        }
        int finalCode = -2;
        // For -3017 and -401 the SDK is restored and a synthetic exception carrying the download
        // status is recorded. finalCode stays -2, so listeners still receive errorCode.
        if (errorCode == -3017 || errorCode == -401) {
            try {
                ScanController.getInstance(this.context).restoreSdk();
                Exception e = new Exception("onError : Update " + AppConstants.readSuDownStatus(this.context));
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        } else if (errorCode == -1033) {
            int remapped = resolveAuthCode(authResult, 255);
            // -10 is not one of finishUpdate's pass-through events, so listeners receive
            // errorCode, for example -1033, rather than -10.
            finalCode = -10;
            if (remapped != -1) {
                AuthManager.applyAuthResult(this.context, remapped);
                errorCode = remapped;
            }
        }
        finishUpdate(finalCode, errorCode, this.updateFlags);
        if (this.showProgress) {
            this.notifier.showUpdateFailed();
        }
        // The 100% progress is sent before resetState because notifyProgress tags it with
        // updateFlags, which resetState sets to 0.
        notifyProgress(100, this.updateFlags);
        resetState();
    }

    @Override // com.telsarix.enginesdk.up.UpdateListener
    public void onDeferred(int errorCode, LicenseInfo2 authResult) {
        int scanType = 5;
        Object[] objArr = {Integer.valueOf(errorCode), Integer.valueOf(authResult.getAuthResult()), Integer.valueOf(authResult.getType())};
        DebugLog.logMessageWithTag(LOG_TAG, String.format("UpdateCallback resultCode: %d, authResult: %d, licenseVer: %d", objArr));
        // running is cleared before listeners are notified, so a listener calling isRunning sees
        // false. finishUpdate passes -7 through as the result code.
        this.running = false;
        if (this.showProgress) {
            this.notifier.showUpdateCanceled();
        }
        int flags = this.updateFlags;
        finishUpdate(-7, -1, flags);
        int remapped = resolveAuthCode(authResult, 52);
        if (remapped != -1) {
            AuthManager.applyAuthResult(this.context, remapped);
        }
        if ((flags & FLAG_CONTROL) != 0) {
            reportRemote(errorCode);
        }
        if ((flags & FLAG_CONTROL) != 0) {
            scanType = 10;
            requestInfo(10);
        } else if ((flags & FLAG_SMART_UPDATE) != 0) {
            scanType = 256;
            requestInfo(256);
        } else if ((flags & FLAG_UPDATE) != 0) {
            scanType = 5;
            requestInfo(5);
        } else if ((flags & FLAG_SCHEDULED) != 0) {
            scanType = 6;
            requestInfo(6);
        }
        String version = new SettingManager(this.context).getString("msdk_engine_version", "Not Loaded");
        if (flags != FLAG_BACKGROUND && flags != FLAG_SILENT) {
            // A deferred run is logged with status -8 and the last saved engine version.
            ScanLogWriter.insertEngineResult(-8, scanType, version, -8);
        }
        // updateFlags was just read into flags, so state is cleared only when the run had no
        // flags. Otherwise they remain until the next startUpdate overwrites them.
        if (this.updateFlags == 0) {
            resetState();
        }
    }

    @Override // com.telsarix.enginesdk.up.UpdateListener
    public void onComplete(int errorCode, LicenseInfo2 authResult) {
        Object[] objArr = {Integer.valueOf(errorCode), Integer.valueOf(authResult.getAuthResult()), Integer.valueOf(authResult.getType())};
        DebugLog.logMessageWithTag(LOG_TAG, String.format("UpdateCallback resultCode: %d, authResult: %d, licenseVer: %d", objArr));
        this.stepReported = false;
        int flags = this.updateFlags;
        int remapped = resolveAuthCode(authResult, 52);
        if (remapped != -1) {
            AuthManager.applyAuthResult(this.context, remapped);
            if (authResult.getRemainingDays() >= 0) {
                DebugLog.logMessage("getRemainDays = " + authResult.getRemainingDays());
            }
        }
        // Engine code 2 reaches listeners as -6 and is logged as -7. Any other code reaches them
        // as 1 and is logged as 0. Either becomes 52 when flags is exactly FLAG_DEFERRED.
        if (errorCode == 2) {
            finishUpdate(-6, 1, this.updateFlags);
        } else {
            finishUpdate(1, 0, this.updateFlags);
        }
        if ((flags & FLAG_SMART_UPDATE) != 0) {
            DebugLog.logMessageWithTag("UPDATE", "SMART UPDATE DONE");
        }
        if (this.showProgress) {
            this.notifier.showUpdateDone();
        }
        if ((flags & FLAG_CONTROL) != 0) {
            reportRemote(errorCode);
        }
        int scanType = 5;
        if ((flags & FLAG_CONTROL) != 0) {
            scanType = 10;
            requestInfo(10);
        } else if ((flags & FLAG_SMART_UPDATE) != 0) {
            scanType = 256;
            requestInfo(256);
        } else if ((flags & FLAG_UPDATE) != 0) {
            scanType = 5;
            requestInfo(5);
        } else if ((flags & FLAG_SCHEDULED) != 0) {
            scanType = 6;
            requestInfo(6);
        }
        // This is a bit test, unlike the exact checks elsewhere: flags 17 skip the log here, while
        // onError would log them.
        if ((flags & FLAG_BACKGROUND) != 0 || (flags & FLAG_SILENT) != 0) {
            resetState();
            return;
        }
        String version = new SettingManager(this.context).getString("msdk_engine_version", "Not Loaded");
        if (errorCode == 2) {
            ScanLogWriter.insertEngineResult(-7, scanType, version, -7);
        } else {
            ScanLogWriter.insertEngineResult(0, scanType, version, 0);
        }
        resetState();
    }

    private int startEngineUpdate() {
        int netOpt;
        this.lastStartTime = System.currentTimeMillis();
        SettingManager settings = new SettingManager(this.context);
        // A network option of 0 is used for control runs or when the data-network preference is on
        // (default true); otherwise it is 1.
        if ((this.updateFlags & FLAG_CONTROL) > 0 || settings.getBoolean("preference_data_network", true)) {
            netOpt = 0;
        } else {
            netOpt = 1;
        }
        boolean stableOpt = settings.getBoolean("preference_scan_stable", false);
        int countryCode = 320;
        int serialEnc = 0;
        // Domestic licenses send country code 82 with serialEnc 0. All other licenses send 320
        // with serialEnc 1.
        if (LicenseManager.Companion.isDomestic()) {
            countryCode = 82;
        } else {
            serialEnc = 1;
        }
        UpdateRequest request = new UpdateRequest.UpdateRequestBuilder(this.context).setNetworkOpt(netOpt).setCountryCode(countryCode).setSerialEnc(serialEnc).setStableOpt(stableOpt).build();
        try {
            UpdaterEngine ue = (UpdaterEngine) ScanController.getInstance(this.context).getEngine(3);
            // A non-zero return means the engine refused the request. Listeners then receive that
            // code, because finishUpdate replaces event -2 with it, and running is cleared so the
            // next startUpdate can begin.
            int result = ue.update(request, this);
            if (result != 0) {
                finishUpdate(-2, result, this.updateFlags);
                resetState();
            }
            return result;
        } catch (Exception ex) {
            // A missing engine lands here as a NullPointerException. Listeners receive -1 and the
            // caller gets -1.
            finishUpdate(-2, -1, this.updateFlags);
            resetState();
            FirebaseCrashlytics.getInstance().recordException(ex);
            return -1;
        }
    }
}
