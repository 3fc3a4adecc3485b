package com.telsarix.enginesdk;

import android.content.Context;

import com.telsarix.enginesdk.antivirus.EngineManagerWrapper;
import com.telsarix.enginesdk.antivirus.ListScanElement;
import com.telsarix.enginesdk.antivirus.ListScanResult;
import com.telsarix.enginesdk.exception.PatchRequiredException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The SDK's front: starts the engines in the order they need, hands them out by id
 * (1 AvEngine, 2 RootCheckEngine, 3 UpdaterEngine), unloads and restores them, and serves the
 * report service's requests.
 */
public class SDKManager {
    private static final String TAG = "SDKManager";
    private static final String REPORT_ZIP = "report.zip";
    private static final String BLIND_LOG = "blind.log";

    private static volatile SDKManager instance;

    private final Context context;

    private SDKManager(Context context) {
        this.context = context;
    }

    /**
     * Starts the SDK once: the symbol table first (registerSymbols resets shared state), then the
     * integrity data, settings, error reports, the updater with the licence, the root-check
     * engine, TDS, the ATSC policy cache and the AV engine.
     */
    public static synchronized void initialize(Context context, String license)
            throws InstantiationException, IOException, JSONException, SDKVerify.IntegrityException,
            PatchRequiredException {
        if (instance != null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        ST.n = new String[ST.SIZE];
        SymbolIndexer.registerSymbols();
        com.telsarix.enginesdk.antivirus.SymbolRegistry.registerSymbols();
        com.telsarix.enginesdk.rc.SymbolRegistrar.registerSymbols();
        com.telsarix.enginesdk.up.SymbolRegistry.registerSymbols();

        SDKVerify.init(app, EngineManagerWrapper.getVersion());
        MmsvManager.init(app);
        AHLOHAClient.initialize(BaseEngine.getAhlohaDir(app));

        UpdaterEngine.initializeWithLicense(app, license);
        RootCheckEngine.initialize(app);
        TdsManager.init(RootCheckEngine.getInstance());
        PolicyManager.init(app);
        AvEngine.createInstance(app);
        ConnectivityChangeReceiver.register(app);

        instance = new SDKManager(app);
        EngineMetadata.init(app, app.getPackageName(), UpdaterEngine.getInstance().getProductCode());
    }

    public static SDKManager getInstance() throws IllegalStateException {
        SDKManager manager = instance;
        if (manager == null) {
            throw new IllegalStateException("SDKManager is not initialized");
        }
        return manager;
    }

    /**
     * The engine with the given id, or null when it is not loaded.
     */
    public BaseEngine getEngine(int id) throws IllegalArgumentException, PatchRequiredException {
        switch (id) {
            case 1:
                return AvEngine.getInstance();
            case 2:
                return RootCheckEngine.getInstance();
            case 3:
                return UpdaterEngine.getInstance();
            default:
                throw new IllegalArgumentException("Invalid engine id " + id);
        }
    }

    /**
     * The option element the app set, or null.
     */
    public SignatureRequest getOptionElement() {
        return SignatureRequest.instance;
    }

    /**
     * Unloads the AV, root-check and update engines on a worker thread. Returns 1 when started;
     * the listener then gets 0, or the first failing engine's result.
     */
    public int unloadAll(final ProgressListener listener) {
        return new AsyncTaskRunner().execute(null, new AsyncTaskRunner.Job() {
            @Override
            public int runJob() {
                return unloadEngines();
            }

            @Override
            public void onResult(int ret) {
                listener.onProgress(ret);
            }
        }, null);
    }

    private static synchronized int unloadEngines() {
        int ret = 0;
        BaseEngine[] engines = {AvEngine.getInstance(), RootCheckEngine.getInstance(), UpdaterEngine.getInstance()};
        for (BaseEngine engine : engines) {
            if (engine == null) continue;
            int r = engine.prepare();
            if (r < 0 && ret == 0) {
                ret = r;
            }
        }
        if (ret == 0 && instance != null) {
            ConnectivityChangeReceiver.unregister(instance.context);
            AHLOHAClient.shutdown();
            instance = null;
        }
        return ret;
    }

    /**
     * Unloads what is loaded and removes the installed engine files, so that the next
     * initialize installs them again from the app's assets. Returns 0, or -1.
     */
    public static int restoreAll(Context context) {
        if (instance != null && unloadEngines() != 0) {
            return -1;
        }
        File engineDir = new File(BaseEngine.getFilesRootDir(context));
        if (engineDir.exists() && !FileUtils.deleteRecursively(engineDir)) {
            return -1;
        }
        return 0;
    }

    /**
     * Called with the result of a list scan that asked for the blind log: the MDTI findings go
     * to the log server.
     */
    public void onListScanResult(ListScanElement element, ListScanResult result) {
        if (result == null) return;
        JSONObject mdti = result.buildMdtiJson();
        if (mdti == null) return;
        int ret = new SuarezLogClient(context).sendLogInBackground(mdti.toString().getBytes(StandardCharsets.UTF_8), BLIND_LOG);
        SDKLogger.writeLogEntry(TAG, "blind log sent: " + ret);
    }

    /**
     * The AV engine's version, e.g. "1.0.0.1 (Build 3)", or null while it is not loaded.
     */
    static String getEngineVersion() {
        AvEngine engine = AvEngine.getInstance();
        return engine == null ? null : engine.getEngineVersion();
    }

    /**
     * Before an update: the marker of a finished download is removed.
     */
    static void prepareUpdate(Context context) {
        File marker = new File(BaseEngine.getSuarezDir(context), ".su.down");
        if (marker.exists() && !marker.delete()) {
            SDKLogger.writeLogEntry(TAG, "cannot remove " + marker);
        }
    }

    /**
     * Before the process ends on the report service's request: the engines are unloaded.
     */
    static void prepareTerminate(Context context) {
        if (instance != null) {
            unloadEngines();
        }
    }

    /**
     * Reads the settings and engine versions again.
     */
    static void refreshState(Context context) {
        MmsvManager manager = MmsvManager.getInstance();
        if (manager != null) {
            manager.reload();
        }
        EngineVersions.updateEngineInfo();
    }

    /**
     * The device and app report for the report service, or null before initialize.
     */
    static String buildReport() {
        SDKManager manager = instance;
        return manager == null ? null : DeviceInfo.buildDeviceReport(manager.context);
    }

    /**
     * 0 when a report can be made, -17 before initialize.
     */
    static int checkReportReady(Context context) {
        return instance == null ? -17 : 0;
    }

    /**
     * Makes the diagnostic zip and hands it on: mode 1 takes the whole engine folder, mode 0
     * only its logs.
     */
    static int requestReport(Context context, ReportData extra, int mode) {
        AttachmentMaker maker = new AttachmentMaker(context, BaseEngine.getAhlohaDir(context) + REPORT_ZIP);
        if (mode == 1) {
            return maker.createDefaultArchive();
        }
        ArrayList<String> logs = new ArrayList<>();
        logs.add(BaseEngine.getLogDir(context));
        return maker.createArchive(logs);
    }
}
