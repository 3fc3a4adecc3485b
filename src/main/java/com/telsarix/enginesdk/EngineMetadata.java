package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static store of device, engine and app values, read by index from native code through the
 * exported getters.
 */
public class EngineMetadata {
    private static final String VERSION_PATTERN = "(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+) \\(Build \\d+\\)";
    private static MetadataId[] metadataIds = MetadataId.values();

    /**
     * -17 marks a value that was never loaded or failed to load.
     */
    private static final int UNSET_VALUE = -17;

    private static boolean initialized = false;

    private static String appPackageName = null;
    private static int appVersionCode = UNSET_VALUE;
    private static int engineMajor = UNSET_VALUE;
    private static int engineMinor = UNSET_VALUE;
    private static int enginePatch = UNSET_VALUE;
    private static int engineBuild = UNSET_VALUE;
    private static int productId = UNSET_VALUE;
    private static String androidId = null;

    @SymbolIndex.IndexAnnotation(index = 117)
    public static int getMetadataInt(int metadataId) {
        // Indices at or past the enum length return -18. A negative index is not checked and
        // throws from the array access.
        if (metadataIds.length <= metadataId) return -18;
        int result;
        switch(metadataIds[metadataId]) {
            case METADATA_ID_OS_MAJOR:
                result = OsInformation.versionMajor;
                break;
            case METADATA_ID_OS_MINOR:
                result = OsInformation.versionMinor;
                break;
            case METADATA_ID_OS_PATCH:
                result = OsInformation.versionPatch;
                break;
            case METADATA_ID_OS_BUILD:
                result = OsInformation.sdkVersion;
                break;
            case METADATA_ID_ENGINE_MAJOR:
                result = engineMajor;
                break;
            case METADATA_ID_ENGINE_MINOR:
                result = engineMinor;
                break;
            case METADATA_ID_ENGINE_PATCH:
                result = enginePatch;
                break;
            case METADATA_ID_ENGINE_BUILD:
                result = engineBuild;
                break;
            case METADATA_ID_PRODUCT_ID:
                result = productId;
                break;
            case METADATA_ID_APP_VERSION_CODE:
                result = appVersionCode;
                break;
            // String-only IDs and METADATA_ID_MAX return -15.
            default:
                result = -15;
                break;
        }
        return result;
    }

    public static int getMetadataInt(MetadataId id) {
        return getMetadataInt(id.ordinal());
    }

    /**
     * Returns null for an out-of-range index, for a non-string ID, and for a value that was never
     * loaded.
     */
    @SymbolIndex.IndexAnnotation(index = 118)
    public static String getMetadataString(int metadataId) {
        if (metadataIds.length <= metadataId) return null;
        String result = null;
        switch(metadataIds[metadataId]) {
            case METADATA_ID_APP_PACKAGE_NAME:
                result = appPackageName;
                break;
            case METADATA_ID_ANDROID_ID:
                result = androidId;
                break;
            case METADATA_ID_DEVICE_NAME:
                result = OsInformation.model;
                break;
            default:
                break;
        }
        return result;
    }

    public static String getMetadataString(MetadataId id) {
        return getMetadataString(id.ordinal());
    }

    /**
     * Ordinals are the indices native code uses, so entries must not be reordered and new ones
     * belong just before METADATA_ID_MAX.
     */
    public enum MetadataId {
        METADATA_ID_OS_MAJOR,
        METADATA_ID_OS_MINOR,
        METADATA_ID_OS_PATCH,
        METADATA_ID_OS_BUILD,
        METADATA_ID_ENGINE_MAJOR,
        METADATA_ID_ENGINE_MINOR,
        METADATA_ID_ENGINE_PATCH,
        METADATA_ID_ENGINE_BUILD,
        METADATA_ID_PRODUCT_ID,
        METADATA_ID_APP_PACKAGE_NAME,
        METADATA_ID_APP_VERSION_CODE,
        METADATA_ID_ANDROID_ID,
        METADATA_ID_DEVICE_NAME,
        METADATA_ID_MAX
    }

    /**
     * Arguments are validated on every call, but only the first successful call loads anything.
     * Later calls keep the first productId.
     */
    static synchronized void init(@NonNull Context context, @NonNull String appId, int productId) {
        if (context == null || appId == null || productId < 0) throw new IllegalArgumentException("Invalid Argument(s).");

        if (initialized)
            return;

        // Must run before loadAndroidId, which takes OsInformation.deviceId ahead of ANDROID_ID when
        // it is set.
        OsInformation.initDeviceId(context, appId);
        loadAndroidId(context);

        loadEngineVersion();

        loadAppInfo(context);

        EngineMetadata.productId = productId;

        initialized = true;
    }

    @SuppressLint("HardwareIds")
    private static void loadAndroidId(Context context) {
        String deviceId = OsInformation.deviceId;
        if (deviceId != null) {
            androidId = deviceId;
            return;
        }

        String androidIdStr = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidIdStr == null) {
            androidId = null;
            return;
        }

        // Values are stored with exactly one "0x" prefix, for example "abc1" becomes "0xabc1".
        if (androidIdStr.startsWith("0x")) {
            androidId = androidIdStr;
        } else {
            androidId = "0x" + androidIdStr;
        }
    }

    private static void loadAppInfo(Context context) {
        try {
            appPackageName = context.getPackageName();
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(appPackageName, 0);
            appVersionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appPackageName = null;
            appVersionCode = UNSET_VALUE;
        }
    }

    private static void loadEngineVersion() {
        String engineVersion = SDKManager.getEngineVersion();

        // Throws if the engine version is null; the init flag is then never set, so a later call
        // retries.
        Matcher matcher = Pattern.compile(VERSION_PATTERN).matcher(engineVersion);
        if (matcher.matches()) {
            engineMajor = Integer.parseInt(matcher.group(1));
            engineMinor = Integer.parseInt(matcher.group(2));
            enginePatch = Integer.parseInt(matcher.group(3));
            engineBuild = Integer.parseInt(matcher.group(4));
        } else {
            engineMajor = UNSET_VALUE;
            engineMinor = UNSET_VALUE;
            enginePatch = UNSET_VALUE;
            engineBuild = UNSET_VALUE;
        }
    }
}
