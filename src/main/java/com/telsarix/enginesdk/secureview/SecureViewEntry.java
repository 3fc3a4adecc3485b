/*
 * Parses one device filter rule in the form "sdk,vendor,model" and tests whether the current
 * device matches it. A field written as ALL becomes null and matches any value. matchesDevice
 * compares the fields that are left with Build.VERSION.SDK_INT, Build.BRAND and Build.MODEL.
 */
package com.telsarix.enginesdk.secureview;

import android.os.Build;

import androidx.annotation.Nullable;

import com.telsarix.enginesdk.SDKLogger;

public class SecureViewEntry {
    private static final String logTag = "d";

    public static final int FIELD_COUNT = 3;

    private static final int INDEX_SDK = 0;
    private static final int INDEX_VENDOR = 1;
    private static final int INDEX_MODEL = 2;

    // dynamic filtering : support "ALL" as wildcard
    private static final String WILDCARD = "ALL";

    private String model = null;
    private String vendor = null;
    private Integer sdkVersion = null;

    /**
     * Needs exactly three comma-separated parts, or every field stays null and matchesDevice
     * returns false; split also drops trailing empty parts, so "30,brand," is rejected. Example:
     * "30, ALL ,Pixel 5" gives sdk 30, vendor null, model "Pixel 5". Integer.decode also accepts
     * hex, and an unparsable or empty sdk becomes 0, which never equals SDK_INT.
     */
    public SecureViewEntry(String deviceInfo) {
        String[] parts = deviceInfo.split(",");
        if (parts.length !=  3) {
            return;
        }

        model = normalizeValue(parts[INDEX_MODEL]);
        vendor = normalizeValue(parts[INDEX_VENDOR]);

        try {
            String sdk = normalizeValue(parts[INDEX_SDK]);
            if (sdk != null) {
                sdkVersion = Integer.decode(sdk);
            }
        } catch (NumberFormatException e) {
            SDKLogger.writeTaggedLog(logTag, "device SDK not parsable");

            sdkVersion = 0;
        }
    }

    public SecureViewEntry(String model, String vendor, Integer sdkVersion) {
        this.model = model;
        this.vendor = vendor;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Trims before the wildcard test, so " ALL " is a wildcard, but the test is case-sensitive and
     * "all" is kept literally.
     */
    private String normalizeValue(String value) {
        if (value != null) {
            value = value.trim();
        }

        if (value != null && value.equals(WILDCARD)) {
            return null;
        }

        return value;
    }

    /**
     * A rule whose fields are all null or empty matches nothing. Otherwise every field that is
     * present must match, with vendor and model compared case-insensitively. Example: sdk null,
     * vendor "google" and model null match any device whose brand is Google.
     */
    public boolean matchesDevice() {
        if (sdkVersion == null) {
            if (vendor == null || vendor.length() <= 0) {
                if (model == null || model.length() <= 0) {
                    return false;
                }
            }
        }

        if (sdkVersion != null) {
            if (sdkVersion.compareTo(Build.VERSION.SDK_INT) != 0) {
                return false;
            }
        }

        if (vendor != null && vendor.length() > 0) {
            if (!vendor.toLowerCase().equals(Build.BRAND.toLowerCase())) {
                return false;
            }
        }

        if (model != null && model.length() > 0) {
            if (!model.toLowerCase().equals(Build.MODEL.toLowerCase())) {
                return false;
            }
        }

        SDKLogger.writeLogEntry(logTag, "Device filtered : " + describe());
        return true;
    }

    public String describe() {
        return "deviceModel : " + (model == null ? "null" : model) + ", "
                + "deviceVendor : " + (vendor == null ? "null" : vendor) + ", "
                + "deviceSDK : " + (sdkVersion == null ? "null" : sdkVersion);
    }

    @Nullable String getModel() {
        return model;
    }

    @Nullable Integer getSdkVersion() {
        return sdkVersion;
    }

    @Nullable String getVendor() {
        return vendor;
    }
}
