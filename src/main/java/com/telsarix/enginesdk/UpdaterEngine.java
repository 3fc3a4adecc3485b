/*
 * Installs, loads and drives a single native updater engine for the app. initializeWithLicense
 * creates the one instance: its constructor copies the native library, code.prod and the zipped
 * SUarez assets into app storage, then the engine is loaded, the main and add-on licenses are
 * checked and operation flags are stored. Later calls such as update and authenticate pass
 * ensureReady, wrap their work in EngineTask objects run by taskRunner, and answer through
 * listeners, AHLOHAClient reports and CommandHistory records that each call opens and discards.
 * Static fields (instance, engineManager, the paths, licenseKey, addOnLicenses, lastUpdateResult
 * and the report counters) are shared by the static helpers and the instance, and prepare clears
 * them on unload. The expected order is initializeWithLicense, then update or authenticate, then
 * prepare.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Environment;
import android.provider.Settings;

import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.up.EngineManagerWrapper;
import com.telsarix.enginesdk.up.LicenseInfo;
import com.telsarix.enginesdk.up.LicenseInfo2;
import com.telsarix.enginesdk.up.Requestor;
import com.telsarix.enginesdk.up.ResultHandler;
import com.telsarix.enginesdk.up.UpdateAsyncTask;
import com.telsarix.enginesdk.up.UpdateListener;
import com.telsarix.enginesdk.up.UpdateSessionObserver;
import com.telsarix.enginesdk.up.UpdateRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

/**
 * The constant 3 is passed as the module id to EngineVersions, CommandLogger, ReportRecord and
 * AHLOHAClient throughout, so version lookups and reports for this engine all go through that one
 * id.
 */
public class UpdaterEngine extends BaseEngine {
    /**
     * Written under the class lock in initializeWithLicense (double-checked, so volatile is needed
     * for the unlocked first read) and set back to null by prepare, clearInstance,
     * throwForLicenseError and a failed initialize.
     */
    private static volatile UpdaterEngine instance;

    /**
     * Static so that static helpers such as getActivationCode and getClientId can reach the
     * engine. It is created in the constructor and nulled by clearInstance and a successful
     * prepare, so calls that skip the instance check must not run after an unload.
     */
    private static EngineManagerWrapper engineManager;
    private Context appContext2;
    private CommandHistory tracer;
    private MmsvManager engineConfig;
    private TdsManager tdsManager;
    private SuarezCrashClient crashLogClient;
    private SuarezLogClient logClient;
    private EngineTaskQueue taskRunner;

    private static final String LOG_TAG = "UP";
    /**
     * The path fields are computed once per construction from the app files dir; they are static
     * because the static report helpers (reportLicenseEvent uses upDirPath) read them.
     */
    private static String libUpdaterPath;
    private static String libUpdaterUnderscorePath;
    private static String upDirPath;
    private static String engineBasePath;
    private static String suarezDirPath;
    private static String suareznCmdPath;
    private static String logPath;
    private static String confBackupPath;
    private static String suarezLogPath;
    /**
     * The license string given to initializeWithLicense. It is later handed to UpdateAsyncTask as
     * its only argument and used as the detail of -1033 license reports.
     */
    private static String licenseKey;
    /**
     * Has to be set through setAddOnLicenses before initializeWithLicense for the add-ons to be
     * validated there; authenticateAddOns reads it again on every update, and prepare resets it to
     * null.
     */
    private static String[] addOnLicenses;
    /**
     * -1 means no caller owns the update that waitForReady started; setPendingRequest keeps the
     * first id, and waitForReady resets it to -1 when that same id finishes.
     */
    private int pendingRequestId = -1;
    /**
     * Non-null while an update task is queued or running; update answers -3 while it is set, and
     * it is cleared by deliverResult or by a cancel whose engine result is 0.
     */
    private EngineTask currentUpdateTask = null;

    static final String LIBUPDATER_SO = "libupdater.so";
    static final String LIBUPDATER_UNDERSCORE_SO = "libupdater_.so";
    static final String LIBUPDATER_UNDERSCORE = "libupdater_";
    static final String CODE_PROD_NAME = "code.prod";
    static final String SUAREZ_DIR_NAME = "SUarez";
    static final String SUAREZ_CONF_DIR_NAME = "SUarezConf";
    static final String SUAREZN_NAME = "suarezn";
    static final String CONF_BACKUP_DIR_NAME = "suarezConfBackUp";
    static final String SUAREZ_LOWER_NAME = "suarez";
    static final String LOG_DIR_NAME = "log";
    static final String MASS_DAT_NAME = "mass.dat";
    static final String AMBASS_KEY = "Ambass";
    static final String CONF_DIR_NAME = "conf";
    static final String SUAREZ_CONF_CLIENT_NAME = "suarez.conf.client";
    static final String UP_NAME = "up";
    static final String UPN_NAME = "upn";
    private static final String SUAREZ_EXTERNAL_PATH = "TelsaRix/SUarez/";
    /**
     * Paths relative to the SUarez directory. copyConfFiles copies them to the backup dir after
     * extraction and back from it when the engine reports -1105 or restoreSuarezConf succeeds.
     */
    static final String[] CONF_FILES = { "conf/bldinfo.ini", "share/section.ini", "share/ds.svr", "share/ds.svr.ahc" };

    static final String TELSARIX_DIR;
    static final String SUAREZ_DIR_PATH;
    static final String SUAREZ_CONF_PATH;
    static final String CODE_PROD_PATH;
    static final String[] suarezSubDirs;

    /**
     * Shared holder of operation flags: initializeWithLicense sets its initial value and
     * authenticateAddOns turns single flags on or off.
     */
    private static OperationFlagStore operationFlagStore;

    public static class EngineMode {
        public static int MODE_NONE = 0;
        public static int MODE_ONE = 1;
        public static int MODE_TWO = 2;
        public static int MODE_THREE = 3;
    }

    public static class AuthType {
        public static final int AUTH_NONE = -1;
        public static final int AUTH_ONE = 2;
        public static final int AUTH_TYPE_C = 51;
        public static final int AUTH_TYPE_D = 52;
        public static final int AUTH_TYPE_E = 53;
        public static final int AUTH_TYPE_F = 54;
        public static final int AUTH_TYPE_G = 55;
        public static final int AUTH_TYPE_H = 81;
        public static final int AUTH_TYPE_I = 82;
    }

    /**
     * Only FLAG_CACHE is read in this class: authenticate compares it to the license type to
     * choose which LicenseInfo to hand back on success.
     */
    public static class OperationFlags {
        public static int FLAG_RETRY = 256;
        public static int FLAG_SYNC = 257;
        public static int FLAG_CACHE = 512;
    }

    /**
     * Base-class hook: the per-engine "upn" folder under the command dir.
     */
    @Override
    protected String getCommandDirPath() {
        Context context = getContext();
        return getUpnDirPath(context);
    }

    /**
     * Base-class hook: the per-engine "up" folder under the command dir, the same path
     * getUpDirPath returns.
     */
    @Override
    protected String getEngineDirPath() {
        Context context = getContext();
        return getUpDirPath(context);
    }

    public static class Toggle {
        public static final int OFF = 0;
        public static final int ON = 1;
    }

    public static class ToggleState {
        public static final int DISABLED = 0;
        public static final int ENABLED = 1;
    }

    public static class ReturnCode {
        public static final int ERR_BASE = 2000;
        public static final int ERR_LOAD = 2001;
        public static final int ERR_UNLOAD = 2002;
        public static final int ERR_UPDATE = 2003;
        public static final int ERR_AUTH = 2004;
        public static final int ERR_CANCEL = 2005;
        public static final int ERR_NETWORK = 2006;
        public static final int ERR_LICENSE = 2007;
    }

    public static class Status2 {
        public static final int STATUS_OK = 0;
        public static final int STATUS_PENDING = 1;
        public static final int STATUS_ERROR = -1;
    }

    public static class ApiLevelKind {
        public static final int API_MIN = 1;
        public static final int API_MID = 2;
        public static final int API_MAX = 3;
    }

    static {
        // The counters below are assigned here although they are declared further down; Java
        // allows assignment to such a field before its declaration, and because those declarations
        // carry no initializer the values set here remain. Adding an initializer there would run
        // after this block and replace them.
        TELSARIX_DIR = "telsarix" + File.separator;
        SUAREZ_DIR_PATH = BaseEngine.ENGINE_DIR + SUAREZ_DIR_NAME;
        SUAREZ_CONF_PATH = BaseEngine.ENGINE_DIR + SUAREZ_CONF_DIR_NAME;
        CODE_PROD_PATH = BaseEngine.ENGINE_DIR + CODE_PROD_NAME;
        // The four subfolders (tools, down, update, backup) are relative to the files dir and are
        // exposed through getSuarezSubDirs.
        suarezSubDirs = new String[] { SUAREZ_DIR_NAME + File.separator + "tools", SUAREZ_DIR_NAME + File.separator + "down", SUAREZ_DIR_NAME + File.separator + "update", SUAREZ_DIR_NAME + File.separator + "backup" };
        crashReportsSent = 0;
        massReportsSent = 0;
        lastUpdateResult = -1;
        operationFlagStore = OperationFlagStore.getInstance();
    }

    private static int crashReportsSent;

    private static int massReportsSent;

    private static int lastUpdateResult;

    /**
     * update treats a network type equal to this value as no connection and returns -19.
     */
    static int lastNetworkType = -1;

    /**
     * Order matters: the paths are fixed first, then the native library, code.prod and the two
     * SUarez zips are copied, the shipped conf files are backed up, and only then are the helpers
     * built and the state moved to STATE_INIT_READY. Any IOException from the copy steps stops
     * construction, so no instance is created.
     */
    private UpdaterEngine(@androidx.annotation.NonNull Context context_b) throws IOException, JSONException, SDKVerify.IntegrityException {
        super(context_b);
        appContext2 = context_b;
        engineManager = new EngineManagerWrapper(this);
        String engineVersion = EngineManagerWrapper.getEngineVersion();
        libUpdaterPath = String.valueOf(appContext2.getFilesDir()) + BaseEngine.ENGINE_PATH + LIBUPDATER_SO;
        libUpdaterUnderscorePath = appContext2.getFilesDir() + BaseEngine.ENGINE_PATH + LIBUPDATER_UNDERSCORE_SO;
        // Unlike getUpDirPath(context), which is under the command dir, this path is under the ER
        // history dir; reportLicenseEvent keeps its state files here.
        upDirPath = getErHistoryDir(appContext2) + UP_NAME;
        engineBasePath = String.valueOf(appContext2.getFilesDir()) + File.separator + TELSARIX_DIR;
        suarezDirPath = appContext2.getFilesDir() + File.separator + SUAREZ_DIR_PATH;
        suareznCmdPath = appContext2.getFilesDir() + BaseEngine.ENGINE_PATH + BaseEngine.CMD_DIR + SUAREZN_NAME;
        logPath = appContext2.getFilesDir() + BaseEngine.ENGINE_PATH + BaseEngine.LOG_DIR + SUAREZ_LOWER_NAME + File.separator;
        confBackupPath = suarezDirPath + File.separator + CONF_BACKUP_DIR_NAME;
        suarezLogPath = suarezDirPath + File.separator + LOG_DIR_NAME;
        File libUpdaterUnderscoreFile = new File(libUpdaterUnderscorePath);
        File libUpdaterFile = new File(libUpdaterPath);
        HashMap<String, String> files = new HashMap<>();
        // Asset path of the versioned library, mapped to the file name libupdater_.so;
        // verifyAndInitFiles is expected to place it at libUpdaterUnderscorePath, which the next
        // step needs to exist.
        String filePath = BaseEngine.ENGINE_DIR + engineVersion + File.separator + LIBUPDATER_UNDERSCORE;
        files.put(filePath, LIBUPDATER_UNDERSCORE_SO);
        verifyAndInitFiles(files);
        // The engine later loads libupdater.so (queryEngine in initialize), so this step refreshes
        // it from the underscore copy only when the two differ.
        copyLibUpdaterIfChanged(libUpdaterUnderscoreFile, libUpdaterFile);
        copyCodeProd();
        // The versioned SUarez zip is unpacked first and the SUarezConf zip second, into the same
        // folder, so conf entries with a different size from the first zip replace those files.
        extractAssetZip(suarezDirPath, BaseEngine.ENGINE_DIR + engineVersion + File.separator + SUAREZ_DIR_NAME);
        extractAssetZip(suarezDirPath, SUAREZ_CONF_PATH);
        // Runs after both extractions so the backup holds the shipped conf files that the -1105
        // and restoreSuarezConf paths copy back.
        copyConfFiles(suarezDirPath, confBackupPath);
        prepareDirectories();
        tracer = new CommandHistory(this);
        engineConfig = MmsvManager.getInstance();
        tdsManager = TdsManager.getInstance();
        crashLogClient = new SuarezCrashClient(logPath, appContext2);
        logClient = new SuarezLogClient(appContext2);
        taskRunner = new EngineTaskQueue();
        // Reached only when every step above succeeded; initialize accepts this state through
        // isUsable or the STATE_BLOCKED_INIT exception.
        setStatus(StateFlags.STATE_INIT_READY);
    }

    /**
     * Skips the copy when libupdater.so already has the same length and modified time as
     * libupdater_.so. After copying, the target gets the source's time, so the next start sees a
     * match: a source of 120000 bytes with time T gives a target of 120000 bytes with time T, and
     * the next call returns early.
     */
    private void copyLibUpdaterIfChanged(File libUpdaterUnderscoreFile, File libUpdaterFile) throws IOException {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        // a partly written copy is removed only when an I/O error occurred
        boolean failed = false;
        try {
            // Without the source file nothing can be copied; the exception also sets failed, so
            // any existing libupdater.so is deleted in finally.
            if (!libUpdaterUnderscoreFile.exists()) {
                throw new IOException("Underscore file is not exists");
            }
            long updaterUnderscoreLastModified = libUpdaterUnderscoreFile.lastModified();
            if (libUpdaterFile.exists() && libUpdaterFile.lastModified() == updaterUnderscoreLastModified && libUpdaterFile.length() == libUpdaterUnderscoreFile.length()) {
                return;
            }
            fileInputStream = new FileInputStream(libUpdaterUnderscoreFile);
            fileOutputStream = new FileOutputStream(libUpdaterFile);
            boolean copySuccess = FileUtils.copyStream(fileInputStream, fileOutputStream);
            if (!copySuccess) {
                throw new IOException("Failed to copy file");
            }
            // If the time cannot be set, the next start would copy again anyway, but here it
            // counts as a failure and the new copy is removed.
            if (!libUpdaterFile.setLastModified(updaterUnderscoreLastModified)) {
                throw new IOException("Failed to set modified time");
            }
        } catch (IOException e5) {
            failed = true;
            throw e5;
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            // Streams are closed before the delete so the partly written file is no longer held
            // open.
            if (failed && libUpdaterFile.exists()) {
                FileUtils.deleteRecursively(libUpdaterFile);
            }
        }
    }

    /**
     * Each construction empties the suarezn command folder, so command files written before this
     * run are dropped before collectCrashReport can look at it. mkdir creates only the last level,
     * so the parent folders must already exist, and any exception is only printed.
     */
    private void prepareDirectories() {
        try {
            File cachedCmd = new File(suareznCmdPath);
            if (cachedCmd.exists()) {
                FileUtils.deleteRecursively(cachedCmd);
                cachedCmd.mkdir();
            } else {
                cachedCmd.mkdir();
            }
            File suarezLog = new File(logPath);
            // logPath ends with a separator; dumpLogcat appends a file name to it directly.
            if (!suarezLog.exists()) {
                suarezLog.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the references without unloading the engine; used only when the integrity check fails
     * right after construction.
     */
    static void clearInstance() {
        instance = null;
        engineManager = null;
    }

    // Prefixes the data length and scrambles the data with a rolling key.
    private byte[] encryptBlob(byte[] plain) {
        // The result is plainLen + 4 bytes: four length bytes in the order FileUtils.intToBytes
        // writes them, then the data. Each data byte is XORed with bits 8 to 15 of the key, and
        // the key is then advanced from that output byte and masked to 32 bits. With the start key
        // 1252, the first byte is XORed with 4 (1252 >> 8). Reading the data back needs the same
        // key sequence, run from the output bytes.
        int plainLen = plain.length;
        try {
            byte[] result = new byte[(plainLen + 4)];
            byte[] lengthBytes = FileUtils.intToBytes(plainLen);
            System.arraycopy(lengthBytes, 0, result, 0, 4);
            long key = 1252;
            for (int idx = 0; idx < plainLen; idx++) {
                // The long cast sign-extends negative bytes, and the & 255 keeps only the low 8
                // bits of the XOR.
                byte b = (byte) ((int) ((((long) plain[idx]) ^ (key >> 8)) & 255));
                result[idx + 4] = b;
                // Each key step depends on the previous output byte, so a change to one byte
                // alters every byte after it.
                key = (((((long) (b & 255)) + key) * 52845) + 22719) & 4294967295L;
            }
            return result;
        } catch (Exception e) {
            // A null result makes sendMassReportAsync give up with -1.
            return null;
        }
    }

    /**
     * Asks the engine to write the value for pkgName into sb; any non-zero engine return becomes
     * an IllegalStateException that carries the code, so callers never see a partial string.
     */
    protected static String getActivationCode(@androidx.annotation.NonNull String pkgName) throws IllegalStateException {
        StringBuffer sb = new StringBuffer();
        if (instance == null) {
            throw new IllegalStateException("Updater was not initialized.");
        } else {
            int ret = engineManager.readResult(pkgName, sb);
            if (ret != 0) {
                throw new IllegalStateException("Fail to get activation code. (ret: " + ret + ")");
            }
            return sb.toString();
        }
    }

    /**
     * Adds a "0x" prefix unless one is there: "1a2b" becomes "0x1a2b" and "0x1a2b" is returned
     * unchanged. A null from the settings provider stays null. initialize passes the result to
     * setUpdateServer.
     */
    static String getAndroidId(Context context_b) {
        String androidId = Settings.Secure.getString(context_b.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return null;
        }
        if (androidId.startsWith("0x")) {
            return androidId;
        }
        return "0x" + androidId;
    }

    /**
     * Same pattern as getActivationCode, but through getFileInfo.
     */
    protected static String getClientId(@androidx.annotation.NonNull String pkgName) throws IllegalStateException {
        StringBuffer sb = new StringBuffer();
        if (instance == null) {
            throw new IllegalStateException("Updater was not initialized.");
        } else {
            int ret = engineManager.getFileInfo(pkgName, sb);
            if (ret != 0) {
                throw new IllegalStateException("Fail to get client id. (ret: " + ret + ")");
            }
            return sb.toString();
        }
    }

    /**
     * Resolves the per-engine "upn" folder inside the command dir.
     */
    protected static String getUpnDirPath(Context context_b) {
        return getCmdDir(context_b) + File.separator + UPN_NAME;
    }

    protected static String getUpDirPath(Context context_b) {
        return BaseEngine.getCmdDir(context_b) + File.separator + UP_NAME;
    }

    /**
     * A path under the debug log dir, not the command dir, ending in the same "up" folder name.
     */
    protected static String getUpFallbackPath(@androidx.annotation.NonNull Context context) {
        return BaseEngine.getDebugLogDir(context) + File.separator + UP_NAME;
    }

    /**
     * Returns the shared array itself, so a caller that changes an element changes it for all
     * later callers.
     */
    protected static String[] getSuarezSubDirs() {
        return suarezSubDirs;
    }

    /**
     * Returns null before initialization and after an unload; despite the throws clause it never
     * throws.
     */
    static UpdaterEngine getInstance() throws IllegalStateException {
        return instance;
    }

    /**
     * The last libCode seen by onProgress; -1 at class load and after prepare. waitForReady treats
     * 0 and 2 as success.
     */
    protected static int getLastUpdateResult() {
        return lastUpdateResult;
    }

    /**
     * Needs an initialized engine; the flag value comes from engineManager.loadProfile.
     */
    protected static int getEngineFlag(@androidx.annotation.NonNull String pkgName) throws IllegalStateException {
        if (instance == null) {
            throw new IllegalStateException("Updater was not initialized.");
        }
        return engineManager.loadProfile(pkgName);
    }

    /**
     * Builds <external storage>/TelsaRix/SUarez/<package name>/<log dir>.
     */
    protected static String getExternalLogPath(@androidx.annotation.NonNull Context context_b) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + SUAREZ_EXTERNAL_PATH + context_b.getPackageName() + File.separator + BaseEngine.LOG_DIR;
    }

    /**
     * Must run while instance is still set, because prepare throws IllegalStateException when it
     * is null. After unloading, the license code becomes an exception: -1011 and -1000 bad
     * license, -1012 and -23 bad code.prod, -401 PatchRequiredException, and any other code an
     * IOException carrying it, for example -5 gives "Failed checkLicenseValidity(error: -5)."
     */
    private static void throwForLicenseError(int result) throws PatchRequiredException, IOException {
        instance.prepare();
        // prepare leaves instance set when the engine's run state cannot be read, so it is cleared
        // here in any case.
        instance = null;
        if (result == -1011) {
            throw new IllegalArgumentException("Invalid license number.");
        } else if (result == -1000) {
            throw new IllegalArgumentException("Invalid license number or package name.");
        } else if (result == -1012) {
            throw new IllegalArgumentException("Invalid code.prod file.");
        } else if (result == -23) {
            throw new IllegalArgumentException("Invalid code.prod file : this pkgName is not found");
        } else if (result == -401) {
            throw new PatchRequiredException("Invalid code.prod version. Updater Patch required.");
        } else {
            throw new IOException("Failed checkLicenseValidity(error: " + result + ").");
        }
    }

    /**
     * True only when the config date is present and judged invalid; an IllegalArgumentException
     * from the config counts as not stale. The license report paths send only when this is false.
     */
    private boolean isConfigStale() {
        boolean z = false;
        try {
            String configDateString = engineConfig.getConfigDate();
            z = !engineConfig.isDateValid(configDateString);
        } catch (IllegalArgumentException e) {
        }
        return z;
    }

    /**
     * Compares network types numerically: current 2 against minimum 1 passes, current 0 against
     * minimum 1 fails and update returns -1001.
     */
    private boolean isAtLeast(int current, int minimum) {
        if (current >= minimum) {
            return true;
        }
        return false;
    }

    /**
     * Returns -15 when any argument is null or zero. Otherwise it empties dirPath and writes the
     * fatal-priority logcat lines from timeMillis on into a file named
     * "<moduleAssetId>_<nameString without its first two characters>_<timeMillis>". It returns 0
     * once the logcat process ends, whatever that process's exit code. A name shorter than two
     * characters throws inside the try and gives -1.
     */
    private int dumpLogcat(String dirPath, int moduleAssetId, String nameString, long timeMillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-ddHH:mm:ss.SSS", Locale.US);
        if (dirPath == null || moduleAssetId == 0 || nameString == null || timeMillis == 0) {
            return -15;
        }
        try {
            File folder = new File(dirPath);
            // Only an existing folder is used; otherwise the path is deleted and -1 returned.
            if (folder.exists() || folder.isDirectory()) {
                File[] files = folder.listFiles();
                if (!(files == null || files.length == 0)) {
                    for (File file : files) {
                        FileUtils.deleteRecursively(file);
                    }
                }
                String timeString = dateFormat.format(new Date(timeMillis));
                String fileName = String.format(Locale.US, "%d_%s_%d", moduleAssetId, nameString.substring(2), timeMillis);
                // dirPath is joined to the file name with no separator, so it must end with one,
                // as logPath does.
                Runtime.getRuntime().exec(String.format(Locale.US, "logcat -f %s%s -t %s *:F", dirPath, fileName, timeString)).waitFor();
                return 0;
            }
            folder.delete();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Adds nDay days to today (Calendar field 5 is the day of the month) and formats the result as
     * yyyyMMdd, so nDay = -3 gives the date three days ago. Any failure is logged and gives null,
     * which the license reports accept as the date.
     */
    private String makeDateString(int nDay) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Calendar gregorianCalendar = Calendar.getInstance();
            gregorianCalendar.add(5, nDay);
            return simpleDateFormat.format(gregorianCalendar.getTime());
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "makeDateStringFromToday fail : " + th.getMessage());
            return null;
        }
    }

    private String makeCrashReportName(int majorCode, int minorCode) {
        // Packs the id: bits 24 to 31 hold (LEVEL_1 | 3), bits 16 to 23 the low byte of majorCode,
        // bits 0 to 15 the low 16 bits of minorCode. For major 8 and minor -1105 the low 24 bits
        // are 8 << 16 = 524288 plus 64431 (-1105 & 65535) = 588719.
        int assetId = ((majorCode & 255) << 16) | ((ReportRecord.Levels.LEVEL_1 | 3) << 24) | (minorCode & 65535);
        String androidId = EngineMetadata.getMetadataString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);
        if (androidId == null) {
            return null;
        }
        return String.format(Locale.US, "%d_%s_%d", assetId, androidId.substring(2), System.currentTimeMillis());
    }

    /**
     * Works only when the suarezn folder holds exactly one command file. With zero or several, all
     * are deleted and -1 is returned. With one, the file's pid, tid and time are read and the file
     * is removed, and the logcat dump is written only when logcat shows a fatal signal for that
     * same pid and tid.
     */
    private int collectCrashReport(int majorCode, int minorCode) {
        File cachedDir = new File(suareznCmdPath);
        if (cachedDir.exists() || cachedDir.isDirectory()) {
            File[] files = cachedDir.listFiles(CommandHistory.COMMAND_FILE_FILTER);
            if (files == null) {
                return -1;
            }
            if (files.length != 1) {
                for (File file : files) {
                    FileUtils.deleteRecursively(file);
                }
                return -1;
            }
            // Same packing as makeCrashReportName, so the dump file name and the report name share
            // the id.
            int assetId = ((majorCode & 255) << 16) | ((ReportRecord.Levels.LEVEL_1 | 3) << 24) | (minorCode & 65535);
            String androidId = EngineMetadata.getMetadataString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);
            if (androidId == null) {
                return -1;
            }
            CommandHistory.CommandFile commandInfo = CommandHistory.openCommand(files[0]);
            if (commandInfo == null) {
                return -1;
            }
            int processId = commandInfo.pid;
            int threadId = commandInfo.tid;
            long timeMillis = commandInfo.timeMillis;
            // Deleted before the logcat scan, so the same command file is never checked twice,
            // even if the scan finds nothing.
            files[0].delete();
            if (hasFatalSignal(processId, threadId)) {
                return dumpLogcat(logPath, assetId, androidId, timeMillis);
            }
            return -1;
        }
        cachedDir.delete();
        return -1;
    }

    private boolean hasFatalSignal(int pid, int tid) {
        // Matches threadtime lines whose third and fourth fields are the process and thread ids
        // and that contain "Fatal signal"; group 1 is the pid and group 2 the tid.
        String regexFatal = "\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{3}\\s+(\\d+)\\s+(\\d+).*Fatal signal.*";
        Pattern pattern = Pattern.compile(regexFatal);
        // A zero pid or tid means the command file had no usable ids, so no logcat process is
        // started.
        if (pid == 0 || tid == 0) {
            return false;
        }
        InputStream logcatStream = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        try {
            // -d dumps the current log and exits, so the loop ends at end of stream instead of
            // following the log.
            logcatStream = Runtime.getRuntime().exec("logcat -v threadtime -d *:F").getInputStream();
            streamReader = new InputStreamReader(logcatStream);
            reader = new BufferedReader(streamReader);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                Matcher matcher = pattern.matcher(line);
                if (matcher.matches()) {
                    int linePid = Integer.parseInt(matcher.group(1));
                    int lineTid = Integer.parseInt(matcher.group(2));
                    if (linePid == pid && lineTid == tid) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtils.closeQuietly(logcatStream);
            FileUtils.closeQuietly(streamReader);
            FileUtils.closeQuietly(reader);
        }
    }

    /**
     * Reads the whole file into one array. It returns null for a missing or empty file, for a
     * short read, and for any exception, so callers see either the full content or null.
     */
    private byte[] readFileBytes(String filename) {
        File dataFile = new File(filename);
        FileInputStream fileInputStream = null;
        try {
            if (!dataFile.exists()) {
                return null;
            }
            long dataLength = dataFile.length();
            if (dataLength <= 0) {
                return null;
            }
            byte[] dataBytes = new byte[((int) dataLength)];
            fileInputStream = new FileInputStream(dataFile);
            int bytesRead = 0;
            while (bytesRead < dataBytes.length) {
                int read = fileInputStream.read(dataBytes, bytesRead, dataBytes.length - bytesRead);
                if (read == -1) {
                    break;
                }
                bytesRead += read;
            }
            // A file that shrank while being read gives fewer bytes than its length, and that case
            // counts as a failure.
            if (((long) bytesRead) != dataLength) {
                return null;
            }
            return dataBytes;
        } catch (Exception e) {
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e3) {
                }
            }
        }
    }

    private static void reportAmbassEvent(int majorCode, int minorCode, int fileNumber) {
        ReportRecord.FaultBuilder builder = new ReportRecord.FaultBuilder();
        builder.setFaultType(ReportRecord.Levels.LEVEL_1);
        builder.setModuleId(3);
        builder.setFuncId(majorCode);
        builder.setSubCode(minorCode);
        builder.setDetail("AMB" + fileNumber);
        AHLOHAClient.submitReport(builder.build());
    }

    /**
     * Sends the report at most once for each state file: when a state file for this packed report,
     * detail and date already exists under upDirPath, or it cannot be created, nothing is sent.
     * Because dateString comes from makeDateString(remaining days), a new date gives a new state
     * file and a new send.
     */
    private static void reportLicenseEvent(int majorCode, int minorCode, String licenseNumber, @androidx.annotation.Nullable String dateString) {
        ReportRecord.FaultBuilder builder = new ReportRecord.FaultBuilder();
        builder.setFaultType(ReportRecord.Levels.LEVEL_1);
        builder.setModuleId(3);
        builder.setFuncId(majorCode);
        builder.setSubCode(minorCode);
        builder.setDetail(licenseNumber);
        ReportRecord report = builder.build();
        // The create has to succeed before submitReport runs, so a failed create suppresses the
        // report instead of sending it again each time.
        if (!AHLOHAClient.hasStateFile(upDirPath, report.getPacked(), licenseNumber, dateString)
                && AHLOHAClient.createStateFile(upDirPath, report.getPacked(), licenseNumber, dateString)) {
            AHLOHAClient.submitReport(report);
        }
    }

    /**
     * The detail is "SZ" followed by the number given; the callers pass the license state, so
     * state 4 gives "SZ4".
     */
    private static void reportSuarezEvent(int majorCode, int minorCode, int lineNumber) {
        ReportRecord.FaultBuilder builder = new ReportRecord.FaultBuilder();
        builder.setFaultType(ReportRecord.Levels.LEVEL_1);
        builder.setModuleId(3);
        builder.setFuncId(majorCode);
        builder.setSubCode(minorCode);
        builder.setDetail("SZ" + lineNumber);
        AHLOHAClient.submitReport(builder.build());
    }

    /**
     * Runs in the background and is limited to 5 sends per process through the static
     * crashReportsSent counter; the send happens only when a crash dump was collected (result 0)
     * and crash reporting is enabled.
     */
    private int retryUpdateOnError(final int majorCode, final int minorCode) {
        return new AsyncTaskRunner().execute(null, new AsyncTaskRunner.Job() {
            @Override
            public int runJob() {
                // Any non-zero result means no crash dump was written, and nothing is sent.
                int result = collectCrashReport(majorCode, minorCode);
                if (result != 0) {
                    return result;
                }
                if (engineConfig.isCrashReportEnabled() && crashReportsSent < 5) {
                    crashReportsSent++;
                    result = crashLogClient.sendCrashLogInBackground();
                }
                return result;
            }

            @Override
            public void onResult(int res) {

            }
        }, null);
    }

    /**
     * Limited to 5 attempts per process through massReportsSent. It waits 5 s before reading
     * mass.dat, and returns -251 when that file is missing or empty.
     */
    private int sendMassReportAsync(final int majorCode, final int minorCode) {
        return new AsyncTaskRunner().execute(null, new AsyncTaskRunner.Job() {
            @Override
            public int runJob() {
                // The sleep and the file read happen only while the config allows mass reports and
                // fewer than five have been tried; otherwise the job returns -1.
                boolean retryEnabled = engineConfig.isMassReportEnabled();
                int result = -1;
                if (retryEnabled && massReportsSent < 5) {
                    massReportsSent++;
                    try {
                        // Waits before reading mass.dat; an interrupt only shortens the wait.
                        Thread.sleep(5000);
                    } catch (Exception e) {
                    }
                    String massDatPath = suarezLogPath + File.separator + MASS_DAT_NAME;
                    byte[] massDatBytes = readFileBytes(massDatPath);
                    if (massDatBytes == null) {
                        return -251;
                    }
                    // For -1105 the payload is mass.dat followed by the scrambled signature bytes
                    // of suarez.conf.client: 100 bytes of mass.dat and a 32-byte signature give
                    // 100 + 36 = 136 bytes, because encryptBlob adds four length bytes.
                    if (minorCode == -1105) {
                        String confPath = (suarezDirPath + File.separator + CONF_DIR_NAME + File.separator + SUAREZ_CONF_CLIENT_NAME);
                        byte[] confBytes = engineManager.getSignatureBytes(confPath);
                        if (confBytes == null) {
                            return -1;
                        }
                        byte[] encrypted = encryptBlob(confBytes);
                        if (encrypted == null) {
                            return -1;
                        }
                        byte[] buffer = new byte[(massDatBytes.length + encrypted.length)];
                        System.arraycopy(massDatBytes, 0, buffer, 0, massDatBytes.length);
                        System.arraycopy(encrypted, 0, buffer, massDatBytes.length, encrypted.length);
                        massDatBytes = buffer;
                    }
                    // The name needs the android id metadata; without it nothing is sent and the
                    // job returns -1.
                    String reportName = makeCrashReportName(majorCode, minorCode);
                    if (reportName == null) {
                        return -1;
                    }
                    result = logClient.sendLogInBackground(massDatBytes, reportName);
                }
                return result;
            }

            @Override
            public void onResult(int res) {

            }
        }, null);
    }

    /**
     * Stores the array itself, not a copy, and prepare sets it back to null.
     */
    static void setAddOnLicenses(String[] addOnStrings) {
        addOnLicenses = addOnStrings;
    }

    /**
     * Initializes the engine once per process; a second call only replaces licenseKey. A
     * CommandHistory record exists for the whole construction and is deleted in finally, whether
     * or not the steps succeed. Failures end in IntegrityException, InstantiationException, or the
     * license exceptions from throwForLicenseError, and each of these leaves instance null.
     */
    protected static void initializeWithLicense(@androidx.annotation.NonNull Context context_b, @androidx.annotation.NonNull String pkgName)
            throws IllegalArgumentException, IOException, JSONException, InstantiationException,
            SDKVerify.IntegrityException, PatchRequiredException {
        if (FileUtils.isBlank(pkgName)) {
            throw new IllegalArgumentException("License cannot be empty.");
        }
        // Assigned before the instance check, so it changes even when an engine already exists.
        licenseKey = pkgName;
        if (instance == null) {
            synchronized (UpdaterEngine.class) {
                if (instance == null) {
                    CommandHistory.CommandFile deletionHandle = CommandHistory.newCommand(UpdaterEngine.Toggle.OFF, getUpDirPath(context_b));
                    try {
                        instance = new UpdaterEngine(context_b);
                        // Runs after construction, so the files checked are the ones the
                        // constructor has just copied.
                        if (!new SDKVerify().verifyFiles(SDKVerify.updaterFiles)) {
                            clearInstance();
                            throw new SDKVerify.IntegrityException("updater integrity check has failed.");
                        }
                        // initialize returns -300 when queryEngine or setOption fails without
                        // throwing; any negative value ends here.
                        if (instance.initialize() < 0) {
                            instance = null;
                            throw new InstantiationException("Failed to load Updater.");
                        }
                        String pkgName2 = context_b.getPackageName();
                        // The first argument is the license string and the second the app's
                        // package name.
                        int ret = instance.checkLicenseValidity2(pkgName, pkgName2);
                        SDKLogger.writeLogEntry(LOG_TAG, "checkLicenseValidity result: " + ret);
                        if (ret < 0) {
                            throwForLicenseError(ret);
                        }
                        // Add-on licenses are checked only when setAddOnLicenses was called before
                        // this method.
                        if (addOnLicenses != null) {
                            ret = instance.checkAddOnLicenses(addOnLicenses, pkgName2);
                            SDKLogger.writeLogEntry(LOG_TAG, "checkAddOnLicensesValidity result: " + ret);
                            if (ret < 0) {
                                throwForLicenseError(ret);
                            }
                        }
                        // The operation flags are seeded from the engine's getLastError value
                        // after the license checks.
                        int operationFlag = engineManager.getLastError();
                        operationFlagStore.initFlags(context_b, operationFlag);
                        SDKLogger.writeLogEntry(LOG_TAG, "operationFlag: 0x" + Integer.toHexString(operationFlag).toUpperCase());
                    } finally {
                        CommandHistory.deleteCommand(deletionHandle);
                    }
                }
            }
        }
    }

    /**
     * The first request id wins; later ids are ignored until waitForReady resets the field to -1.
     */
    private synchronized void setPendingRequest(int requestId) {
        if (pendingRequestId != -1) {
            return;
        }
        this.pendingRequestId = requestId;
    }

    // Unpacks a zip asset into targetDir; entries whose size already matches are skipped.
    private void extractAssetZip(String targetDir, String zipAssetPath) throws IOException {
        File targetDir2 = new File(targetDir);
        // Entry paths are resolved against the canonical target so the prefix check below compares
        // like with like.
        String targetDirCanonical = targetDir2.getCanonicalPath();
        byte[] buffer = new byte[1024];
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
        boolean failed = false;
        InputStream inputStream = null;
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            inputStream = appContext2.getAssets().open(zipAssetPath);
            zis = new ZipInputStream(inputStream);
            while (true) {
                ZipEntry entry = zis.getNextEntry();
                if (entry == null) {
                    break;
                }
                String filepath = targetDirCanonical + File.separator + entry.getName();
                File file = new File(filepath);
                // Rejects any entry whose resolved path is outside targetDir; the
                // SecurityException also deletes targetDir through the failed flag.
                if (!file.getCanonicalPath().startsWith(targetDirCanonical)) {
                    throw new SecurityException("zip path traversal vulnerability found!");
                }
                if (entry.isDirectory()) {
                    if (file.exists() || file.mkdirs()) {
                        continue;
                    }
                    throw new IOException("Failed mkdirs(" + filepath + ")");
                }
                long modifiedTime = entry.getTime();
                // Formats the entry time in the device zone, then parses it again as +0900, so the
                // stored time is the zip's wall-clock time taken at that fixed offset and does not
                // change with the device zone. When parsing fails, the unadjusted time is kept.
                String timeString = simpleDateFormat.format(new Date(modifiedTime)) + " " + "+0900";
                try {
                    modifiedTime = simpleDateFormat2.parse(timeString).getTime();
                } catch (ParseException e) {
                }
                // An entry is skipped on size alone, so a changed file with the same size keeps
                // its old content.
                if (file.exists() && file.length() == entry.getSize()) {
                    zis.closeEntry();
                    continue;
                }
                if (!(file.getParentFile().exists() || file.getParentFile().mkdirs())) {
                    throw new IOException("Failed mkdirs(" + filepath + ")");
                }
                fos = new FileOutputStream(file);
                long size = entry.getSize();
                long total = 0;
                while (true) {
                    int len = zis.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                    total += (long) len;
                }
                // A written total that differs from the recorded size fails the whole extraction.
                if (size != total) {
                    throw new IOException("Failed to copy file(" + filepath + ")");
                } else if (!file.setLastModified(modifiedTime)) {
                    throw new IOException("Failed to set modified time(" + filepath + ")");
                }
                zis.closeEntry();
                // Each output stream is closed after its entry; if an entry fails, finally closes
                // the last one.
                fos.close();
            }
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "setupSuarez error. " + th.toString());
            failed = true;
            throw th;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e3) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e5) {
                }
            }
            // Deletes the whole target folder, including files from an earlier successful
            // extraction into it, such as the SUarez zip when the SUarezConf zip fails.
            if (failed && targetDir2.exists()) {
                FileUtils.deleteRecursively(targetDir2);
            }
        }
    }

    /**
     * Queues one authenticate call for each add-on license, with the files root as profile dir and
     * AUTH_TYPE_I as country code. When a call ends with 0 or -1033 and checkFile gives a non-zero
     * flag for that license, the flag is enabled if the remaining days are 0 or more and disabled
     * otherwise: 5 days enables it, -2 disables it. Other results leave the flags unchanged.
     */
    private void authenticateAddOns(Context context) {
        if (addOnLicenses != null) {
            for (String licenseElement : addOnLicenses) {
                Requestor addOnElement = new Requestor.Builder().setLicenseNum(licenseElement).setProfileDirPath(BaseEngine.getFilesRootDir(context)).setCountryCode(AuthType.AUTH_TYPE_I).build();
                authenticate(addOnElement, new ResultHandler() {
                    @Override
                    public void onResult(int ret, Requestor el, LicenseInfo info) {
                        if (el != null) {
                            if (info != null) {
                                String licenseNum = el.getLicenseNum();
                                int authResult = info.getStatusCode();
                                int remainDays = info.getRemainingDays();
                                int availableDays = info.getRemainingDays();
                                String profileDirPath = el.getProfileDirPath();
                                SDKLogger.writeTaggedLog(LOG_TAG, "[Authentication done: " + ret + " ]");
                                SDKLogger.writeTaggedLog(LOG_TAG, "├ AuthResult: " + authResult);
                                SDKLogger.writeTaggedLog(LOG_TAG, "├ RemainDays: " + remainDays);
                                SDKLogger.writeTaggedLog(LOG_TAG, "├ AvailableDays: " + availableDays);
                                SDKLogger.writeTaggedLog(LOG_TAG, "└ ProfileDirPath: " + profileDirPath);
                                if (ret == 0 || ret == -1033) {
                                    SDKLogger.writeLogEntry(UpdaterEngine.LOG_TAG, "addon license(" + licenseNum + "): authentication : ret:" + ret + ", authResult:" + authResult + ", remainDays: " + remainDays + ", AvailableDays: " + availableDays);
                                    // engineManager may have been cleared by an unload between
                                    // queuing and the callback.
                                    if (engineManager != null) {
                                        int flag = engineManager.checkFile(licenseNum);
                                        if (flag != 0) {
                                            if (availableDays >= 0) {
                                                SDKLogger.writeLogEntry(UpdaterEngine.LOG_TAG, "addon license(" + licenseNum + ") enable flag : " + String.format("0x%08x", new Object[] { Integer.valueOf(flag) }));
                                                operationFlagStore.enableFlag(context, flag);
                                                return;
                                            }
                                            SDKLogger.writeLogEntry(UpdaterEngine.LOG_TAG, "addon license(" + licenseNum + ") disable flag : " + String.format("0x%08x", new Object[] { Integer.valueOf(flag) }));
                                            operationFlagStore.disableFlag(context, flag);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    // Copies the conf files that differ; on failure the copied targets are removed and the error is only printed.
    private void copyConfFiles(String sourceDir, String targetDir) throws IllegalArgumentException {
        byte[] buffer = new byte[1024];
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        boolean failed = false;
        try {
            File targetDirFile = new File(targetDir);
            // Creates the target root first; the per-file parents are created in the loop.
            if (!targetDirFile.exists() && !targetDirFile.mkdirs()) {
                throw new IOException("Failed mkdirs(" + targetDir + ")");
            }
            for (String confFile : CONF_FILES) {
                String destPath = targetDir + File.separator + confFile;
                File sourceFile = new File(sourceDir + File.separator + confFile);
                File destFile = new File(destPath);
                // Missing source files are skipped, so a partial source folder copies only what
                // exists.
                if (!sourceFile.exists()) {
                    continue;
                }
                long sourceLen = sourceFile.length();
                long destLen = destFile.length();
                long sourceModTime = sourceFile.lastModified();
                long destModTime = destFile.lastModified();
                // Same length and modified time mean the file is already current; setLastModified
                // below makes this true after a copy.
                if (destFile.exists() && sourceLen == destLen && sourceModTime == destModTime) {
                    continue;
                }
                if (!destFile.getParentFile().exists() && !destFile.getParentFile().mkdirs()) {
                    throw new IOException("Failed mkdirs(" + destPath + ")");
                }
                fileInputStream = new FileInputStream(sourceFile);
                fileOutputStream = new FileOutputStream(destFile);
                int len;
                long total = 0;
                while (true) {
                    len = fileInputStream.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, len);
                    total += (long) len;
                }
                // A total that differs from the length read earlier, for example when the source
                // changes while being copied, fails the whole call.
                if (sourceLen != total) {
                    throw new IOException("Failed to copy file(" + destPath + ")");
                } else if (!destFile.setLastModified(sourceModTime)) {
                    throw new IOException("Failed to set modified time(" + destPath + ")");
                }
                // Only the input stream is set back to null here; both streams are closed again in
                // finally.
                FileUtils.closeQuietly(fileInputStream);
                fileInputStream = null;
                FileUtils.closeQuietly(fileOutputStream);
            }
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fileInputStream);
            FileUtils.closeQuietly(fileOutputStream);
            // On failure every CONF_FILES path under targetDir is deleted, whether copied in this
            // call or present before. When restoring (backup to SUarez) this removes the live conf
            // files.
            if (failed) {
                for (String confFile2 : CONF_FILES) {
                    File destFile2 = new File(targetDir + File.separator + confFile2);
                    if (destFile2.exists()) {
                        FileUtils.deleteRecursively(destFile2);
                    }
                }
            }
        }
    }

    /**
     * The add-on licenses and package are checked together in one engine call.
     */
    private int checkAddOnLicenses(@androidx.annotation.NonNull String[] addOnLicenses, @androidx.annotation.NonNull String pkgName) {
        ensureReady();
        return engineManager.scanFileList(addOnLicenses, pkgName);
    }

    /**
     * Fails when there is no instance, when the debug flag is set, or when the state flags are not
     * initialized; the message shows the flags in hex.
     */
    private void ensureReady() throws IllegalStateException {
        if (instance == null) {
            throw new IllegalStateException("Updater was not initialized.");
        }
        if (isDebugFlagSet() || !isInitializedState()) {
            throw new IllegalStateException("Updater Context is not workRunnable. state: " + Integer.toHexString(getFlags()));
        }
    }

    /**
     * Passes the license string and the package name to the engine; a negative result goes to
     * throwForLicenseError.
     */
    private int checkLicenseValidity2(@androidx.annotation.NonNull String pkgName, @androidx.annotation.NonNull String pkgName2) {
        ensureReady();
        return engineManager.setConfigPath(pkgName, pkgName2);
    }

    /**
     * Copies the code.prod asset to <files dir><ENGINE_PATH>code.prod.
     */
    private void copyCodeProd() throws IOException {
        String path = appContext2.getFilesDir() + BaseEngine.ENGINE_PATH + CODE_PROD_NAME;
        try {
            // The IllegalArgumentException is turned into an IOException so the constructor's
            // declared exceptions cover it.
            FileUtils.copyAsset(appContext2, CODE_PROD_PATH, path, 0L);
        } catch (IllegalArgumentException e) {
            throw new IOException("code.prod file copy failed");
        }
    }

    /**
     * Returns EngineVersions.isOutdated(3) and records -400 in the time log when it is true and 0
     * when it is false.
     */
    @Override
    public boolean isAvailable() {
        CommandLogger timeLogRef = new CommandLogger(3, false, 20);
        timeLogRef.logReset();
        CommandHistory.CommandFile cmdInfo = tracer.createCommand(20);
        SDKLogger.writeLogEntry(LOG_TAG, "isEnginePatchable start.");
        boolean result = false;
        try {
            ensureReady();
            result = EngineVersions.isOutdated(3);
            SDKLogger.writeLogEntry(LOG_TAG, "isEnginePatchable done, " + result);
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "isEnginePatchable error. " + th.toString());
            timeLogRef.logException(th);
            // Setting the logger to null after logging the exception keeps finally from also
            // logging an error code.
            timeLogRef = null;
            throw th;
        } finally {
            tracer.discardCommand(cmdInfo);
            if (timeLogRef != null) {
                if (result) {
                    timeLogRef.logErrorCode(-400);
                } else {
                    timeLogRef.logErrorCode(0);
                }
            }
        }
        return result;
    }

    /**
     * Reads the "Ambass" entry from the version map that update2 stored; returns null when the map
     * has no such key.
     */
    public String getAmbassVersion() {
        CommandHistory.CommandFile cmdInfo = tracer.createCommand(38);
        SDKLogger.writeLogEntry(LOG_TAG, "getAmbasszVersion start.");
        try {
            ensureReady();
            String version = EngineVersions.getVersionMap(3).get(AMBASS_KEY);
            SDKLogger.writeLogEntry(LOG_TAG, "getAmbassVersion done, result: " + version);
            return version;
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "getAmbassVersion error. " + th.toString());
            throw th;
        } finally {
            tracer.discardCommand(cmdInfo);
        }
    }

    /**
     * Loads the engine. The entry flags are saved, STATE_BLOCKED_ACTIVE is set while loading, and
     * queryEngine loads libupdater.so. setOption passes the base path and SDK level, and
     * setUpdateServer the android id. Then the state becomes active and update2 reads the
     * versions. A soft failure of queryEngine or setOption restores the flags and returns -300.
     * Any exception unloads through prepare, restores the entry flags and is thrown again.
     */
    @Override
    protected int initialize() throws IllegalStateException, PatchRequiredException {
        int currentFlags2 = getDefaultFlags();
        CommandHistory.CommandFile cmdInfo = tracer.createCommand(1);
        SDKLogger.writeLogEntry(LOG_TAG, "load start.");
        int returnCode;
        try {
            if (instance == null) {
                throw new IllegalStateException("Updater Context was not initialized.");
            }
            currentFlags2 = getFlags();
            // STATE_BLOCKED_INIT is accepted as loadable even when isUsable() is false.
            if (currentFlags2 != StateFlags.STATE_BLOCKED_INIT && !isUsable()) {
                throw new IllegalStateException("Updater is not loadable.");
            }
            // Set before the engine call so other callers see the engine as busy while it loads.
            setStatus(StateFlags.STATE_BLOCKED_ACTIVE);
            int ret = engineManager.queryEngine(libUpdaterPath);
            // Default for the two soft failure branches; only the full success path sets 0.
            returnCode = -300;
            if (ret < 0) {
                // A -401 result restores the flags before throwing PatchRequiredException, which
                // the catch below also sees.
                updateStatus(currentFlags2);
                if (ret == -401) {
                    throw new PatchRequiredException("Updater Patch required.");
                }
            } else if (engineManager.setOption(engineBasePath, Build.VERSION.SDK_INT) < 0) {
                updateStatus(currentFlags2);
            } else {
                if (engineManager.setUpdateServer(getAndroidId(appContext2)) != 0) {
                    throw new IllegalStateException(UpdaterEngine.class.getName() + " Failed to set android id");
                }
                // Must come before update2, because update2 calls ensureReady, which requires the
                // initialized state.
                setStatus(StateFlags.STATE_ACTIVE);
                if (update2() != 0) {
                    throw new IllegalStateException(UpdaterEngine.class.getName() + " Engine unloaded or Failed to read version");
                }
                returnCode = 0;
            }
            SDKLogger.writeLogEntry(LOG_TAG, "load done, result: " + returnCode);
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "load error. " + th.toString());
            try {
                // Errors from the unload are ignored so the original exception is the one thrown.
                prepare();
            } catch (Throwable ignored) {
            }
            // Restores the flags read at entry, including after prepare has changed them.
            updateStatus(currentFlags2);
            throw th;
        } finally {
            tracer.discardCommand(cmdInfo);
        }
        return returnCode;
    }

    @Override
    protected int update2() {
        // A TreeMap keeps the version entries sorted by name.
        TreeMap<String, String> versionMap = new TreeMap<>();
        CommandHistory.CommandFile cmdInfo = tracer.createCommand(21);
        SDKLogger.writeLogEntry(LOG_TAG, "setEngineInfo start.");
        try {
            ensureReady();
            int ret = engineManager.collectStatus(versionMap);
            if (ret < 0) {
                SDKLogger.writeLogEntry(LOG_TAG, "setEngineInfo error, result: " + ret);
                return ret;
            }
            // Stores the versions under module 3 with the config's engine option 2; the version
            // getters read this map.
            EngineVersions.setVersionMap(3, versionMap, engineConfig.getEngineOption(2));
            SDKLogger.writeLogEntry(LOG_TAG, "setEngineInfo done.");
            return 0;
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "setEngineInfo error. " + th.toString());
            throw th;
        } finally {
            tracer.discardCommand(cmdInfo);
        }
    }

    /**
     * Unloads the engine. Add-ons and lastUpdateResult are reset first. An already idle engine
     * only drops instance (engineManager stays). Otherwise the state is blocked, the method waits
     * for the running update session and drains the task queue, and then reads the engine's run
     * state. A negative run state restores the flags and returns -301 with instance kept;
     * otherwise both statics are cleared. A second call after success throws, because instance is
     * null.
     */
    @Override
    protected int prepare() throws IllegalStateException {
        int currentFlags = getDefaultFlags();
        int ret = 0;
        CommandLogger timeLogRef = new CommandLogger(3, false, 2);
        CommandHistory.CommandFile cmdInfo = tracer.createCommand(2);
        SDKLogger.writeLogEntry(LOG_TAG, "unload start.");
        int loggedResult = -1;
        try {
            if (instance == null) {
                throw new IllegalStateException("Updater Context was not initialized.");
            }
            addOnLicenses = null;
            lastUpdateResult = -1;
            currentFlags = getFlags();
            if (isIdleState()) {
                setStatus(StateFlags.STATE_IDLE);
                instance = null;
                SDKLogger.writeLogEntry(LOG_TAG, "already unloaded.");
                loggedResult = 0;
                return 0;
            }
            setStatus(StateFlags.STATE_BLOCKED_IDLE);
            // Records the calling thread's id on UpdateAsyncTask before waiting on it.
            UpdateAsyncTask.setOwnerThread(android.os.Process.myTid());
            // Blocks until the session's latch reaches zero; the cancel path of update counts it
            // down.
            awaitSession(UpdateAsyncTask.getInstance());
            // Runs after the session wait, so queued tasks are drained only once no update session
            // is running.
            taskRunner.drainQueue();
            if (engineManager.getRunState() < 0) {
                updateStatus(currentFlags);
                ret = -301;
            } else {
                setStatus(StateFlags.STATE_IDLE);
                instance = null;
                engineManager = null;
            }
            loggedResult = ret;
            SDKLogger.writeLogEntry(LOG_TAG, "unload done, result: " + ret);
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "unload error. " + th.toString());
            timeLogRef.logException(th);
            timeLogRef = null;
            updateStatus(currentFlags);
            throw th;
        } finally {
            tracer.discardCommand(cmdInfo);
            if (timeLogRef != null) {
                timeLogRef.logErrorCode(loggedResult);
            }
        }
        return ret;
    }

    /**
     * Needs a ready engine; the value is engineManager.getUpdateStatus.
     */
    int getProductCode() {
        try {
            ensureReady();
            int prodCode = engineManager.getUpdateStatus();
            SDKLogger.writeLogEntry(LOG_TAG, "getProductCode done, " + prodCode);
            return prodCode;
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "getProductCode error. " + th.toString());
            throw th;
        }
    }

    /**
     * Reads the "SUarez" key from the version map stored by update2.
     */
    public String getSuarezVersion() {
        CommandHistory.CommandFile cmdInfo = tracer.createCommand(6);
        SDKLogger.writeLogEntry(LOG_TAG, "getSuarezVersion start.");
        try {
            ensureReady();
            String version = EngineVersions.getVersionMap(3).get("SUarez");
            SDKLogger.writeLogEntry(LOG_TAG, "getSuarezVersion done, result: " + version);
            return version;
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "getSuarezVersion error. " + th.toString());
            throw th;
        } finally {
            tracer.discardCommand(cmdInfo);
        }
    }

    /**
     * Reads the "libupdater.so" key from the same version map.
     */
    public String getUpdaterVersion() {
        CommandHistory.CommandFile cmdInfo = tracer.createCommand(7);
        SDKLogger.writeLogEntry(LOG_TAG, "getUpdaterVersion start.");
        try {
            ensureReady();
            String version = EngineVersions.getVersionMap(3).get(LIBUPDATER_SO);
            SDKLogger.writeLogEntry(LOG_TAG, "getUpdaterVersion done, result: " + version);
            return version;
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "getUpdaterVersion error. " + th.toString());
            throw th;
        }
        finally {
            tracer.discardCommand(cmdInfo);
        }
    }

    /**
     * The info comes from the "alac" folder under the files root. There is no ensureReady here, so
     * the caller must make sure engineManager is set, that is after construction and before a
     * successful prepare.
     */
    protected int getAlacInfo(Context context_b, StringBuffer alacInfo) {
        String alacDir = getFilesRootDir(context_b) + File.separator + "alac";
        return engineManager.getEngineInfo(alacDir, alacInfo);
    }

    /**
     * Like getAlacInfo, this goes to engineManager directly without a readiness check.
     */
    protected int getEngineState() {
        return engineManager.getEngineState();
    }

    /**
     * The config decides the level from the current engine version, with API_MID (2) as the
     * default it is given.
     */
    @Override
    public int getMaxApiLevel() throws IllegalStateException {
        int minLevel;
        CommandHistory.CommandFile cmdInfo = tracer.createCommand(4);
        SDKLogger.writeLogEntry(LOG_TAG, "getMaxSupportedAPILevel start.");
        try {
            ensureReady();
            int currentEngineVer = EngineVersions.getEngineVersion(3);
            minLevel = ApiLevelKind.API_MID;
            // getMinApiLevel uses the same default and engine version but asks the config for the
            // lower bound.
            minLevel = engineConfig.getMaxSupportedApiLevel(minLevel, currentEngineVer);
            SDKLogger.writeLogEntry(LOG_TAG, "getMaxSupportedAPILevel done, api level: " + minLevel);
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "getMaxSupportedAPILevel error. " + th.toString());
            throw th;
        } finally {
            tracer.discardCommand(cmdInfo);
        }
        return minLevel;
    }

    @Override
    public int getMinApiLevel() throws IllegalStateException {
        int level;
        CommandHistory.CommandFile cmdInfo = tracer.createCommand(3);
        SDKLogger.writeLogEntry(LOG_TAG, "getMinSupportedAPILevel start.");
        try {
            ensureReady();
            int currentEngineVer = EngineVersions.getEngineVersion(3);
            level = ApiLevelKind.API_MID;
            level = engineConfig.getMinSupportedApiLevel(level, currentEngineVer);
            SDKLogger.writeLogEntry(LOG_TAG, "getMinSupportedAPILevel done, api level: " + level);
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "getMinSupportedAPILevel error. " + th.toString());
            throw th;
        } finally {
            tracer.discardCommand(cmdInfo);
        }
        return level;
    }

    /**
     * Starts an update in the background. It returns -3 while another update is queued or running,
     * -19 when the network type matches lastNetworkType, and -1001 when the network type is below
     * the request's option. Otherwise it returns what the queue returns, with -2 mapped to -3. The
     * netOpt record stays open until deliverResult when the task is queued, and is discarded here
     * otherwise. Add-on authentication is queued in every case that reaches the network check.
     */
    public int update(@androidx.annotation.NonNull UpdateRequest updateRequest, @androidx.annotation.NonNull UpdateListener listener)
            throws IllegalArgumentException, IllegalStateException {
        if (updateRequest == null) {
            throw new IllegalArgumentException("Invalid UpdateElement");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Invalid UpdateCallback");
        }
        // Read without a lock, so two calls at the same moment can both pass; the queue and
        // UpdateAsyncTask.create still refuse the second session.
        if (currentUpdateTask != null) {
            SDKLogger.writeLogEntry(LOG_TAG, "update busy.");
            return -3;
        }
        SDKManager.prepareUpdate(appContext2);
        CommandHistory.CommandFile cmdInfo = tracer.createCommand(30);
        // Stays open across the asynchronous update and is discarded by deliverResult.
        CommandHistory.CommandFile netOpt = tracer.createCommandOfType(8, 2);
        SDKLogger.writeLogEntry(LOG_TAG, "update called.");
        int ret = -1;
        boolean reported = false;
        try {
            ensureReady();
            int currentState = FileUtils.getNetworkType(updateRequest.getContext());
            if (currentState == lastNetworkType) {
                ret = -19;
                SDKLogger.writeLogEntry(LOG_TAG, "network not connected.");
            } else {
                SDKLogger.writeLogEntry(LOG_TAG, "current network : " + currentState);
                if (!isAtLeast(currentState, updateRequest.getNetworkOpt())) {
                    ret = -1001;
                    SDKLogger.writeLogEntry(LOG_TAG, "failed to get network option.");
                } else {
                    EngineTask updateTask = new EngineTask(false, false, 0L) {
                        // Cancels this update through the engine. It counts down the
                        // UpdateAsyncTask latch so threads blocked in awaitSession (prepare,
                        // waitForReady) continue, and clears currentUpdateTask when the engine
                        // result is 0. A -1052 result is neither reported nor passed on: the
                        // caller gets -1.
                        @Override
                        protected int getId() {
                            UpdaterEngine.this.getFlags();
                            // setCancelTracking sets this to false only for the duration of one
                            // restoreSuarezConf call, so that cancel records no time log.
                            boolean tracking = trackCancel;
                            CommandLogger timeLogRef;
                            if (tracking) {
                                timeLogRef = new CommandLogger(3, true, 9);
                                timeLogRef.logReset();
                            } else {
                                timeLogRef = null;
                            }
                            CommandHistory.CommandFile cancelCmd = tracer.createCommand(9);
                            SDKLogger.writeLogEntry(LOG_TAG, "cancel start.");
                            int result = -1;
                            boolean cancelReported = false;
                            try {
                                UpdaterEngine.this.ensureReady();
                                result = engineManager.initEngine();
                                SDKLogger.writeLogEntry(LOG_TAG, "cancel result: " + result);
                                if (result == 0) {
                                    // Only a successful cancel frees the busy slot; on any other
                                    // result update keeps returning -3.
                                    currentUpdateTask = null;
                                }
                                UpdateAsyncTask updateTask = UpdateAsyncTask.getInstance();
                                if (updateTask != null) {
                                    CountDownLatch latch = updateTask.getLatch();
                                    if (latch != null) {
                                        SDKLogger.writeLogEntry(LOG_TAG, "release lock of " + UpdateAsyncTask.class.getName());
                                        latch.countDown();
                                    }
                                }
                            } catch (Throwable th) {
                                SDKLogger.writeLogEntry(LOG_TAG, "cancel error. " + th.toString());
                                if (tracking) {
                                    timeLogRef.logException(th);
                                }
                                timeLogRef = null;
                                AHLOHAClient.reportExceptionWithMessage(3, 9, th, updateRequest.getServerNameSuffix(20));
                                cancelReported = true;
                                throw th;
                            } finally {
                                if (tracking && timeLogRef != null) {
                                    timeLogRef.logErrorCode(result);
                                }
                                // Errors are reported once: an exception is reported in the catch,
                                // and result 0 or -1052 is not reported at all.
                                if (!cancelReported && result != 0 && result != -1052) {
                                    AHLOHAClient.reportErrorWithMessage(3, 9, result, updateRequest.getServerNameSuffix(20));
                                }
                                tracer.discardCommand(cancelCmd);
                            }
                            if (result == -1052) {
                                return -1;
                            }
                            return result;
                        }

                        // Runs when the task finishes: it frees the busy slot and closes the
                        // record opened by update. Only -102 reaches the listener here, as
                        // onDeferred(-1031) with an empty LicenseInfo2.
                        @Override
                        protected void deliverResult(EngineTask.Result execResult) {
                            currentUpdateTask = null;
                            tracer.discardCommand(netOpt);
                            if (execResult.code == -102) {
                                listener.onDeferred(-1031, new LicenseInfo2());
                            }
                        }

                        // Creates the single UpdateAsyncTask, starts it on the shared thread pool
                        // with licenseKey, and blocks until onProgress opens syncObj. It returns 0
                        // whatever the update result; that result goes to the listener and to
                        // lastUpdateResult. If another session already exists, create returns
                        // false and the task ends with -3.
                        @Override
                        protected EngineTask.Result execute() {
                            CommandHistory.CommandFile cmdInfo = tracer.createCommand(31);
                            // Opened only by onProgress, so the queue thread stays blocked until
                            // the update reports a final code.
                            ConditionVariable syncObj = new ConditionVariable();
                            SDKLogger.writeTaggedLog(LOG_TAG, "update start.");
                            boolean result = UpdateAsyncTask.create(updateRequest, listener, new UpdateSessionObserver() {
                                CommandHistory.CommandFile session;

                                @Override
                                public void onStart() {
                                    session = tracer.createCommand(32);
                                }

                                @Override
                                public int apply(int step) {
                                    int postAction = 0;
                                    // Step 0 reloads the TDS and config managers and clears
                                    // cached versions, so version queries after an update read
                                    // fresh values; a missing config manager yields -11.
                                    if (step == 0) {
                                        if (tdsManager != null) {
                                            tdsManager.refresh();
                                        }
                                        if (engineConfig != null) {
                                            postAction = engineConfig.reload();
                                            EngineVersions.updateEngineInfo();
                                        } else {
                                            postAction = -11;
                                        }
                                    }
                                    return postAction;
                                }

                                @Override
                                public void onProgress(int libCode) {
                                    // Stored first, so a waitForReady thread released by the latch
                                    // reads the new code.
                                    lastUpdateResult = libCode;
                                    // The engine reports -1105 for the conf files, and the shipped
                                    // copies are restored from the backup.
                                    if (libCode == -1105) {
                                        copyConfFiles(confBackupPath, suarezDirPath);
                                    }
                                    SDKLogger.writeLogEntry(LOG_TAG, "update done. result: " + libCode);
                                    // 0, 2, -1111, -1033 and -1101 are not sent as errors; the
                                    // last three are reported through onLicenseResult instead.
                                    switch (libCode) {
                                        case 0:
                                        case 2:
                                        case -1111:
                                        case -1033:
                                        case -1101:
                                            break;
                                        default:
                                            AHLOHAClient.reportErrorWithMessage(3, 8, libCode, updateRequest.getServerNameSuffix(20));
                                            break;
                                    }
                                    tracer.discardCommand(session);
                                    syncObj.open();
                                    // After a successful update a synchronous RootCheckEngine
                                    // check runs when that engine exists; its result is only
                                    // logged.
                                    if (libCode == 0 && RootCheckEngine.getInstance() != null) {
                                        com.telsarix.enginesdk.rc.ScanRequest scanReq = new com.telsarix.enginesdk.rc.ScanRequest.Builder(UpdaterEngine.this.getContext()).addOption(268435472).build();
                                        com.telsarix.enginesdk.rc.RootCheckInfo rci = new com.telsarix.enginesdk.rc.RootCheckInfo();
                                        int rcEngRet = RootCheckEngine.getInstance().runSyncCheck(scanReq, rci);
                                        SDKLogger.writeLogEntry(LOG_TAG, "hookiong result check, result: " + rcEngRet + " ruleID = " + rci.getRuleId());
                                    }
                                }

                                // Each error also tries a mass report, limited to five per process
                                // by sendMassReportAsync.
                                @Override
                                public void onError(int result) {
                                    sendMassReportAsync(8, result);
                                }

                                @Override
                                public void onLicenseResult(int errCode, LicenseInfo2 info) {
                                    if (errCode == -1111) {
                                        reportSuarezEvent(8, errCode, info.getState());
                                        retryUpdateOnError(8, errCode);
                                    }
                                    // Expired licenses are reported only when the config date is
                                    // valid; the report date is the expiry day, for example
                                    // remaining days -4 gives the date four days ago, and
                                    // reportLicenseEvent sends once for each such date.
                                    if (errCode == -1033 && !isConfigStale() && info.getRemainingDays() < 0) {
                                        int remainDays2 = info.getRemainingDays();
                                        String reportDate2 = makeDateString(remainDays2);
                                        String str = licenseKey;
                                        UpdaterEngine.reportLicenseEvent(8, errCode, str, reportDate2);
                                    }
                                    // The detail packs the limit and the remaining count, so limit
                                    // 3 with 0 left gives "H3C0".
                                    if (errCode == -1101) {
                                        String lakcEvent = "H" + info.getLimit() + "C" + info.getRemainingCount();
                                        int remainDays3 = info.getRemainingDays();
                                        String reportDate3 = makeDateString(remainDays3);
                                        UpdaterEngine.reportLicenseEvent(8, errCode, lakcEvent, reportDate3);
                                    }
                                }
                            });
                            if (!result) {
                                SDKLogger.writeLogEntry(LOG_TAG, "UpdateAsyncTask instance already initialized");
                                return new EngineTask.Result(-3);
                            }
                            UpdateAsyncTask t = UpdateAsyncTask.getInstance();
                            String[] strArr = new String[1];
                            strArr[0] = licenseKey;
                            // The license key is the only argument passed to the task.
                            t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strArr);
                            SDKLogger.writeLogEntry(LOG_TAG, "updating...");
                            // Stays blocked until onProgress opens syncObj.
                            syncObj.block();
                            tracer.discardCommand(cmdInfo);
                            return new EngineTask.Result(0);
                        }
                    };
                    // 0 means queued; from here deliverResult owns netOpt and the busy slot.
                    ret = taskRunner.enqueue(updateTask);
                    if (ret == 0) {
                        currentUpdateTask = updateTask;
                    } else if (ret == -2) {
                        // A full queue looks the same to the caller as an update already running.
                        ret = -3;
                    }
                    // Called whatever the enqueue result; the add-on results only change operation
                    // flags.
                    authenticateAddOns(updateRequest.getContext());
                }
            }
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "update call error. " + th.toString());
            AHLOHAClient.reportExceptionWithMessage(3, 8, th, updateRequest.getServerNameSuffix(20));
            reported = true;
            throw th;
        } finally {
            // The reported flag keeps an exception from being reported twice.
            if (!reported && ret != 0) {
                AHLOHAClient.reportErrorWithMessage(3, 8, ret, updateRequest.getServerNameSuffix(20));
            }
            // When the task was queued, deliverResult closes this record instead.
            if (ret != 0) {
                tracer.discardCommand(netOpt);
            }
            tracer.discardCommand(cmdInfo);
        }
        return ret;
    }

    /**
     * The tag "UP" is both the library name and the log tag.
     */
    @Override
    protected String getLibraryName() {
        return LOG_TAG;
    }

    /**
     * Returns 0 when an update session finishes with code 0 or 2 and the engine's maximum API
     * level is at least the device SDK level, and -28 otherwise. The caller that started the
     * session through this method also receives -3017. When no session exists, it starts one with
     * network option 0 and an empty listener, waits one second for it to appear, then blocks on
     * its latch. For example a maximum level of 33 on SDK 34 gives -28.
     */
    public int waitForReady(int minApiLevel, BaseEngine engine, int reqId) {
        try {
            UpdateAsyncTask sessionAwaitable = UpdateAsyncTask.getInstance();
            if (sessionAwaitable == null) {
                int result = update(new UpdateRequest.UpdateRequestBuilder(appContext2).setNetworkOpt(0).setStableOpt(true).build(), new UpdateListener() {
                    @Override
                    public void onProgress(int stage, int step, int current, int total, int productCode, int result) {

                    }

                    @Override
                    public void onDeferred(int netType, LicenseInfo2 updateElem) {

                    }

                    @Override
                    public void onError(int engineCode, LicenseInfo2 updateElem) {

                    }

                    @Override
                    public void onComplete(int engineCode, LicenseInfo2 updateElem) {

                    }
                });
                // -3 means another update is already queued or running, so the method waits on
                // that one.
                if (result != 0 && result != -3) {
                    return -28;
                }
                // Only the caller whose update was queued is recorded as owner of its result.
                if (result == 0) {
                    setPendingRequest(reqId);
                }
                // The session is created on the task queue thread, so this pause gives it time to
                // appear; if it still has not appeared, the result is -28.
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                sessionAwaitable = UpdateAsyncTask.getInstance();
                if (sessionAwaitable == null) {
                    return -28;
                }
            }
            awaitSession(sessionAwaitable);
            int updateResult = lastUpdateResult;
            // lastUpdateResult is shared, so every waiter sees the code of the last finished
            // update.
            if (updateResult != 0 && updateResult != 2) {
                // -3017 is passed on only to the caller that started the update
                if (reqId == pendingRequestId && updateResult == -3017) {
                    return -3017;
                }
                return -28;
            }
            // Uses the engine given by the caller, not this one, to compare with
            // Build.VERSION.SDK_INT.
            int apiLevel = engine.getMaxApiLevel();
            int currentApiLevel = Build.VERSION.SDK_INT;
            if (apiLevel < currentApiLevel) {
                return -28;
            }
            return 0;
        } catch (Exception e2) {
            return -28;
        } finally {
            // Only the owner clears the pending id, so other waiters leave it in place.
            if (reqId == pendingRequestId) {
                pendingRequestId = -1;
            }
        }
    }

    /**
     * Waits only when the session has a latch that has not reached zero; an interrupt or other
     * error is printed and the method returns without waiting further.
     */
    protected void awaitSession(Awaitable sessionAwaitable) {
        if (sessionAwaitable != null) {
            CountDownLatch latch = sessionAwaitable.getLatch();
            if (!(latch == null || latch.getCount() == 0)) {
                try {
                    latch.await();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes indData and the "alac" folder to engineManager.applyOption; like getAlacInfo, this
     * has no readiness check.
     */
    protected int getAlacStatus(Context context, int indData) {
        String alacDir = getFilesRootDir(context) + File.separator + "alac";
        return engineManager.applyOption(indData, alacDir);
    }

    /**
     * Queues a license check with the element's timeout, license and name, and returns the queue
     * result (0 when queued). The handler gets the engine code, with two exceptions. -102 becomes
     * -100. An active license under a config that is not strict becomes 0 with a new LicenseInfo.
     * authCmd stays open until deliverResult when the task is queued.
     */
    public int authenticate(Requestor authElem, ResultHandler aResultHandler) throws IllegalArgumentException, IllegalStateException {
        if (authElem == null) {
            throw new IllegalArgumentException("Invalid AuthElement");
        }
        if (aResultHandler == null) {
            throw new IllegalArgumentException("Invalid AuthCallback");
        }
        CommandHistory.CommandFile cmdInfo = this.tracer.createCommand(34);
        CommandHistory.CommandFile authCmd = this.tracer.createCommandOfType(10, 2);
        SDKLogger.writeLogEntry(LOG_TAG, "Authenticate called.");
        int ret = -1;
        boolean isOk = false;
        try {
            ensureReady();
            ret = taskRunner.enqueue(new EngineTask(true, true, authElem.getTimeOutValue(), authElem.getLicenseNum(), authElem.getName()) {
                // Cancels the check through engineManager.initEngine; a time log is recorded
                // unless the state flags equal 66560.
                @Override
                protected int getId() {
                    int flags = UpdaterEngine.this.getFlags();
                    CommandLogger timeLogRef;
                    // The same comparison guards the logErrorCode call in finally, so timeLogRef
                    // is never used while null.
                    if (flags != 66560) {
                        timeLogRef = new CommandLogger(3, true, 11);
                        timeLogRef.logReset();
                    } else {
                        timeLogRef = null;
                    }
                    CommandHistory.CommandFile cancelCmd = tracer.createCommand(11);
                    SDKLogger.writeTaggedLog(LOG_TAG, "authentication cancel start.");
                    int result = -1;
                    try {
                        result = engineManager.initEngine();
                        SDKLogger.writeTaggedLog(LOG_TAG, "authentication cancel result: " + result);
                    } finally {
                        tracer.discardCommand(cancelCmd);
                        if (flags != 66560) {
                            timeLogRef.logErrorCode(result);
                        }
                    }
                    return result;
                }

                // Runs startScan, which fills requestResult, and returns the code with that info
                // as payload. In finally, non-zero codes are reported by kind: -1111 as a SUarez
                // event, expired -1033 and -1101 as license events (once per date), and any other
                // code as an error. An exception is reported in the catch and skips those reports.
                @Override
                protected EngineTask.Result execute() {
                    CommandHistory.CommandFile cmdInfo = tracer.createCommand(35);
                    // Default info handed to startScan; deliverResult reads it back as the
                    // payload.
                    LicenseInfo requestResult = new LicenseInfo(2, 0, null);
                    int ret = -1;
                    boolean reported = false;
                    EngineTask.Result result;
                    try {
                        CommandLogger timeLogRef = new CommandLogger(3, true, 10);
                        timeLogRef.logReset();
                        SDKLogger.writeTaggedLog(LOG_TAG, "authentication start.");
                        SDKLogger.writeLogEntry(LOG_TAG, authElem.toString());
                        ret = engineManager.startScan(authElem, requestResult);
                        SDKLogger.writeTaggedLog(LOG_TAG, "authentication done. ret: " + ret);
                        timeLogRef.logErrorCode(ret);
                        result = new EngineTask.Result(ret, requestResult);
                    } catch (Throwable th) {
                        AHLOHAClient.reportExceptionWithMessage(3, 10, th, authElem.getShortName(20));
                        reported = true;
                        throw th;
                    } finally {
                        if (!reported && ret != 0) {
                            if (ret == -1111) {
                                reportSuarezEvent(10, ret, requestResult.getState());
                            } else if (ret == -1033) {
                                if (!isConfigStale() && requestResult.getRemainingDays() < 0) {
                                    reportLicenseEvent(10, ret, authElem.getLicenseNum(), makeDateString(requestResult.getRemainingDays()));
                                }
                            } else if (ret == -1101) {
                                reportLicenseEvent(10, ret, "H" + requestResult.getLimit() + "C" + requestResult.getRemainingCount(), makeDateString(requestResult.getRemainingDays()));
                            } else {
                                AHLOHAClient.reportErrorWithMessage(3, 10, ret, authElem.getShortName(20));
                            }
                        }
                        // -1111 also triggers crash dump collection, whether or not the report
                        // above was sent.
                        if (ret == -1111) {
                            retryUpdateOnError(10, ret);
                        }
                        tracer.discardCommand(cmdInfo);
                    }
                    return result;
                }

                // Runs after execute. For -1105 it restores the backup conf files before calling
                // the handler. The handler gets the engine code when the info is null, inactive or
                // the config is strict; otherwise it gets 0, for example -1033 with an active
                // license under a config that is not strict.
                @Override
                protected void deliverResult(EngineTask.Result response) {
                    LicenseInfo authRet = (LicenseInfo) response.payload;
                    tracer.discardCommand(authCmd);
                    if (response.code == -1105) {
                        copyConfFiles(confBackupPath, suarezDirPath);
                    }
                    // -102 is passed to the handler as -100, and -4 is passed as it is, before the
                    // license is looked at.
                    if (response.code == -102) {
                        aResultHandler.onResult(-100, authElem, authRet);
                    } else if (response.code == -4) {
                        aResultHandler.onResult(response.code, authElem, authRet);
                    } else if (authRet == null || !authRet.isActive() || engineConfig.isStrictAuth()) {
                        aResultHandler.onResult(response.code, authElem, authRet);
                    } else {
                        // The substitute info depends on the license type: FLAG_CACHE gets (2000,
                        // 100, name, type), any other type (52, 100, name, type).
                        aResultHandler.onResult(0, authElem, authRet.getType() == OperationFlags.FLAG_CACHE ? new LicenseInfo(2000, 100, authElem.getName(), authRet.getType()) : new LicenseInfo(52, 100, authElem.getName(), authRet.getType()));
                    }
                    SDKLogger.writeLogEntry(LOG_TAG, "authentication done result: " + response.code);
                }
            });
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "Authenticate call error. " + th.toString());
            isOk = true;
            throw th;
        } finally {
            // Queue failures are reported here only when no exception was thrown.
            if (!isOk && ret != 0) {
                AHLOHAClient.reportErrorWithMessage(3, 10, ret, authElem.getShortName(20));
            }
            // A queued task closes authCmd in deliverResult.
            if (ret != 0) {
                this.tracer.discardCommand(authCmd);
            }
            this.tracer.discardCommand(cmdInfo);
        }
        return ret;
    }

    /**
     * Returns the map stored by update2 for module 3, after the readiness check.
     */
    @Override
    public Map<String, String> getVersionMap() throws IllegalStateException {
        Map<String, String> versionInfo;
        CommandHistory.CommandFile cmdInfo = tracer.createCommand(5);
        try {
            ensureReady();
            versionInfo = EngineVersions.getVersionMap(3);
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(LOG_TAG, "getVersionAll error. " + th.toString());
            throw th;
        } finally {
            tracer.discardCommand(cmdInfo);
        }
        return versionInfo;
    }

    /**
     * Cancels the running update through the task queue; when that returns 0, the backed-up conf
     * files are copied back into the SUarez folder. With no update running it returns -1 and
     * copies nothing.
     */
    public int restoreSuarezConf() throws IllegalStateException {
        int ret;
        EngineTask updateTask = currentUpdateTask;
        if (updateTask != null) {
            // A local copy of currentUpdateTask is used, because the cancel path can set the field
            // to null.
            ret = taskRunner.cancel(updateTask);
            if (ret == 0) {
                SDKLogger.writeTaggedLog(LOG_TAG, "restore suarez conf");
                copyConfFiles(confBackupPath, suarezDirPath);
            }
        } else {
            ret = -1;
        }
        return ret;
    }

    /**
     * Read by the update task's cancel path; true means that cancel records a time log.
     */
    private boolean trackCancel = true;

    /**
     * The value applies only to the restoreSuarezConf call made here; the field is set back to
     * true before returning, and the method returns the restore result.
     */
    int setCancelTracking(boolean value) {
        this.trackCancel = value;
        int ret = restoreSuarezConf();
        this.trackCancel = true;
        return ret;
    }
}
