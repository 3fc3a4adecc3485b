package com.telsarix.enginesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.telsarix.enginesdk.secureview.SecureViewEntry;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The engine settings that come with the engine files: mmsv.ini in the engine folder (a shared
 * copy may sit in the app's external files folder). Each value has a default used while the file
 * or the key is missing. Engine index: 0 AV, 1 RC, 2 UP.
 */
public class MmsvManager {
    private static final String TAG = "MmsvManager";
    static final String INI_NAME = "mmsv.ini";
    private static final String PREFS_NAME = "mmsv_ihlt";
    private static final String DATE_FORMAT = "yyyyMMdd";

    private static volatile MmsvManager instance;

    private final String iniPath;
    private HashMap<String, Properties> ini = new HashMap<>();

    private MmsvManager(String iniPath) {
        this.iniPath = iniPath;
        reload();
    }

    /**
     * Reads mmsv.ini from the engine folder; SDKManager calls it on start.
     */
    static synchronized MmsvManager init(Context context) {
        instance = new MmsvManager(BaseEngine.getFilesRootDir(context) + INI_NAME);
        return instance;
    }

    public static MmsvManager getInstance() {
        return instance;
    }

    /**
     * The copy in the app's external files folder, or null when there is none.
     */
    public static MmsvManager createShared(Context context) {
        File shared = getSharedIni(context);
        if (shared == null || !shared.exists()) {
            return null;
        }
        return new MmsvManager(shared.getAbsolutePath());
    }

    private static File getSharedIni(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : new File(dir, INI_NAME);
    }

    public void unshareIni(Context context) {
        File shared = getSharedIni(context);
        if (shared != null && shared.exists() && !shared.delete()) {
            SDKLogger.writeLogEntry(TAG, "cannot remove shared " + INI_NAME);
        }
    }

    public void destroy() {
        ini = new HashMap<>();
    }

    /**
     * Reads the file again (after an update). Returns 0, or -1 when it cannot be read.
     */
    public synchronized int reload() {
        if (!new File(iniPath).exists()) {
            ini = new HashMap<>();
            return 0;
        }
        try {
            ini = new IniParser().parseFile(iniPath);
            return 0;
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "cannot read " + iniPath + ": " + t);
            ini = new HashMap<>();
            return -1;
        }
    }

    private synchronized String get(String section, String key) {
        Properties props = ini.get(section);
        if (props == null) return null;
        String value = props.getProperty(key);
        return value == null ? null : value.trim();
    }

    private int getInt(String section, String key, int def) {
        String value = get(section, key);
        if (value == null) return def;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private boolean getBool(String section, String key, boolean def) {
        String value = get(section, key);
        return value == null ? def : "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** Lowest engine version of engine idx that the app accepts. */
    public int getEngineOption(int idx) {
        return getInt("engine" + idx, "min_version", 0);
    }

    /** Highest Android API level engine idx supports at engine version ver. */
    public int getMaxSupportedApiLevel(int idx, int ver) {
        return getInt("engine" + idx, "max_api", Build.VERSION.SDK_INT);
    }

    /** Lowest Android API level engine idx supports at engine version ver. */
    public int getMinSupportedApiLevel(int idx, int ver) {
        return getInt("engine" + idx, "min_api", 1);
    }

    public int getSignatureLevel() {
        return getInt("av", "signature_level", 0);
    }

    public int getBlindLogFlag() {
        return getInt("av", "blind_log", 0);
    }

    public int getBlindFileUploadFlag() {
        return getInt("av", "blind_file_upload", 0);
    }

    public int getSendUnidentifiedFlag() {
        return getInt("av", "send_unidentified", 0);
    }

    public boolean isThreatPermissionDetected() {
        return getBool("mdti", "threat_permission_detect", false);
    }

    public boolean isThreatPermissionReported() {
        return getBool("mdti", "threat_permission_report", false);
    }

    public String getAtscPolicyAddress() {
        return get("atsc", "address");
    }

    public Set<SecureViewEntry> getSecureViewFilters() {
        Set<SecureViewEntry> entries = new HashSet<>();
        Properties props;
        synchronized (this) {
            props = ini.get("secureview");
        }
        if (props != null) {
            for (Map.Entry<Object, Object> e : props.entrySet()) {
                entries.add(new SecureViewEntry(String.valueOf(e.getValue()).trim()));
            }
        }
        return entries;
    }

    public String getConfigDate() {
        return get("config", "date");
    }

    /**
     * A config date is valid when it parses as yyyyMMdd and is not in the future.
     */
    public boolean isDateValid(String date) throws IllegalArgumentException {
        Date parsed = parseDate(date);
        return !parsed.after(new Date());
    }

    /**
     * True when the yyyyMMdd date lies before today.
     */
    public boolean isDateExpired(String date) {
        try {
            Date parsed = parseDate(date);
            Date today = parseDate(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date()));
            return parsed.before(today);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    private static Date parseDate(String date) throws IllegalArgumentException {
        if (date == null) throw new IllegalArgumentException("no date");
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            format.setLenient(false);
            return format.parse(date.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("invalid date " + date);
        }
    }

    public boolean isCrashReportEnabled() {
        return getBool("report", "crash", false);
    }

    public boolean isMassReportEnabled() {
        return getBool("report", "mass", false);
    }

    /** The log collect server's address, or null for the built-in one. */
    public String getReportServer() {
        return get("report", "server");
    }

    public boolean isStrictAuth() {
        return getBool("auth", "strict", false);
    }

    public boolean isInternalApp() {
        return getBool("livetest", "internal_app", false);
    }

    public String getEarlyAdopterExpiration() {
        return get("early_adopter", "expiration");
    }

    public int getEarlyAdopterPercentage() {
        return getInt("early_adopter", "percentage", -1);
    }

    public String getInHouseExpiration() {
        return get("inhouse_livetest", "expiration");
    }

    public int getInHouseLiveTestTarget() {
        return getInt("inhouse_livetest", "target", 0);
    }

    public String getInsideLiveTestExpiration() {
        return get("inside_livetest", "expiration");
    }

    public int getInsideLiveTestVersion() {
        return getInt("inside_livetest", "version", -1);
    }

    public int getInsideLiveTestType() {
        return getInt("inside_livetest", "type", 0);
    }

    /** Package name to version code, from section [inside_livetest_apps]. */
    public HashMap<String, Integer> getExternalVersions() {
        HashMap<String, Integer> versions = new HashMap<>();
        Properties props;
        synchronized (this) {
            props = ini.get("inside_livetest_apps");
        }
        if (props != null) {
            for (String name : props.stringPropertyNames()) {
                try {
                    versions.put(name.trim(), Integer.parseInt(props.getProperty(name).trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return versions;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getIhltExpiration(Context context) {
        return prefs(context).getString("expiration", null);
    }

    public int getIhltTarget(Context context) {
        return prefs(context).getInt("target", 0);
    }

    public void saveIhltPrefs(Context context, boolean expired, String date, int target) {
        prefs(context).edit().putBoolean("expired", expired).putString("expiration", date)
                .putInt("target", target).apply();
    }
}
