package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.telsarix.enginesdk.antivirus.FileScanCallback;
import com.telsarix.enginesdk.antivirus.ListScanCallback;
import com.telsarix.enginesdk.antivirus.ListScanElement;
import com.telsarix.enginesdk.antivirus.ListScanResult;
import com.telsarix.enginesdk.antivirus.ScanDetection;
import com.telsarix.enginesdk.antivirus.ScanTarget;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** AV engine load/unload, list scan with cancel, single scan. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AvEngineTest {
    private Context context;
    private AvEngine engine;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LicensedSdk.start(context);
        engine = (AvEngine) SDKManager.getInstance().getEngine(1);
    }

    @After
    public void tearDown() {
        SDKManager.restoreAll(context);
    }

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Installs a package whose APK is the given file. */
    private File install(String pkg, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(info);
        return apk;
    }

    private File resource(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = getClass().getResourceAsStream("/engine/" + name); OutputStream out = new FileOutputStream(file)) {
            out.write(in.readAllBytes());
        }
        return file;
    }

    private File text(String name, String content) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private ListScanElement installedApps() {
        return new ListScanElement.ListScanElementBuilder(context).setScanMode(1).build();
    }

    static class Result implements ListScanCallback {
        volatile int code = 1;
        volatile ListScanResult result;
        final List<Integer> progress = new ArrayList<>();

        public void onCompleted(int ret, ListScanElement e, ListScanResult r) { result = r; code = ret; }
        public void onError(int ret, ListScanElement e) { code = ret; }
        public void onStopped(int ret, ListScanElement e, ListScanResult r) { result = r; code = ret; }
        public void onProgress(int p, int completed, int total) { progress.add(p); }
    }

    @Test
    public void loadsIsBusyWhileScanningAndUnloads() throws Exception {
        assertEquals("1.0.0.1 (Build 3)", engine.getEngineVersion());
        Result first = new Result();
        assertEquals(0, engine.scanList(installedApps(), first));
        assertEquals(-3, engine.scanList(installedApps(), new Result()));
        await(() -> first.code != 1);
        assertEquals(0, engine.prepare());
        assertNull(AvEngine.getInstance());
    }

    @Test
    public void listScanReportsTheInstalledAppHoldingTheTestSignature() throws Exception {
        install("com.example.eicar", resource("eicar.apk"));
        install("com.example.clean", text("clean.apk", "nothing to see"));
        Result cb = new Result();
        assertEquals(0, engine.scanList(installedApps(), cb));
        await(() -> cb.code != 1);

        assertEquals(0, cb.code);
        assertEquals(1, cb.result.getDetectedCount());
        ScanDetection found = cb.result.getDetections().get(0);
        assertEquals("EICAR-Test-File", found.getSignatureName());
        assertEquals("com.example.eicar", found.getPkgName());
        assertEquals(100, (int) cb.progress.get(cb.progress.size() - 1));
    }

    @Test
    public void cancelStopsTheListScan() throws Exception {
        File fifo = new File(context.getCacheDir(), "slow.apk");
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getAbsolutePath()).start().waitFor());
        install("com.example.slow", fifo);
        Result cb = new Result();
        int[] cancelResult = {1};
        assertEquals(0, engine.scanList(installedApps(), cb));
        assertEquals(1, engine.cancel(ret -> cancelResult[0] = ret));
        // Once the cancel has reached the engine, the app that the scan is reading is let go.
        java.lang.reflect.Field cancelled = stubs.engine.AvEngineManager.class.getDeclaredField("cancelled");
        cancelled.setAccessible(true);
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        Thread writer = new Thread(() -> {
            try {
                while (!done.get()) {
                    if ((Boolean) cancelled.get(null)) {
                        new FileOutputStream(fifo).close();
                        return;
                    }
                    Thread.sleep(10);
                }
            } catch (Exception ignored) {
            }
        });
        writer.start();
        await(() -> cb.code != 1 && cancelResult[0] != 1);
        done.set(true);
        writer.join(1000);
        if (writer.isAlive()) new java.io.FileInputStream(fifo).close();  // no scan left to read it
        writer.join();

        assertEquals(-100, cb.code);
        assertEquals(0, cancelResult[0]);
    }

    @Test
    public void singleScanFindsTheTestSignatureInAnInstalledApp() throws Exception {
        File apk = install("com.example.eicar", resource("eicar.apk"));
        ScanDetection[] found = {null};
        int[] code = {1};
        ScanTarget target = new ScanTarget.Builder(context).setPath(apk.getAbsolutePath()).build();
        assertTrue(target.isInstalled());
        assertEquals(0, engine.scanSingle(target, new FileScanCallback() {
            public void onScanStart(int ret, ScanTarget t) { code[0] = ret; }
            public void onScanResult(int ret, ScanTarget t, ScanDetection d) { found[0] = d; code[0] = ret; }
        }));
        await(() -> code[0] != 1);

        assertEquals(0, code[0]);
        assertNotNull(found[0]);
        assertEquals("EICAR-Test-File", found[0].getSignatureName());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void fileScansStayOffWithoutTheLicenceFlag() throws Exception {
        File file = text("eicar.txt", "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*");
        engine.scanSingle(new ScanTarget.Builder(context).setPath(file.getAbsolutePath()).build(), new FileScanCallback() {
            public void onScanStart(int ret, ScanTarget t) { }
            public void onScanResult(int ret, ScanTarget t, ScanDetection d) { }
        });
    }

    @Test
    public void aThrowingJobStillGetsItsResultAndFreesTheEngine() throws Exception {
        int[] state = {1};
        assertEquals(1, new AsyncTaskRunner().execute(engine, new AsyncTaskRunner.Job() {
            public int runJob() { throw new IllegalStateException("job failed"); }
            public void onResult(int s) { state[0] = s; }
        }, null));
        await(() -> state[0] != 1);
        assertEquals(-11, state[0]);
        Result cb = new Result();
        assertEquals(0, engine.scanList(installedApps(), cb));
        await(() -> cb.code != 1);
    }

    @Test
    public void connectivityListenersMayRemoveThemselvesWhenNotified() throws Exception {
        List<Integer> updates = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ConnectivityChangeReceiver.addListener(new ConnectivityChangeReceiver.ConnectivityListener() {
                public void update(int networkType) {
                    updates.add(networkType);
                    ConnectivityChangeReceiver.removeListener(this);
                }
            });
        }
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, updates.size());
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, updates.size());
    }
}
