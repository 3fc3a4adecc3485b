/*
 * Collects the outcome of a list scan: AV counters and detections, plus a list of ThreatAppInfo
 * entries that the build methods turn into JSON. buildMdtiJson groups detections (detect type 1)
 * by category name under "mobileDeviceThreatInfo" and caches the result. buildMdtiJsonByScope
 * filters the same entries by a scope bit mask, adds a "deviceInfo" object and builds fresh on
 * each call. buildPermissionJson groups reports (detect type 2) of two categories into named
 * arrays and caches them. mergeAndFilterApps rewrites threatApps and its detection count, so it
 * must run before the cached builds to be reflected in them.
 */
package com.telsarix.enginesdk.antivirus;

import androidx.annotation.IntRange;

import com.telsarix.enginesdk.EngineMetadata;
import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.mdti.ThreatAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListScanResult
{
    private static final String MOBILE_DEVICE_THREAT_INFO_KEY = "mobileDeviceThreatInfo";
    private static final String DEVICE_INFO_KEY = "deviceInfo";

    private static final String TAG = "ListScanResult";
    /**
     * Maps report categories to the JSON keys used by buildPermissionJson; reports of any other
     * category are left out of that JSON.
     */
    private static final HashMap<Integer, String> SPECIAL_PERMISSION_NAMES;
    static {
        HashMap<Integer, String> specialPermissionNames = new HashMap<Integer, String>() {{
            put(6, "reportSpecialPermission");
            put(3, "reportRootingPermission");
        }};
        SPECIAL_PERMISSION_NAMES = specialPermissionNames;
    }

    private final String emptyText = "";
    private final String notAvailableText = "n/a";

    /**
     * AV counters, all zero until set from within the package; ScanResultLogger reads them through
     * the getters.
     */
    int totalCount;
    int completedCount;
    int detectedCount;
    protected ArrayList<ScanDetection> detections = new ArrayList<>();

    /**
     * detectCount is returned by getMdtiDetectCount, gates mergeAndFilterApps and is recomputed by
     * it; reportCount is left unchanged by the merge.
     */
    int detectCount;
    int reportCount;

    protected ArrayList<ThreatAppInfo> threatApps;

    /**
     * Set by the first non-empty buildMdtiJson or buildPermissionJson and returned from then on.
     * Nothing here clears them, so later edits to threatApps do not show in an already built
     * result.
     */
    private JSONObject cachedMdtiResult = null;
    private JSONObject cachedPermissionResult = null;

    protected ListScanResult() {
        totalCount = 0;
        completedCount = 0;
        detectedCount = 0;
        threatApps = new ArrayList<>();
        detectCount = 0;
        reportCount = 0;
    }

    /**
     * The first app stored under a name creates the wrapper {"category", "data":[app]}; later apps
     * are appended to its "data" array. If the first app's JSON is null, no entry is created and
     * the next app for that name creates it instead.
     */
    private void addToCategory(HashMap<String, JSONObject> categories, String name, ThreatAppInfo app) throws JSONException {
        if (!categories.containsKey(name)) {
            JSONObject categoryJson = toCategoryJson(app, true);
            if (categoryJson != null) {
                categories.put(name, categoryJson);
            }
        } else {
            JSONArray dataArray = (JSONArray)categories.get(name).get("data");
            JSONObject json = toCategoryJson(app, false);
            if (json != null) {
                dataArray.put(json);
            }
        }
    }

    /**
     * Returns null for a null app or package name, for a category 5 entry with no permissions, or
     * when toJson throws. With createMap false it returns the app JSON alone, for appending to an
     * existing category.
     */
    private JSONObject toCategoryJson(ThreatAppInfo appInfo, boolean createMap) {
        if (appInfo == null || appInfo.packageName == null) return null;

        // category 5 entries are only reported when they carry permissions
        if (appInfo.category == 5) {
            if (null == appInfo.permissions || appInfo.permissions.length == 0) return null;
        }

        try {
            JSONObject json = appInfo.toJson();
            if (!createMap) return json;

            JSONObject categoryJson = new JSONObject();
            categoryJson.put("category", ThreatAppInfo.getDetectTypeName(appInfo.category));
            JSONArray dataArray = new JSONArray();
            dataArray.put(json);
            categoryJson.put("data", dataArray);

            return categoryJson;
        } catch (Exception ignored) {}

        return null;
    }

    /**
     * Needs packageName, installer and permissions all non-null; otherwise, or if toSummaryJson
     * throws, it returns null and the app is skipped.
     */
    private JSONObject toPermissionJson(ThreatAppInfo appInfo) {
        if (appInfo == null || appInfo.packageName == null || appInfo.installer == null || appInfo.permissions == null) return null;
        try {
            return appInfo.toSummaryJson();
        } catch (Exception ignored) {}
        return null;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public int getDetectedCount() {
        return detectedCount;
    }

    public ArrayList<ScanDetection> getDetections() {
        return detections;
    }

    public int getMdtiDetectCount() {return detectCount;}
    int getThreatAppCount() {return threatApps.size();}
    /**
     * Counts excluded entries in the current threatApps, so the figure differs before and after
     * mergeAndFilterApps.
     */
    int countExcluded() {
        int count = 0;
        for (ThreatAppInfo appInfo : threatApps) {
            if (appInfo.isExcluded()) ++count;
        }
        return count;
    }

    /*
     * mobileDeviceThreatInfo => mdti
     */
    public JSONObject buildMdtiJson() {
        HashMap<String, JSONObject> threatMap = new HashMap<>();

        // A cached result is returned even if threatApps has changed since it was built.
        if (cachedMdtiResult != null) return cachedMdtiResult;

        // With no threat apps nothing is cached, so a later call scans the list again.
        if (null == threatApps || 0 == threatApps.size()) return null;

        for (ThreatAppInfo appInfo : threatApps) {
            // only detections (detect type 1) are listed here
            if (appInfo.detectType != 1) continue;

            if (appInfo.isExcluded()) {
                SDKLogger.writeLogEntry(TAG, appInfo.packageName + " is excluded from result");
                continue;
            }

            String category = ThreatAppInfo.getDetectTypeName(appInfo.category);
            // Entries whose category name equals the name for category 0 are left out of this
            // JSON.
            if (FileUtils.safeEquals(category, ThreatAppInfo.getDetectTypeName(0))) {
                continue;
            }
            try {
                addToCategory(threatMap, category, appInfo);
            } catch (Throwable ignore) {}
        }

        JSONArray inResultArray = new JSONArray();
        // Categories come out in HashMap iteration order, which is not defined; callers must not
        // rely on the order of the array.
        for (Map.Entry<String, JSONObject> category : threatMap.entrySet()) {
            inResultArray.put(category.getValue());
        }

        // When nothing survived filtering, the cache stays null and null is returned, so the whole
        // list is scanned again next time.
        if (inResultArray.length() != 0) {
            try {
                JSONObject json = new JSONObject();
                json.put(MOBILE_DEVICE_THREAT_INFO_KEY, inResultArray);
                cachedMdtiResult = json;
            } catch (Exception e) {
                cachedMdtiResult = null;
            }
        }

        return cachedMdtiResult;
    }

    /**
     * category 이름 분류가 아니라, 검색된 항목에 대한 각 category의 set된 scope 여부로 json 생성
     * @param scope category scan scope 비트 플래그
     */
    public JSONObject buildMdtiJsonByScope(@IntRange(from = 0, to = 127) int scope) {
        // Unlike buildMdtiJson, this reads no cache, writes none and does not skip category 0;
        // inclusion depends only on ThreatAppInfo.hasNamedFlag for the scope and category name.
        HashMap<String, JSONObject> threatMap = new HashMap<>();
        JSONObject json = null;

        if (null == threatApps || 0 == threatApps.size()) return null;

        for (ThreatAppInfo appInfo : threatApps) {
            // only detections (detect type 1) are listed here
            if (appInfo.detectType != 1) continue;

            if (appInfo.isExcluded()) {
                SDKLogger.writeLogEntry(TAG, appInfo.packageName + " is excluded from result");
                continue;
            }

            String category = ThreatAppInfo.getDetectTypeName(appInfo.category);
            if (ThreatAppInfo.hasNamedFlag(scope, category)) {
                try {
                    addToCategory(threatMap, category, appInfo);
                } catch (Throwable ignore) {}
            }
        }

        JSONArray inResultArray = new JSONArray();
        for (Map.Entry<String, JSONObject> category : threatMap.entrySet()) {
            inResultArray.put(category.getValue());
        }

        // If the Android ID lookup throws, json is still null and null is returned. If a later
        // step throws, the partly filled json is returned, possibly without "deviceInfo".
        if (inResultArray.length() != 0) {
            try {
                String androidId = EngineMetadata.getMetadataString(
                        EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);

                json = new JSONObject();
                json.put(MOBILE_DEVICE_THREAT_INFO_KEY, inResultArray);

                JSONObject deviceInfo = new JSONObject();
                // "pcid" is derived from the Android ID metadata through FileUtils.toReversedHex
                // with 16.
                deviceInfo.put("pcid", FileUtils.toReversedHex(androidId, 16));

                json.put(DEVICE_INFO_KEY, deviceInfo);
            } catch (Throwable th) {
                SDKLogger.writeLogEntry(TAG, "" + th.getMessage());
            }
        }

        return json;
    }

    public JSONObject buildPermissionJson() {
        HashMap<String, JSONArray> permissionMap = new HashMap<>();

        // Returns the earlier result even if threatApps has changed since it was built.
        if (cachedPermissionResult != null) return cachedPermissionResult;

        if (null == threatApps || 0 == threatApps.size()) return null;

        // permission 정보
        JSONObject permissionString = new JSONObject();

        for (ThreatAppInfo appInfo : threatApps) {
            // only reports (detect type 2) are listed here
            if (appInfo.detectType != 2) continue;

            int category = appInfo.getCategory();
            // Only categories listed in SPECIAL_PERMISSION_NAMES are collected; other reports are
            // ignored.
            if (!SPECIAL_PERMISSION_NAMES.containsKey(category)) continue;

            String name = SPECIAL_PERMISSION_NAMES.get(category);
            // The key is created before the app JSON is checked, so a name whose apps all fail
            // toPermissionJson still appears with an empty array.
            if (!permissionMap.containsKey(name)) {
                permissionMap.put(name, new JSONArray());
            }

            JSONObject appJson = toPermissionJson(appInfo);
            if (null != appJson) {
                permissionMap.get(name).put(appJson);
            }
        }

        for (Map.Entry<String, JSONArray> pair : permissionMap.entrySet()) {
            try {
                permissionString.put(pair.getKey(), pair.getValue());
            } catch (JSONException e) {
                continue;
            }
        }

        // length() counts keys, so the result is cached as soon as one special category was seen,
        // even if its array is empty; with no keys it stays null.
        if (permissionString.length() != 0) {
            cachedPermissionResult = permissionString;
        }

        return cachedPermissionResult;
    }

    ArrayList<ThreatAppInfo> getThreatApps() {
        return threatApps;
    }

    int getReportCount() {
        return reportCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    void mergeAndFilterApps() {
        // With detectCount below 1 the list is left as it is.
        if (detectCount < 1) return;

        ArrayList<ThreatAppInfo> newApps = new ArrayList<>();
        TreeMap<String, ThreatAppInfo> installApps = new TreeMap<>();
        ArrayList<ThreatAppInfo> instAndDownApps = new ArrayList<>();
        TreeSet<String> matchedApps = new TreeSet<>();

        // Excluded entries and reports pass through unchanged. Detections are sorted by app type,
        // and an unknown app type is logged and dropped from the new list.
        for (ThreatAppInfo appInfo : threatApps) {
            if (appInfo.isExcluded()) {
                SDKLogger.writeTaggedLog(TAG, "excluded app: " + appInfo.packageName);
                newApps.add(appInfo);
                continue;
            } else if (appInfo.detectType == 2) {
                SDKLogger.writeTaggedLog(TAG, "add report : " + appInfo.packageName);
                newApps.add(appInfo);
                continue;
            }

            // app type 0: installed, 2: installed and downloaded, 1: downloaded
            if (appInfo.appType == 0) {
                // Keyed by package name, so a second installed entry with the same package
                // replaces the first.
                installApps.put(appInfo.getPackageName(), appInfo);
            } else if (appInfo.appType == 2) {
                instAndDownApps.add(appInfo);
            } else if (appInfo.appType == 1) {
                SDKLogger.writeTaggedLog(TAG, "add downApp : " + appInfo.packageName);
                newApps.add(appInfo);
            } else {
                SDKLogger.writeLogEntry(TAG, "invalid app type: " + appInfo.getPackageName() + "(" + appInfo.appType + ")");
            }
        }

        // An installed-and-downloaded entry survives only when an installed entry with the same
        // package exists and computeKey() matches. It then takes versionCode, installer and the
        // two timestamps from the installed entry, which is not added separately. An unmatched
        // entry is dropped.
        for (ThreatAppInfo appInfo : instAndDownApps) {
            String pkgName = appInfo.getPackageName();
            ThreatAppInfo installedAppInfo = installApps.get(pkgName);
            if (null == installedAppInfo) {
                SDKLogger.writeLogEntry(TAG, "could not find threatAppInfo installed: " + pkgName);
                continue;
            }

            if (appInfo.computeKey() != installedAppInfo.computeKey()) {
                SDKLogger.writeLogEntry(TAG, "installed threatAppInfo is not same" + pkgName);
                continue;
            }

            SDKLogger.writeLogEntry(TAG, "merge installed and download: " + pkgName);

            appInfo.versionCode = installedAppInfo.versionCode;
            appInfo.installer = installedAppInfo.installer;
            appInfo.lastUpdateTime = installedAppInfo.lastUpdateTime;
            appInfo.firstInstallTime = installedAppInfo.firstInstallTime;

            SDKLogger.writeTaggedLog(TAG, "add installAndDownApp : " + appInfo.packageName);
            newApps.add(appInfo);

            matchedApps.add(pkgName);
        }

        // Installed entries with no matching combined entry are added in package-name order, since
        // TreeMap keys are sorted.
        for (String key : installApps.keySet()) {
            if (matchedApps.contains(key)) continue;

            ThreatAppInfo appInfo = installApps.get(key);
            if (null == appInfo) {
                SDKLogger.writeLogEntry(TAG, "could not find threatAppInfo installed: " + key);
                continue;
            }
            SDKLogger.writeTaggedLog(TAG, "add installApp : " + appInfo.packageName);
            newApps.add(appInfo);
        }

        // Example: [A installed, A installed+downloaded with the same key, B downloaded] becomes
        // [B, A merged], and detectCount becomes 2.
        threatApps = newApps;

        // Detections are counted as non-excluded entries that are not reports, matching the
        // entries buildMdtiJson considers.
        int detect = 0;
        for (ThreatAppInfo appInfo : newApps) {
            if (!appInfo.isExcluded() && appInfo.detectType != 2) {
                ++detect;
            }
        }
        detectCount = detect;
    }
}
