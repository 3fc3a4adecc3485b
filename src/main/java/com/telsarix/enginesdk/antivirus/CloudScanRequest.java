/*
 * Holds the settings for one cloud scan. A concrete subclass of the abstract Builder collects
 * scope, scan type, flags, a Handler and a requestor JSON string, and the protected constructor
 * copies them into package-private fields. Scan mode, extra level, extra offset/limit/flags and a
 * later blind purpose are set afterwards through setters. The requestor string is parsed as JSON
 * on every field lookup, and getCloudName and getCloudNameTruncated derive a cloud name from its
 * "name" field, rewriting it only when "type" is "web".
 */
package com.telsarix.enginesdk.antivirus;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SignatureRequest;

import org.json.JSONObject;

class CloudScanRequest {
    Context context;
    int cloudScanType;
    int scanExtraLevel = 0;
    int scanScope;
    int scanMode;
    boolean rScan;
    boolean cloudExtraOn;
    Handler handler;
    String originalRequestor = null;
    int extraOffset = 0;
    int extraLimit = 0;
    int extraFlags = 0;
    /**
     * Stored as 1 or 0 rather than a boolean; the constructor maps the builder's flag, and
     * isRescanCloud tests for 1.
     */
    int rescanCloud = 1;
    int blindPurpose = 1;

    /**
     * scanMode, scanExtraLevel and the extra* fields are not read from the builder, so they keep
     * their defaults until the setters run.
     */
    protected CloudScanRequest(Builder builder) {
        scanScope = builder.getScanScope();
        context = builder.getContext();
        rScan = builder.isRScan();
        cloudScanType = builder.getCloudScanType();
        cloudExtraOn = builder.isCloudExtraOn();
        handler = builder.getHandler();
        originalRequestor = builder.getOriginalRequestor();
        rescanCloud = builder.isRescanCloud() ? 1 : 0;
        blindPurpose = builder.blindPurpose;
    }

    public int getBlindPurpose() {
        return blindPurpose;
    }

    public boolean isCloudExtraOn() {
        return cloudExtraOn;
    }

    public int getCloudScanType() {
        return cloudScanType;
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }

    public String getOriginalRequestor() {
        return originalRequestor;
    }

    /**
     * Parses originalRequestor again on every call. A null requestor returns null without logging.
     * Text that is not a JSON object, or a missing key, is logged and also gives null.
     */
    public String getOriginalRequestorField(String jsonName) {
        if (this.originalRequestor == null) return null;

        try {
            JSONObject json = new JSONObject(this.originalRequestor);
            return json.getString(jsonName);
        } catch (Throwable th) {
            SDKLogger.writeLogEntry(CloudScanRequest.class.getSimpleName(), "Fail to parse (" + jsonName + ") originalRequestor: " + this.originalRequestor);
            return null;
        }
    }

    public String getCloudName() {
        String cname = getOriginalRequestorField("name");
        if (cname == null) return null;
        // Only a requestor whose "type" equals "web" is rewritten; any other name is returned as
        // stored.
        if (FileUtils.safeEquals(getOriginalRequestorField("type"), "web")) {
            if (cname.endsWith("/")) {
                cname = cname.substring(0, cname.length() - 1);
            }
            cname = cname.replaceFirst(":\\d+", "").replace("/", "_");
        }

        return cname;
    }

    /**
     * Applies the same web rewrite as getCloudName, then cuts the name to maxLen characters. Web
     * names keep the head and other names keep the tail, so "abcdef" with maxLen 4 gives "abcd"
     * for web and "cdef" otherwise. A negative maxLen makes substring throw.
     */
    public String getCloudNameTruncated(int maxLen) {
        String cname = getOriginalRequestorField("name");
        if (cname == null) return null;
        if (FileUtils.safeEquals(getOriginalRequestorField("type"), "web")) {
            if (cname.endsWith("/")) {
                cname = cname.substring(0, cname.length() - 1);
            }
            cname = cname.replaceFirst(":\\d+", "").replace("/", "_");

            if (cname.length() > maxLen) {
                cname = cname.substring(0, maxLen);
            }
        } else if (cname.length() > maxLen) {
            cname = cname.substring(cname.length() - maxLen);
        }

        return cname;
    }

    public int getScanScope() {
        return scanScope;
    }

    public int getScanMode() {
        return scanMode;
    }

    public boolean isRScan() {
        return rScan;
    }

    public boolean isRescanCloud() {
        return rescanCloud == 1;
    }

    /**
     * Offset and limit are kept only when a SignatureRequest is given and its isFlag() is true;
     * otherwise both reset to 0. flags is stored in every case.
     */
    public void setExtra(
            SignatureRequest signatureRequest,
            int offset, int limit, int flags)
    {
        if (null == signatureRequest || !signatureRequest.isFlag()) {
            extraOffset = 0;
            extraLimit = 0;
        } else {
            extraOffset = offset;
            extraLimit = limit;
        }
        extraFlags = flags;
    }

    public void setBlindPurpose(int purpose)
    {
        blindPurpose = purpose;
    }

    public void setScanExtraLevel(int extraLevel) {
        scanExtraLevel = extraLevel;
    }

    /**
     * The 0 to 2 range is only a lint annotation; the value is stored without a runtime check.
     */
    public void setScanMode(@IntRange(from = 0L, to = 2L) int mode) {
        this.scanMode = mode;
    }

    @Override
    public String toString() {
        String str =  "cloud scan type: " + cloudScanType + ", "
                + "scan scope: " + scanScope + ", "
                + "r-scan: " + rScan + ", "
                + "cloud extra on: " + cloudExtraOn + ", "
                + "rescan cloud : " + rescanCloud + ", "
                + "blindPurpose : " + blindPurpose + ", "
                + "original requestor : " + originalRequestor
                ;

        return str;
    }

    protected static abstract class Builder {
        private Context context;
        private int scanScope = 1;
        private int cloudScanType = 0;
        private boolean rScan = false;
        private boolean cloudExtraOn = false;
        private Handler handler = null;
        private String originalRequestor = null;
        private int blindPurpose = 1;
        private boolean rescanCloud = true;

        protected Builder(@NonNull Context context) {
            this.context = context;
        }

        public boolean isCloudExtraOn() {
            return cloudExtraOn;
        }

        public int getCloudScanType() {
            return cloudScanType;
        }

        public Context getContext() {
            return context;
        }

        public Handler getHandler() {
            return handler;
        }

        public String getOriginalRequestor() {
            return originalRequestor;
        }

        public boolean isRescanCloud() { return rescanCloud; }

        public int getScanScope() {
            return scanScope;
        }

        public boolean isRScan() {
            return rScan;
        }

        public Builder setBlindPurpose(@IntRange(from = 1L, to = 2L) int blindPurpose) {
            this.blindPurpose = blindPurpose;
            return this;
        }

        public Builder setCloudExtraOn(boolean cloudExtraOn) {
            this.cloudExtraOn = cloudExtraOn;
            return this;
        }

        public Builder setCloudScanType(int cloudScanType) {
            this.cloudScanType = cloudScanType;
            return this;
        }

        public Builder setHandler(@Nullable Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setOriginalRequestor(String originalRequestor) {
            this.originalRequestor = originalRequestor;
            return this;
        }

        public Builder setRScan(boolean rScan) {
            this.rScan = rScan;
            return this;
        }

        public Builder setRescanCloud(boolean rescanCloud) {
            this.rescanCloud = rescanCloud;
            return this;
        }

        public Builder setScanScope(@IntRange(from = 1L, to = 3L) int scanScope) {
            this.scanScope = scanScope;
            return this;
        }

        /**
         * Declared to throw IllegalStateException, so each subclass decides which collected values
         * are invalid.
         */
        public abstract CloudScanRequest build() throws IllegalStateException;
    }

    /**
     * Leaves every field at its declared default: rescanCloud and blindPurpose 1, the rest zero,
     * false or null.
     */
    CloudScanRequest() {}
}
