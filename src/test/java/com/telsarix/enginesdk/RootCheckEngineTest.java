package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.telsarix.enginesdk.rc.CheckConfig;
import com.telsarix.enginesdk.rc.RootCheckInfo;
import com.telsarix.enginesdk.rc.ScanCallback;
import com.telsarix.enginesdk.rc.ScanRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Root/tamper check once and repeating, and the app list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RootCheckEngineTest {
    private Context context;
    private RootCheckEngine engine;
    private final List<RootCheckInfo> results = new ArrayList<>();
    private int stops;
    private final ScanCallback callback = new ScanCallback() {
        public void onStart() { stops++; }
        public void onEvent(int code, ScanRequest request, RootCheckInfo info) { results.add(info); }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LicensedSdk.start(context);
        engine = (RootCheckEngine) SDKManager.getInstance().getEngine(2);
    }

    @After
    public void tearDown() {
        SDKManager.restoreAll(context);
    }

    @Test
    public void oneCheckReportsTheRuleThatAnInsecureBuildBreaks() throws Exception {
        assertEquals(0, engine.runCheck(new ScanRequest.Builder(context).build(), callback));
        AvEngineTest.await(() -> results.size() == 1);
        assertEquals(0, results.get(0).getRootState());

        ShadowSystemProperties.override("ro.secure", "0");
        assertEquals(0, engine.runCheck(new ScanRequest.Builder(context).build(), callback));
        AvEngineTest.await(() -> results.size() == 2);
        assertEquals(1005, results.get(1).getRuleId());
        assertEquals("insecure build", results.get(1).getDescription());
    }

    @Test
    public void repeatingCheckRunsEachIntervalUntilStopped() throws Exception {
        assertEquals(0, engine.runCheck(new ScanRequest.Builder(context).setInterval(5).build(), callback));
        AvEngineTest.await(() -> results.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AvEngineTest.await(() -> results.size() == 2);

        engine.stopCheck();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, stops);
        assertEquals(2, results.size());
    }

    @Test
    public void appListNamesTheInstalledRootManager() throws Exception {
        PackageInfo magisk = new PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        shadowOf(context.getPackageManager()).installPackage(magisk);
        List<String> found = new ArrayList<>();
        int[] code = {1};
        assertEquals(0, engine.requestAppList(new CheckConfig.Builder(context).build(), (ret, apps) -> {
            found.addAll(apps.get(1));
            code[0] = ret;
        }));
        AvEngineTest.await(() -> code[0] != 1);
        assertEquals(0, code[0]);
        assertTrue(found.contains("com.topjohnwu.magisk"));
    }
}
