/*
 * Wraps a native check engine behind one process-wide instance. initialize(Context) builds that
 * instance under a class lock, verifies the engine files, loads the native library through
 * EngineManagerWrapper and runs one synchronous warm-up scan. The public request methods
 * (runCheck, requestAppList, requestAuthToken, verifyAuthToken) all follow one pattern: validate
 * the arguments, call ensureRunnable, turn a stored per-request API level into a patch-pending
 * flag, open CommandHistory records, queue a job on an AsyncTaskRunner and map its start code 1 to
 * 0. Each job may patch first, then calls the engine through the static sEngineManager. In
 * onResult it deletes its records and invokes the caller's listener. getClientInitData,
 * getVerifyData and getVerifyResult must be called in that order, which mClientState tracks.
 */
package com.telsarix.enginesdk;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.telsarix.enginesdk.atsc.AtscPolicy;
import com.telsarix.enginesdk.atsc.PolicyListener;
import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.rc.CheckConfig;
import com.telsarix.enginesdk.rc.ContextHolder;
import com.telsarix.enginesdk.rc.EngineManagerWrapper;
import com.telsarix.enginesdk.rc.ListenerHub;
import com.telsarix.enginesdk.rc.TamperDetectionCallback;
import com.telsarix.enginesdk.rc.ResultListener;
import com.telsarix.enginesdk.rc.RootCheckInfo;
import com.telsarix.enginesdk.rc.ScanCallback;
import com.telsarix.enginesdk.rc.ScanRequest;
import com.telsarix.enginesdk.rc.StatusListener;
import com.telsarix.enginesdk.secureview.SecureViewManager;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * At most one instance exists at a time, held in sInstance. The constructor is private and is
 * reached only through the static initialize(Context).
 */
public class RootCheckEngine extends BaseEngine {

	public static final int TIMEOUT_SECONDS = 600;
	public static final int DEFAULT_RETRY = 5;

	@Retention(RetentionPolicy.SOURCE)
	public @interface EngineOption {}

	public static class CallbackFlags {
		public static final int CALLBACK_1 = 0x1;
		public static final int CALLBACK_2 = 0x2;
		public static final int CALLBACK_4 = 0x4;
		public static final int CALLBACK_8 = 0x8;
		public static final int CALLBACK_16 = 0x10;
		public static final int CALLBACK_32 = 0x20;
	}

	public static class OptionFlags {
		public static final int OPTION_1 = 0x1;
	}

	public static class ReturnCodes {
		public static final int CODE_1 = 1;
		public static final int CODE_2 = 2;
		public static final int CODE_3 = 3;
	}

	public static class ScopeFlags {
		public static final int SCOPE_0 = 0x0;
		public static final int SCOPE_1 = 0x1;
		public static final int SCOPE_4 = 0x4;
		public static final int SCOPE_8 = 0x8;
		public static final int SCOPE_16 = 0x10;
		public static final int SCOPE_32 = 0x20;
		public static final int SCOPE_64 = 0x40;
		public static final int SCOPE_512 = 0x200;
		public static final int SCOPE_1024 = 0x400;
		public static final int SCOPE_2048 = 0x800;
		public static final int SCOPE_4096 = 0x1000;
		public static final int SCOPE_8192 = 0x2000;
	}

	/**
	 * ACTION_6 equals ACTION_2 | ACTION_4 (0x2 + 0x4), and ACTION_7 adds ACTION_1 to that (0x1 +
	 * 0x2 + 0x4). Callers can therefore pass the combined masks while the two single bits stay
	 * protected.
	 */
	public static class ActionFlags {
		public static final int ACTION_1 = 0x1;
		protected static final int ACTION_2 = 0x2;
		protected static final int ACTION_4 = 0x4;
		public static final int ACTION_6 = 0x6;
		public static final int ACTION_8 = 0x8;
		public static final int ACTION_16 = 0x10;
		public static final int ACTION_32 = 0x20;
		public static final int ACTION_64 = 0x40;
		public static final int ACTION_7 = 0x7;
	}

	private static class CheckModes {
		private static final int MODE_0 = 0;
		private static final int MODE_1 = 1;
		private static final int MODE_2 = 2;
	}

	private static class StatusFlags {
		private static final int STATE_1 = 0x1;
		private static final int STATE_2 = 0x2;
	}

	public static final String SCOPE_SELF_DEBUGGER = "detect-selfdebugger";
	public static final String SCOPE_DEFAULT = "default-scope";
	public static final String SCOPE_REMOTE_APP = "detect-remoteapp";

	protected static final int FLAG_PROTECTED = 0x10000000;
	/**
	 * The public MODE_ constants expose the private CheckModes values 0, 1 and 2 to callers
	 * without exposing the nested class.
	 */
	public static final int MODE_NONE = CheckModes.MODE_0;
	public static final int MODE_FIRST = CheckModes.MODE_1;
	public static final int MODE_SECOND = CheckModes.MODE_2;

	public static final int FLAG_4 = 0x4;
	public static final int FLAG_8 = 0x8;
	public static final int FLAG_16 = 0x10;
	public static final int FLAG_32 = 0x20;
	public static final int FLAG_64 = 0x40;
	public static final int FLAG_128 = 0x80;
	public static final int FLAG_256 = 0x100;
	static final int FLAG_512 = 0x200;
	static final int FLAG_1024 = 0x400;
	static final int FLAG_2048 = 0x800;
	static final int FLAG_4096 = 0x1000;
	static final int FLAG_8192 = 0x2000;
	public static final int FLAG_16384 = 0x4000;
	public static final int FLAG_32768 = 0x8000;
	public static final int FLAG_65536 = 0x10000;

	private static final int MIN_DELAY_MS = 20000;
	private static final int MAX_DELAY_MS = 60000;

	static final String LIBRARY_FILE = "librcengine.so";
	static final String LIBRARY_NAME = "librcengine";

	/**
	 * SIGNATURE_FILE is checked by the constructor and is also the key getSignatureVersion reads
	 * from version map 2. LIBRARY_FILE plays the same role for getEngineVersion and also names the
	 * library file appended to engineDir.
	 */
	static final String SIGNATURE_FILE = "rootchecker2.rcd";
	static final String RC_DIR = "rc";
	static final String RCN_DIR = "rcn";

	private static final String TAG = "com.telsarix.enginesdk.d0";

	/**
	 * Volatile so the double-checked locking in initialize(Context) publishes a fully built
	 * instance to other threads. clearInstances and prepare set it back to null, and queued jobs
	 * check it before doing any work.
	 */
	private static volatile RootCheckEngine sInstance = null;
	/**
	 * Static so jobs still queued after an unload can see that it was cleared; they return -17
	 * when it is null, and clearInstances nulls it together with sInstance.
	 */
	private static volatile EngineManagerWrapper sEngineManager = null;
	static final String[] NO_NAMES = {};
	/**
	 * The repeating check that runCheck started last. runCheck replaces it after stopping the old
	 * one, and stopCheckInternal stops it and clears the field.
	 */
	private ContinuousCheckTask mCurrentCheck = null;
	/**
	 * Progress of the three-call exchange: 0 at the start, 1 after a successful getClientInitData,
	 * 2 after a successful getVerifyData. getVerifyResult resets it to 0 whatever its outcome.
	 */
	private int mClientState = 0;
	/**
	 * Written by the *WithLevel methods. It is read once when a request starts and again inside
	 * the job's runJob, so a later *WithLevel call can change the level a queued job patches to.
	 */
	private HashMap<Integer, Integer> mApiLevels;
	private MmsvManager mEngineInfoCache;
	private TdsManager mAuthManager;
	/**
	 * Feature gate bits, by use: SCOPE_32 enables the auth-token calls, SCOPE_16 and SCOPE_64
	 * control remote detection, and SCOPE_512 enables the policy lookups.
	 */
	private static OperationFlagStore sFeatureFlags = OperationFlagStore.getInstance();

	/**
	 * Final field, set once in the constructor after the files are verified, and passed to
	 * loadEngine in initialize().
	 */
	private final String mLibraryPath;

	private AsyncTaskRunner mTaskRunner;

	private CommandHistory mTracer;
	/**
	 * rcn and rc are sibling directories under getCmdDir. The rc path is also where the jobs and
	 * the static initialize create their CommandHistory records, and the fallback puts rc under
	 * the debug log directory instead.
	 */
	protected static String getRcnFilePath(@NonNull Context context) {
		return getCmdDir(context) + File.separator + RCN_DIR;
	}
	protected static String getRcFilePath(@NonNull Context context) {
		return getCmdDir(context) + File.separator + RC_DIR;
	}
	protected static String getRcFallbackPath(@NonNull Context context) {
		return getDebugLogDir(context) + File.separator + RC_DIR;
	}

	/**
	 * The base class sees rcn as the engine directory and rc as the command directory, both
	 * resolved from the current context on each call.
	 */
	@Override
	protected String getEngineDirPath() {
		return getRcnFilePath(getContext());
	}
	@Override
    protected String getCommandDirPath() {
		return getRcFilePath(getContext());
	}
	protected static String[] getNoNames() {
		return NO_NAMES;
	}
	@Override
    protected String getLibraryName() {
		return TAG;
	}
	protected int getEngineStatus() {
		return sEngineManager.getStatus();
	}
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	static RootCheckEngine getInstance() {
		return sInstance;
	}

	/**
	 * Status moves from STATE_BLOCKED_INIT while files are verified to STATE_INIT_READY once the
	 * wrapper, runners and caches exist; a throw in between leaves the busy status in place.
	 */
	private RootCheckEngine(@NonNull Context context)
			throws IOException, JSONException, SDKVerify.IntegrityException {
		super(context);

		this.setStatus(StateFlags.STATE_BLOCKED_INIT);

		String versionName = EngineManagerWrapper.getVersion();
		String separator = File.separator;
		String engineRoot = ENGINE_DIR + separator;
		HashMap<String, String> itmap = new HashMap<>();
		// Keys are paths under ENGINE_DIR. The library entry is nested under the wrapper's version
		// string and maps to LIBRARY_FILE, while the signature file sits directly under ENGINE_DIR
		// with a null value.
		itmap.put(engineRoot + versionName + separator + LIBRARY_NAME, LIBRARY_FILE);
		itmap.put(engineRoot + SIGNATURE_FILE, null);
		verifyAndInitFiles(itmap);

		// Created only after verifyAndInitFiles returned without throwing, and built with a
		// reference to this engine.
		sEngineManager = new EngineManagerWrapper(this);
		mLibraryPath = engineDir + LIBRARY_FILE;
		mTaskRunner = new AsyncTaskRunner();
		mTracer = new CommandHistory(this);
		mEngineInfoCache = MmsvManager.getInstance();
		mAuthManager = TdsManager.getInstance();

		// api level per request type: 1 = check, 2 = auth token, 3 = app list
		mApiLevels = new HashMap<>();
		// -1 means no level was requested. applyPatch returns -28 for -1 without calling the
		// updater.
		mApiLevels.put(1, -1);
		mApiLevels.put(2, -1);
		mApiLevels.put(3, -1);

		this.setStatus(StateFlags.STATE_INIT_READY);
	}

	/**
	 * Guards every public operation. It fails when no instance is registered, or when this engine
	 * has its debug flag set or is not in the initialized state; the message carries the current
	 * flags in hex.
	 */
	private void ensureRunnable() throws IllegalStateException {
		if( null == sInstance ) {
			throw new IllegalStateException(RootCheckEngine.class.getName() + " was not initialized.");
		}

		if( this.isDebugFlagSet() || !this.isInitializedState() ) {
			// reject usage.
			throw new IllegalStateException(RootCheckEngine.class.getName() + " Context is not runnable. state: " + Integer.toHexString(this.getFlags()));
		}
	}

	/**
	 * Returns -28 when there is no UpdaterEngine or no requested level. Otherwise it returns
	 * UpdaterEngine.waitForReady, given the level, this engine and the calling thread's id; the
	 * jobs take any nonzero result as their own and skip the scan.
	 */
	private int applyPatch(int apiLevel) {
		UpdaterEngine ue = UpdaterEngine.getInstance();
		if( ue == null ||
				apiLevel == -1 ) {
			return -28;
		}
		return ue.waitForReady(apiLevel, this, android.os.Process.myTid());
	}

	/**
	 * Double-checked locking: the unlocked null test keeps repeat calls off the lock, and the
	 * second test inside the class lock stops two threads from building two engines. Does nothing
	 * if an instance already exists.
	 */
	static void initialize(@NonNull Context context)
			throws IllegalArgumentException, IOException, JSONException,
			SDKVerify.IntegrityException, PatchRequiredException,
			InstantiationException, IllegalStateException, UnsupportedOperationException {
		if (null == sInstance) {
			synchronized (RootCheckEngine.class) {
				if (null == sInstance) {
					// A step-0 command record spans the whole construction and is deleted in
					// finally, whether construction succeeds or throws.
					CommandHistory.CommandFile historyCommand = CommandHistory.newCommand(
							0, getRcFilePath(context));
					try {
						// sInstance is assigned before verification and loading so that the
						// instance initialize() passes its own sInstance null check. If the
						// constructor throws, it stays null.
						sInstance = new RootCheckEngine(context);

						// On an integrity failure both statics are cleared before the exception
						// leaves.
						if( !(new SDKVerify()).verifyFiles(SDKVerify.rootCheckerFiles) ) {
							getInstance().clearInstances();
							throw new SDKVerify.IntegrityException("rcengine/rcd integrity check has failed");
						}

						// A failed native load has already cleared the instance inside
						// initialize(), which then returns -300. A -401 load failure arrives here
						// as PatchRequiredException instead of a negative code.
						if (sInstance.initialize() < 0) {
							throw new InstantiationException("Failed to load " + RootCheckEngine.class.getName());
						}
					} finally {
						CommandHistory.deleteCommand(historyCommand);
					}
				}
			}
		}
	}

	/**
	 * Static and independent of the instance, so a listener can be registered before
	 * initialize(Context).
	 */
	public static void registerCallback(@NonNull StatusListener listener) {
		ListenerHub.setListener(listener);
	}

	@Override
	protected int initialize() 
			throws PatchRequiredException, IllegalArgumentException, 
			IllegalStateException, UnsupportedOperationException {
		// flags starts as the default set so that the catch block has something to restore even if
		// the throw comes before the current flags are saved.
		int flags = this.getDefaultFlags();
		
		CommandHistory.CommandFile historyCommand = mTracer.createCommand(1);
		
		SDKLogger.writeLogEntry(TAG, "load start.");

		CommandLogger logger = null;
		try {

			if (null == sInstance) {
				throw new IllegalStateException(RootCheckEngine.class.getName() + " Context was not initialized.");
			}

			// An already loaded engine returns 0 without reloading and without repeating the
			// warm-up scan.
			if (this.isInitializedState()) {
				SDKLogger.writeLogEntry(TAG, "already loaded.");
				return 0;
			}

			if (!this.isUsable()) {
				throw new IllegalStateException(RootCheckEngine.class.getName() + " is not loadable.");
			}

			flags = this.getFlags();
			// Status is STATE_BLOCKED_ACTIVE while the native library is loading and STATE_ACTIVE
			// after it loads; failure restores the flags saved just above.
			this.setStatus(StateFlags.STATE_BLOCKED_ACTIVE);

			// loadEngine receives the library path and the host app's APK path.
			int ret = sEngineManager.loadEngine(mLibraryPath, getContext().getPackageCodePath());
			if (ret < 0) {
				// On a negative load result the instance and wrapper are cleared and the saved
				// flags restored. -401 then becomes PatchRequiredException, which also passes
				// through the catch block below; every other negative becomes -300.
				this.clearInstances();
				updateStatus(flags);

				if( ret == -401 ) {
					// notify caller if engine patch is required
					throw new PatchRequiredException(RootCheckEngine.class.getName() + " Engine Patch required.");
				} else {
					ret = -300;
				}
			} else {
				this.setStatus(StateFlags.STATE_ACTIVE);

				// update2 loads the engine's version map. Any nonzero result is treated as a
				// failed load and thrown.
				int r = update2();
				if (r != 0) {
					throw new IllegalStateException(RootCheckEngine.class.getName() + " Engine unloaded or Failed to read version");
				}

				// The warm-up scan runs synchronously with option 0x10000010, which is
				// FLAG_PROTECTED (0x10000000) plus the 0x10 bit. Its result is only logged and
				// recorded; ret becomes 0 whatever the scan returned.
				logger = new CommandLogger(2, false, 14);
				logger.logReset();
				ScanRequest warmUpRequest = new ScanRequest.Builder(this.getContext()).addOption(0x10000010).build();
				RootCheckInfo warmUpInfo = new RootCheckInfo();
				int warmUpResult = sInstance.runSyncCheck(warmUpRequest, warmUpInfo);
				SDKLogger.writeLogEntry(TAG, "ho..... result check, result: " + warmUpResult + " ruleID = " + warmUpInfo.getRuleId() );
				logger.logErrorCode(warmUpResult);
				ret = 0;
			}

			SDKLogger.writeLogEntry(TAG, "load done, result: " + ret);
			return ret;
		} catch (Throwable e) {
			SDKLogger.writeLogEntry(TAG, "load error. " + e.toString());
			if (logger != null) {
				logger.logException(e);
			}
			try {
				this.prepare();
			} catch (Throwable ignored) {
			}
			updateStatus(flags);
			throw e;
		} finally {
			mTracer.discardCommand(historyCommand);
		}
	}

	@Override
	protected int update2() {
		TreeMap<String, String> engineInfo = new TreeMap<>();
		CommandHistory.CommandFile historyCommand = mTracer.createCommand(21);
		SDKLogger.writeLogEntry(TAG, "setEngineInfo start.");
		try {
			ensureRunnable();
			int ret = sEngineManager.collectStatuses(engineInfo);
			if (ret < 0) {
				SDKLogger.writeLogEntry(TAG, "setEngineInfo error, result: " + ret);
				return ret;
			}
			EngineVersions.setVersionMap(2, engineInfo, mEngineInfoCache.getEngineOption(1));
			SDKLogger.writeLogEntry(TAG, "setEngineInfo done.");
			return 0;
		} catch (Throwable e) {
			SDKLogger.writeLogEntry(TAG, "setEngineInfo error. " + e.toString());
			throw e;
		} finally {
			mTracer.discardCommand(historyCommand);
		}
	}

	@Override
	public boolean isAvailable() {
        int cmd = 20;
        CommandLogger logger = new CommandLogger(2, false, cmd);
        logger.logReset();
    	CommandHistory.CommandFile historyCommand = mTracer.createCommand(cmd);
        boolean ret = false;
        SDKLogger.writeLogEntry(TAG, "isEnginePatchable start.");
        try {
            ensureRunnable();
            ret = EngineVersions.isOutdated(2);
            SDKLogger.writeLogEntry(TAG, "isEnginePatchable done, " + ret);
        } catch (Throwable e) {
            SDKLogger.writeLogEntry(TAG, "isEnginePatchable error. " + e.toString());
            logger.logException(e);
            logger = null;
            throw e;
        } finally {
        	mTracer.discardCommand(historyCommand);
            if (null != logger) {
                if (ret) {
                    logger.logErrorCode(-400);
                } else {
                    logger.logErrorCode(0);
                }
            }
        }
        return ret;
    }

	@Override
	protected int prepare() {
		int flags = this.getDefaultFlags();

		CommandLogger logger = new CommandLogger(2, false, 2);
		CommandHistory.CommandFile historyCommand = mTracer.createCommand(2);
		SDKLogger.writeLogEntry(TAG, "unload start.");
		int ret = -1;
		try {
			this.stopEngine();

			if (this.isIdleState()) {
				this.setStatus(StateFlags.STATE_IDLE);
				sInstance = null;
				SDKLogger.writeLogEntry(TAG, "already unloaded.");
				ret = 0;
				return 0;
			}

			flags = this.getFlags();
			this.setStatus(StateFlags.STATE_BLOCKED_IDLE);

			ret = sEngineManager.unloadEngine();
			if (ret < 0) {
				updateStatus(flags);
				ret = -301;
			} else {
				this.clearInstances();
				this.setStatus(StateFlags.STATE_IDLE);
				ret = 0;
			}
			SDKLogger.writeLogEntry(TAG, "unload done, result: " + ret);
		} catch (Throwable e) {
			SDKLogger.writeLogEntry(TAG, "unload error. " + e.toString());
			logger.logException(e);
			logger = null;
			updateStatus(flags);
			throw e;
		} finally {
			mTracer.discardCommand(historyCommand);
			if (logger != null) {
				logger.logErrorCode(ret);
			}
		}
		return ret;
	}
	/**
	 * Stops a check inside the native engine. stopCheck instead stops the Java-side repeating
	 * task.
	 */
	void stopEngine() {
		sEngineManager.stopCheck();
	}
	/**
	 * Queued jobs that run after this see sInstance or sEngineManager as null and return -1 or
	 * -17.
	 */
	void clearInstances() {
		sInstance = null;
		sEngineManager = null;
	}

	/**
	 * Each *WithLevel variant stores its level before delegating. The level is never reset, so
	 * later calls of the plain variant use it too.
	 */
	public int requestAuthTokenWithLevel(int apiLevel, TamperDetectionCallback mgr) throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
		mApiLevels.put(2, apiLevel);
		return requestAuthToken(mgr);
	}

	/**
	 * Checked in order: the SCOPE_32 feature bit (UnsupportedOperationException), a null callback,
	 * then the runnable state. Returns 3 without starting a job when TdsManager is unavailable, 0
	 * when the job started, and -1 otherwise.
	 */
	public int requestAuthToken(TamperDetectionCallback mgr)
			throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
		// A new runner is made on each call, whereas runCheck and requestAppList share
		// mTaskRunner.
		AsyncTaskRunner aTaskRunner = new AsyncTaskRunner();
		if( !sFeatureFlags.isFlagSet(ScopeFlags.SCOPE_32) ) {
			throw new UnsupportedOperationException("TDS");
		}

		if( mgr == null ) {
			throw new IllegalArgumentException("Invalid TamperDetectionCallback");
		}

		ensureRunnable();

		Integer apiLevel = mApiLevels.get(2);
		if(apiLevel == null) {
			apiLevel = -1;
		}

		// Any nonzero checkApiLevel result marks the job as patch-pending, and the job then calls
		// applyPatch before it uses the engine.
		boolean shouldPatch = checkApiLevel(apiLevel, false) != 0;

		if( !mAuthManager.isAvailable() ) {
			return 0x3;
		}

		CommandLogger logger = new CommandLogger(2, false, 40);
		logger.logReset();

		// historyCommand spans only this call. dummyCommand goes to the job, which deletes it in
		// onResult, and it is discarded here only when the job did not start.
		CommandHistory.CommandFile historyCommand = mTracer.createCommand(42);
		CommandHistory.CommandFile dummyCommand = mTracer.createCommandOfType(40, 2);
		SDKLogger.writeLogEntry(TAG, "start getting auth token");
		boolean failed = true;
		int ret = -1;
		try {
			// An execute result of 1 counts as a started job and maps to 0; any other value maps
			// to -1.
			ret = aTaskRunner.execute(null, new AuthTokenTask(this.getContext(), dummyCommand, mgr, shouldPatch, 1), null);
			if (ret == 1) {
				SDKLogger.writeLogEntry(TAG, "getting...");
				ret = 0;
			} else {
				SDKLogger.writeLogEntry(TAG, "auth token generation failed. ret: " + ret);
				ret = -1;
			}

		} catch (Exception e) {
			// An Exception is reported and becomes -1. failed is cleared so that finally does not
			// report a second error; other Throwables are reported and rethrown.
			e.printStackTrace();
			SDKLogger.writeLogEntry(TAG, "auth token generation error. " + e.toString());
			logger.logException(e);
			logger = null;
			AHLOHAClient.reportException(2, historyCommand.index, e);
			failed = false;
			ret = -1;
		} catch (Throwable e) {
			logger.logException(e);
			AHLOHAClient.reportException(2, historyCommand.index, e);
			logger = null;
			failed = false;
			throw e;
		} finally {
			// failed is still true only when no exception was caught; in that case a nonzero code
			// is reported as an error.
			if (failed) {
				if (ret != 0) {
					AHLOHAClient.reportError(2, historyCommand.index, ret);
				}
			}
			if (ret != 0) {
				mTracer.discardCommand(dummyCommand);
			}
			mTracer.discardCommand(historyCommand);
			if (null != logger) {
				logger.logErrorCode(ret);
			}
		}
		return ret;
	}
	public int requestAppListWithLevel(@NonNull CheckConfig checkConfig, int apiLevel, @NonNull ResultListener resultListener)
			throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {

		mApiLevels.put(3, apiLevel);
		return requestAppList(checkConfig, resultListener);
	}

	public int requestAppList(@NonNull CheckConfig checkConfig, @NonNull ResultListener resultListener)
			throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
        // Explicit null checks back up the NonNull annotations for callers that ignore them.
        if (checkConfig == null) {
            throw new IllegalArgumentException("Invalid " + CheckConfig.class.getName());
        }
        if (resultListener == null) {
            throw new IllegalArgumentException("Invalid " + ResultListener.class.getName());
        }

        ensureRunnable();

			Integer apiLevel = mApiLevels.get(3);
			if(apiLevel == null) {
				apiLevel = -1;
			}

			boolean shouldPatch = checkApiLevel(apiLevel, false) != 0;

			// When bit 0x1 of the config mode is set, SCOPE_16 or SCOPE_64 must be enabled,
			// otherwise the call throws UnsupportedOperationException("REMOTE").
			if((checkConfig.getMode() & 1) != 0) {
				if (!sFeatureFlags.isFlagSet(ScopeFlags.SCOPE_16) && !sFeatureFlags.isFlagSet(ScopeFlags.SCOPE_64)) {
					throw new UnsupportedOperationException("REMOTE");
				}
			}

			CommandLogger logger = new CommandLogger(2, false, 48);
			CommandHistory.CommandFile historyCommand = mTracer.createCommand(49);
			// As in requestAuthToken, the job keeps this record and deletes it in onResult; it is
			// discarded here only if the job did not start.
			CommandHistory.CommandFile dummyCommand = mTracer.createCommandOfType(48, 2);
			SDKLogger.writeLogEntry(TAG, "start getting app list");

			boolean failed = true;
			int ret = -1;
			try {
				// The job scans into a map from integer keys to string lists and passes that map
				// to the listener in onResult.
				ret = mTaskRunner.execute(null, new AppListTask(
						checkConfig, resultListener, dummyCommand, shouldPatch), null);
				if (ret == 1) {
					SDKLogger.writeLogEntry(TAG, "getting app list ...");
					ret = 0;
				} else {
					SDKLogger.writeLogEntry(TAG, "app list extraction failed. ret: " + ret);
					ret = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				SDKLogger.writeLogEntry(TAG, "app list extraction error. " + e.toString());
				logger.logException(e);
				logger = null;
				AHLOHAClient.reportException(2, historyCommand.index, e);
				failed = false;
				ret = -1;
			} catch (Throwable e) {
				logger.logException(e);
				AHLOHAClient.reportException(2, historyCommand.index, e);
				logger = null;
				failed = false;
				throw e;
			} finally {
				if (failed) {
					if (ret != 0) {
						AHLOHAClient.reportError(2, historyCommand.index, ret);
					}
				}
				if (ret != 0) {
					mTracer.discardCommand(dummyCommand);
				}
				mTracer.discardCommand(historyCommand);
				if (null != logger) {
					logger.logErrorCode(ret);
				}
			}
			return ret;
	}
	/**
	 * Reads the LIBRARY_FILE entry of version map 2, which update2 filled during loading, and
	 * returns null when that key is absent.
	 */
	public String getEngineVersion() {
		int cmd;
		cmd = 7;
		CommandHistory.CommandFile historyCommand = mTracer.createCommand(cmd);
		String engineVersion;
		SDKLogger.writeLogEntry(TAG, "getEngineVersion start.");
		try {
			ensureRunnable();
			Map<String, String> versions = EngineVersions.getVersionMap(2);
			engineVersion = versions.get(LIBRARY_FILE);
			SDKLogger.writeLogEntry(TAG, "getEngineVersion done, result: " + engineVersion);

		} catch (Throwable e) {
			SDKLogger.writeLogEntry(TAG, "getEngineVersion error. " + e.toString());
			throw e;
		} finally {
			mTracer.discardCommand(historyCommand);
		}
		return engineVersion;
	}
	/**
	 * Does not call ensureRunnable. Without SCOPE_512, a non-null listener gets -18 and -18 is
	 * returned; without a PolicyManager, -17 is returned without calling the listener. Otherwise
	 * it returns the PolicyManager result and also reports as an error every value other than 1
	 * and -18.
	 */
	public int checkAtscService(String name, PolicyListener l) {
		int cmd = 51;
		CommandHistory.CommandFile historyCommand = mTracer.createCommand(cmd);
		try {
			if( !sFeatureFlags.isFlagSet(ScopeFlags.SCOPE_512) ) {
				if (l != null) {
					l.onResult(-18, null);
				}

				// The error report uses the fixed code -1, while the caller receives -18.
				AHLOHAClient.reportError(2, cmd, -1);
				return -18;
			}

			PolicyManager mgr = PolicyManager.getInstance();
			if( mgr == null ) {
				AHLOHAClient.reportError(2, cmd, -1);
				return -17;
			}

			int ret = mgr.requestPolicy(name, l, mTracer, true);
			if (ret != 1 && ret != -18) {
				AHLOHAClient.reportError(2, cmd, ret);
			}
			return ret;
		} catch (Throwable e) {
			AHLOHAClient.reportError(2, cmd, -1);
			throw e;
		} finally {
			mTracer.discardCommand(historyCommand);
		}
	}

	/**
	 * Works like getEngineVersion but reads the SIGNATURE_FILE entry.
	 */
	public String getSignatureVersion() {
		int cmd;
		cmd = 6;
		CommandHistory.CommandFile historyCommand = mTracer.createCommand(cmd);
		String engineVersion;
		SDKLogger.writeLogEntry(TAG, "getSignatureVersion start.");
		try {
			ensureRunnable();
			Map<String, String> versions = EngineVersions.getVersionMap(2);
			engineVersion = versions.get(SIGNATURE_FILE);
			SDKLogger.writeLogEntry(TAG, "getSignatureVersion done, result: " + engineVersion);

		} catch (Throwable e) {
			SDKLogger.writeLogEntry(TAG, "getSignatureVersion error. " + e.toString());
			throw e;
		} finally {

			mTracer.discardCommand(historyCommand);
		}
		return engineVersion;
	}

	/**
	 * Returns the engine's maximum supported SDK level.
	 */
	@Override
	public int getMaxApiLevel() {
		int cmd;
		cmd = 4;
		CommandHistory.CommandFile historyCommand = mTracer.createCommand(cmd);
		int ret;

		SDKLogger.writeLogEntry(TAG, "getMaxSupportedAPILevel start.");
		try {
			ensureRunnable();
			// The current engine version from EngineVersions is passed to MmsvManager with the
			// fixed first argument 1, which maps it to the maximum level.
			int v = EngineVersions.getEngineVersion(2);
			ret = mEngineInfoCache.getMaxSupportedApiLevel(1, v);

			SDKLogger.writeLogEntry(TAG, "getMaxSupportedAPILevel done, result: " + ret);
		} catch (Throwable e) {
			SDKLogger.writeLogEntry(TAG, "getMaxSupportedAPILevel error. " + e.toString());
			throw e;
		} finally {

			mTracer.discardCommand(historyCommand);
		}
		return ret;
	}
	@Override
	public int getMinApiLevel() {
		int cmd;
		cmd = 3;
		CommandHistory.CommandFile historyCommand = mTracer.createCommand(cmd);
		int ret;

		SDKLogger.writeLogEntry(TAG, "getMinSupportedAPILevel start.");
		try {
			ensureRunnable();
			int v = EngineVersions.getEngineVersion(2);
			ret = mEngineInfoCache.getMinSupportedApiLevel(1, v);

			SDKLogger.writeLogEntry(TAG, "getMinSupportedAPILevel done, api level: " + ret);
		} catch (Throwable e) {
			SDKLogger.writeLogEntry(TAG, "getMinSupportedAPILevel error. " + e.toString());
			throw e;
		} finally {

			mTracer.discardCommand(historyCommand);
		}
		return ret;
	}
	public int getClientInitData(@NonNull StringBuffer out)
			throws IllegalStateException, IllegalArgumentException {
		int cmd = 11;
		CommandHistory.CommandFile historyCommand = this.mTracer.createCommand(cmd);
		SDKLogger.writeLogEntry(TAG, "getClientInitData start.");
		int ret = -1;
		boolean doReport = false;
		try {
			ensureRunnable();
			// First step of the exchange: out must be non-null and empty, and a result of 0 moves
			// mClientState to 1, which getVerifyData requires. A non-empty buffer throws
			// IllegalArgumentException.
			if ((out != null) && (out.length() == 0)) {
				ContextHolder contextHolder = new ContextHolder.Builder(getContext()).build();
				ret = sEngineManager.getInfoWithContext(contextHolder, out);
				if (ret == 0) {
					this.mClientState = 1;
				}
				SDKLogger.writeLogEntry(TAG, "getClientInitData ret: " + ret);
			} else {
				throw new IllegalArgumentException("Invalid output StringBuffer");
			}
		} catch (Throwable e) {
			SDKLogger.writeLogEntry(TAG, "getClientInitData error. " + e.toString());
			doReport = true;
			AHLOHAClient.reportException(2, cmd, e);
			throw e;
		} finally {
			// Each failure is reported once: exceptions in the catch block, nonzero results here.
			// doReport keeps the two apart.
			if ((!doReport) && ret != 0) {
				AHLOHAClient.reportError(2, cmd, ret);
			}
			this.mTracer.discardCommand(historyCommand);
		}
		return ret;
	}

	public int getVerifyData(@NonNull String req, @NonNull StringBuffer out)
			throws IllegalStateException, IllegalArgumentException {
		int cmd = 12;
		CommandHistory.CommandFile historyCommand = this.mTracer.createCommand(cmd);
		int ret = -1;
		SDKLogger.writeLogEntry(TAG, "getVerifyData start.");
		boolean doReport = false;
		try {
			ensureRunnable();
			if (req == null) {
				throw new IllegalArgumentException("Invalid server init data");
			} else if ((out != null) && (out.length() == 0)) {
				// Second step: it needs a successful getClientInitData since the last
				// getVerifyResult. A failed call leaves the state at 1, so this step can be
				// retried without redoing the first.
				if (this.mClientState != 1) {
					throw new IllegalStateException("Client data not initialized");
				}
				ret = sEngineManager.getInfoByKey(req, out);
				if (ret == 0) {
					this.mClientState = 2;
				}
				SDKLogger.writeLogEntry(TAG, "getVerifyData ret: " + ret);
			} else {
				throw new IllegalArgumentException("Invalid verifydata StringBuffer");
			}
		} catch (Throwable e) {
			SDKLogger.writeLogEntry(TAG, "getVerifyData error. " + e.toString());
			doReport = true;
			AHLOHAClient.reportException(2, cmd, e);
			throw e;
		} finally {
			if ((!doReport) && ret != 0) {
				AHLOHAClient.reportError(2, cmd, ret);
			}
			this.mTracer.discardCommand(historyCommand);
		}
		return ret;
	}

	public int getVerifyResult(@NonNull String req, @NonNull StringBuffer out)
			throws IllegalStateException, IllegalArgumentException {
		int cmd = 13;
		int ret = -1;
		CommandHistory.CommandFile historyCommand = this.mTracer.createCommand(cmd);
		SDKLogger.writeLogEntry(TAG, "getVerifyResult start.");
		boolean doReport = false;
		try {
			ensureRunnable();
			if (req == null) {
				throw new IllegalArgumentException("Invalid server token");
			} else if ((out != null) && (out.length() == 0)) {
				// Third step: it needs state 2 and resets the state to 0 whatever getNamedInfo
				// returns, so after any result the exchange restarts from getClientInitData.
				if (this.mClientState != 2) {
					throw new IllegalStateException("Not verified by Server");
				}
				ret = sEngineManager.getNamedInfo(req, out);
				this.mClientState = 0;
				SDKLogger.writeLogEntry(TAG, "getVerifyResult ret: " + ret);
			} else {
				throw new IllegalArgumentException("Invalid stamped token StringBuffer");
			}
		} catch (Throwable e) {
			SDKLogger.writeLogEntry(TAG, "getVerifyResult error. " + e.toString());
			doReport = true;
			AHLOHAClient.reportException(2, cmd, e);
			throw e;
		} finally {
			if ((!doReport) && (ret != 0)) {
				AHLOHAClient.reportError(2, cmd, ret);
			}
			this.mTracer.discardCommand(historyCommand);
		}
		return ret;
	}

	int applyOption(ScanConfig obj) throws IllegalArgumentException {
		// Null is rejected here; the wrapper's result for a non-null config is returned as is.
		if (obj == null) {
			throw new IllegalArgumentException("Invalid Parameter cannot be null");
		}
		return sEngineManager.getCheckResult(obj);
    }

	/**
	 * Return codes: -15 for a null context; 0 below API 29 or once the settings screen was opened;
	 * 2 when usage-stats access is already allowed; -1 when the app info or AppOpsManager is
	 * unavailable, or when no settings screen can be started.
	 */
	public int requestUsageAccess(Context context) {

		if(context == null){
			return -0xf;
		}

		// Below API 29 it returns 0 at once; unsafeCheckOpNoThrow, used below, exists only from
		// API 29.
		if(android.os.Build.VERSION.SDK_INT < 29)
			return 0;

		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		intent.setData(uri);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		AppOpsManager appOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return -0x1;
		}

		if(appOps == null)
			return -0x1;

		int isAccessGranted = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, appInfo.uid, appInfo.packageName);
		if(isAccessGranted == AppOpsManager.MODE_ALLOWED){
			return 0x2;
		}

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// If no activity handles the package-specific URI, the intent is retried with its data
			// cleared.
			try {
				context.startActivity(intent.setData(null));
			} catch (Throwable  thx) {
				return -0x1;
			}

		}
		return 0;
	}

	void setEngineOption(boolean enabled) {
		// Passes 1 for true and 0 for false to the wrapper.
		sEngineManager.applyOption(enabled ? 1 : 0);
	}

	public int requestCheckWithLevel(@NonNull ScanRequest request, int apiLevel, @NonNull ScanCallback listener)
			throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
		mApiLevels.put(1, apiLevel);
		return runCheck(request, listener);
	}

	@Override
	public Map<String, String> getVersionMap() throws IllegalStateException {
		int cmd;
		cmd = 5;
		CommandHistory.CommandFile historyCommand = mTracer.createCommand(cmd);
		try {
			ensureRunnable();
			return EngineVersions.getVersionMap(2);
		} catch (Throwable e) {
			SDKLogger.writeLogEntry(TAG, "getVersionAll error. " + e.toString());
			throw e;
		} finally {
			mTracer.discardCommand(historyCommand);
		}
	}

	/**
	 * A request interval of 0 starts a one-time RemoteCheckTask, and any other interval starts a
	 * repeating ContinuousCheckTask. Both run on mTaskRunner and report through the ScanCallback;
	 * the return is 0 when the job started and -1 otherwise.
	 */
	public int runCheck(@NonNull ScanRequest request, @NonNull ScanCallback listener)
			throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
        int cmd;
	CommandLogger logger;
		if (request == null) {
			throw new IllegalArgumentException("Invalid " + ScanRequest.class.getName());
		}
		if (listener == null) {
			throw new IllegalArgumentException("Invalid " + ScanCallback.class.getName());
		}

		ensureRunnable();

		Integer ret = mApiLevels.get(1);
        if(ret == null) {
	        ret = -1;
        }
		boolean shouldPatch = checkApiLevel(ret, false) != 0;

		// With SCOPE_16 the request is left unchanged. With only SCOPE_64, flags 1, 6, 8 and 16
		// are removed. With neither, a request carrying detection bit 0x20 is refused with
		// UnsupportedOperationException("REMOTE").
		if(!sFeatureFlags.isFlagSet(ScopeFlags.SCOPE_16)) {
			if(sFeatureFlags.isFlagSet(ScopeFlags.SCOPE_64)) {
				request.removeFlags(1);
				request.removeFlags(6);
				request.removeFlags(8);
				request.removeFlags(16);
			} else {
				// detect remote application flag in the request
				if((request.getDetectionFlags() & 0x20) != 0) {

					throw new UnsupportedOperationException("REMOTE");
				}
			}
		}

		CommandHistory.CommandFile historyCommand;
		CommandHistory.CommandFile dummyCommand;



		// One-time checks use command 30 and logger type 8, repeating checks command 33 and type
		// 9. These types match the loggers RemoteCheckTask's two constructors create for
		// themselves.
		if (request.getInterval() == 0) {
			cmd = 30;
			logger = new CommandLogger(2, false, 8);
			logger.logReset();
			historyCommand = this.mTracer.createCommand(cmd);
			dummyCommand = this.mTracer.createCommandOfType(8, 2);
			SDKLogger.writeLogEntry(TAG, "one-time check start.");
		} else {
			cmd = 33;
			logger = new CommandLogger(2, false, 9);
			logger.logReset();
			historyCommand = this.mTracer.createCommand(cmd);
			dummyCommand = this.mTracer.createCommandOfType(9, 2);
			SDKLogger.writeLogEntry(TAG, "repeat check start.");
		}
		// The scope is set on every request before it is queued, from SignatureRequest.instance
		// and MmsvManager's blind-log flag.
		request.setScope(SignatureRequest.instance, mEngineInfoCache.getBlindLogFlag());

		boolean failed = true;
		ret = -1;
		try {
				if (request.getInterval() != 0) {
					// Any previous repeating check is stopped without logging before the new one
					// replaces it in mCurrentCheck, so only the latest repeating check stays
					// tracked.
					this.stopCheckInternal(false);

					// For repeating checks, ContinuousCheckTask keeps dummyCommand as commandFile
					// and deletes it in stop(). The one-time task keeps it as parentCommand and
					// deletes it in onResult.
					ContinuousCheckTask checkTask = new ContinuousCheckTask(request, listener, dummyCommand, shouldPatch);
					this.mCurrentCheck = checkTask;
					ret = this.mTaskRunner.execute(null, checkTask, null);
				} else {
					ret = mTaskRunner.execute(null, new RemoteCheckTask(request, listener, dummyCommand, shouldPatch), null);
				}

			if (ret == 1) {
				SDKLogger.writeLogEntry(TAG, "checking...");
				ret = 0;
			} else {
				SDKLogger.writeLogEntry(TAG, "checking failed. ret: " + ret);
				ret = -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			SDKLogger.writeLogEntry(TAG, "check error. " + e.toString());
			logger.logException(e);
			logger = null;
			// Reports on this path add request.getShortName(20) as their message.
			AHLOHAClient.reportExceptionWithMessage(2, historyCommand.index, e, request.getShortName(20));
			failed = false;
			ret = -1;
		} catch (Throwable e) {
			logger.logException(e);
			AHLOHAClient.reportExceptionWithMessage(2, historyCommand.index, e, request.getShortName(20));
			logger = null;
			failed = false;
			throw e;
		} finally {
			if (failed) {
				if (ret != 0) {
					AHLOHAClient.reportErrorWithMessage(2, historyCommand.index, ret, request.getShortName(20));
				}
			}
			if (ret != 0) {
				this.mTracer.discardCommand(dummyCommand);
			}
			this.mTracer.discardCommand(historyCommand);
			if (null != logger) {
				logger.logErrorCode(ret);
			}
		}
		return ret;
	}

	/**
	 * Scans on the calling thread and writes into outInfo; only interval 0 is accepted.
	 * initialize() uses it for the warm-up scan.
	 */
	protected int runSyncCheck(@NonNull ScanRequest request, RootCheckInfo outInfo)
			throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
		if (request == null) {
			throw new IllegalArgumentException("Invalid " + ScanRequest.class.getName());
		}
		if (request.getInterval() != 0) {
			throw new IllegalArgumentException("Interval must be 0 for synchronized check.");
		}

		CommandHistory.CommandFile historyCommand = mTracer.createCommand(14);

		SDKLogger.writeLogEntry(TAG, "synchronized check start.");

		// With only SCOPE_64, flags 1 and 6 are removed. Unlike runCheck, flags 8 and 16 stay, and
		// a 0x20 detection bit is not refused.
		if( !sFeatureFlags.isFlagSet(ScopeFlags.SCOPE_16) ) {
			if (sFeatureFlags.isFlagSet(ScopeFlags.SCOPE_64)) {
				request.removeFlags(1);
				request.removeFlags(6);
			}
		}
		int ret = -1;
		boolean failed = true;
		try {
			ensureRunnable();

			// checkApiLevel(-1, true) must return 0 for the scan to run; any other value becomes
			// the result.
			ret = checkApiLevel(-1, true);
			if(ret == 0) {
				ret = sEngineManager.scan(request, outInfo);
			}

		} catch (UnsupportedOperationException uoe) {

			// An UnsupportedOperationException is reported and the method returns 0. Other
			// Exceptions are reported, and ret keeps whatever value it had when the throw
			// happened.
			SDKLogger.writeLogEntry(TAG, "startCheckSync : " + uoe.toString());
			AHLOHAClient.reportException(2, 14, uoe);
			failed = false;
			ret = 0;
		} catch (Exception e) {
			SDKLogger.writeLogEntry(TAG, "check error. " + e.toString());
			AHLOHAClient.reportException(2, 14, e);
			failed = false;
		} finally {
			// -26 is not reported as an error, just as RemoteCheckTask.onResult skips -0x1a (-26).
			if (failed && (ret != 0 && ret != -26)) {
				AHLOHAClient.reportError(2, 14, ret);
			}

			this.mTracer.discardCommand(historyCommand);
		}
		return ret;
	}

	public void stopCheck() throws IllegalStateException, UnsupportedOperationException {
		// The public stop logs under command 10, while runCheck stops silently through
		// stopCheckInternal(false).
		stopCheckInternal(true);
	}
	void stopCheckInternal(boolean logEnable) throws IllegalStateException, UnsupportedOperationException {
        CommandLogger commandLogger;
        if (logEnable) {
        	commandLogger = new CommandLogger(2, false, 10);
        	commandLogger.logReset();
        } else {
        	commandLogger = null;
        }
        try {
            // Needs a runnable engine even when no check is running. A running repeating check is
            // stopped with a new command-10 record, which stop() deletes, and mCurrentCheck is
            // cleared.
            ensureRunnable();

            ContinuousCheckTask check = this.mCurrentCheck;
            if (check != null) {
            	CommandHistory.CommandFile commandFile =
                    mTracer.createCommand(10);
                SDKLogger.writeLogEntry(TAG, "send a stop check command.");
                check.stop(commandFile);
                this.mCurrentCheck = null;
            } else {
                SDKLogger.writeLogEntry(TAG, "Already check stopped.");
            }
            if (logEnable && null != commandLogger) {
            	commandLogger.logErrorCode(0);
            }
        } catch (Throwable e) {
            AHLOHAClient.reportException(2, 10, e);
            if (logEnable && commandLogger != null) {
            	commandLogger.logException(e);
            }
            throw e;
        }
    }

	public int verifyAuthTokenWithLevel(String token, int apiLevel, TamperDetectionCallback messageListener)
			throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
		mApiLevels.put(2, apiLevel);
		return verifyAuthToken(token, messageListener);
	}

	/**
	 * Same gating and return codes as requestAuthToken, but token must also be non-null. The job
	 * runs in mode 2 and hands the token to the engine.
	 */
	public int verifyAuthToken(String token, TamperDetectionCallback messageListener)
			throws IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
		AsyncTaskRunner aTaskRunner = new AsyncTaskRunner();
		if( !sFeatureFlags.isFlagSet(ScopeFlags.SCOPE_32) ) {
			throw new UnsupportedOperationException("TDS");
		}

		if( token == null || messageListener == null) {
			throw new IllegalArgumentException("Invalid parameter");
		}

		ensureRunnable();

		Integer apiLevel = mApiLevels.get(2);
		if(apiLevel == null) {
			apiLevel = -1;
		}

		boolean shouldPatch =  checkApiLevel(apiLevel, false) != 0;

		if( !mAuthManager.isAvailable() ) {
			return 0x3;
		}

		CommandLogger logger = new CommandLogger(2, false, 41);
		logger.logReset();

		CommandHistory.CommandFile historyCommand = mTracer.createCommand(45);
		CommandHistory.CommandFile dummyCommand = mTracer.createCommandOfType(41, 2);
		SDKLogger.writeLogEntry(TAG, "start verification of auth token");
		boolean failed = true;
		int ret = -1;
		try {
			ret = aTaskRunner.execute(null,new AuthTokenTask(this.getContext(), dummyCommand, token, messageListener, shouldPatch, 2), null);
			if (ret == 1) {
				SDKLogger.writeLogEntry(TAG, "verifying...");
				ret = 0;
			} else {
				SDKLogger.writeLogEntry(TAG, "auth token verification failed. ret: " + ret);
				ret = -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			SDKLogger.writeLogEntry(TAG, "auth token verification error. " + e.toString());
			logger.logException(e);
			logger = null;
			AHLOHAClient.reportException(2, historyCommand.index, e);
			failed = false;
			ret = -1;
		} catch (Throwable e) {
			logger.logException(e);
			AHLOHAClient.reportException(2, historyCommand.index, e);
			logger = null;
			failed = false;
			throw e;
		} finally {
			if (failed) {
				if (ret != 0) {
					AHLOHAClient.reportError(2, historyCommand.index, ret);
				}
			}
			if (ret != 0) {
				mTracer.discardCommand(dummyCommand);
			}
			mTracer.discardCommand(historyCommand);
			if (null != logger) {
				logger.logErrorCode(ret);
			}
		}
		return ret;
	}

	/**
	 * Job for requestAppList. runJob patches if pending and then scans into apps; onResult hands
	 * the result and the apps map to the listener.
	 */
	static class AppListTask implements AsyncTaskRunner.Job {
		CheckConfig config = null;

		ResultListener listener;
		CommandHistory.CommandFile parentCommand;
		CommandHistory.CommandFile commandFile = null;
		CommandLogger logger;
		HashMap<Integer,ArrayList<String>> apps;
		/**
		 * Cleared after a successful patch, so the patch is applied once per task.
		 */
		boolean applyPending = false;

		AppListTask(CheckConfig checkConfig, ResultListener listener,
                    CommandHistory.CommandFile commandFile, boolean applyPending) {
			super();
			this.config = checkConfig;
			this.listener = listener;
			this.parentCommand = commandFile;
			this.logger = new CommandLogger(2, true, 48);
			this.applyPending = applyPending;
		}

		@Override
		public int runJob() {
			int result;
			SDKLogger.writeLogEntry(TAG, AppListTask.class.getName() + " start, app type: " + config.getMode());

			if (sInstance == null) {
				SDKLogger.writeLogEntry(TAG, AppListTask.class.getName() + " error, " + RootCheckEngine.class.getName() + " cannot be referenced.");
				result = -1;
			} else if (listener == null) {
				SDKLogger.writeLogEntry(TAG, AppListTask.class.getName() + " error, " + ResultListener.class.getName() + " cannot be null.");
				result = -1;
			} else {
				// onResult does nothing unless this record exists, so the listener hears only from
				// jobs that got past the checks above.
				commandFile = CommandHistory.newCommand(50, RootCheckEngine.getRcFilePath(config.getContext()));

				apps = new HashMap<>();

				if (applyPending) {

					Integer ret = sInstance.mApiLevels.get(3);
					if(ret == null) {
						ret = -1;
					}

					// A nonzero patch result becomes the job's result and the scan is skipped.
					result = sInstance.applyPatch(ret);
					if(result != 0)
						return result;

					applyPending = false;
				}

				// Returns -17 when the wrapper was cleared after this job was queued, for example
				// by prepare().
				if(sEngineManager == null)
					return -17;

				result = sEngineManager.scanWithResults(config, apps);
			}
			return result;
		}

		@Override
		public void onResult(int result) {
			if (commandFile == null) {
				return;
			}
			logger.logReset();

			if (result != 0) {
				AHLOHAClient.reportError(2, commandFile.index, result);
			}
			CommandHistory.deleteCommand(commandFile);
			CommandHistory.deleteCommand(parentCommand);

			if (listener == null) {
				logger.logErrorCode(-101);
				return;
			}
			SDKLogger.writeLogEntry(TAG, AppListTask.class.getName() + " done, result: " + result);
			listener.onResult(result, apps);
			logger.logErrorCode(result);
		}
	}

	/**
	 * One job type serves both auth calls. Mode 1 asks the engine for a token written into output;
	 * any other mode passes token to the engine for verification. There output stays empty, so
	 * onMessage receives an empty string.
	 */
	static class AuthTokenTask implements AsyncTaskRunner.Job {
		Context context;
		CommandHistory.CommandFile commandFile;
		CommandHistory.CommandFile parentCommand;
		TamperDetectionCallback listener;
		CommandLogger logger;
		StringBuffer output = null;
		String token = null;
		boolean applyPending = false;
		// 1 = get auth token, otherwise verify auth token
		int mode;

		/**
		 * Used by requestAuthToken and logs as type 40; the token constructor below logs as type
		 * 41.
		 */
		AuthTokenTask(Context context, CommandHistory.CommandFile commandFile, TamperDetectionCallback callback, boolean applyPending, int mode) {
			super();
			this.context = context;
			this.parentCommand = commandFile;
			this.listener = callback;
			this.commandFile = null;
			this.applyPending = applyPending;
			this.logger = new CommandLogger(2, true, 40);
			this.mode = mode;
		}

		AuthTokenTask(Context context, CommandHistory.CommandFile commandFile, String token, TamperDetectionCallback callback, boolean applyPending, int mode) {
			super();
			this.context = context;
			this.commandFile = null;
			this.token = token;
			this.parentCommand = commandFile;
			this.listener = callback;
			this.applyPending = applyPending;
			this.logger = new CommandLogger(2, true, 41);
			this.mode = mode;
		}
		@Override
		public int runJob() {
			int ret = -1;
			if (sInstance == null) {
				SDKLogger.writeLogEntry(TAG, "AuthRunnable error, " + RootCheckEngine.class.getName() + " cannot be referenced.");
				ret = -1;
			} else if (listener == null) {
				SDKLogger.writeLogEntry(TAG, "AuthRunnable error, TamperDectionCallback can not be null.");
				ret = -1;
			} else {
				output = new StringBuffer();
				ContextHolder contextHolder = new ContextHolder.Builder(this.context).build();
				int gotApiLevel = -1;
				// Command 43 marks a token request and 46 a verification. Both read the level
				// stored under key 2, keeping -1 when it is absent, and for -1 applyPatch returns
				// -28.
				if(mode == 1) {
					commandFile = CommandHistory.newCommand(43, RootCheckEngine.getRcFilePath(this.context));

					if (applyPending) {
						Integer apiLevel = sInstance.mApiLevels.get(2);
						if (apiLevel != null)
							gotApiLevel = apiLevel;

						ret = sInstance.applyPatch(gotApiLevel);
						if (ret != 0)
							return ret;

						applyPending = false;
					}

					if(sEngineManager == null)
						return -17;

					ret = sEngineManager.getExtendedInfoWithContext(contextHolder, output);
				} else {
					commandFile = CommandHistory.newCommand(46, RootCheckEngine.getRcFilePath(this.context));

					if(applyPending) {
						Integer apiLevel = sInstance.mApiLevels.get(2);
						if(apiLevel != null)
							gotApiLevel = apiLevel;

						ret = sInstance.applyPatch(gotApiLevel);
						if (ret != 0)
							return ret;

						applyPending = false;
					}

					if(sEngineManager == null)
						return -17;

					ret = sEngineManager.getInfoForContext(contextHolder, token);
				}
			}
			return ret;
		}

		@Override
		public void onResult(int result) {
			if (this.commandFile == null) {
				return;
			}
			if (result != 0) {
				AHLOHAClient.reportError(2, commandFile.index, result);
			}
			logger.logReset();
			CommandHistory.deleteCommand(commandFile);
			// Both records are nulled after deletion, so a second onResult call returns at the
			// top.
			commandFile = null;
			CommandHistory.deleteCommand(parentCommand);
			parentCommand = null;
			if (listener == null) {
				logger.logErrorCode(-101);
				return;
			}
			SDKLogger.writeLogEntry(TAG, "AuthRunnable done, ret: " + result);
			// output is set only when runJob passed its checks; onResult returns early when
			// commandFile is null, so output is never null here.
			listener.onMessage(result, output.toString());
			logger.logErrorCode(result);
		}
	}

	/**
	 * Job for one-time checks and the base of ContinuousCheckTask. runJob applies the cached
	 * policy's priority, switches scan flags, patches if pending, scans into checkInfo and may
	 * strip exception packages from the result. onResult then hands checkInfo to the ScanCallback.
	 */
	static class RemoteCheckTask implements AsyncTaskRunner.Job {
		/**
		 * The FILTER_ constants name filterPackages' return values 0, 1 and 2. The REMOTE_RULE_ID
		 * bounds equal the 90000 to 109999 rule-id range that runJob filters.
		 */
		static final int FILTER_ALL_REMOVED = 0;
		static final int FILTER_UNCHANGED = 1;
		static final int FILTER_PARTIAL = 2;
		static final int REMOTE_RULE_ID_MIN = 90000;
		static final int REMOTE_RULE_ID_MAX = 109999;

		ScanRequest request;
		ScanCallback callback;
		CommandHistory.CommandFile parentCommand;
		CommandHistory.CommandFile checkCommand = null;
		CommandLogger logger;
		RootCheckInfo checkInfo = null;
		boolean applyPending = false;
		/**
		 * Kept across runs of a repeating task. It starts at 0, so the first run always takes the
		 * full-flag branch.
		 */
		private long lastPerformedTime = 0;
		/**
		 * Copy of the request's detection flags, taken only by the three-argument constructor. It
		 * lets a later run add bits 8 and 16 back after a shorter run removed them from the
		 * request.
		 */
		private int detectionFlags = 0;

		/**
		 * Used by ContinuousCheckTask. It passes no parent command and replaces the type-8 logger
		 * with a type-9 one.
		 */
		RemoteCheckTask(ScanRequest request, ScanCallback callback, boolean applyPending) {
			this(request, callback, null, applyPending);
			this.detectionFlags = request.getDetectionFlags();
			logger = new CommandLogger(2, true, 9);
		}

		RemoteCheckTask(ScanRequest request, ScanCallback callback, CommandHistory.CommandFile commandFile, boolean applyPending) {
			super();
			this.request = request;
			this.callback = callback;
			this.parentCommand = commandFile;
			this.logger = new CommandLogger(2, true, 8);
			this.applyPending = applyPending;
		}


		/**
		 * Splits a semicolon-separated list and removes each exception entry. Returns 1 if nothing
		 * was removed, 0 if nothing remains, or 2 after writing the rest, joined by semicolons, to
		 * out. Example: "a;b;c" with {"b"} writes "a;c" and returns 2; {"a","b","c"} returns 0;
		 * {"x"} returns 1 and out stays empty. remove drops only the first match, so "a;a" with
		 * {"a"} writes "a".
		 */
		int filterPackages(String originalPackages, String[] exceptionPackages, StringBuffer out) {
        	ArrayList<String> assembly = new ArrayList<>();
			if(originalPackages.contains(";"))
				assembly.addAll(Arrays.asList(originalPackages.split(";")));
			else
        		assembly.add(originalPackages);
        	boolean changed = false;
			for (String exceptionPackage : exceptionPackages) {
				if (assembly.contains(exceptionPackage)) {
					assembly.remove(exceptionPackage);
					changed = true;
				}
			}

			if(changed == false)
				return 1;

        	if(assembly.size() == 0)
        		return 0;

			for(int i=0 ; i<assembly.size() ; i++) {
				if(i>0)
					out.append(";");
				out.append(assembly.get(i));
			}
			return 2;
		}

		@Override
		public int runJob() {
			// dummy receives the filtered package list. Both filter branches share it, and at most
			// one of them runs.
			StringBuffer dummy = new StringBuffer();

			PolicyManager mgr = PolicyManager.getInstance();

			SDKLogger.writeLogEntry(TAG, RemoteCheckTask.class.getName() + " start, scope: " + request.getDetectionFlags()
					+ ", option: " + request.getOptions() + ", interval: " + request.getInterval());
			if (sInstance == null) {
				SDKLogger.writeLogEntry(TAG, RemoteCheckTask.class.getName() + " error, " +
						RootCheckEngine.class.getName() + "cannot be referenced.");
				return -1;
			} else if (callback == null) {
				SDKLogger.writeLogEntry(TAG, RemoteCheckTask.class.getName() + " error, " + ScanCallback.class.getName() + " can not be null.");
				return -1;
			} else {

				boolean extraFlag = false;
				boolean bound = false;
				AtscPolicy cachedPolicy = null;

				// The policy lookup needs SCOPE_512 and a PolicyManager. A cached policy for the
				// request name, or for the app's package name when no name is set, sets the
				// request's priority to its service number and its level to 2. bound is set only
				// without a name, for an enabled request carrying detection bit 0x20.
				if(sFeatureFlags.isFlagSet(ScopeFlags.SCOPE_512) && mgr!=null) {
					String name = request.getName();
					if(name == null) {
						// if service name is not set, find policy via package name.
						String packageName = request.getContext().getPackageName();
						if(packageName!=null) {
							cachedPolicy = mgr.getCachedPolicy(packageName);
							if (cachedPolicy != null) {
								SDKLogger.writeLogEntry(TAG, "[ATSC-RC] serviceNumber(ex): " + cachedPolicy.getServiceNumber());
								request.setPriority(cachedPolicy.getServiceNumber());
								request.setLevel(2);
							}
						}
						if(request.isEnabled() && (request.getDetectionFlags() & 0x20) != 0) {
							bound = true;
						}
					} else {
						AtscPolicy namedPolicy = mgr.getCachedPolicy(name);

						if (namedPolicy != null) {
							SDKLogger.writeLogEntry(TAG, "[ATSC-RC] serviceNumber(mpl): " + namedPolicy.getServiceNumber());
							request.setPriority(namedPolicy.getServiceNumber());
							request.setLevel(2);
						}
					}
				}

				int logId;
				// One-time checks log under 31 and, when bound, start an asynchronous policy
				// fetch; getPolicyWithTimeout reads it after the scan.
				if (request.getInterval() == 0) {
					logId = 31;
					if (bound) {
						mgr.startAsyncFetch();
						extraFlag = true;
					}
				} else {

					long now = System.currentTimeMillis();
					SDKLogger.writeTaggedLog(TAG, RemoteCheckTask.class.getName() + " now: " + now
							+ ", last performed time: " + lastPerformedTime + ", diff:" + (now - lastPerformedTime));

					// A repeating run less than 60000 ms after the last full run removes flags 1,
					// 6, 8 and 16. Otherwise it adds 1 and 6, adds 8 and 16 only if the saved
					// detection flags had them, and records the time. Example: with a 10 s
					// interval, the run at 0 s is full, the runs at about 10 to 50 s are not, and
					// the next run after 60 s is full again.
					if (now - lastPerformedTime < 60000L) {

						request.removeFlags(1);
						request.removeFlags(6);
						request.removeFlags(8);
						request.removeFlags(16);
					} else {
						request.addFlags(1);
						request.addFlags(6);
						lastPerformedTime = now;

						if ((detectionFlags & 8) == 8) {
							request.addFlags(8);
						}

						if ((detectionFlags & 0x10) == 16) {
							request.addFlags(16);
						}

						if (bound) {
							mgr.startAsyncFetch();
							extraFlag = true;
						}
					}


					// Repeating checks log under 34.
					logId = 34;
				}


				int result = 0;

				// onResult does nothing unless checkCommand is set, so a run that returned before
				// this line never reaches the callback.
				checkCommand = CommandHistory.newCommand(logId, RootCheckEngine.getRcFilePath(request.getContext()));
				checkInfo = new RootCheckInfo();

				// applyPending is cleared only after a successful patch, so after a failed patch a
				// repeating task tries again on its next run.
				if (applyPending) {
					Integer apiLevel = sInstance.mApiLevels.get(1);
					if (apiLevel == null)
						apiLevel = -1;

					result = sInstance.applyPatch(apiLevel);
					if(result != 0)
						return result;

					applyPending = false;
				}

				// getting touched event id
				if(SecureViewManager.getInstance().getDeviceId(request.getContext()) == 0
						&& (request.getDetectionFlags() & 0x20) != 0) {

					SDKLogger.writeTaggedLog(TAG, "Touch event id = 0, Remote scope enabled");

					// Set only when SecureViewManager returns 0 for this context and detection bit
					// 0x20 is on. The else branch removes it, so a value left by an earlier run of
					// a repeating task is not kept.
					request.addFlags(64);
				} else {

					SDKLogger.writeTaggedLog(TAG, "Touch event id = " + SecureViewManager.getInstance().getDeviceId(request.getContext())
							+ ", Remote scope: " + ((request.getDetectionFlags() & 0x20) != 0));

					request.removeFlags(64);
				}

				// With no detection flags left the scan is skipped and result stays 0, so the
				// callback receives a fresh, unfilled RootCheckInfo.
				if(request.getDetectionFlags() == 0) {
					SDKLogger.writeLogEntry(TAG, RemoteCheckTask.class.getName() + " scopes: 0");
				} else {
					if(sEngineManager==null)
						return -17;

					result = sEngineManager.scan(request, checkInfo);
				}

				// filter result info packages with exception policy
				if(extraFlag) {
					// Filtering touches only rule ids 90000 to 109999 that have a description. If
					// no package is left, checkInfo is replaced by an empty result with rule id 0;
					// on a partial match it keeps the rule id and the other fields but carries the
					// remaining packages. result itself never changes here.
					AtscPolicy mergedPolicy = mgr.getPolicyWithTimeout();
					if(mergedPolicy != null) {
						String[] exceptions = mergedPolicy.getRcRemoteExceptions();
						String info = checkInfo.getDescription();
						if (exceptions != null) {
							if (checkInfo.getRuleId() >= 90000 && checkInfo.getRuleId() <= 109999) {
								if (info != null) {
									int res = filterPackages(info, exceptions, dummy);
									if (res == 0) {
										checkInfo = new RootCheckInfo(0, null, 0, 0,null);					//do not inform the app with final result
									} else if (res == 2) {
										checkInfo = new RootCheckInfo(checkInfo.getRuleId(), dummy.toString(),
												checkInfo.getFlagValue(), checkInfo.getDetails(), checkInfo.getExtraInfo());    //remove additional package info.
									}
								}
							}
						}
					}

                }
				else if(bound) {
					// Reached by a bound repeating run inside the 60-second window, where no fetch
					// was started; the policy cached before the scan is used instead.
					if(cachedPolicy!=null){
						String[] exceptions = cachedPolicy.getRcRemoteExceptions();
						String info = checkInfo.getDescription();
						if (exceptions != null) {
							if (checkInfo.getRuleId() >= 90000 && checkInfo.getRuleId() <= 109999) {
								if (info != null) {
									int res = filterPackages(info, exceptions, dummy);
									if (res == 0) {
										checkInfo = new RootCheckInfo(0, null, 0, 0,null);					//do not inform the app with final result
									} else if (res == 2) {
										checkInfo = new RootCheckInfo(checkInfo.getRuleId(), dummy.toString(),
												checkInfo.getFlagValue(), checkInfo.getDetails(), checkInfo.getExtraInfo());    //remove additional package info.
									}
								}
							}
						}
					}
				}

				return result;
			}
		}

		@Override
		public void onResult(int result) {
			if(checkCommand == null) {
				return;
			}

			logger.logReset();

			// Results other than 0 and -26 are reported with the request's short name.
			if( result != 0 && result != -0x1a) {
				AHLOHAClient.reportErrorWithMessage(2, checkCommand.index, result, request.getShortName(20));
			}
			CommandHistory.deleteCommand(checkCommand);
			checkCommand = null;
			// parentCommand is null for ContinuousCheckTask, hence the check.
			if ( null != this.parentCommand) {
				CommandHistory.deleteCommand(this.parentCommand);
			}
			if (callback == null) {
				logger.logErrorCode(-101);
				return;
			}

			SDKLogger.writeLogEntry(TAG, RemoteCheckTask.class.getName() + " done, result: "
					+ checkInfo.getRuleId() + ", description: " + checkInfo.getDescription());

			this.callback.onEvent(result, this.request, checkInfo);
			logger.logErrorCode(result);

		}
	}

	/**
	 * Repeating check. After each onResult, while running, it posts itself on a main-thread
	 * Handler after the interval, and run() queues it again on its own AsyncTaskRunner. stop()
	 * ends the cycle.
	 */
	private static class ContinuousCheckTask extends RemoteCheckTask implements Runnable {
		private boolean running;
		private Handler handler = null;
		private AsyncTaskRunner taskRunner = null;
		private CommandHistory.CommandFile commandFile;

		@Override
		public synchronized void onResult(int code) {
			super.onResult(code);
			if( running &&
					handler != null ) {
				// The interval is in seconds, so 30 gives 30000 ms. A product of 0 or less,
				// including int overflow for very large intervals, posts nothing and so ends the
				// cycle.
				int d = request.getInterval() * 1000;
				if (d > 0) {
					// perform next operation after 'interval'
					handler.postDelayed(this, d);
				}
			}
		}

		private ContinuousCheckTask(ScanRequest r, ScanCallback callback,
                                    CommandHistory.CommandFile cmd,
                                    boolean applyPending) {
			// The three-argument parent constructor copies detectionFlags and leaves no parent
			// command. The runCheck record is kept here as commandFile and deleted by stop().
			super(r, callback, applyPending);
			this.commandFile = cmd;
			// The main looper makes the delayed run() and the stop notification run on the main
			// thread.
			handler = new Handler(Looper.getMainLooper());
			taskRunner = new AsyncTaskRunner();
			running = true;
		}

		synchronized void stop(CommandHistory.CommandFile cmd) {
			// Deletes the runCheck record and the given stop record whether or not the task is
			// running. The first call clears running, removes pending posts and calls onStart on
			// the main thread through a copy of the callback, since the field is nulled next. It
			// then drops handler and runner, so a run already in progress cannot reschedule.
			CommandHistory.deleteCommand(this.commandFile);
			if( running ) {
				running = false;
				handler.removeCallbacks(this);

				CommandHistory.deleteCommand(cmd);

				final ScanCallback futureCallback = this.callback;
				if (futureCallback == null) {
					SDKLogger.writeLogEntry(TAG, ContinuousCheckTask.class.getName()
							+ " callback cannot be referenced - onStop.");
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							futureCallback.onStart();
						}
					});
				}

				callback = null;
				taskRunner = null;
				handler = null;
			} else {
				// abort if it's already been stopped
				CommandHistory.deleteCommand(cmd);
			}
		}

		@Override
		public synchronized void run() {
			// Called by the Handler after each delay; it does nothing once stop() has cleared
			// running or taskRunner.
			if( running && taskRunner != null ) {
				taskRunner.execute(null, this, null);
			}
		}
	}
}
