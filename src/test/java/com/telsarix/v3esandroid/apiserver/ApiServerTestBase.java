package com.telsarix.v3esandroid.apiserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubs.apiserver.ApiReplacementServer;

/**
 * Starts the replacement API server and points the app at it the way the app finds its server:
 * the remote config value this device last fetched (QA server type 100, the default); the tests
 * fetch nothing themselves.
 */
public abstract class ApiServerTestBase {
    protected ApiReplacementServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = ApiReplacementServer.start();
        app = RuntimeEnvironment.getApplication();
        File values = File.createTempFile("remote-config", ".properties");
        values.deleteOnExit();
        try (FileWriter out = new FileWriter(values)) {
            out.write("v3es_android_apiserver_url=" + server.url() + "\n");
        }
        System.setProperty(FirebaseRemoteConfig.LOCAL_VALUES_PROPERTY, values.getPath());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(FirebaseRemoteConfig.LOCAL_VALUES_PROPERTY);
    }

    /** Stores the sequences and install key a registration would have left. */
    protected void registered(String installKey) {
        SettingManager settings = new SettingManager(app);
        settings.putString("preference_cust_seq", "11");
        settings.putString("preference_device_seq", "22");
        settings.putString("preference_client_seq", "33");
        settings.putString("preference_install_key", installKey);
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
