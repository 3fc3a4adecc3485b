package com.telsarix.enginesdk;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

/**
 * The TdsManager class manages the TDS configuration.
 * TDSManager verifies the integrity of the tds.ini file and updates its settings.
 */
class TdsManager {

    /**
     * Tag used when writing logs via SDKLogger.
     */
    private final static String TAG = "TDSManager";

    /**
     * Key name for reading the activation state from the INI-format data read from tds.ini.
     */
    private final static String ACTIVATION_KEY = "activation";

    /**
     * Integer value for the activation state read from tds.ini.
     */
    private final static int ACTIVATED_VALUE = 1;

    /**
     * Key name for reading the ratio value from the INI-format data read from tds.ini.
     */
    private final static String RATIO_KEY = "ratio";

    /**
     * Name of the INI file containing TDS configuration data. (tds.ini)
     */
    private final static String INI_FILE_NAME = "tds.ini";

    /**
     * Name of the certificate file used to verify the INI file. (tdscer)
     */
    private final static String CER_FILE_NAME = "tdscer";

    /**
     * Asset path where the CER file resides within the APK.
     */
    private final static String CER_ASSET_PATH = BaseEngine.ENGINE_DIR + CER_FILE_NAME;

    /**
     * Asset path where the INI file resides within the APK.
     */
    private final static String INI_ASSET_PATH = BaseEngine.ENGINE_DIR + INI_FILE_NAME;

    /**
     * Maximum allowed ratio value.
     */
    private static final int MAX_RATIO = 1000;

    /**
     * Boolean flag indicating whether TDS Manager is enabled.
     */
    private static final boolean ENABLED = true;

    /**
     * Singleton instance of TDSManager.
     */
    private static volatile TdsManager instance;

    /**
     * Providing the singleton instance of TdsManager.
     * @return TdsManager singleton instance
     */
    static TdsManager getInstance() { return instance; }

    /**
     * The application package name.
     */
    private static String packageName;

    /**
     * TDS Adopter percentage value.
     */
    private int ratio;

    /**
     * Activation state read from tds.ini.
     */
    private boolean activated;

    /**
     * Boolean flag indicating whether TDS is enabled or not.
     */
    private boolean available;

    /**
     * Instance of SDK verification by using a digital signature.
     */
    private SDKVerify verifier;

    /**
     * Instance for parsing the INI file format.
     */
    private IniParser iniParser;

    /**
     * TDS INI file path.
     */
    private String iniPath;

    /**
     * TDS CER file path.
     */
    private String cerPath;

    /**
     * Private constructor of TdsManager.
     * Copies the TDS assets if needed, then reads and verifies the INI-format data from tds.ini.
     * @param context Application context
     * @throws SDKVerify.IntegrityException Thrown when integrity verification of the tds.ini file fails
     * @throws IOException Thrown when copying the INI or CER file fails or the INI data is invalid
     */
    private TdsManager(Context context) throws SDKVerify.IntegrityException, IOException {

        ratio = 0;
        activated = false;
        available = false;
        verifier = new SDKVerify();
        iniParser = new IniParser();

        try {
            // The files root directory is concatenated directly with the file name, so that path
            // is expected to end with a separator.
            iniPath = BaseEngine.getFilesRootDir(context) + INI_FILE_NAME;
            cerPath = BaseEngine.getFilesRootDir(context) + CER_FILE_NAME;

            // Assets must be synced before loading, because loadConfig verifies whatever files are
            // on disk at iniPath and cerPath.
            syncAssets(context);

            loadConfig();
        } catch (Throwable err) {
            SDKLogger.writeLogEntry(TAG, INI_FILE_NAME + " error, " + err.toString());
            reset();
            throw err;
        }
    }

    /**
     * Resets the internal TdsManager references and status.
     * Explicitly sets them to null or false, and releases the TDS INI file path.
     * This ensures proper cleanup in case of an error.
     */
    private void reset() {
        verifier = null;
        iniParser = null;
        ratio = 0;
        activated = false;
        iniPath = null;
        available = false;
    }

    /**
     * TdsManager must be initialized with an engine. This method performs initial setup with the engine's Context.
     * This method is thread-safe. If this method is called additional times after instantiation, it does nothing.
     *
     * @param engine The engine providing the application Context
     * @throws IllegalArgumentException Thrown if the argument is null
     * @throws SDKVerify.IntegrityException Thrown when integrity verification for TDS-related files fails
     * @throws IOException Thrown when required TDS-related files cannot be copied
     */
    static void init(BaseEngine engine) throws SDKVerify.IntegrityException, IOException {
        if (engine == null)
            throw new IllegalArgumentException("context cannot be null");

        // Double-checked locking; instance is volatile, so a thread that sees it non-null also
        // sees its constructed fields.
        if (instance == null) {
            synchronized (TdsManager.class) {

                if (instance == null) {
                    Context context = engine.getContext();
                    // packageName is static and set before construction, because loadConfig looks
                    // up the section for this package by that name.
                    packageName = context.getPackageName();
                    instance = new TdsManager(context);
                }
            }
        }
    }

    /**
     * Extracts TDS-related setting values and applies them.
     * Synchronized to ensure thread-safety when this method is called by refresh()
     * from a Thread different from the one that invoked the private constructor of TdsManager.
     *
     * @throws SDKVerify.IntegrityException Thrown when integrity verification for the INI file fails
     * @throws IOException Thrown when the INI data format or the ratio value is invalid
     */
    private synchronized void loadConfig() throws SDKVerify.IntegrityException, IOException {
        // Verification comes first, so nothing from an unverified file is parsed or applied.
        if (!verifier.verifyFiles(new String[] {iniPath, cerPath})) {
            throw new SDKVerify.IntegrityException(INI_FILE_NAME + " integrity check has failed.");
        }
        // Only the bytes before the signature offset are parsed; an offset of zero means there is
        // no content ahead of the signature and is rejected.
        int tdsSignatureOffset = verifier.findSignatureOffset(iniPath);
        if (tdsSignatureOffset <= 0)
            throw new SDKVerify.IntegrityException("cannot find signature " + INI_FILE_NAME + " or empty contents.");

        HashMap<String, Properties> decodedValue = iniParser.parseFileHead(iniPath, tdsSignatureOffset);

        if (decodedValue != null) {
            // ratio parsing
            if (decodedValue.containsKey(packageName)) {
                Properties props = decodedValue.get(packageName);
                // A missing activation key makes getProperty return null and the trim throws,
                // which fails the whole load.
                this.activated = (Integer.parseInt(props.getProperty(ACTIVATION_KEY).trim()) == ACTIVATED_VALUE);

                if (activated) {
                    // Unlike activation, the ratio value is not trimmed, so surrounding spaces
                    // make parseInt throw.
                    this.ratio = Integer.parseInt(props.getProperty(RATIO_KEY));
                    if (this.ratio < 0 || this.ratio > MAX_RATIO) {
                        // The ratio is cleared before throwing so a rejected value never stays in
                        // effect, while activated may remain true.
                        this.ratio = 0;
                        throw new InvalidPropertiesFormatException("Invalid " + INI_FILE_NAME + " - Invalid ratio value.");
                    }
                } else {
                    this.ratio = 0;
                }
            } else {
                // if there is no data for this package, it applies to all applications.
                // set ratio to the maximum (enabled)
                this.activated = true;
                // A file with no section for this package enables every install, the same as ratio
                // MAX_RATIO.
                this.ratio = 1000;
            }
        } else {
            throw new InvalidPropertiesFormatException("Invalid " + INI_FILE_NAME + " data format.");
        }
    }

    /**
     * Copies the INI and CER assets from the APK to local storage if the asset files are newer.
     * @param context The application Context
     * @throws IOException Thrown when copying the INI or CER file fails
     */
    private void syncAssets(Context context) throws IOException {
        // ini file
        File iniFile = new File(iniPath);
        long now = iniFile.lastModified();
        long expected = EngineAssetMetadata.getLastModified(INI_ASSET_PATH);
        // A missing local file has lastModified 0, so any positive asset timestamp triggers a
        // copy; an equal or newer local file is kept.
        if (expected > now) {
            iniFile.delete();
            // The asset timestamp is passed along so the copy can carry it, which keeps the next
            // comparison from copying again.
            if(FileUtils.copyAsset(context, INI_ASSET_PATH, iniPath, expected) != 0) {
                throw new IOException("Cannot copy " + INI_FILE_NAME + " from assets.");
            }
        }

        // cer file
        File cerFile = new File(cerPath);
        now = cerFile.lastModified();
        expected = EngineAssetMetadata.getLastModified(CER_ASSET_PATH);
        if (expected > now) {
            cerFile.delete();
            if (FileUtils.copyAsset(context,
                    CER_ASSET_PATH,
                    cerPath, expected) != 0) {
                throw new IOException("Cannot copy " + CER_FILE_NAME + " from assets.");
            }
        }
    }

    /**
     * Updates the applicability of TDS.
     * Makes a decision based on the currently set TDS application ratio in relation to 1000.
     * For ratios between 0 and 1000, an adopter id is derived from the Android ID and the current time,
     * so this decision is inherently probabilistic and there may be cases where it is not applied.
     */
    void updateAvailability() {
        try {
            // 100%
            if (ratio == MAX_RATIO)
                available =  true;
                // 0%
            else if (ratio == 0) {
                available =  false;
            }
            else {
                long time = System.currentTimeMillis();

                String androidId = EngineMetadata.getMetadataString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);
                if (androidId != null) {
                    // The first two characters of the Android ID are skipped and the rest is read
                    // as hex; longValue keeps only the low 64 bits.
                    BigInteger hex = new BigInteger(androidId.substring(2), 16);
                    // The remainder can be negative, so abs keeps it in 0..999; with ratio 250,
                    // ids 0..249 adopt, about 25% of calls.
                    long value = Math.abs((time + hex.longValue()) % MAX_RATIO);
                    // The time component means repeated calls on one device can give different
                    // answers.
                    if (value < this.ratio) {
                        SDKLogger.writeLogEntry(TAG, "TDS Adopter percentage: " + this.ratio + ", adopter id: " + value);
                        available = true;
                    } else {
                        available = false;
                    }
                } else {
                    available = false;
                }
            }
        } catch (Throwable e) {
            SDKLogger.writeLogEntry(TAG, "Failed to TDS Availability function, Throwable: " + e.toString());
            // The failure is logged and rethrown, leaving available at its previous value.
            throw e;
        }
    }

    /**
     * Called when TdsManager is no longer in use.
     * Calls reset() to initialize the internal TdsManager references and status.
     * Sets the singleton instance to null.
     * Synchronized to ensure thread safety.
     */
    void destroy() {
        // Locking on the class matches init, so destroy and a concurrent init cannot interleave.
        synchronized (TdsManager.class) {
            reset();
            instance = null;
        }
    }

    /**
     * Returns the current availability status of TDS.
     * @return true if TDS usage is permitted for this app; false otherwise
     */
    boolean isAvailable() {
        return this.available;
    }

    /**
     * Reads the INI file and CER files again,
     * performs all related operations similarly to the initial load, and updates the application status.
     * Returns the result of load/update operation.
     * @return 0 on success, or -1 on failure.
     */
    int refresh() {
        // Any failure, including a parse or integrity error, is reported as -1; a failed load may
        // already have changed activated or ratio.
        try {
            loadConfig();
            updateAvailability();

        } catch(Throwable e) {
            return -1;
        }

        return 0;
    }
}
