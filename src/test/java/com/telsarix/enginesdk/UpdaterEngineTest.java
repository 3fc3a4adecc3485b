package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.telsarix.enginesdk.up.LicenseInfo2;
import com.telsarix.enginesdk.up.Requestor;
import com.telsarix.enginesdk.up.UpdateListener;
import com.telsarix.enginesdk.up.UpdateRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.logserver.LogCollectServer;

/** Engine update session, and licence authentication (refused). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdaterEngineTest {
    private Context context;
    private UpdaterEngine updater;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // as on a device, which always has one
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        LicensedSdk.start(context);
        updater = (UpdaterEngine) SDKManager.getInstance().getEngine(3);
    }

    @After
    public void tearDown() {
        SDKManager.restoreAll(context);
    }

    static class Listener implements UpdateListener {
        volatile int result = 1;
        volatile LicenseInfo2 info;

        public void onProgress(int percent, int step, int event, int a1, int a2, int a3) { }
        public void onError(int error, LicenseInfo2 r) { result = error; }
        public void onDeferred(int error, LicenseInfo2 r) { result = error; }
        public void onComplete(int r, LicenseInfo2 i) { info = i; result = r; }
    }

    private int update() throws Exception {
        Listener listener = new Listener();
        UpdateRequest request = new UpdateRequest.UpdateRequestBuilder(context).setNetworkOpt(0).build();
        int[] started = {-3};
        // -3 while the previous session's task is still being released
        AvEngineTest.await(() -> (started[0] = updater.update(request, listener)) != -3);
        assertEquals(0, started[0]);
        AvEngineTest.await(() -> listener.result != 1);
        return listener.result;
    }

    @Test
    public void updateTakesTheNewerSignatureFileFromTheFolderTheSettingNames() throws Exception {
        AvEngine av = (AvEngine) SDKManager.getInstance().getEngine(1);
        assertEquals("2026121401", av.getSignatureVersion());
        assertEquals(2, update());   // no update server set: the engine is current

        offerNewerSignatureFile();
        assertEquals(0, update());
        assertEquals("2026121501", av.getSignatureVersion());
    }

    private void offerNewerSignatureFile() throws Exception {
        File folder = new File(context.getCacheDir(), "updates");
        folder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/engine/v3mobilen.v3d");
             OutputStream out = new FileOutputStream(new File(folder, "v3mobilen.v3d"))) {
            out.write(in.readAllBytes());
        }
        write(new File(context.getFilesDir(), "telsarix/engine/SUarez/share/ds.svr"), "server=" + folder.getAbsolutePath() + "\n");
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A caller's writable storage marks the request's storage, not the early adopter opt-in. */
    @Test
    public void writableStorageIsNoEarlyAdopterOptIn() {
        UpdateRequest request = new UpdateRequest.UpdateRequestBuilder(context).setStableOpt(false).setWritableSd(true).build();
        assertFalse(request.isEarlyAdopterOpt());
        assertTrue(request.toString().contains("writable sd: true"));
    }

    /** After a failed update the mass report goes to the collect server that mmsv.ini names. */
    @Test
    public void aFailedUpdateSendsTheMassReportToTheCollectServer() throws Exception {
        LogCollectServer server = LogCollectServer.start();
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
        try {
            write(new File(BaseEngine.getFilesRootDir(context), MmsvManager.INI_NAME), "[report]\nmass=1\nserver=" + server.url() + "\n");
            MmsvManager.getInstance().reload();
            write(new File(context.getFilesDir(), "telsarix/engine/SUarez/log/mass.dat"), "mass log");
            offerNewerSignatureFile();
            // the staged copy can't be written: the update fails
            new File(context.getFilesDir(), "telsarix/engine/SUarez/down/v3mobilen.v3d").mkdirs();
            assertEquals(-1, update());

            AvEngineTest.await(() -> !server.received().isEmpty());
            LogCollectServer.Message report = server.received().get(0);
            assertEquals(5, report.type);
            assertTrue(report.name.startsWith(((8 << 16) | (((ReportRecord.Levels.LEVEL_1 | 3)) << 24) | 0xFFFF) + "_"));
            assertTrue(report.contentLength > 0);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            server.stop();
        }
    }

    @Test
    public void licenceAuthenticationIsRefused() throws Exception {
        Requestor requestor = new Requestor.Builder().setLicenseNum("TEST-LICENSE")
                .setProfileDirPath(context.getFilesDir().getAbsolutePath()).build();
        int[] code = {1};
        boolean[] active = {true};
        updater.authenticate(requestor, (ret, r, info) -> {
            code[0] = ret;
            active[0] = info.isActive();
        });
        AvEngineTest.await(() -> code[0] != 1);
        assertEquals(-1000, code[0]);
        assertFalse(active[0]);
    }

    @Test
    public void bytesInsertedBeforeTheSignatureBlockFailVerification() throws Exception {
        byte[] signed;
        try (InputStream in = getClass().getResourceAsStream("/engine/v3mobilen.v3d")) {
            signed = in.readAllBytes();
        }
        int block = 280;
        byte[] extra = "inserted".getBytes(StandardCharsets.UTF_8);
        ByteBuffer tampered = ByteBuffer.allocate(signed.length + extra.length).order(ByteOrder.LITTLE_ENDIAN);
        tampered.put(signed, 0, signed.length - block).put(extra).put(signed, signed.length - block, block);
        tampered.putInt(tampered.capacity() - 4, block + extra.length);
        File original = new File(context.getCacheDir(), "v3mobilen.v3d");
        File copy = new File(context.getCacheDir(), "tampered.v3d");
        Files.write(original.toPath(), signed);
        Files.write(copy.toPath(), tampered.array());

        assertTrue(new SDKVerify().verifyFiles(new String[] { original.getAbsolutePath() }));
        assertFalse(new SDKVerify().verifyFiles(new String[] { copy.getAbsolutePath() }));
    }
}
