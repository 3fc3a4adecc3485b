package com.telsarix.enginesdk;

import android.content.Context;

import com.telsarix.enginesdk.antivirus.EngineManagerWrapper;

import com.telsarix.enginesdk.up.UpdateAsyncTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashSet;

/**
 * Test helper: starts the SDK as SDKManager.initialize does, but begins behind the licence check
 * (the engine stand-in refuses every licence). Where the check would pass, this stores what a
 * passed check leaves: the updater engine created and loaded, the licence key kept, the operation
 * flags in the OperationFlagStore, then the root-check, TDS, policy and AV parts and the
 * SDKManager instance, so that a later SDKManager.initialize returns at once. An update reloads
 * the updater and checks the licence again (UpdateAsyncTask.runUpdate); the test stands behind
 * that check too: the update task's wrapper, once the task registers for connectivity changes,
 * answers the licence kept here as a passed check does.
 */
public final class LicensedSdk {
    static final String LICENSE = "TEST-LICENSE";

    private LicensedSdk() {
    }

    /** Behind the check with the operation flags the engine's licence data gives. */
    public static void start(Context context) throws Exception {
        start(context, -1);
    }

    /** Behind the check with the given operation flags (-1: those of the engine's licence data). */
    public static synchronized void start(Context context, int operationFlags) throws Exception {
        if (get(SDKManager.class, "instance") != null) {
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

        startUpdater(app, operationFlags);
        if (!(get(ConnectivityChangeReceiver.class, "listeners") instanceof UpdateTasksBehindTheCheck)) {
            set(ConnectivityChangeReceiver.class, "listeners", new UpdateTasksBehindTheCheck());
        }
        RootCheckEngine.initialize(app);
        TdsManager.init(RootCheckEngine.getInstance());
        PolicyManager.init(app);
        AvEngine.createInstance(app);
        ConnectivityChangeReceiver.register(app);

        Constructor<SDKManager> c = SDKManager.class.getDeclaredConstructor(Context.class);
        c.setAccessible(true);
        set(SDKManager.class, "instance", c.newInstance(app));
        EngineMetadata.init(app, app.getPackageName(), UpdaterEngine.getInstance().getProductCode());
    }

    /** UpdaterEngine.initializeWithLicense up to the licence check, then what a passed check leaves. */
    private static void startUpdater(Context app, int operationFlags) throws Exception {
        set(UpdaterEngine.class, "licenseKey", LICENSE);
        if (UpdaterEngine.getInstance() != null) {
            return;
        }
        Constructor<UpdaterEngine> c = UpdaterEngine.class.getDeclaredConstructor(Context.class);
        c.setAccessible(true);
        UpdaterEngine engine = c.newInstance(app);
        set(UpdaterEngine.class, "instance", engine);
        if (!new SDKVerify().verifyFiles(SDKVerify.updaterFiles)) {
            UpdaterEngine.clearInstance();
            throw new SDKVerify.IntegrityException("updater integrity check has failed.");
        }
        if (engine.initialize() < 0) {
            set(UpdaterEngine.class, "instance", null);
            throw new InstantiationException("Failed to load Updater.");
        }
        int flags = operationFlags;
        if (flags == -1) {
            flags = ((com.telsarix.enginesdk.up.EngineManagerWrapper) get(UpdaterEngine.class, "engineManager")).getLastError();
        }
        OperationFlagStore.getInstance().initFlags(app, flags);
    }

    /** The listeners of ConnectivityChangeReceiver: an update task added gets the wrapper below. */
    private static final class UpdateTasksBehindTheCheck extends HashSet<ConnectivityChangeReceiver.ConnectivityListener> {
        @Override
        public boolean add(ConnectivityChangeReceiver.ConnectivityListener listener) {
            if (listener instanceof UpdateAsyncTask) {
                try {
                    Field f = UpdateAsyncTask.class.getDeclaredField("engineManager");
                    f.setAccessible(true);
                    f.set(listener, new PassedLicenseWrapper(listener));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.add(listener);
        }
    }

    /** The updater's natives, where the licence kept here is answered as a passed check does. */
    private static final class PassedLicenseWrapper extends com.telsarix.enginesdk.up.EngineManagerWrapper {
        PassedLicenseWrapper(Object holder) {
            super(holder);
        }

        @Override
        public int setConfigPath(String license, String packageName) {
            return LICENSE.equals(license) ? 0 : super.setConfigPath(license, packageName);
        }
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
