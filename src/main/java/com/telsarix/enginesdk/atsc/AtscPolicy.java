package com.telsarix.enginesdk.atsc;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.SDKLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtscPolicy {
    private final JSONObject json;
    private final String target;
    private final int serviceNumber;
    private final String[] exceptions;
    private final String[] rcRemoteExceptions;
    private final int categoryFlag;

    private static final String TAG = "a";

    private static class JsonKeys {
        static final String SERVICE_NUMBER = "serviceNumber";
        static final String EXCEPTIONS = "exceptions";
        static final String RC_REMOTE_EXCEPTIONS = "rcRemoteExceptions";
        static final String PACKAGE_NAME = "packageName";
        static final String REGISTRATION_DATE = "registrationDate";
        static final String SERVICE_ITEMS = "serviceItems";
        static final String FORCE_CALL = "forceCall";
        static final String REMOTE_CONTROL = "remoteControl";
        static final String ROOTING = "rooting";
        static final String UNIDENTIFIED_INSTALLER = "unIdentifiedInstaller";
        static final String SPECIAL_PERMISSION = "specialPermission";
        static final String PHISHING = "phishing";
        static final String TAMPERING = "tampering";
    }

    /**
     * Creates an {@link AtscPolicy} for {@code target} that contains the default policy data.
     *
     * @param target A target string that distinguishes ATSC policy.
     * @return A {@link AtscPolicy} instance containing default policy data with all categories enabled.
     */
    @NonNull
    public static AtscPolicy forTarget(@NonNull String target) {
        // The mask (1<<7)-1 is 127, with all seven category bits set, which matches the all-true
        // default service items.
        return new AtscPolicy(DefaultPolicyHolder.getDefault(), target, -1, null, null, (1<<7) - 1);
    }

    private static class DefaultPolicyHolder {
        private static JSONObject instance;

        /**
         * Synchronized so the shared default object is built once; on failure it stays null and
         * the next call tries again.
         */
        static synchronized JSONObject getDefault() {
            if (instance == null) {
                try {
                    instance = new JSONObject();
                    JSONObject serviceItems = new JSONObject();

                    instance.put(JsonKeys.SERVICE_NUMBER, -1);
                    // Putting a null value removes the key in org.json, so the default holds no
                    // exceptions entries.
                    instance.put(JsonKeys.EXCEPTIONS, null);
                    instance.put(JsonKeys.RC_REMOTE_EXCEPTIONS, null);

                    serviceItems.put(JsonKeys.FORCE_CALL, true);
                    serviceItems.put(JsonKeys.REMOTE_CONTROL, true);
                    serviceItems.put(JsonKeys.ROOTING, true);
                    serviceItems.put(JsonKeys.UNIDENTIFIED_INSTALLER, true);
                    serviceItems.put(JsonKeys.SPECIAL_PERMISSION, true);
                    serviceItems.put(JsonKeys.PHISHING, true);
                    serviceItems.put(JsonKeys.TAMPERING, true);

                    instance.put(JsonKeys.SERVICE_ITEMS, serviceItems);

                } catch (Throwable e) {
                    SDKLogger.writeLogEntry(TAG, "fail to create default policy json: " + e.getMessage());
                    instance = null;
                }
            }

            return instance;
        }
    }

    private AtscPolicy(@NonNull JSONObject jsonObject,
                      @NonNull String target,
                      int serviceNumber,
                       @Nullable String[] exceptions,
                       @Nullable String[] rcRemoteExceptions,
                      @IntRange(from = 0) int categoryFlag) {

        // Explicit checks are still needed because the NonNull annotations are not enforced at
        // runtime.
        if (jsonObject == null) {
            throw new IllegalArgumentException("Invalid argument : jsonObject is null");
        }

        if (target == null) {
            throw new IllegalArgumentException("Invalid argument : target is null");
        }

        this.json = jsonObject;
        this.target = target;
        this.serviceNumber = serviceNumber;
        this.exceptions = exceptions;
        this.categoryFlag = categoryFlag;
        this.rcRemoteExceptions = rcRemoteExceptions;
    }

    /**
     * Builds a policy from server JSON, where every one of the seven service item booleans is
     * required; a missing one throws JSONException.
     */
    public static AtscPolicy parse(@NonNull String target,
                                   @NonNull JSONObject jsonObject ) throws JSONException {

        AtscPolicy ret = null;

        try {
            JSONObject serviceItems = jsonObject.getJSONObject(JsonKeys.SERVICE_ITEMS);

            // Each enabled category sets one bit, in the order listed for getCategoryFlag, for
            // example force call and phishing give 1 + 32 = 33.
            int mask = 0x00000000;

            // Category 1: Force Call
            if (serviceItems.getBoolean(JsonKeys.FORCE_CALL))
                mask = mask | (1<<0); //01

            // Category2: Remote Control
            if (serviceItems.getBoolean(JsonKeys.REMOTE_CONTROL))
                mask = mask | (1<<1); // 10

            // category 3: Root checking
            if (serviceItems.getBoolean(JsonKeys.ROOTING))
                mask = mask | (1<<2); // 100

            // category 4: unidentified Installer
            if (serviceItems.getBoolean(JsonKeys.UNIDENTIFIED_INSTALLER))
                mask = mask | (1<<3); // 1000

            // category 5 : Special permissions
            if (serviceItems.getBoolean(JsonKeys.SPECIAL_PERMISSION))
                mask = mask | (1<<4); // 1 0000

            // category 6 : Phishing

            if (serviceItems.getBoolean(JsonKeys.PHISHING))
                mask = mask | (1<<5); // 10 0000

            // category 7 : Tampering

            if (serviceItems.getBoolean(JsonKeys.TAMPERING))
                mask = mask | (1<<6); // 100 0000

            String[] exceptions = null;
            // An exceptions key that is present but empty yields an empty array, whereas
            // rcRemoteExceptions yields null in that case.
            if (jsonObject.has(JsonKeys.EXCEPTIONS)) {
                JSONArray jsonExceptions = jsonObject.getJSONArray(JsonKeys.EXCEPTIONS);
                exceptions = new String[jsonExceptions.length()];
                for (int i = 0; i < jsonExceptions.length(); i++) {
                    // Every entry must be an object with a packageName; names are trimmed before
                    // they are stored.
                    exceptions[i] = jsonExceptions.getJSONObject(i).getString(JsonKeys.PACKAGE_NAME).trim();
                }
            }

            String[] rcRemoteExceptions = null;
            if (jsonObject.has(JsonKeys.RC_REMOTE_EXCEPTIONS)) {
                JSONArray jsonRcRemoteExceptions = jsonObject.getJSONArray(JsonKeys.RC_REMOTE_EXCEPTIONS);

                if (jsonRcRemoteExceptions.length() != 0) {
                    rcRemoteExceptions = new String[jsonRcRemoteExceptions.length()];
                    for (int i = 0; i < jsonRcRemoteExceptions.length(); i++) {
                        rcRemoteExceptions[i] = jsonRcRemoteExceptions.getJSONObject(i).getString(JsonKeys.PACKAGE_NAME).trim();
                    }
                }
            }

            // serviceNumber is required here, though forTarget uses -1 without it.
            ret = new AtscPolicy(jsonObject,
                    target,
                    jsonObject.getInt(JsonKeys.SERVICE_NUMBER),
                    exceptions,
                    rcRemoteExceptions,
                    mask);

        } catch (Throwable e) {
            SDKLogger.writeLogEntry(TAG, "fail to parse Policy JSON: " + e.toString());
            // Parsing failures are logged and then rethrown to the caller.
            throw e;
        }

        return ret;
    }

    /**
     * Returns a bitmask of the categories enabled in the policy for the configured {@code target}.
     * <p>
     * Bit positions in the returned flag:
     * <ul>
     *   <li>1st bit [ 1 ] - Force call detection</li>
     *   <li>2nd bit [ 2 ] - Remote control detection</li>
     *   <li>3rd bit [ 4 ] - Root detection</li>
     *   <li>4th bit [ 8 ] - Unidentified install detection</li>
     *   <li>5th bit [ 16 ] - Special permission detection</li>
     *   <li>6th bit [ 32 ] - Phishing detection</li>
     *   <li>7th bit [ 64 ] - Tampering detection</li>
     * </ul>
     * <p>
     * There is a static method that provides a default instance for all category permissions.
     * For details, see {@link #forTarget(String)}.
     *
     * @return Bitmask representing the enabled categories
     */
    public int getCategoryFlag() {
        return this.categoryFlag;
    }

    /**
     * Returns whether all bits of the given {@code category} are set in the policy.
     *
     * @param category A bitmask representing categories within the policy configuration.
     * @return A {@code boolean} value indicating whether the policy contains {@code category}.
     */
    public boolean hasCategory(@IntRange(from = 0, to = ((1<<7)-1)) int category) {
        // Asking for several bits returns true only when all of them are set, and a category of 0
        // always returns true.
        return (this.categoryFlag & category) == category;
    }

    /**
     * Returns the package names from {@code exceptions},
     * {@code null} if the exception list is absent.
     * @return An array of {@link String} which contains package names.
     */
    public String[] getExceptions() {
        return this.exceptions;
    }

    /**
     * Returns the package names from {@code rcRemoteExceptions},
     * {@code null} if the exception list is absent or empty.
     * @return An array of {@link String} which contains package names.
     */
    public String[] getRcRemoteExceptions(){
        return this.rcRemoteExceptions;
    }

    /**
     * This is the source JSON; the default policy returns the shared default object.
     */
    public JSONObject getJson () {
        return this.json;
    }

    public int getServiceNumber() {
        return this.serviceNumber;
    }

    public String getTarget() {
        return this.target;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        builder.append("ATSCPolicy ");
        builder.append("\ntarget: " + this.target + ", ");
        builder.append("\nserviceNumber: " + this.serviceNumber + ", ");
        builder.append("\ncategoryFlag: " + this.categoryFlag + ", ");

        builder.append("\nexceptions: ");
        if (this.exceptions != null) {
            for( String e : this.exceptions) {
                builder.append( e + ", ");
            }
        } else {
            builder.append("null");
        }

        builder.append("\nrcRemoteExceptions: ");
        if (this.rcRemoteExceptions != null) {
            for( String e : this.rcRemoteExceptions) {
                builder.append( e + ", ");
            }
        } else {
            builder.append("null");
        }

        return builder.toString();
    }
}
