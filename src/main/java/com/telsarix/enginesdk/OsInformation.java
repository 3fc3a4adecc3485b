/*
 * Parses the device's Android release version into major, minor and patch numbers and builds a
 * device id from the platform's ANDROID_ID setting, keeping both in static fields shared by the
 * package. initDeviceId is the entry point: it parses the version first and only then reads the
 * id. Failures are reported through the boolean return values and, for some cases, errorCode.
 */
package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

class OsInformation {
    final static int sdkVersion = Build.VERSION.SDK_INT;
    final static String displayName = Build.DISPLAY;
    final static String releaseVersion = Build.VERSION.RELEASE;
    final static String model = Build.MODEL;

    /**
     * Filled by parseReleaseVersion; each part that is missing stays 0, so "13" gives 13, 0, 0 and
     * "8.1.0" gives 8, 1, 0.
     */
    static int versionMajor;
    static int versionMinor;
    static int versionPatch;

    static String deviceId = null;
    static String initValue = null;
    /**
     * Set only when the major part fails to parse, and then to sdkVersion; nothing here clears it
     * again.
     */
    static int errorCode = 0;

    @SuppressLint("HardwareIds")
    static boolean initDeviceId(@NonNull Context context, @NonNull String initValue) {
        // Version parsing runs first, so a parse failure returns false before initValue or
        // deviceId is touched.
        boolean versionParsed = parseReleaseVersion();
        if (!versionParsed) {
            return false;
        }
        OsInformation.initValue = initValue;

        String idStr = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (idStr == null) {
            return false;
        }
        // The id is stored with exactly one leading "0x" either way, e.g. "a1b2" becomes "0xa1b2".
        if (idStr.startsWith("0x")) {
            deviceId = idStr;
        } else {
            deviceId = "0x" + idStr;
        }
        return true;
    }

    // Splits the release version into major, minor and patch numbers; a failing part resets itself and the parts after it.
    private static boolean parseReleaseVersion() {
        String releaseVersionCopy;
        String idStr;
        int startIndex;
        try {
            releaseVersionCopy = releaseVersion;
            int findDotIndex = releaseVersionCopy.indexOf('.');
            if (findDotIndex < 0) {
                versionMajor = Integer.parseInt(releaseVersionCopy);
                versionMinor = 0;
                versionPatch = 0;
                return true;
            }
            idStr = releaseVersionCopy.substring(0, findDotIndex);
            versionMajor = Integer.parseInt(idStr);

            startIndex = findDotIndex + 1;
        } catch (Throwable e) {
            versionMajor = 0;
            versionMinor = 0;
            versionPatch = 0;
            errorCode = sdkVersion;
            return false;
        }
        int patchStartIndex;
        try {
            // Searches from just past the first dot, so in "13.1" the minor part is "1" and patch
            // stays 0.
            int findDotIndex = releaseVersionCopy.indexOf('.', startIndex);
            if (findDotIndex < 0) {
                idStr = releaseVersionCopy.substring(startIndex);
                versionMinor = Integer.parseInt(idStr);
                versionPatch = 0;
                return true;
            }
            idStr = releaseVersionCopy.substring(startIndex, findDotIndex);
            versionMinor = Integer.parseInt(idStr);

            patchStartIndex = findDotIndex + 1;
        } catch (Throwable e) {
            versionMinor = 0;
            versionPatch = 0;
            return false;
        }
        try {
            idStr = releaseVersionCopy.substring(patchStartIndex);
            versionPatch = Integer.parseInt(idStr);
            return true;
        } catch (Throwable e) {
            versionPatch = 0;
            return false;
        }
    }
}
