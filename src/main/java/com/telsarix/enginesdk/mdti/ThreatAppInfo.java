/*
 * Holds one app's package details together with its threat category and severity, and turns them
 * into JSON or text. toJson builds the detailed record, where path, status and both times are
 * hidden or zeroed according to appType, and permission labels appear only for the
 * special-permission category. toSummaryJson builds a shorter record with permission hashes.
 * Permission entries are indices into ThreatEntryList, so that table must be filled before either
 * method is called. Nested constant classes define category numbers, their detection bit flags,
 * install status, severity, and the type names that getDetectTypeName and hasNamedFlag use to
 * translate between them.
 */
package com.telsarix.enginesdk.mdti;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreatAppInfo {
    public String packageName;
    public int category;
    public int versionCode;
    public String installer;
    public long ruleId;
    public int detectType;
    public int appType;
    public String apkPath;
    public long certHash;
    public String certSha1 = null;
    public String certSha256 = null;
    public long digest;
    public int severity;
    public long lastUpdateTime = 0;
    public long firstInstallTime = 0;
    public int[] permissions;
    public String label = null;
    /**
     * Only setExcluded changes this flag and only toString shows it; neither JSON form includes
     * it.
     */
    private boolean excluded = false;

    /**
     * Both JSON forms use KEY_NAME and KEY_PERMISSIONS, but the permissions content differs:
     * labels in toJson, hex hashes in toSummaryJson.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_PATH = "path";
    private static final String KEY_STATUS = "status";
    private static final String KEY_UPDATED_TIME = "updatedTime";
    private static final String KEY_INSTALLED_TIME = "installedTime";
    private static final String KEY_CERT_HASH = "certHash";
    private static final String KEY_CERT_SHA1 = "certSha1";
    private static final String KEY_CERT_SHA256 = "certSha256";
    private static final String KEY_DIGEST = "digest";
    private static final String KEY_SEVERITY = "severity";
    private static final String KEY_PERMISSIONS = "permissions";

    /**
     * The same visible APK path goes under "path" in toJson and under "apkPath" in toSummaryJson.
     */
    private static final String KEY_VERSION = "version";
    private static final String KEY_INSTALLER = "installer";
    private static final String KEY_APK_PATH = "apkPath";

    public ThreatAppInfo(String packageName, int category, int versionCode, String installer, long ruleId, int detectType, int appType, String apkPath, long certHash, long digest, int severity, int[] permissions) {
        this.packageName = packageName;
        this.category = category;
        this.versionCode = versionCode;
        this.installer = installer;
        this.ruleId = ruleId;
        this.detectType = detectType;
        this.appType = appType;
        this.apkPath = apkPath;
        this.certHash = certHash;
        this.digest = digest;
        this.severity = severity;
        this.permissions = permissions;
    }

    /**
     * versionCode, ruleId and appType start at -1, and an appType of -1 gives an empty status and
     * an empty path in the JSON forms.
     */
    public ThreatAppInfo() {
        packageName = null;
        category = 0;
        versionCode = -1;
        installer = null;
        ruleId = -1;
        detectType = 0;
        appType = -1;
        apkPath = null;
        permissions = null;
        certHash = 0;
        certSha1 = null;
        certSha256 = null;
        digest = 0;
        lastUpdateTime = 0;
        firstInstallTime = 0;
        label = null;
        excluded = false;
        severity = 0;
    }

    /**
     * The path is shown only when apkPath is set and appType is above 0, i.e. DOWNLOADED,
     * INSTALLED_AND_DOWNLOADED, OTHER or higher; appType 0 or -1 gives an empty string.
     */
    private String getVisibleApkPath() {
        if (apkPath == null) {
            return "";
        } else {
            if (appType > 0) return apkPath;
            else return "";
        }
    }

    /**
     * The list index is the InstallStatus value, so NONE (0) reads "installed", DOWNLOADED (1)
     * reads "downloaded" and INSTALLED_AND_DOWNLOADED (2) reads "installed_and_downloaded".
     */
    private static final List<String> STATUS_NAMES = Collections.unmodifiableList(new ArrayList<String>(3) { { add(InstallStatus.NONE, "installed"); add(InstallStatus.DOWNLOADED, "downloaded"); add(InstallStatus.INSTALLED_AND_DOWNLOADED, "installed_and_downloaded"); } });
    private String getStatusName() {
        // OTHER and above, and the starting value -1, map to an empty string; only 0 to 2 reach
        // the list.
        if (appType >= InstallStatus.OTHER) return "";
        if (appType == -1) return "";
        return STATUS_NAMES.get(appType);
    }

    /**
     * default shares the NONE case, so RESERVED_8, RESERVED_9 and any unknown number also give
     * "none".
     */
    public static String getDetectTypeName(int detectType) {
        switch (detectType) {
            default:
            case ThreatCategory.NONE: return ThreatTypeNames.NONE;
            case ThreatCategory.FORCE_CALL: return ThreatTypeNames.FORCE_CALL;
            case ThreatCategory.REMOTE_CONTROL: return ThreatTypeNames.REMOTE_CONTROL;
            case ThreatCategory.ROOTING: return ThreatTypeNames.ROOTING;
            case ThreatCategory.UNIDENTIFIED_INSTALLER: return ThreatTypeNames.UNIDENTIFIED_INSTALLER;
            case ThreatCategory.SPECIAL_PERMISSION: return ThreatTypeNames.SPECIAL_PERMISSION;
            case ThreatCategory.SPECIAL_PERMISSION_REPORT: return ThreatTypeNames.SPECIAL_PERMISSION_REPORT;
            case ThreatCategory.PHISHING: return ThreatTypeNames.PHISHING;
            case ThreatCategory.TAMPERING: return ThreatTypeNames.TAMPERING;
        }
    }

    /**
     * An app that is only downloaded reports 0 as its install time; every other appType reports
     * firstInstallTime.
     */
    private long getVisibleInstalledTime() {
        if (appType == InstallStatus.DOWNLOADED) return 0;
        else return firstInstallTime;
    }

    private String getAppLabel() {
        if (label == null) return packageName;
        else return label;
    }

    /**
     * Same rule as the install time: 0 when appType is DOWNLOADED.
     */
    private long getVisibleUpdatedTime() {
        if (appType == InstallStatus.DOWNLOADED) return 0;
        else return lastUpdateTime;
    }

    /**
     * Labels are listed only for the SPECIAL_PERMISSION category, and permissions must then be
     * non-null. An index outside ThreatEntryList gives an empty label and is skipped like a null
     * or blank one, so [0, 7] with only entry 0 present yields one label.
     */
    private JSONArray getPermissionNamesJson() {
        if (category == ThreatCategory.SPECIAL_PERMISSION) {
            ArrayList<String> permissionNames = new ArrayList<>();
            for (int permission : permissions) {
                String label = ThreatEntryList.getLabel(permission);
                if (label == null || label.trim().length() == 0) continue;
                permissionNames.add(label);
            }
            return new JSONArray(permissionNames);
        } else {
            return new JSONArray();
        }
    }

    /**
     * Unlike the label list, this runs for every category and so needs permissions to be non-null.
     * Each index becomes ThreatEntryList.getHashHex, which is an empty string for an unknown
     * index, so the array keeps one element per permission.
     */
    private JSONArray getPermissionCodesJson() {
        ArrayList<String> permissionCertHashes = new ArrayList<>();
        for (int permission : permissions) {
            permissionCertHashes.add(ThreatEntryList.getHashHex(permission));
        }

        return new JSONArray(permissionCertHashes);
    }

    /**
     * default shares the NONE case, so SeverityLevel.UNKNOWN (-1) and any other unlisted value
     * become "none".
     */
    private String getSeverityName() {
        switch (severity) {
            default:
            case SeverityLevel.NONE: return "none";
            case SeverityLevel.LOW: return "low";
            case SeverityLevel.MEDIUM: return "medium";
            case SeverityLevel.HIGH: return "high";
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_NAME, getPackageName());
        json.put(KEY_APP_NAME, getAppLabel());
        json.put(KEY_PATH, getVisibleApkPath());
        json.put(KEY_STATUS, getStatusName());
        json.put(KEY_UPDATED_TIME, getVisibleUpdatedTime());
        json.put(KEY_INSTALLED_TIME, getVisibleInstalledTime());
        // certHash is padded to at least 8 hex digits, e.g. 31 gives "0000001f"; a value above 32
        // bits prints more digits, and toString pads it to 16 instead.
        json.put(KEY_CERT_HASH, String.format("%08x", certHash));
        // JSONObject.put removes the key for a null value, so a null certSha1 or certSha256, or a
        // null package name above, leaves that key out of the record.
        json.put(KEY_CERT_SHA1, certSha1);
        json.put(KEY_CERT_SHA256, certSha256);
        // digest is padded to 16 hex digits, which fits any long; a negative value prints as two's
        // complement, e.g. -1 gives "ffffffffffffffff".
        json.put(KEY_DIGEST, String.format("%016x", digest));
        json.put(KEY_SEVERITY, getSeverityName());
        json.put(KEY_PERMISSIONS, getPermissionNamesJson());

        return json;
    }

    /**
     * packageName and versionCode go in as stored, so versionCode may be -1, and a null installer
     * leaves its key out.
     */
    public JSONObject toSummaryJson() throws JSONException {
        JSONObject summary = new JSONObject();
        summary.put(KEY_NAME, packageName);
        summary.put(KEY_VERSION, versionCode);
        summary.put(KEY_INSTALLER, installer);
        summary.put(KEY_APK_PATH, getVisibleApkPath());
        summary.put(KEY_PERMISSIONS, getPermissionCodesJson());

        return summary;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Tests a bit by type name, not by category number: flags 5 (FORCE_CALL and ROOTING) with
     * "rooting" gives 5 & 4 = 4, so the result is true. "none", "specialPermissionReport" and
     * unknown names return false.
     */
    public static boolean hasNamedFlag(int flags, String name) {
        switch (name) {
            case ThreatTypeNames.FORCE_CALL: return (flags & DetectFlags.FORCE_CALL) > 0;
            case ThreatTypeNames.REMOTE_CONTROL: return (flags & DetectFlags.REMOTE_CONTROL) > 0;
            case ThreatTypeNames.ROOTING: return (flags & DetectFlags.ROOTING) > 0;
            case ThreatTypeNames.UNIDENTIFIED_INSTALLER: return (flags & DetectFlags.UNIDENTIFIED_INSTALLER) > 0;
            case ThreatTypeNames.SPECIAL_PERMISSION: return (flags & DetectFlags.SPECIAL_PERMISSION) > 0;
            case ThreatTypeNames.PHISHING: return (flags & DetectFlags.PHISHING) > 0;
            case ThreatTypeNames.TAMPERING: return (flags & DetectFlags.TAMPERING) > 0;
        }
        return false;
    }

    /**
     * Compares the category field, not detectType.
     */
    public boolean hasDetectFlag(int flag) {
        // The enumerated category is converted to its DetectFlags bit before it is compared.
        return hasCategoryBit(flag, category);
    }

    /**
     * Example: category ROOTING (3) maps to bit 4, and DEFAULT_MASK 103 & 4 is nonzero, so the
     * result is true; SPECIAL_PERMISSION (5) maps to 16, which is missing from DEFAULT_MASK but
     * set in ALL_MASK 127. Categories without a bit get compareFlag 0 and always return false.
     */
    public static boolean hasCategoryBit(int flags, int category) {
        boolean hasFlag = false;
        int compareFlag = 0;

        switch (category) {
            case ThreatCategory.FORCE_CALL: compareFlag = DetectFlags.FORCE_CALL; break;
            case ThreatCategory.REMOTE_CONTROL: compareFlag = DetectFlags.REMOTE_CONTROL; break;
            case ThreatCategory.ROOTING: compareFlag = DetectFlags.ROOTING; break;
            case ThreatCategory.UNIDENTIFIED_INSTALLER: compareFlag = DetectFlags.UNIDENTIFIED_INSTALLER; break;
            case ThreatCategory.SPECIAL_PERMISSION: compareFlag = DetectFlags.SPECIAL_PERMISSION; break;
            case ThreatCategory.PHISHING: compareFlag = DetectFlags.PHISHING; break;
            case ThreatCategory.TAMPERING: compareFlag = DetectFlags.TAMPERING; break;
            case ThreatCategory.NONE:
            case ThreatCategory.SPECIAL_PERMISSION_REPORT:
            case ThreatCategory.RESERVED_8:
            case ThreatCategory.RESERVED_9:
            default:
                compareFlag = 0;
        }

        if ((compareFlag & flags) != 0) hasFlag = true;

        return hasFlag;
    }

    public String getInstaller() {
        return installer;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isExcluded() {
        return excluded;
    }

    /**
     * Hashes the concatenation of package name, label, category, certHash, severity and
     * detectType, with a null packageName or label appended as "null". Fields such as versionCode,
     * digest and apkPath do not change the key.
     */
    public int computeKey() {
        StringBuilder builder = new StringBuilder();
        builder.append(packageName).append(label).append(category).append(certHash).append(severity).append(detectType);
        return builder.toString().hashCode();
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    @Override
    @NonNull
    public String toString() {
        String dateFormat = "yyyy-MM-dd_HH:mm:ss";
        // Times are milliseconds since the epoch, formatted in the device's default time zone; a
        // time of 0 prints the epoch itself, and the raw number follows in parentheses.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.KOREA);

        StringBuilder builder = new StringBuilder();
        builder.append("packageName: ").append(packageName);
        builder.append(", label: ").append(label);
        builder.append(", ruleId: ").append(ruleId);
        builder.append(", category: ").append(category);
        builder.append(", versionCode: ").append(versionCode);
        builder.append(", installer: ").append(installer);
        builder.append(", detectType: ").append(detectType);
        builder.append(", appType: ").append(appType);
        builder.append(", apkPath: ").append(apkPath);
        builder.append(", certHash: ").append(String.format("%016x", certHash));
        builder.append(", certSha1: ").append(certSha1);
        builder.append(", certSha256: ").append(certSha256);
        builder.append(", digest: ").append(String.format("%016x", digest));
        builder.append(", severity: ").append(severity);
        builder.append(", lastUpdateTime: ").append(formatter.format(lastUpdateTime));
        builder.append("(").append(lastUpdateTime).append(")");
        builder.append(", firstInstallTime: ").append(formatter.format(firstInstallTime));
        builder.append("(").append(firstInstallTime).append(")");
        builder.append(", permissionList: ").append(Arrays.toString(permissions));
        builder.append(", excluded: ").append(excluded);

        return builder.toString();
    }

    /**
     * Ordinal numbers stored in category and read from detectType by getDetectTypeName; they are
     * not bit flags, and hasCategoryBit maps them onto DetectFlags.
     */
    public static class ThreatCategory {
        public static final int NONE = 0;
        public static final int FORCE_CALL = 1;
        public static final int REMOTE_CONTROL = 2;
        public static final int ROOTING = 3;
        public static final int UNIDENTIFIED_INSTALLER = 4;
        public static final int SPECIAL_PERMISSION = 5;
        public static final int SPECIAL_PERMISSION_REPORT = 6;
        public static final int PHISHING = 7;
        public static final int RESERVED_8 = 8;
        public static final int RESERVED_9 = 9;
        public static final int TAMPERING = 10;
    }

    /**
     * Single-bit values meant to be combined into a mask: DEFAULT_MASK adds up to 103, and
     * ALL_MASK, which adds UNIDENTIFIED_INSTALLER and SPECIAL_PERMISSION, adds up to 127. Adding
     * works here because no two bits overlap.
     */
    public static class DetectFlags {
        public static final int NONE = 0;
        public static final int FORCE_CALL = 1;
        public static final int REMOTE_CONTROL = 2;
        public static final int ROOTING = 4;
        public static final int UNIDENTIFIED_INSTALLER = 8;
        public static final int SPECIAL_PERMISSION = 16;
        public static final int PHISHING = 32;
        public static final int TAMPERING = 64;
        public static final int DEFAULT_MASK = FORCE_CALL + REMOTE_CONTROL + ROOTING + PHISHING + TAMPERING;
        public static final int ALL_MASK = DEFAULT_MASK + UNIDENTIFIED_INSTALLER + SPECIAL_PERMISSION;
    }

    public static class InstallStatus {
        public static final int NONE = 0;
        public static final int DOWNLOADED = 1;
        public static final int INSTALLED_AND_DOWNLOADED = 2;
        public static final int OTHER = 3;
    }

    public static class SeverityLevel {
        public static final int UNKNOWN = -1;
        public static final int NONE = 0;
        public static final int LOW = 1;
        public static final int MEDIUM = 2;
        public static final int HIGH = 3;
    }

    /**
     * This class is private, so callers of hasNamedFlag pass these strings as literals or take
     * them from getDetectTypeName.
     */
    private static class ThreatTypeNames {
        private static final String NONE = "none";
        private static final String FORCE_CALL = "forceCall";
        private static final String REMOTE_CONTROL = "remoteControl";
        private static final String ROOTING = "rooting";
        private static final String UNIDENTIFIED_INSTALLER = "unIdentifiedInstaller";
        private static final String SPECIAL_PERMISSION = "specialPermission";
        private static final String SPECIAL_PERMISSION_REPORT = "specialPermissionReport";
        private static final String PHISHING = "phishing";
        private static final String TAMPERING = "tampering";
    }

    public static class ScanStatus {
        public static final int NONE = 0;
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
    }
}
