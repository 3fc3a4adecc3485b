/*
 * Wraps the native antivirus engine as one process-wide instance. createInstance builds it: the
 * constructor checks and installs the signature files and native library, then the files are
 * verified and initialize loads the engine, while prepare unloads it and clears the instance
 * again. Each public operation opens a CommandHistory record, calls checkRunnable and discards the
 * record in finally, reporting failures through AHLOHAClient and CommandLogger. Long work runs in
 * AsyncTaskRunner jobs or in ListScanTask. A synchronized bit mask of TaskFlag values makes a
 * second start of a running task return -3, and bits in the shared OperationFlagStore decide which
 * scan options are accepted. After a list scan, detected threat permissions can be filtered
 * against a stored timestamp and sent to ThreatPermissionClient.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.telsarix.enginesdk.atsc.AtscPolicy;
import com.telsarix.enginesdk.atsc.PolicyListener;
import com.telsarix.enginesdk.antivirus.EngineManagerWrapper;
import com.telsarix.enginesdk.antivirus.ListScanCallback;
import com.telsarix.enginesdk.antivirus.ListScanElement;
import com.telsarix.enginesdk.antivirus.ListScanObserver;
import com.telsarix.enginesdk.antivirus.ListScanResult;
import com.telsarix.enginesdk.antivirus.ListScanTask;
import com.telsarix.enginesdk.antivirus.ScanDetection;
import com.telsarix.enginesdk.antivirus.ScanResultLogger;
import com.telsarix.enginesdk.antivirus.SendingFileProperties;
import com.telsarix.enginesdk.antivirus.FileScanCallback;
import com.telsarix.enginesdk.antivirus.ScanTarget;
import com.telsarix.enginesdk.exception.PatchRequiredException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.StorageAccessManager;

/**
 * Moves BaseEngine's status through BLOCKED_INIT, INIT_READY, BLOCKED_ACTIVE, ACTIVE, BLOCKED_IDLE
 * and IDLE in the constructor, initialize and prepare, and supplies the engine directory, command
 * directory and library name overrides.
 */
public class AvEngine extends BaseEngine {
    private static final String                 TAG                     = "AV";
    /**
     * Installed file name of the native library. The constructor maps the versioned source entry
     * built from ENGINE_LIB_BASE onto this name, libPath is built from it, and getEngineVersion
     * uses it as the version map key.
     */
    private static final String                 ENGINE_LIB              = "libavengine.so";
    private static final String                 ENGINE_LIB_BASE         = "libavengine";
    private static final String                 V3_MOBILED_FILE         = "v3mobiled.v3d";
    private static final String                 V3_MOBILED2_FILE        = "v3mobiled2.v3d";
    private static final String                 V3_MOBILEN_FILE         = "v3mobilen.v3d";
    private static final String                 MDTI_FILE               = "mdti.mtd";
    private static final String                 AV_DIR_NAME             = "av";
    private static final String                 AVN_DIR_NAME            = "avn";
    private static final String                 HASH_LOG_NAME           = "hash.log";
    private static final String                 MALWARE_LOG_NAME        = "malware.log";
    private static final String                 MDTI_LOG_NAME           = "mdti.log";
    private static final String                 THREAT_PERMISSION_DIR   = "threatpermission";
    /**
     * Values returned by getMdtiOption and switched on in scanList; they match the public
     * MdtiOption numbers below.
     */
    private static final int                    MDTI_NONE               = 0;
    private static final int                    MDTI_SCAN               = 1;
    private static final int                    MDTI_ONLY               = 2;
    private static final String[]               SKIP_DIR_NAMES          = {"unzip", "caches", "shadow"};
    /**
     * The three signature files whose modification time and hash writeRuleFileInfo logs, in this
     * order; MDTI_FILE is installed by the constructor but is not in this list.
     */
    private static final String[]               SIGNATURE_FILE_NAMES    = {V3_MOBILED_FILE, V3_MOBILED2_FILE, V3_MOBILEN_FILE};
    /**
     * Static and volatile so the double-checked lock in createInstance and the static
     * SingleScanTask see the latest value; clearInstance nulls this and engineManager together.
     */
    private volatile static AvEngine            instance                = null;
    private volatile static EngineManagerWrapper engineManager          = null;
    private final String                        libPath;
    private final String                        threatPermissionDir;
    /**
     * Shared feature switches, tested by bit value in this class: 1 allows a scan scope above 1, 2
     * allows path or URI targets, 4 allows R-Scan, 8 allows cloud scan, 128 and 256 select the
     * MDTI mode, and 512 turns on ATSC policy handling.
     */
    private static OperationFlagStore           flagStore               = OperationFlagStore.getInstance();
    /**
     * Stays -1 until scanListWithLevel or scanSingleWithLevel sets it. The value then persists and
     * is used by every later scanList, scanSingle and waitForUpdater call, not only the one that
     * set it.
     */
    private int                                 apiLevel                = -1;
    /**
     * Shared runner used only by scanSingle; the list, cancel, sending and permission paths each
     * create their own AsyncTaskRunner.
     */
    private AsyncTaskRunner                     asyncRunner;
    private MmsvManager                         mmsvManager;
    private com.telsarix.enginesdk.store_info.StoreInfoManager  storeInfoManager;
    private com.telsarix.enginesdk.store_info.StoreInfoScanner  storeInfoScanner;
    private PolicyManager                       policyManager;
    private CommandHistory                      commandHistory;
    private ThreatPermissionClient              threatPermissionClient;
    /**
     * Lock for pendingUris between scanList, which clears and refills the list, and
     * getPendingUris, which copies it.
     */
    private final Object                        uriLock                 = new Object();
    /**
     * URIs from the last URI-mode list scan that lacked permission. It is allocated only on
     * Android 10 (Q) and later, so it stays null on older releases, and getPendingUris returns an
     * empty array there.
     */
    private ArrayList<Uri>                      pendingUris;

    /**
     * Bit set of TaskFlag values for tasks in flight; every read and write goes through the
     * synchronized helpers below.
     */
    private int busyFlags = 0;
    /**
     * Created by startSendingFiles, then counted down and nulled in its onResult. stopSendingFiles
     * passes whatever value it holds at that moment, possibly null, to its runner.
     */
    private LatchHolder latchHolder = null;

    /**
     * Private, so only createInstance builds the instance. Any exception from file checking or
     * setup aborts construction before createInstance can assign instance.
     */
    private AvEngine(@androidx.annotation.NonNull Context context)
            throws IOException, IllegalArgumentException, JSONException, SDKVerify.IntegrityException, NoSuchElementException {
        super(context);
        // Status moves from STATE_BLOCKED_INIT while building to STATE_INIT_READY once
        // construction finishes.
        setStatus(StateFlags.STATE_BLOCKED_INIT);

        // The wrapper's version string names the subdirectory of ENGINE_DIR that holds the native
        // library for this build.
        final String engineVersion = EngineManagerWrapper.getVersion();
        // Keys are source paths under ENGINE_DIR. Only the library entry carries a value, the name
        // it is installed as; the signature and MDTI entries map to null.
        HashMap<String, String> fileNames = new HashMap<String, String>();
        fileNames.put(ENGINE_DIR + V3_MOBILED_FILE, null);
        fileNames.put(ENGINE_DIR + V3_MOBILED2_FILE, null);
        fileNames.put(ENGINE_DIR + V3_MOBILEN_FILE, null);
        fileNames.put(ENGINE_DIR + MDTI_FILE, null);
        fileNames.put(ENGINE_DIR + engineVersion + File.separator + ENGINE_LIB_BASE, ENGINE_LIB);
        // File checks and installation run before the wrapper is created and before libPath is
        // built, so a missing or bad file throws here and no engine wrapper is set up.
        this.verifyAndInitFiles(fileNames);
        // Assigned to the static field, so it replaces any wrapper left from an earlier instance.
        engineManager = new EngineManagerWrapper(this);
        // engineDir comes from BaseEngine; libPath is the path initialize later hands to
        // loadEngine.
        this.libPath = this.engineDir + ENGINE_LIB;
        // Ends with a separator because prepareScanDir appends a timestamp file name straight onto
        // it.
        this.threatPermissionDir = this.engineDir + THREAT_PERMISSION_DIR + File.separator;

        asyncRunner = new AsyncTaskRunner();
        commandHistory = new CommandHistory(this);
        mmsvManager = MmsvManager.getInstance();
        storeInfoManager = com.telsarix.enginesdk.store_info.StoreInfoManager.getInstance();
        storeInfoScanner = new com.telsarix.enginesdk.store_info.StoreInfoScanner();
        policyManager = PolicyManager.getInstance();
        threatPermissionClient = new ThreatPermissionClient(context);

        // Only Android 10 (Q) and later get a list here; URI scan mode is rejected on earlier
        // releases before the list is touched.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            pendingUris = new ArrayList<>();
        }

        // The malware and MDTI log files live in an av subfolder of the normal log directory; both
        // path helpers throw IllegalArgumentException for a null context.
        ScanResultLogger.init(getMalwareLogPath(context), getMdtiLogPath(context));
        // StorageAccessManager is initialized on the same releases where prepare later releases
        // it, Q and later.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StorageAccessManager.init(context);
        }
        // Reaching INIT_READY does not load the engine; createInstance calls initialize
        // afterwards.
        setStatus(StateFlags.STATE_INIT_READY);
    }

    /**
     * Clears only the given bits, so other tasks keep their flags; synchronized with
     * tryAcquireFlag so a set and a clear cannot interleave.
     */
    private synchronized void clearBusyFlag( int flag ) {
        this.busyFlags &= ~flag;
    }

    /**
     * Atomic test-and-set. For example, with busyFlags = 5 (LIST_SCAN and SENDING),
     * tryAcquireFlag(4) returns false and leaves 5, while tryAcquireFlag(2) returns true and makes
     * it 7.
     */
    private synchronized boolean tryAcquireFlag( int flag ) {
        if (isFlagSet(flag)) {
            return false;
        }
        busyFlags |= flag;
        return true;
    }

    /**
     * True only when every bit of flag is set; with the single-bit TaskFlag values this is the
     * same as testing that one bit.
     */
    private synchronized boolean isFlagSet(int flag) {
        return (busyFlags & flag) == flag;
    }

    /**
     * Guard called first by the public engine operations. It throws when the singleton is null,
     * when BaseEngine's debug flag is set, or when the status is not an initialized one.
     */
    private void checkRunnable() throws IllegalStateException {
        if (instance == null) {
            throw new IllegalStateException("AntiVirus was not initialized.");
        }
        if (isDebugFlagSet() || !isInitializedState()) {
            throw new IllegalStateException("AntiVirus Context is not runnable. state: " + Integer.toHexString(getFlags()));
        }
    }

    /**
     * scanList passes CANCEL here, so a list scan is refused with IllegalStateException while a
     * cancel job still holds its flag.
     */
    private void checkScannable(int flag) {
        if (isFlagSet(flag)) {
            throw new IllegalStateException("AntiVirus Context is not scannable. state: " + Integer.toHexString(getFlags()));
        }
    }

    /**
     * Bit 128 is tested first, so when both 128 and 256 are set the result is MDTI_SCAN, not
     * MDTI_ONLY; with neither set it is MDTI_NONE.
     */
    private int getMdtiOption() {
        boolean mdtiScan = flagStore.isFlagSet(128);
        boolean mdtiOnly = flagStore.isFlagSet(256);
        if (mdtiScan) return MDTI_SCAN;
        if (mdtiOnly) return MDTI_ONLY;
        return MDTI_NONE;
    }

    /**
     * Queues a background job and returns execute's start result at once, not the job's result,
     * which onResult drops. The job builds the permission JSON from the scan result and drops
     * packages unchanged since the stored timestamp. If any remain, it writes a new timestamp and
     * hands the JSON string to ThreatPermissionClient. The job returns 0 for nothing to send, -1
     * for an internal failure, else checkPermission's value.
     */
    private int sendThreatPermissions(final ListScanResult result, final String permissionDirPath, Context context) {
        // A fresh runner per call, separate from the asyncRunner used for single scans.
        AsyncTaskRunner running = new AsyncTaskRunner();
        return running.execute(null, new AsyncTaskRunner.Job() {
            @Override
            public int runJob() {
                JSONObject sendJsonData = result.buildPermissionJson();
                if (sendJsonData == null) {
                    SDKLogger.writeLogEntry(TAG, "failed to make sendJsonData");
                    return 0;
                }

                PackageManager pm = context.getPackageManager();
                if (pm == null) {
                    return -1;
                }

                // Mutates and returns sendJsonData itself. Null means an exception during
                // filtering, for example a listed package that is no longer installed.
                JSONObject threatPermissionsJson = filterRecentPackages(sendJsonData, permissionDirPath, pm);

                if (threatPermissionsJson == null) {
                    // threatPermissionsJson == null : internal error
                    return -1;
                }

                if (threatPermissionsJson.length() == 0) {
                    //No targetPackage to send permission result
                    return 0;
                }
                // The timestamp is refreshed before checkPermission runs, so the next scan's
                // filter drops every package not installed or updated after this moment.
                prepareScanDir(permissionDirPath);
                return threatPermissionClient.checkPermission(threatPermissionsJson.toString());
            }

            @Override
            public void onResult(int ret) {
            }
        }, null);
    }

    /**
     * Double-checked locking on the class: the outer null test skips the lock once the instance
     * exists. Construction, file verification and engine loading all happen under the lock. A
     * failed verification, a negative initialize result or a PatchRequiredException clears
     * instance before the exception propagates.
     */
    static void createInstance(@androidx.annotation.NonNull Context context)
            throws IllegalArgumentException, IOException, JSONException,
            SDKVerify.IntegrityException, PatchRequiredException, NoSuchElementException, InstantiationException {
        if (instance == null) {
            synchronized (AvEngine.class) {
                if (instance == null) {
                    // Records an init command under the av command directory for the whole
                    // creation attempt; the finally block deletes it whether creation succeeds or
                    // throws.
                    CommandHistory.CommandFile initCmd = CommandHistory.newCommand(0, getAvDir(context));
                    try {
                        // instance is set before initialize runs because initialize calls update2
                        // and the API level getters. Each of them calls checkRunnable, which
                        // throws while instance is null.
                        AvEngine engine = instance = new AvEngine(context);
                        // Verification runs after construction; on failure clearInstance nulls
                        // both the singleton and the engine wrapper before the IntegrityException
                        // is thrown.
                        SDKVerify verify = new SDKVerify();
                        if (!verify.verifyFiles(SDKVerify.avEngineFiles)) {
                            getInstance().clearInstance();
                            throw new SDKVerify.IntegrityException("avengine/v3mobilen.v3d integrity check has failed");
                        }
                        // A negative result from initialize, for example -300 for a failed load,
                        // clears the singleton and becomes InstantiationException.
                        int result = engine.initialize();
                        if (result < 0) {
                            instance = null;
                            throw new InstantiationException("Fail to load AntiVirus");
                        }
                    } catch (PatchRequiredException e) {
                        // A patch-required load failure also resets the singleton, is logged, and
                        // propagates unchanged to the caller.
                        instance = null;
                        SDKLogger.writeLogEntry(TAG, "PatchRequiredException " + e.toString());
                        throw e;
                    } finally {
                        CommandHistory.deleteCommand(initCmd);
                    }
                }
            }
        }
    }

    /**
     * Adds a Downloads URI to the element on Q and later. It tries the Download tree URI first. If
     * the app holds no permission on it, it falls back to the primary volume root and, when that
     * root is permitted, looks up its Download child. When neither permission is held, targetUri
     * stays null and only a warning is logged.
     */
    private void applyDownloadUri(ListScanElement element) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        Uri targetUri = null;

        // 1. check download tree uri
        Uri downTreeUri = StorageAccessManager.downloadTreeUri();
        // A null tree URI ends the method before the root fallback is tried.
        if (downTreeUri == null) {
            SDKLogger.writeLogEntry(TAG, "[W] cannot get down uri");
            return;
        }
        if (FileUtils.hasUriPermission(element.getContext(), downTreeUri)) {
            SDKLogger.writeLogEntry(TAG, "[D] set Download tree Uri");
            targetUri = downTreeUri;
        } else {
            // 2. check primary volume uri
            Uri rootUri = StorageAccessManager.getRootUri();
            if( rootUri == null ) {
                SDKLogger.writeLogEntry(TAG, "[W] cannot get primary uri");
                return;
            }

            // 3. check Download child Uri
            if( FileUtils.hasUriPermission(element.getContext(), rootUri) ) {
                // 3-1. find download Uri
                Uri childDownloadUri = StorageAccessManager.findDownloadUri(element.getContext());
                // With root permission but no Download child found, the method returns without
                // adding a URI.
                if (childDownloadUri == null) {
                    SDKLogger.writeLogEntry(TAG, "[W] cannot get download child uri");
                    return;
                }
                SDKLogger.writeTaggedLog(TAG, "[D] set Download child Uri");
                targetUri = childDownloadUri;
            }
        }

        // Rechecks permission on whichever URI was chosen; this is reached with targetUri null
        // when root permission is missing, and nothing is added then.
        if( targetUri == null ||  !FileUtils.hasUriPermission(element.getContext(), targetUri)) {
            SDKLogger.writeLogEntry(TAG, "[W] no permission for " + targetUri);
        } else {
            element.addTargetUri(targetUri);
        }
    }

    /**
     * Replaces the numeric timestamp files in the directory with one named after the current time.
     */
    private void prepareScanDir(String dirPath) {
        // dirPath must end with a separator, since the timestamp file path is built by plain
        // concatenation.
        File scanDir = new File(dirPath);
        try {
            long currentTime = System.currentTimeMillis();
            File timeFile = new File(dirPath + Long.toString(currentTime));
            // For a missing directory, the directory is created and seeded with a single timestamp
            // file named after currentTimeMillis, for example 1700000000000.
            if( !scanDir.exists() ) {
                scanDir.mkdirs();
                timeFile.createNewFile();
                return;
            }

            // Only plain files with all-digit names count as timestamp files; other files in the
            // directory are left alone.
            File[] files = scanDir.listFiles(this.numericFilenameFilter());
            // A null listing, meaning the directory cannot be read, returns without writing any
            // timestamp.
            if (files == null) return;

            if (files.length == 0) {
                timeFile.createNewFile();
                return;
            }

            // Old timestamps are deleted first, so when the deletes succeed one numeric file
            // remains for getLatestFileTime to read.
            for (File file : files) {
                file.delete();
            }
            timeFile.createNewFile();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs both integrity logs in turn. A failure in the first does not stop the second, and
     * neither failure is thrown, only logged.
     */
    static void writeIntegrityLogs(Context context) {
        int                 ret;

        ret = writeRuleFileInfo(context);
        if (ret != 0) {
            SDKLogger.writeLogEntry(TAG, "Cannot write rule signature hash.");
            Log.w(TAG, "Cannot write hash of rule signature. " + ret);
        }

        ret = writeFileHashLog(context);
        if (ret != 0) {
            SDKLogger.writeLogEntry(TAG, "Cannot create file hash.");
            Log.w(TAG, "Cannot create file hash. " + ret);
        }
    }

    /**
     * Logs the last modified time and SHA-256 hash of the rule signature files
     * @return 0 on success, otherwise error code.
     */
    private static int writeRuleFileInfo(Context context) {
        // Holds the header write's result and is replaced by any later failing write. For example,
        // header 0 and a failed hash line returning 5 give 5; the return is the last nonzero code
        // seen, or 0.
        int     ret;
        int     subRet;
        // True while SDKLogger.writeLogEntry works. Once the header write through it fails, every
        // later line goes straight to the all-log file in the normal log directory instead.
        boolean needNewline = true;
        String  logDirPath;

        try
        {
            ret = SDKLogger.writeLogEntry(TAG, "Write v3d rule file information.");
            if (ret != 0) {
                logDirPath = BaseEngine.getNormalLogDir(context);
                ret = SDKLogger.writeLogToFile(logDirPath + ALL_LOG_FILE, TAG, "Write v3d rule file information.", true);
                if( ret != 0 ) {
                    Log.w(TAG, "Cannot write log by (" + ret + ").");
                }
                needNewline = false;
            }

            // Each signature file is looked up directly in the files root directory, not in the
            // engine directory.
            for (String name : SIGNATURE_FILE_NAMES) {
                String      path = BaseEngine.getFilesRootDir(context) + name;
                File        found = new File(path);

                // A missing file is logged as a "No" line rather than treated as an error; only a
                // failed log write changes ret.
                if( !found.exists() ) {
                    if( needNewline) {
                        subRet = SDKLogger.writeLogEntry(TAG, "No " + name);
                    } else {
                        subRet = SDKLogger.writeLogToFile(BaseEngine.getNormalLogDir(context) + ALL_LOG_FILE, TAG, "No " + name, true);
                    }
                    if( subRet != 0) {
                        Log.w(TAG, "Cannot write no " + name + " message by (" + ret + ").");
                        ret = subRet;
                    }
                } else {
                    // The timestamp uses the default locale and time zone, while the line itself
                    // is formatted with Locale.US so its bracket layout stays fixed.
                    DateFormat          sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
                    // FileDigest gives the hex SHA-256 for the path, the same call
                    // writeFileHashLog uses for each logged path.
                    String              hexHash = FileDigest.sha256(path);
                    long                modifiedTime = new File(path).lastModified();
                    String              msg = sdf.format(new Date(modifiedTime));

                    String fmt = String.format(Locale.US, "[path:%s][%s][SHA256:%s]", path, msg, hexHash);
                    if( needNewline) {
                        subRet = SDKLogger.writeLogEntry(TAG, fmt);
                    } else {
                        subRet = SDKLogger.writeLogToFile(BaseEngine.getNormalLogDir(context) + ALL_LOG_FILE, TAG, fmt, true);
                    }
                    if( subRet != 0) {
                        Log.w(TAG, "Cannot write hash of " + name + " " + msg + " by (" + ret + ").");
                        ret = subRet;
                    }
                }
            }
        } catch (Throwable t) {
            // Any exception skips the remaining files and makes the result -1.
            t.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    /**
     * Removes packages that were installed and last updated before the latest timestamp file in permissionDirPath.
     * @return the filtered object, or {@code null} on error
     */
    private JSONObject filterRecentPackages(JSONObject packageNames, String permissionDirPath, PackageManager pm) {
        File permissionDir = new File(permissionDirPath);
        Iterator<String> packageTypes = packageNames.keys();
        ArrayList<Integer> removeIndexs = new ArrayList<>();
        try {
            // Read once before the loop. It is 0 when there is no single timestamp file, and then
            // no package with install and update times after the epoch is removed.
            long latestFileTime = getLatestFileTime(permissionDir);

            while (packageTypes.hasNext()) {
                // Each key is a package type mapped to an array of objects whose name field holds
                // a package name.
                String packageType = packageTypes.next();
                JSONArray targetPackages = packageNames.getJSONArray(packageType);
                removeIndexs.clear();
                for (int i = 0; i < targetPackages.length(); i++) {
                    JSONObject packageInfo = (JSONObject) targetPackages.get(i);
                    String packageName = (String) packageInfo.get("name");
                    // getPackageInfo throws NameNotFoundException for a package that is not
                    // installed; that reaches the catch below and turns the whole result into
                    // null.
                    PackageInfo appInfo = pm.getPackageInfo(packageName, 0);

                    long appCreateTime = appInfo.firstInstallTime;
                    long appModifiedTime = appInfo.lastUpdateTime;
                    // A package is dropped only when both its first install and its last update
                    // predate the timestamp. For example, with timestamp 1000, install 500 and
                    // update 1200 keeps the package, while install 500 and update 800 removes it.
                    if (appCreateTime < latestFileTime && appModifiedTime < latestFileTime) {
                        removeIndexs.add(i);
                    }
                }

                //ensuring that removeIndex list is in descending, so it doesn't effect on original array
                Collections.sort(removeIndexs, Collections.reverseOrder());
                // For example, matches at indices 1 and 3 are sorted to [3, 1]; removing 3 first
                // leaves index 1 pointing at the same entry.
                for (Integer removeIndex : removeIndexs) {
                    // The Integer is unboxed to an index, so this removes by position.
                    targetPackages.remove(removeIndex);
                }

                // remove empty array from original json
                if (targetPackages.length() == 0) {
                    // Removing through the key iterator deletes the emptied type from packageNames
                    // during the loop, so callers see only types that still have packages.
                    packageTypes.remove();
                }
            }
        } catch (Exception e) {
            return null;
        }
        // An empty object here means every package was filtered out; sendThreatPermissions treats
        // that as nothing to send.
        return packageNames;
    }

    /**
     * return latest file time and delete all if more than one file exists
     * @param permissionDir
     * @return time taken from the name of the only timestamp file, otherwise 0
     */
    private long getLatestFileTime(File permissionDir) {
        try {
            // A missing directory is created and reported as time 0.
            if (!permissionDir.exists()) {
                permissionDir.mkdirs();
                return 0l;
            }

            File[] files = permissionDir.listFiles(this.numericFilenameFilter());
            if (files == null) return 0l;

            if (files.length == 0) {
                return 0l;
            }

            // With exactly one timestamp, its digit name is the time; a file named 1700000000000
            // yields that value. A name too large for a long throws NumberFormatException, which
            // the catch turns into 0.
            if (files.length == 1) {
                String name = files[0].getName();
                return Long.parseLong(name);
            }

            // Several timestamps are ambiguous, so all are deleted and 0 is returned, and the next
            // filter keeps every package.
            for (File file : files) {
                file.delete();
            }
        } catch (Exception e) {
        }
        return 0l;
    }

    /**
     * Writes the SHA-256 hash of the path stored in each scan log file to hash.log.
     */
    private static int writeFileHashLog(@androidx.annotation.NonNull Context context) {
        File[]              sp;
        BufferedReader      br = null;
        BufferedWriter      bw = null;

        // Each file in the av debug log directory holds a scanned path on its first line; the file
        // name is written as the tid.
        File logDir = new File(getScanLogDir(context));
        sp = logDir.listFiles();
        // An absent or empty log directory counts as success and leaves hash.log untouched.
        if( sp == null || sp.length == 0 ) {
            return 0;
        }

        try {
            // FileWriter without append mode truncates hash.log, so it holds only this run's
            // lines.
            bw = new BufferedWriter(new FileWriter(BaseEngine.getDebugLogDir(context) + File.separator + HASH_LOG_NAME));
            for (File file : sp) {
                String line;

                // Zero-length files are skipped before any reader is opened.
                if ( file.length() == 0 ) continue;

                // Only the first line is read; a file whose first read returns null adds no
                // output.
                br = new BufferedReader(new FileReader(file));
                line = br.readLine();
                if (line != null) {
                    String hexHash = FileDigest.sha256(line);

                    String totalLine = String.format(Locale.US, "[tid:%s][path:%s][SHA256:%s]", file.getName(), line, hexHash);
                    bw.write(totalLine);
                    bw.newLine();
                    bw.flush();
                }
                // Nulling br after closing keeps the finally block from closing the same reader
                // twice.
                br.close();
                br = null;
            }
            // Returns 0 after all files. Any exception ends the loop, closes both streams and
            // returns -1.
            return 0;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            FileUtils.closeQuietly(br);
            FileUtils.closeQuietly(bw);
        }
        return -1;
    }

    /**
     * Builds a fresh filter per call that accepts non-directory entries whose whole name is
     * digits. matches() needs the full string, so 1700000000000 passes while 123.tmp and a
     * directory named 42 do not.
     */
    private FilenameFilter numericFilenameFilter() {
        final Pattern regExp = Pattern.compile("[0-9]+");

        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The directory check comes first, so a numeric subdirectory is never treated as a
                // timestamp file.
                if (new File(dir.getAbsolutePath() + File.separator + filename).isDirectory()) {
                    return false;
                }
                Matcher matcher = regExp.matcher(filename);
                return matcher.matches();
            }
        };
    }

    /**
     * Engine directory returned by getEngineDirPath: avn under the command base directory.
     */
    static String getAvnDir(@androidx.annotation.NonNull Context context) {
        String baseDir = BaseEngine.getCmdDir(context);
        return baseDir + File.separator + AVN_DIR_NAME;
    }

    /**
     * Command directory returned by getCommandDirPath; createInstance and SingleScanTask also put
     * their static command records here.
     */
    static String getAvDir(@androidx.annotation.NonNull Context context) {
        String baseDir = BaseEngine.getCmdDir(context);
        return baseDir + File.separator + AV_DIR_NAME;
    }

    /**
     * Location of the per-scan log files read by writeFileHashLog.
     */
    static String getScanLogDir(@androidx.annotation.NonNull Context context) {
        String baseDir = BaseEngine.getDebugLogDir(context);
        return baseDir + File.separator + AV_DIR_NAME;
    }

    static String[] getSignatureFileNames() {
        return SIGNATURE_FILE_NAMES;
    }

    static String[] getSkipDirNames() {
        return SKIP_DIR_NAMES;
    }

    /**
     * 클래스의 유일한 인스턴스를 반환한다.
     * @return {@link AvEngine} 클래스의 유일한 인스턴스. 초기화가 되지 않았다면 {@code null}
     */
    public static AvEngine getInstance() {
        return instance;
    }

    /**
     * Both log paths share the av subfolder of the normal log directory; the null check runs
     * before BaseEngine is asked for the directory.
     */
    private static String getMdtiLogPath(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        String logDir = BaseEngine.getNormalLogDir(context);
        return logDir + File.separator + AV_DIR_NAME + File.separator + MDTI_LOG_NAME;
    }

    private static String getMalwareLogPath(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        String logDir = BaseEngine.getNormalLogDir(context);
        return logDir + File.separator + AV_DIR_NAME + File.separator + MALWARE_LOG_NAME;
    }

    /**
     * Loads the native engine under a load command record. The status is BLOCKED_ACTIVE during the
     * load and ACTIVE after it; update2 then records the versions, and the API level getters run.
     * Any throwable inside the try, including the PatchRequiredException for -401, makes the catch
     * try an unload through prepare, restore the saved status and rethrow.
     */
    @Override
    protected int initialize() throws PatchRequiredException {
        int ret = 0;
        // Default flags are restored if something throws before the live flags are captured.
        int previousFlags = getDefaultFlags();
        CommandHistory.CommandFile load = commandHistory.createCommand(1);
        SDKLogger.writeLogEntry(TAG, "load start.");
        try {
            // If the engine is already initialized, this returns 0 without loading again.
            if (isInitializedState()) {
                SDKLogger.writeLogEntry(TAG, "load already done.");
                return 0;
            }
            if (!isUsable()) {
                throw new IllegalStateException(AvEngine.class.getName() + " is not loadable.");
            }

            // Snapshot of the live status, so a failure can restore it with updateStatus.
            previousFlags = getFlags();
            setStatus(StateFlags.STATE_BLOCKED_ACTIVE);

            //load
            ret = engineManager.loadEngine(this.libPath);

            // A load error clears the singleton and restores the previous status. -401 means
            // the engine needs a patch; every other negative becomes -300.
            if (ret < 0) {
                // With the singleton cleared, checkRunnable throws for later calls until
                // createInstance succeeds again.
                clearInstance();
                updateStatus(previousFlags);
                if (ret == -401) {
                    throw new PatchRequiredException(AvEngine.class.getName() + " Engine Patch required.");
                }
                ret = -300;
            } else {
                //update flag
                setStatus(StateFlags.STATE_ACTIVE);
                // update2 needs ACTIVE and the singleton to pass checkRunnable; a nonzero result,
                // such as a negative fillVersionMap code, becomes IllegalStateException.
                ret = update2();
                if (ret != 0) {
                    throw new IllegalStateException(AvEngine.class.getName() + " Engine unloaded or Failed to read version");
                }

                //max and min api level
                getMaxApiLevel();
                // The returned levels are not kept; these calls only run each getter with its
                // logging.
                getMinApiLevel();
            }
            SDKLogger.writeLogEntry(TAG, "load done. result: " + ret);
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "load error. " + t.toString());
            // Any failure inside prepare is swallowed so that the original throwable is the one
            // rethrown.
            try {
                this.prepare();
            } catch ( Throwable throwable ) {
            }
            updateStatus(previousFlags);
            throw t;
        } finally {
            // The load record is discarded on every path, including the early return for an
            // already loaded engine.
            commandHistory.discardCommand(load);
        }
        return ret;
    }

    /**
     * Asks the engine for its component versions and stores them in EngineVersions under id 1 with
     * the engine option from MmsvManager; the TreeMap keeps keys sorted. A negative fill result is
     * returned unchanged and nothing is stored.
     */
    @Override
    protected int update2() {
        TreeMap<String, String> versionMap = new TreeMap<>();
        CommandHistory.CommandFile cmd = commandHistory.createCommand(21);
        SDKLogger.writeLogEntry(TAG, "setEngineInfo start.");
        try {
            this.checkRunnable();
            int ret = engineManager.fillVersionMap(versionMap);
            if (ret < 0) {
                SDKLogger.writeLogEntry(TAG, "setEngineInfo error, result: " + ret);
                return ret;
            }
            EngineVersions.setVersionMap(1, versionMap, mmsvManager.getEngineOption(0));
            SDKLogger.writeLogEntry(TAG, "setEngineInfo done.");
            return 0;
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "setEngineInfo error. " + t.toString());
            throw t;
        } finally {
            commandHistory.discardCommand(cmd);
        }
    }

    /**
     * Direct pass-through with no runnable check or command record.
     */
    protected int startEngine() {
        return engineManager.startEngine();
    }

    /**
     * Synchronous check of element into result by the engine wrapper; unlike the public scans it
     * has no runnable check, command record or feature gating.
     */
    int getScanResult(ListScanElement element, ListScanResult result) throws IllegalArgumentException {
        if (element == null || result == null) {
            throw new IllegalArgumentException("Invalid Parameter cannot be null");
        }
        return engineManager.runCheck(element, result);
    }

    /**
     * Unloads the engine. It returns 0 at once when already idle, also nulling instance, and -3
     * while another unload holds STATE_BLOCKED_IDLE. It returns -301 when releaseEngine fails and
     * 0 otherwise. Before release it cancels any scan, stops the engine and store info scan,
     * releases store info and storage managers and resets policies. On a throw the saved status is
     * restored and the exception propagates.
     */
    @Override
    protected int prepare() {
        int ret = 0;
        // Error code written in finally; stays -1 unless a path below sets it.
        int finalResult = -1;
        int states = getDefaultFlags();
        // Set to null in the catch so finally logs only the exception, not an error code as well.
        CommandLogger errorLog = new CommandLogger(1, false, 2);
        CommandHistory.CommandFile unload = commandHistory.createCommand(2);
        SDKLogger.writeLogEntry(TAG, "unload start.");

        try {

            if (isIdleState()) {
                setStatus(StateFlags.STATE_IDLE);
                instance = null;
                SDKLogger.writeLogEntry(TAG, "unload already done.");
                finalResult = 0;
                return 0;
            }
            // Status STATE_BLOCKED_IDLE marks an unload in progress, so a second concurrent call
            // gets -3.
            if (hasFlags(StateFlags.STATE_BLOCKED_IDLE)) {
                SDKLogger.writeLogEntry(TAG, "unload busy error.");
                finalResult = -3;
                return -3;
            }

            // Live status saved so a failed release or a throw restores it.
            states = getFlags();
            setStatus(StateFlags.STATE_BLOCKED_IDLE);

            //unload
            engineManager.cancelScan();
            engineManager.stopEngine();
            if (storeInfoScanner != null) {
                storeInfoScanner.stopScan();
            }
            storeInfoManager.release();
            policyManager.reset();

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                StorageAccessManager manager = StorageAccessManager.getInstance();
                if( manager != null ) {
                    manager.release();
                }
            }
            // Only a negative release result counts as failure; it is logged as -301, because
            // finalResult is overwritten with ret below.
            finalResult = engineManager.releaseEngine();
            if (finalResult < 0) {
                updateStatus(states);
                ret = -301;
            } else {
                //update flag
                this.clearInstance();
                setStatus(StateFlags.STATE_IDLE);
            }
            finalResult = ret;
            SDKLogger.writeLogEntry(TAG, "unload done. result: " + ret);
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "unload error. " + t.toString());
            errorLog.logException(t);
            errorLog = null;
            updateStatus(states);
            throw t;
        } finally {
            commandHistory.discardCommand(unload);
            if (errorLog != null) {
                errorLog.logErrorCode(finalResult);
            }
        }
        return ret;
    }

    /**
     * Nulls the singleton and the static engine wrapper together. Afterwards checkRunnable throws,
     * and a queued SingleScanTask returns -1 or -17.
     */
    void clearInstance() {
        instance = null;
        engineManager = null;
    }

    /**
     * Mode 2 needs a download URI in every case; mode 0 needs one only under scoped storage; other
     * modes, such as the path mode 1, do not.
     */
    boolean needsDownloadUri(ListScanElement element) {
        if (element.getScanMode() == 2) return true;

        return element.getScanMode() == 0
                && FileUtils.isScopedStorage(element.getContext());
    }

    /**
     * Returns EngineVersions.isOutdated for engine id 1 after the runnable check. The error log
     * records -400 when that is true and 0 otherwise; if an exception is thrown, only the
     * exception is logged.
     */
    @Override
    public boolean isAvailable() {
        CommandLogger errorLog = new CommandLogger(1, false, 20);
        errorLog.logReset();
        CommandHistory.CommandFile isEnginePatchable = commandHistory.createCommand(20);
        SDKLogger.writeLogEntry(TAG, "isEnginePatchable start.");
        boolean result = false;

        try {
            this.checkRunnable();
            result = EngineVersions.isOutdated(1);
            SDKLogger.writeLogEntry(TAG, "isEnginePatchable done, " + result);
            return result;
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "isEnginePatchable error. " + t.toString());
            errorLog.logException(t);
            errorLog = null;
            throw t;
        } finally {
            commandHistory.discardCommand(isEnginePatchable);
            if (errorLog != null) {
                if (result) {
                    errorLog.logErrorCode(-400);
                } else {
                    errorLog.logErrorCode(0);
                }
            }
        }
    }

    /**
     * BaseEngine's engine directory is the avn directory.
     */
    @Override
    protected String getEngineDirPath() {
        return getAvnDir(this.getContext());
    }

    /**
     * Reads the version that update2 stored under the library file name; returns null when that
     * key is missing.
     */
    public String getEngineVersion() {
        CommandHistory.CommandFile getEngineVersion = commandHistory.createCommand(7);
        SDKLogger.writeLogEntry(TAG, "getEngineVersion start.");
        try {
            this.checkRunnable();
            String version = EngineVersions.getVersionMap(1).get(ENGINE_LIB);
            SDKLogger.writeLogEntry(TAG, "getEngineVersion done, result: " + version);
            return version;
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "getEngineVersion error. " + t.toString());
            throw t;
        } finally {
            commandHistory.discardCommand(getEngineVersion);
        }
    }

    @Override
    protected String getCommandDirPath() {
        return getAvDir(this.getContext());
    }

    @Override
    protected String getLibraryName() {
        return TAG;
    }

    /**
     * The signature version is the entry keyed by the v3mobilen signature file name.
     */
    public String getSignatureVersion() {
        CommandHistory.CommandFile getSignatureVersion = commandHistory.createCommand(6);
        SDKLogger.writeLogEntry(TAG, "getSignatureVersion start.");
        try {
            this.checkRunnable();
            String version = EngineVersions.getVersionMap(1).get(V3_MOBILEN_FILE);
            SDKLogger.writeLogEntry(TAG, "getSignatureVersion done, result: " + version);
            return version;
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "getSignatureVersion error. " + t.toString());
            throw t;
        } finally {
            commandHistory.discardCommand(getSignatureVersion);
        }
    }

    /**
     * Returns what EngineVersions holds for id 1 after the runnable check; scanList also calls
     * this to log versions, which opens a nested command record.
     */
    @Override
    public Map<String, String> getVersionMap() throws IllegalStateException {
        CommandHistory.CommandFile getVersionAll = commandHistory.createCommand(5);
        try {
            this.checkRunnable();
            return EngineVersions.getVersionMap(1);
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "getVersionAll error. " + t.toString());
            throw t;
        } finally {
            commandHistory.discardCommand(getVersionAll);
        }
    }

    /**
     * Maps the engine's numeric version to its maximum supported API level through MmsvManager
     * with index 0; initialize calls it right after loading.
     */
    @Override
    public int getMaxApiLevel() {
        CommandHistory.CommandFile getMaxSupportedAPILevel = commandHistory.createCommand(4);
        SDKLogger.writeLogEntry(TAG, "getMaxSupportedAPILevel start.");
        try {
            this.checkRunnable();
            int version = EngineVersions.getEngineVersion(1);
            int result = mmsvManager.getMaxSupportedApiLevel(0, version);
            SDKLogger.writeLogEntry(TAG, "getMaxSupportedAPILevel done, api level: " + result);
            return result;
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "getMaxSupportedAPILevel error. " + t.toString());
            throw t;
        } finally {
            commandHistory.discardCommand(getMaxSupportedAPILevel);
        }
    }

    /**
     * Same lookup as getMaxApiLevel for the minimum level.
     */
    @Override
    public int getMinApiLevel() {
        CommandHistory.CommandFile getMinSupportedAPILevel = commandHistory.createCommand(3);
        SDKLogger.writeLogEntry(TAG, "getMinSupportedAPILevel start.");
        try {
            this.checkRunnable();
            int version = EngineVersions.getEngineVersion(1);
            int result = mmsvManager.getMinSupportedApiLevel(0, version);
            SDKLogger.writeLogEntry(TAG, "getMinSupportedAPILevel done, api level: " + result);
            return result;
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "getMinSupportedAPILevel error. " + t.toString());
            throw t;
        } finally {
            commandHistory.discardCommand(getMinSupportedAPILevel);
        }
    }

    /**
     * Returns the engine's count of files waiting to be sent, or its negative error code.
     * errorSatisfied ensures a thrown exception is reported once through reportException and not
     * again as an error code in finally.
     */
    public int getPendingUploadCount() throws IllegalStateException {
        CommandHistory.CommandFile getReadyFileCountToSend = commandHistory.createCommand(11);
        SDKLogger.writeLogEntry(TAG, "getReadyFileCountToSend start.");
        int result = -1;
        boolean errorSatisfied = false;
        try {
            this.checkRunnable();
            result = engineManager.getPendingUploadCount();
            SDKLogger.writeLogEntry(TAG, "getReadyFileCountToSend ret: " + result);
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "getReadyFileCountToSend error. " + t.toString());
            AHLOHAClient.reportException(1, 11, t);
            errorSatisfied = true;
            throw t;
        } finally {
            if (!errorSatisfied && result < 0) {
                AHLOHAClient.reportError(1, 11, result);
            }
            commandHistory.discardCommand(getReadyFileCountToSend);
        }
        return result;
    }

    /**
     * Passes the sending properties to the engine's submit call and reports any nonzero result.
     * The explicit null check is needed because the annotation does not stop a null at run time.
     */
    public int setAllowFileSending(@androidx.annotation.NonNull SendingFileProperties sendingProperty) throws IllegalArgumentException, IllegalStateException {
        CommandHistory.CommandFile setAllowFileSending = commandHistory.createCommand(12);
        SDKLogger.writeLogEntry(TAG, "setAllowFileSending start.");
        int result = -1;
        boolean errorSatisfied = false;
        try {
            if (sendingProperty == null) {
                throw new IllegalArgumentException();
            }
            this.checkRunnable();
            result = engineManager.submit(sendingProperty);
            SDKLogger.writeLogEntry(TAG, "setAllowFileSending ret: " + result);
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "setAllowFileSending error. " + t.toString());
            AHLOHAClient.reportException(1, 12, t);
            errorSatisfied = true;
            throw t;
        } finally {
            if (!errorSatisfied && result != 0) {
                AHLOHAClient.reportError(1, 12, result);
            }
            commandHistory.discardCommand(setAllowFileSending);
        }
        return result;
    }

    /**
     * Starts the background send job and treats 1 from execute as started; a send already running
     * gives -3. SENDING stays set until onResult runs. The job calls engineManager.startScan with
     * the context and handler. abnormalDiscard, a type 2 command record, is discarded in onResult
     * or in finally when the start fails.
     */
    public int startSendingFiles(@androidx.annotation.Nullable final Handler handler, @androidx.annotation.NonNull final ProgressListener taskObserver)
            throws IllegalArgumentException, IllegalStateException {

        CommandHistory.CommandFile start = commandHistory.createCommand(39);
        final CommandHistory.CommandFile abnormalDiscard = commandHistory.createCommandOfType(13, 2);
        SDKLogger.writeLogEntry(TAG, "startSendingFiles start.");
        int result = -1;
        boolean errorSatisfied = false;

        try {
            if (taskObserver == null) {
                throw new IllegalArgumentException("TaskObserver cannot be null.");
            }
            this.checkRunnable();

            // A -3 result leaves SENDING set, because the running send owns it; finally skips
            // clearing the flag for -3.
            if (!this.tryAcquireFlag(TaskFlag.SENDING)) {
                result = -3;
                SDKLogger.writeLogEntry(TAG, "startSendingFiles busy error.");
                return result;
            }

            // New latch for this send; stopSendingFiles hands it to its runner while the send is
            // active.
            latchHolder = new LatchHolder();
            AsyncTaskRunner runner = new AsyncTaskRunner();
            result = runner.execute(null, new AsyncTaskRunner.Job() {
                @Override
                public int runJob() {
                    CommandHistory.CommandFile send = commandHistory.createCommand(40);
                    int ret = engineManager.startScan(getContext(), handler);
                    commandHistory.discardCommand(send);
                    return ret;
                }

                @Override
                public void onResult(int ret) {
                    SDKLogger.writeLogEntry(TAG, "startSendingFiles done, ret: " + ret);
                    // Counts down before nulling, so anything holding this latch is released when
                    // the send finishes.
                    latchHolder.getLatch().countDown();
                    latchHolder = null;
                    commandHistory.discardCommand(abnormalDiscard);
                    clearBusyFlag(TaskFlag.SENDING);
                    taskObserver.onProgress(ret);
                }
            }, null);
            SDKLogger.writeLogEntry(TAG, "startSendingFiles started, ret: " + result);
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "startSendingFiles error. " + t.toString());
            AHLOHAClient.reportException(1, 13, t);
            errorSatisfied = true;
            throw t;
        } finally {
            // Any result other than 1 is reported, unless an exception was already reported, and
            // the abnormal record and the flag, except for -3, are cleaned up here.
            if (!errorSatisfied && result != 1) {
                AHLOHAClient.reportError(1, 13, result);
            }
            if (result != 1) {
                commandHistory.discardCommand(abnormalDiscard);
                if (result != -3) {
                    this.clearBusyFlag(TaskFlag.SENDING);
                }
            }
            commandHistory.discardCommand(start);
        }

        return result;
    }

    /**
     * Follows the startSendingFiles pattern with the STOP_SENDING flag. The job calls
     * engineManager.stopEngine; onResult reports nonzero codes, clears the flag and notifies the
     * observer. A result of 1 from execute counts as started.
     */
    public int stopSendingFiles(@androidx.annotation.NonNull final ProgressListener taskObserver)
            throws IllegalArgumentException, IllegalStateException {

        CommandHistory.CommandFile stop = commandHistory.createCommand(42);
        final CommandHistory.CommandFile abnormalDiscard = commandHistory.createCommandOfType(14, 2);
        SDKLogger.writeLogEntry(TAG, "stopSendingFiles start.");
        int result = -1;
        boolean errorSatisfied = false;

        try {
            if (taskObserver == null) {
                throw new IllegalArgumentException("TaskObserver cannot be null.");
            }
            this.checkRunnable();

            if (!this.tryAcquireFlag(TaskFlag.STOP_SENDING)) {
                result = -3;
                SDKLogger.writeLogEntry(TAG, "stopSendingFiles busy error.");
                return result;
            }

            AsyncTaskRunner runner = new AsyncTaskRunner();
            // The current latchHolder goes to execute as its third argument; it is null when no
            // send was started or the last one has finished.
            result = runner.execute(null, new AsyncTaskRunner.Job() {
                @Override
                public int runJob() {
                    CommandHistory.CommandFile stopEngine = commandHistory.createCommand(43);
                    int ret = engineManager.stopEngine();
                    commandHistory.discardCommand(stopEngine);
                    return ret;
                }

                @Override
                public void onResult(int ret) {
                    SDKLogger.writeLogEntry(TAG, "stopSendingFiles done, ret: " + ret);
                    if (ret != 0) {
                        AHLOHAClient.reportError(1, 14, ret);
                    }
                    commandHistory.discardCommand(abnormalDiscard);
                    clearBusyFlag(TaskFlag.STOP_SENDING);
                    taskObserver.onProgress(ret);
                }
            }, latchHolder);
            SDKLogger.writeLogEntry(TAG, "stopSendingFiles started, ret: " + result);
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "stopSendingFiles error. " + t.toString());
            AHLOHAClient.reportException(1, 14, t);
            errorSatisfied = true;
            throw t;
        } finally {
            if (!errorSatisfied && result != 1) {
                AHLOHAClient.reportError(1, 14, result);
            }
            if (result != 1) {
                commandHistory.discardCommand(abnormalDiscard);
                if (result != -3) {
                    this.clearBusyFlag(TaskFlag.STOP_SENDING);
                }
            }
            commandHistory.discardCommand(stop);
        }
        return result;
    }

    /**
     * Stores level in apiLevel, which stays in effect for later scans too, then runs scanList.
     */
    public int scanListWithLevel(@androidx.annotation.NonNull final ListScanElement element, int level, @androidx.annotation.NonNull final ListScanCallback callback)
            throws FileNotFoundException, IllegalArgumentException, IllegalStateException, UnsupportedOperationException {
        apiLevel = level;
        return scanList(element, callback);
    }

    /**
     * Checks the request against the feature switches and MDTI mode, then adjusts the element for
     * storage access, ATSC policy and store info collection and starts the ListScanTask. Returns 0
     * once started, -26 for storage or URI permission failures and -3 when a list scan task
     * already exists; unsupported options throw. Completion comes through the observer below.
     */
    public int scanList(@androidx.annotation.NonNull final ListScanElement element, @androidx.annotation.NonNull final ListScanCallback callback)
            throws FileNotFoundException, IllegalArgumentException, IllegalStateException, UnsupportedOperationException {

        CommandLogger errorLog = new CommandLogger(1, false, 9);
        errorLog.logReset();
        CommandHistory.CommandFile scanList = commandHistory.createCommand(33);
        // Deleted in onProgress when the scan ends, or discarded in finally when the start fails,
        // so it outlives this call only while a scan runs.
        final CommandHistory.CommandFile abnormalDiscard = commandHistory.createCommandOfType(9, 2);
        SDKLogger.writeLogEntry(TAG, "scan List start.");

        int result = -1;
        boolean errorSatisfied = false;
        // Set when the ATSC switch is on for an MDTI scan without an original requestor; passed to
        // ListScanTask.create.
        boolean atscCase = false;
        try {
            this.checkRunnable();
            this.checkScannable(TaskFlag.CANCEL);
            // A nonzero checkApiLevel result for the stored apiLevel tells the task to wait for
            // the updater before scanning.
            final boolean asyncUpdate = checkApiLevel(apiLevel, false) != 0;
            if (element == null) {
                throw new IllegalArgumentException("Invalid SingleScanElement");
            }
            if (callback == null) {
                throw new IllegalArgumentException("Invalid SingleScanCallback");
            }

            switch (this.getMdtiOption()) {
                // MDTI-only mode forces MDTI mode 2 with malware scanning off. It rejects any
                // application scope above 0, then falls through to the MDTI_SCAN handling below.
                case MDTI_ONLY: {
                    if (!element.isMdtiScan()) {
                        throw new UnsupportedOperationException("Only Mobile Device Threat Info scan supported, mdti disabled");
                    }
                    element.setMdtiMode(2);
                    element.setScanMalware(false);
                    if (element.getApplicationScope() > 0) {
                        throw new UnsupportedOperationException("Only Mobile Device Threat Info scan supported, invalid targetAppScope");
                    }
                    // falls through
                }
                case MDTI_SCAN: {
                    // The MDTI report option is set only when an MDTI scan was requested or a threat
                    // permission was detected, and reporting is on.
                    if (element.isMdtiScan() || mmsvManager.isThreatPermissionDetected()) {
                        if (mmsvManager.isThreatPermissionReported()) {
                            SDKLogger.writeLogEntry(TAG, "MDTI : On, MDTI Report : On");
                            element.setMdtiOption(true);
                        } else {
                            SDKLogger.writeLogEntry(TAG, "MDTI : On, MDTI Report : Off");
                        }
                    }
                    break;
                }
                // With no MDTI support, any MDTI request is rejected.
                case MDTI_NONE: {
                    if (element.isMdtiScan()) {
                        throw new UnsupportedOperationException("Mobile Device Threat Info is not supported");
                    }
                    break;
                }
                // Cannot be reached with the current getMdtiOption, which returns only the three
                // handled values.
                default:
                    throw new IllegalStateException("illegal mdti option state");
            }
            // Each check here rejects a feature whose bit is off: a scope above 1 needs bit 1, a
            // path or URI list needs bit 2, R-Scan needs bit 4, and a nonzero cloud type needs bit
            // 8.
            if (!flagStore.isFlagSet(1) && element.getScanScope() > 1) {
                throw new UnsupportedOperationException("PUA scan");
            }
            if (!flagStore.isFlagSet(2) && (element.getTargetPath() != null || element.getTargetUris() != null)) {
                throw new UnsupportedOperationException("Only installed application scan is supported");
            }
            if (!flagStore.isFlagSet(4) && element.isRScan()) {
                throw new UnsupportedOperationException("R-Scan");
            }
            if (!flagStore.isFlagSet(8) && element.getCloudScanType() != 0) {
                throw new UnsupportedOperationException("Cloud scan");
            }
            // In path mode under scoped storage, scans that also cover apps or MDTI are downgraded
            // to installed-app mode 0 with no path, while a pure path scan fails with -26.
            if (element.getScanMode() == 1) {
                boolean underScopedStorage = FileUtils.isScopedStorage(element.getContext());
                if( underScopedStorage ) {
                    if( element.getApplicationScope() != 0 || element.isMdtiScan() ) {
                        SDKLogger.writeLogEntry(TAG, "Storage permission denied, scan installed apps only ..");
                        element.setScanMode(0);
                        element.setTargetPath(null);
                    } else {
                        SDKLogger.writeLogEntry(TAG, "scan fail: Storage permission denied");
                        result = -26;
                        return result;
                    }
                }

                // Read after any downgrade, so a cleared path skips the existence check; a blank
                // path skips it too.
                final String targetDir = element.getTargetPath();
                if (!FileUtils.isBlank(targetDir) && !new File(targetDir).exists()) {
                    throw new FileNotFoundException("Cannot found [" + targetDir + "]");
                }
            } else if (element.getScanMode() == 2) {
                // URI mode needs Android 10 (Q); earlier releases get -26 before pendingUris,
                // which is null there, is touched.
                if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
                    SDKLogger.writeLogEntry(TAG, "SDK INT : " + Build.VERSION.SDK_INT);
                    result = -26;
                    return result;
                }

                synchronized ( uriLock ) {
                    // Cleared on every URI-mode call, so getPendingUris reports only the URIs
                    // denied in this request.
                    pendingUris.clear();
                    if (element.getTargetUris() != null) {
                        for (Uri uri :
                                element.getTargetUris()) {
                            if (uri == null) {
                                throw new IllegalArgumentException("Set uri is null");
                            }
                            // Every URI is checked before failing, so pendingUris lists all denied
                            // URIs, not just the first; a null URI throws at once.
                            if (!FileUtils.hasUriPermission(element.getContext(), uri)) {
                                SDKLogger.writeLogEntry(TAG, "Scan Fail: uri permission denied: " + uri.toString());
                                pendingUris.add(uri);
                            }
                        }

                        // Any denied URI fails the request with -26; the caller can read the
                        // denied URIs through getPendingUris.
                        if (pendingUris.size() > 0) {
                            result = -26;
                            return result;
                        }
                    }
                }
            }
            // The signature level and the three upload and logging flags are read from MmsvManager
            // on each call.
            element.setScanExtraLevel(mmsvManager.getSignatureLevel());
            SignatureRequest signatureRequest = SignatureRequest.instance;
            int blindLog = this.mmsvManager.getBlindLogFlag();
            int correlationFileUpload = this.mmsvManager.getBlindFileUploadFlag();
            int sendUnidentifiedSignatureRule = this.mmsvManager.getSendUnidentifiedFlag();
            element.setExtra(signatureRequest, blindLog, correlationFileUpload, sendUnidentifiedSignatureRule);

            // A Download URI is added only for MDTI scans that include the download directory and
            // whose mode needs one.
            if( element.isMdtiScan() && element.isMdtiScanDownDir() ) {
                if( needsDownloadUri(element) ) {
                    applyDownloadUri(element);
                }
            }

            // Logs each version entry, skipping .so library keys and null values.
            Map<String, String> versions = this.getVersionMap();
            for (String key : versions.keySet()) {
                if( key.endsWith(".so") ) continue;

                String value = versions.get(key);
                if( value == null ) continue;

                SDKLogger.writeLogEntry(TAG, key + ": " + value);
            }

            // Use a cached ATSC policy if one exists; otherwise wait for the download once the scan starts.
            boolean queueOrder = false;
            String packageName = element.getContext().getPackageName();
            // ATSC handling applies only to MDTI scans. Without an original requestor the scan
            // uses this app's own package; with one, only a policy already cached under the cloud
            // name is used, and nothing is fetched or awaited.
            if (element.isMdtiScan()) {
                if (element.getOriginalRequestor() == null) {
                    if( flagStore.isFlagSet(512) ) {
                        SDKLogger.writeLogEntry(TAG, "ATSC on code.prod, try to download policy file");
                        // The fetch starts in the background; a cached policy, if present, is used
                        // right away instead of waiting.
                        policyManager.startAsyncFetch();
                        AtscPolicy policy = policyManager.getCachedPolicy(packageName);
                        // With no cached policy, queueOrder makes onStarted block on
                        // getPolicyWithTimeout once the task runs.
                        if (policy == null) {
                            queueOrder = true;
                        } else {
                            SDKLogger.writeLogEntry(TAG, "[ATSC] serviceNumber(ex): " + policy.getServiceNumber());
                            element.setMdtiServiceNumber(policy.getServiceNumber());
                            element.setBlindPurpose(2);
                        }
                        // atscCase is true whenever the ATSC switch is on for this path, whether
                        // or not a policy was cached.
                        atscCase = true;
                    }
                    else {
                        SDKLogger.writeLogEntry(TAG, "ATSC off code.prod");
                    }
                } else {
                    String packageNameWithMpl = element.getCloudName();
                    SDKLogger.writeLogEntry(TAG, "ATSC try to get existing policy for mpl : " + packageNameWithMpl);


                    // A null cloud name leaves the service number and blind purpose unset.
                    if (packageNameWithMpl != null) {
                        AtscPolicy policy = policyManager.getCachedPolicy(packageNameWithMpl);
                        if (policy != null) {
                            SDKLogger.writeLogEntry(TAG, "[ATSC] serviceNumber(mpl): " + policy.getServiceNumber());
                            element.setMdtiServiceNumber(policy.getServiceNumber());
                            element.setBlindPurpose(2);
                        }
                    }
                }
            }

            ListScanCallback localCallback = callback;
            // Store info collection wraps the callback, but the wrapper is used only when
            // checkStatus returns 0. An IllegalStateException sets result to -1 and is logged, and
            // the scan still starts with the plain callback; result is overwritten below.
            if (element.isCollectStoreInfo()) {
                com.telsarix.enginesdk.store_info.StoreInfoScanner scanner = this.storeInfoScanner;
                if (scanner != null) {
                    try {
                        ListScanCallback wrappedCallback = scanner.wrapCallback(callback);
                        // the wrapped callback is used only when the store info scan can run
                        if (this.storeInfoScanner.checkStatus(this.getContext()) == 0) {
                            localCallback = wrappedCallback;
                        }
                    } catch (IllegalStateException e) {
                        result = -1;
                        SDKLogger.writeLogEntry(TAG, "ADS scan exception : " + e.getMessage());
                    }
                }
            }

            // Copied into a final local so the anonymous observer can read it.
            final boolean waitForPolicy = queueOrder;
            // create returns false when a list scan task already exists. That is reported as busy
            // (-3), and finally leaves LIST_SCAN as the running scan set it.
            if (!ListScanTask.create(element, asyncUpdate, atscCase, localCallback, new ListScanObserver() {
                // Command record for the running scan, created in onStarted and discarded in
                // onProgress.
                CommandHistory.CommandFile cmd;

                @Override
                public void onStarted() {
                    cmd = commandHistory.createCommand(34);
                    // Waits with a timeout. A policy found now sets the service number and blind
                    // purpose 2; without one, blind purpose 1 is set for own-package scans.
                    if( waitForPolicy ) {
                        PolicyManager policyManager = PolicyManager.getInstance();
                        if (policyManager != null) {
                            SDKLogger.writeLogEntry(TAG, "wait until policy download ..");
                            AtscPolicy policy = policyManager.getPolicyWithTimeout();
                            if (policy != null) {
                                SDKLogger.writeLogEntry(TAG, "[ATSC] serviceNumber(new): " + policy.getServiceNumber());
                                element.setMdtiServiceNumber(policy.getServiceNumber());
                                element.setBlindPurpose(2);
                            } else {
                                if( element.getOriginalRequestor() == null ) {
                                    element.setBlindPurpose(1);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onProgress(int ret) {
                    SDKLogger.writeLogEntry(TAG, "scan List done.");
                    // Logs the assigned store info collection task for MDTI scans that collect
                    // store info.
                    if( element.isMdtiScan() && element.isCollectStoreInfo() ) {
                        Context context = element.getContext();
                        SDKLogger.writeLogEntry(TAG, "Collection task assigned : " + storeInfoManager.getCollectionTask(context));
                    }
                    if (ret != 0) {
                        AHLOHAClient.reportErrorWithMessage(1, 9, ret, element.getCloudNameTruncated(20));
                    }
                    commandHistory.discardCommand(cmd);
                    // Completion clears LIST_SCAN and deletes the abnormal record, ending the
                    // state set when the scan started.
                    clearBusyFlag(TaskFlag.LIST_SCAN);
                    CommandHistory.deleteCommand(abnormalDiscard);
                }

                @Override
                public void onFinished(ListScanResult response) {
                    Context context = element.getContext();

                    // Threat permissions are sent only on network type 1, which NetworkType names
                    // WIFI, and only when reporting is on; the send runs in the background and is
                    // not awaited.
                    if (FileUtils.getNetworkType(context) == 1
                            && mmsvManager.isThreatPermissionReported()
                            ) {
                        SDKLogger.writeLogEntry(TAG, "start Threat Permission send");
                        sendThreatPermissions(response, threatPermissionDir, context);
                    }
                }
            })) {
                result = -3;
                SDKLogger.writeLogEntry(TAG, "scan List error, busy.");
                return result;
            }

            // Runs on the shared AsyncTask thread pool, so it can run alongside other AsyncTasks.
            ListScanTask.getInstance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            result = 0;
            SDKLogger.writeLogEntry(TAG, "ListScan started.");

            SDKLogger.writeLogEntry(TAG, "ListScan element information: " + element.toString());

            // LIST_SCAN is set after the task is launched; onProgress clears it when the scan
            // completes.
            tryAcquireFlag(TaskFlag.LIST_SCAN);
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "scan List error. " + t.toString());
            errorLog.logException(t);
            errorLog = null;
            AHLOHAClient.reportExceptionWithMessage(1, 9, t, element.getCloudNameTruncated(20));
            errorSatisfied = true;
            throw t;
        } finally {
            // Here 0 is the success code, unlike the sending and cancel methods, where 1 from
            // execute counts as started.
            if (!errorSatisfied && result != 0) {
                AHLOHAClient.reportErrorWithMessage(1, 9, result, element.getCloudNameTruncated(20));
            }
            if (result != 0) {
                commandHistory.discardCommand(abnormalDiscard);
                // A -3 result keeps LIST_SCAN, since another scan owns it.
                if (result != -3) {
                    this.clearBusyFlag(TaskFlag.LIST_SCAN);
                }
            }
            commandHistory.discardCommand(scanList);
            if (errorLog != null) {
                errorLog.logErrorCode(result);
            }
        }
        return result;
    }

    /**
     * Stores level in apiLevel, which stays in effect for later scans too, then runs scanSingle.
     */
    public int scanSingleWithLevel(@androidx.annotation.NonNull ScanTarget element, int level, @androidx.annotation.NonNull FileScanCallback callback)
            throws IllegalStateException, FileNotFoundException, IllegalArgumentException, UnsupportedOperationException {
        apiLevel = level;
        return scanSingle(element, callback);
    }

    /**
     * Checks the target against MDTI mode, feature switches and storage access, then queues a
     * SingleScanTask on the shared asyncRunner. Returns 0 once queued, -26 for storage, URI or
     * open failures, and -1 when execute does not return 1. The scan result reaches the callback
     * from the task's onResult.
     */
    public int scanSingle(@androidx.annotation.NonNull ScanTarget target, @androidx.annotation.NonNull FileScanCallback callback)
            throws IllegalStateException, FileNotFoundException, IllegalArgumentException, UnsupportedOperationException {
        CommandLogger errorLog = new CommandLogger(1, false, 8);
        errorLog.logReset();
        CommandHistory.CommandFile scanSingle = commandHistory.createCommand(30);
        // Handed to SingleScanTask, whose onResult deletes it; finally discards it only when the
        // start fails.
        CommandHistory.CommandFile abnormalDiscard = commandHistory.createCommandOfType(8, 2);
        SDKLogger.writeLogEntry(TAG, "scan Single start.");
        int result = -1;
        boolean errorLogSatisfied = false;

        try {
            this.checkRunnable();
            final boolean asyncUpdate = checkApiLevel(apiLevel, false) != 0;

            if (target == null) {
                throw new IllegalArgumentException("Invalid SingleScanElement");
            }
            if (callback == null) {
                throw new IllegalArgumentException("Invalid SingleScanCallback");
            }

            // MDTI-only configurations allow no file scans.
            if (this.getMdtiOption() == MDTI_ONLY) {
                throw new UnsupportedOperationException("Only MDTI scan supported");
            }
            if (!flagStore.isFlagSet(1) && target.getScanScope() > 1) {
                throw new UnsupportedOperationException("PUA scan");
            }
            // Without bit 2, only installed apps can be scanned.
            if (!flagStore.isFlagSet(2) && !target.isInstalled()) {
                throw new UnsupportedOperationException("Only installed application scan is supported");
            }
            if (!flagStore.isFlagSet(4) && target.isRScan()) {
                throw new UnsupportedOperationException("R-Scan");
            }
            if (!flagStore.isFlagSet(8) && target.getCloudScanType() != 0) {
                throw new UnsupportedOperationException("Cloud scan");
            }

            // In path mode the file must exist, and a non-installed file on scoped storage fails
            // with -26.
            if( target.getScanMode() == 1 ) {
                String filePath = target.getPath();
                File targetFile = new File(filePath);
                if( !targetFile.exists() ) {
                    throw new FileNotFoundException("Cannot found [" + filePath + "]");
                }

                if( !target.isInstalled() && FileUtils.isScopedStorage(target.getContext()) ) {
                    result = -26;
                    SDKLogger.writeLogEntry(TAG, "single scan fail: no permission on scoped storage: " + target.getPath());
                    return result;
                }
            } else if( target.getScanMode() == 2 ) {
                // URI mode needs Q or later, a non-installed target, URI permission and an
                // openable target, tested in that order, each failing with -26.
                if( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
                    result = -26;
                    SDKLogger.writeLogEntry(TAG, "single scan fail: SDK INT : " + Build.VERSION.SDK_INT);
                    return result;
                }

                if( target.isInstalled() ) {
                    result = -26;
                    SDKLogger.writeLogEntry(TAG, "single scan fail: Should use path for installed app");
                    return result;
                } else if (!FileUtils.hasUriPermission(target.getContext(), target.getUri())) {
                    result = -26;
                    SDKLogger.writeLogEntry(TAG, "single scan fail: no permission: " + target.getUri());
                    return result;
                } else if( !target.canOpenTarget() )  {
                    result = -26;
                    SDKLogger.writeLogEntry(TAG, "single scan fail: open uri fail: " + target.getUri());
                    return result;
                }
            } else {
                // Any mode other than 1 or 2 is invalid for a single scan.
                throw new IllegalArgumentException("Invalid ScanTarget target");
            }

            target.setScanExtraLevel(mmsvManager.getSignatureLevel());
            target.setExtra(SignatureRequest.instance, mmsvManager.getBlindLogFlag(), mmsvManager.getBlindFileUploadFlag(), mmsvManager.getSendUnidentifiedFlag());

            // Queued on the shared runner; 1 from execute means queued and is returned to the
            // caller as 0, any other value as -1.
            result = asyncRunner.execute(null, new SingleScanTask(target, callback, abnormalDiscard, asyncUpdate), null);
            if(result == 1) {
                result = 0;
                SDKLogger.writeLogEntry(TAG, "scan Single started.");
            } else {
                SDKLogger.writeLogEntry(TAG, "scan Single failed. ret: " + result);
                result = -1;
            }
        } catch (FileNotFoundException e) {
            SDKLogger.writeLogEntry(TAG, "scan Single error. " + e);
            errorLog.logException(e);
            errorLog = null;

            // Missing .crdownload files under a Download directory are not reported as exceptions.
            // errorLogSatisfied stays false, so finally reports them instead as error code -1.
            if (!Pattern.matches("^.*/Download/.*\\.crdownload$", target.getPath())) {
                AHLOHAClient.reportExceptionWithMessage(1, 8, e, target.getCloudNameTruncated(20));
                errorLogSatisfied = true;
            }

            throw e;
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "scan Single error. " + t.toString());
            errorLog.logException(t);
            errorLog = null;
            AHLOHAClient.reportExceptionWithMessage(1, 8, t, target.getCloudNameTruncated(20));
            errorLogSatisfied = true;
            throw t;
        } finally {
            if (!errorLogSatisfied && result != 0) {
                AHLOHAClient.reportErrorWithMessage(1, 8, result, target.getCloudNameTruncated(20));
            }
            // The abnormal record is discarded here only for failed starts; a queued task deletes
            // it in onResult.
            if (result != 0) {
                commandHistory.discardCommand(abnormalDiscard);
            }
            commandHistory.discardCommand(scanSingle);
            if (errorLog != null) {
                errorLog.logErrorCode(result);
            }
        }
        return result;
    }

    /**
     * Cancels the running list scan.
     *
     * @param taskObserver listener that receives the result
     */
    public int cancel(@androidx.annotation.NonNull final ProgressListener taskObserver)
            throws IllegalStateException, IllegalArgumentException {
        // Records the outcome of this call; onResult builds its own logger for the job's result.
        CommandLogger levelLog = new CommandLogger(1, false, 10);
        levelLog.logReset();
        CommandHistory.CommandFile cancel = commandHistory.createCommand(36);
        final CommandHistory.CommandFile abnormalDiscard = commandHistory.createCommandOfType(10, 2);
        SDKLogger.writeLogEntry(TAG, "cancel start.");

        int result = -1;
        boolean errorLogSatisfied = false;

        try {
            if (taskObserver == null) {
                throw new IllegalArgumentException("Invalid TaskObserver");
            }
            this.checkRunnable();
            // CANCEL stays set while the job runs, so a second cancel gets -3 and scanList throws
            // from checkScannable.
            if (!this.tryAcquireFlag(TaskFlag.CANCEL)) {
                result = -3;
                SDKLogger.writeLogEntry(TAG, "cancel error, busy.");
                return result;
            }
            AsyncTaskRunner executor = new AsyncTaskRunner();
            // The job calls engineManager.cancelScan; ListScanTask.getInstance() is passed as
            // execute's third argument.
            result = executor.execute(null, new AsyncTaskRunner.Job() {
                                   @Override
                                   public int runJob() {
                                       CommandHistory.CommandFile cancelEngine = commandHistory.createCommand(37);
                                       int ret = engineManager.cancelScan();
                                       commandHistory.discardCommand(cancelEngine);
                                       return ret;
                                   }

                                   @Override
                                   public void onResult(int ret) {
                                       CommandLogger levelLog = new CommandLogger(1, true, 10);
                                       levelLog.logReset();
                                       SDKLogger.writeLogEntry(TAG, "cancel done, ret: " + ret);
                                       if (ret != 0) {
                                           AHLOHAClient.reportError(1, 10, ret);
                                       }
                                       commandHistory.discardCommand(abnormalDiscard);
                                       clearBusyFlag(TaskFlag.CANCEL);
                                       // Store info scanning is stopped after each cancel
                                       // completion, whatever its result.
                                       if( storeInfoScanner != null ) {
                                            storeInfoScanner.stopScan();
                                       }
                                       taskObserver.onProgress(ret);
                                       levelLog.logErrorCode(ret);
                                   }
            }, ListScanTask.getInstance());
            SDKLogger.writeLogEntry(TAG, "cancel started, ret: " + result);

            this.tryAcquireFlag(TaskFlag.CANCEL);
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "cancel error. " + t.toString());
            levelLog.logException(t);
            levelLog = null;
            AHLOHAClient.reportException(1, 10, t);
            errorLogSatisfied = true;
            throw t;
        } finally {
            if (!errorLogSatisfied && result != 0) {
                AHLOHAClient.reportError(1, 10, result);
            }
            // When execute did not return 1, the abnormal record and, unless busy, the CANCEL flag
            // are cleaned up here.
            if (result != 1) {
                commandHistory.discardCommand(abnormalDiscard);
                if (result != -3) {
                    this.clearBusyFlag(TaskFlag.CANCEL);
                }
            }
            commandHistory.discardCommand(cancel);
            if (levelLog != null) {
                levelLog.logErrorCode(result);
            }
        }
        return result;
    }

    /**
     * Waits for the updater to bring the engine to the requested API level.
     */
    public int waitForUpdater() {
        // Returns -28 when no updater exists; otherwise blocks in waitForReady with the stored
        // apiLevel, this engine and the calling thread's id.
        UpdaterEngine updater = UpdaterEngine.getInstance();
        if (updater == null) {
            return -28;
        }
        int myTid = android.os.Process.myTid();
        return updater.waitForReady(apiLevel, this, myTid);
    }

    /**
     * Returns the simple class name only.
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Requests the ATSC policy for the given mpl.
     */
    public int requestAtscPolicy(String mpl, final PolicyListener listener) {
        // The command record lives only for this request call, not for the policy download it
        // starts.
        CommandHistory.CommandFile cmd = commandHistory.createCommand(46);
        try {
            // With the ATSC switch off, the listener, if any, gets -18 and a null policy, and the
            // call returns -18.
            if (!flagStore.isFlagSet(512))
            {
                if(listener != null) {
                    listener.onResult(-18, null);
                }

                AHLOHAClient.reportError(1, 46, -1);
                return -18;
            }

            PolicyManager manager = policyManager;

            // Without a PolicyManager the call returns -17 and does not call the listener.
            if (manager == null) {
                AHLOHAClient.reportError(1, 46, -1);
                return -17;
            }

            int ret = manager.requestPolicy(mpl, listener, commandHistory, false);
            // Results 1 and -18 from requestPolicy are not reported; every other result is.
            if( ret != 1 && ret != -18 ) {
                AHLOHAClient.reportError(1, 46, ret);
            }
            return ret;
        } catch (Throwable t) {
            AHLOHAClient.reportError(1, 46, -1);
            throw t;
        } finally {
            commandHistory.discardCommand(cmd);
        }
    }

    /**
     * Returns a copy taken under uriLock, so a later scan clearing the list does not change it;
     * empty before Q, where the list is never created.
     */
    public Uri[] getPendingUris() {
        synchronized ( uriLock ) {
            if (pendingUris == null) {
                return new Uri[]{};
            }
            return pendingUris.toArray(new Uri[]{});
        }
    }

    /**
     * Single-file scan job for AsyncTaskRunner. It is static, so it reaches the engine only
     * through the static instance and engineManager fields, which clearInstance may null before it
     * runs. runJob returns -1 or -17 when those are gone, waits once for the updater when asked,
     * then scans into detection; onResult logs the result and routes it to the callback.
     */
    private static class SingleScanTask implements AsyncTaskRunner.Job {
        FileScanCallback callback;
        /**
         * The abnormal command record from scanSingle; deleted first in onResult.
         */
        CommandHistory.CommandFile commandCmd;
        /**
         * Filled by runScan; replaced by null in onResult when no signature name was found.
         */
        ScanDetection detection;
        ScanTarget target;
        /**
         * Cleared after one successful updater wait.
         */
        boolean asyncUpdate;
        SingleScanTask(ScanTarget target, FileScanCallback cb, CommandHistory.CommandFile discard, boolean update)
        {
            this.target = target;
            this.callback = cb;
            this.commandCmd = discard;
            detection = new ScanDetection();
            asyncUpdate = update;
        }

        @Override
        public int runJob() {
            // Static command record under the av directory for the duration of runJob, deleted in
            // finally on every path.
            CommandHistory.CommandFile scan = CommandHistory.newCommand(31, getAvDir(target.getContext()));
            SDKLogger.writeLogEntry(TAG, "SingleScanRunnable start. ");
            try {
                if (instance == null) {
                    Log.w(TAG, "AntiVirus cannot be referenced.");
                    SDKLogger.writeLogEntry(TAG, "SingleScanRunnable error, AntiVirus cannot be referenced.");
                    return -1;
                }
                if (callback == null) {
                    Log.w(TAG, "SingleScanCallback cannot be referenced.");
                    SDKLogger.writeLogEntry(TAG, "SingleScanRunnable error, SingleScanCallback cannot be referenced.");
                    return -1;
                }

                if (asyncUpdate) {
                    // A nonzero updater result ends the job with that code, which onResult then
                    // handles like a scan result.
                    int ret = instance.waitForUpdater();

                    if (ret != 0) {
                        SDKLogger.writeLogEntry(TAG, "SingleScanRunnable error, Update for Max API fail.");
                        return ret;
                    }
                    asyncUpdate = false;
                }
                SDKLogger.writeLogEntry(TAG, "SingleScanRunnable element information: \n" + target.toString());
                // Read after the wait, since prepare or a load failure may have cleared it
                // meanwhile.
                if (engineManager == null) {
                    return -17;
                }

                return engineManager.runScan(target, detection);
            } finally {
                CommandHistory.deleteCommand(scan);
            }
        }

        @Override
        public void onResult(int ret) {
            CommandLogger levelLog = new CommandLogger(1, true, 8);
            levelLog.logReset();
            SDKLogger.writeLogEntry(TAG, "SingleScanRunnable done, result : " + ret);
            CommandHistory.deleteCommand(commandCmd);
            // Negative codes go to onScanStart; -100 skips the scan log and error report but still
            // reaches the callback.
            if(ret < 0) {
                if( ret != -100 ) {
                    ScanResultLogger.getInstance().logFileScan(ret, target, null);
                    AHLOHAClient.reportErrorWithMessage(1, 8, ret, target.getCloudNameTruncated(20));
                }
                callback.onScanStart(ret, target);
            } else {
                // A blank signature name means no detection, so null is logged and passed to
                // onScanResult.
                if( FileUtils.isBlank(detection.getSignatureName()) ) {
                    detection = null;
                }
                ScanResultLogger.getInstance().logFileScan(ret, target, detection);
                callback.onScanResult(ret, target, detection);
            }
            levelLog.logErrorCode(ret);
        }
    }

    /**
     * Single-bit values for busyFlags so tasks can be set and cleared independently; for example
     * LIST_SCAN | SENDING is 5.
     */
    private static class TaskFlag {
        static final int NONE = 0;
        static final int LIST_SCAN = 1;
        static final int CANCEL = 2;
        static final int SENDING = 4;
        static final int STOP_SENDING = 8;
    }

    public static class ScanOption {
        public static final int NONE = 0;
        public static final int PUA = 1;
        public static final int RSCAN = 2;
        public static final int MDTI = 256;
    }

    /**
     * Same numbers as the private MDTI_NONE, MDTI_SCAN and MDTI_ONLY values returned by
     * getMdtiOption.
     */
    public static class MdtiOption {
        public static final int NONE = 0;
        public static final int SCAN = 1;
        public static final int ONLY = 2;
    }

    public static class CloudScanType {
        public static final int NONE = 0;
        public static final int ENABLED = 1;
    }

    public static class RScanOption {
        public static final int DISABLED = 0;
        public static final int ENABLED = 1;
    }

    /**
     * -1 marks an invalid target; 0 to 2 match the scan mode numbers that scanList and scanSingle
     * branch on (0 installed apps, 1 path, 2 URI).
     */
    public static class ScanTargetType {
        public static final int INVALID = -1;
        public static final int INSTALLED = 0;
        public static final int PATH = 1;
        public static final int URI = 2;
    }

    /**
     * WIFI = 1 is the network type that onFinished requires before sending threat permissions.
     */
    public static class NetworkType {
        public static final int NONE = -1;
        public static final int MOBILE = 0;
        public static final int WIFI = 1;
    }

    public static class PolicySource {
        public static final int NONE = 0;
        public static final int UNCACHED = 1;
        public static final int CACHED = 2;
    }

    public static class ScanMode {
        public static final int DEFAULT = 0;
        public static final int MALWARE = 1;
        public static final int MDTI_ONLY = 2;
    }

    public static class ApplicationScope {
        public static final int NONE = 0;
        public static final int USER = 1;
        public static final int SYSTEM = 2;
        public static final int ALL = 3;
    }

    public static class ScanLevel {
        public static final int LOW = 0;
        public static final int NORMAL = 1;
        public static final int PUA = 2;
    }

    public static class ScanPriority {
        public static final int LOW = 0;
        public static final int NORMAL = 1;
        public static final int HIGH = 2;
    }

    /**
     * Supported API level range is 1 to 3, with CURRENT equal to MAX.
     */
    public static class ApiLevel {
        public static final int MIN = 1;
        public static final int MAX = 3;
        public static final int CURRENT = 3;
    }

    public static class ScanState {
        public static final int IDLE = 0;
        public static final int PREPARING = 1;
        public static final int SCANNING = 2;
        public static final int PAUSED = 3;
        public static final int RESUMED = 4;
        public static final int CANCELED = 5;
        public static final int COMPLETED = 6;
        public static final int FAILED = 7;
        public static final int STOPPED = 8;
    }
}
