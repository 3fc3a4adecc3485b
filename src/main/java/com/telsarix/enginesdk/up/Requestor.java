package com.telsarix.enginesdk.up;

import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.SDKLogger;

import java.io.File;

import org.json.JSONObject;

/**
 * This class is for the Client information.
 */
public class Requestor {

    /**
     * Default country code.
     */
    private static final int DEFAULT_COUNTRY_CODE = 82;

    /**
     * Get the country code.
     *
     * @return Country code.
     */
    public int getCountryCode() {
        return this.countryCode;
    }
    protected int countryCode;

    protected long timeOutValue;

    /**
     * Get the client ID.
     *
     * @return Client ID.
     */
    public String getLicenseNum() {
        return this.licenseNum;
    }
    protected String licenseNum;

    /**
     * Get the original requestor information in JSON form.
     *
     * @return Original requestor.
     */
    public String getOriginalRequestor() {
        return this.originalRequestor;
    }
    protected String originalRequestor = null;

    /**
     * Returns null when no JSON was set, when the text does not parse, or when the key is missing;
     * every failure is logged along with the full JSON.
     */
    public String getRequestorValue(String key) {
        if (this.originalRequestor == null) {
            return null;
        }
        try {
            JSONObject requestorJson = new JSONObject(originalRequestor);
            return requestorJson.getString(key);
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(Requestor.class.getSimpleName(), "Fail to parse (" + key + ") originalRequestor: " + this.originalRequestor);
            return null;
        }
    }

    /**
     * Get the client name.
     *
     * This will remove the "/" from the end of the domain and remove the port number. Also, replaces "/" with "_".
     *
     * @return Client name.
     */
    public String getName() {
        String ret = getRequestorValue("name");
        if (ret == null) {
            return null;
        }
        // Only "web" requestors have their names normalized; for example "host:8080/app/" becomes
        // "host_app".
        if (FileUtils.safeEquals(getRequestorValue("type"), "web")) {
            if (ret.endsWith("/")) {
                ret = ret.substring(0, ret.length() - 1);
            }
            // Only the first ":digits" is removed, which is meant to be the port; it runs after
            // the trailing slash is removed so that slash is not turned into "_".
            ret = ret.replaceFirst(":\\d+", "");
            return ret.replace("/", "_");
        }
        return ret;
    }

    /**
     * Web names are shortened from the front and other names keep their last maxLength characters.
     * A negative maxLength makes substring throw.
     */
    public String getShortName(int maxLength) {
        String ret = getRequestorValue("name");
        if (ret == null) {
            return null;
        }
        if (FileUtils.safeEquals(getRequestorValue("type"), "web")) {
            if (ret.endsWith("/")) {
                ret = ret.substring(0, ret.length() - 1);
            }
            ret = ret.replaceFirst(":\\d+", "");
            ret = ret.replace("/", "_");
            if (ret.length() >  maxLength) {
                ret = ret.substring(0, maxLength);
            }
        } else {
            if (ret.length() > maxLength) {
                ret = ret.substring((ret.length() - maxLength));
            }
        }
        return ret;
    }

    /**
     * Filled at construction through a native call, so building a Requestor loads the
     * EngineManager library.
     */
    protected String abi = EngineManagerWrapper.getEngineVersion();

    /**
     * Get the path to profile files.
     *
     * @return Profile directory path.
     */
    public String getProfileDirPath() {
        return this.profileDirPath;
    }

    /**
     * Get the time out value.
     *
     * @return Time out value.
     */
    public long getTimeOutValue() {
        return this.timeOutValue;
    }
    protected String profileDirPath;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", licenseNum: ").append(licenseNum);
        sb.append(", profileDirPath: ").append(profileDirPath);
        sb.append(", timeOutValue: ").append(timeOutValue);
        sb.append(", countryCode: ").append(countryCode);
        sb.append(", abi: ").append(abi);
        sb.append(", originalRequestor: ").append(originalRequestor);
        return sb.toString();
    }

    /**
     * Package-private no-argument constructor that skips every check done in build().
     */
    Requestor () { }

    private Requestor(Builder builder) {
        this.licenseNum = builder.licenseNum;
        this.profileDirPath = builder.profileDirPath;
        this.timeOutValue = builder.timeOutValue;
        this.countryCode = builder.countryCode;
        this.originalRequestor = builder.originalRequestor;
    }

    /**
     * Builder class for Requestor class. <br>
     * In order to create the instance of {@link Requestor},
     * a license number and a writable file path to find the profiles are mandatory.
     */
    public static class Builder {
        String licenseNum = null;
        String profileDirPath = null;
        long timeOutValue = 0L;
        int countryCode = DEFAULT_COUNTRY_CODE;
        String originalRequestor = null;

        /**
         * Builds the Requestor instance.
         * Checks the license number, the time out value and the path to the profile.
         *
         * @return The Requestor instance.
         * @throws IllegalArgumentException The license number is missing, the time out value is less than 0 or the designated path is invalid
         */
        public Requestor build() throws IllegalArgumentException {
            if (licenseNum == null) {
                throw new IllegalArgumentException("Invalid licenseNum");
            }
            if (profileDirPath == null) {
                throw new IllegalArgumentException("Invalid profileDirPath");
            }
            // Zero is accepted and is also the default.
            if (timeOutValue < 0) {
                throw new IllegalArgumentException("Invalid timeOutValue");
            }
            // The directory must exist and be writable at build time; later permission changes are
            // not detected.
            if (!new File(profileDirPath).canWrite()) {
                throw new IllegalArgumentException("Invalid profileDirPath(do not access \"" + profileDirPath + "\")");
            }

            return new Requestor(this);
        }

        /**
         * Set the country code. The default is 82.
         *
         * @param countryCode Country code to be set.
         * @return Builder instance.
         */
        public Builder setCountryCode(int countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * Set the client ID.
         *
         * @param licenseNum Client ID to be set.
         * @return Builder instance.
         */
        public Builder setLicenseNum(String licenseNum) {
            this.licenseNum = licenseNum;
            return this;
        }

        /**
         * Set the original requestor.
         *
         * @param originalRequestor Requestor information in JSON form
         * @return Builder instance.
         */
        public Builder setOriginalRequestor(String originalRequestor) {
            this.originalRequestor = originalRequestor;
            return this;
        }

        /**
         * Set the path to profile files.
         *
         * @param path Profile directory path to be set.
         * @return Builder instance.
         */
        public Builder setProfileDirPath(String path) {
            this.profileDirPath = path;
            return this;
        }

        /**
         * Set the time out value.
         *
         * @param timeOutValue Time out value to be set.
         * @return Builder instance.
         */
        public Builder setTimeOutValue(long timeOutValue) {
            this.timeOutValue = timeOutValue;
            return this;
        }
    }
}
