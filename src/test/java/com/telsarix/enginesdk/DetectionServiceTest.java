package com.telsarix.enginesdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telsarix.enginesdk.rc.ScanRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 15 job 2: DetectionService bound by ServiceDetectionBinder for the self test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DetectionServiceTest {
    private Context context;
    private RootCheckEngine engine;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SDKManager.initialize(context, "TEST-LICENSE");
        engine = (RootCheckEngine) SDKManager.getInstance().getEngine(2);
        DetectionService service = Robolectric.setupService(DetectionService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(context, DetectionService.class), new ComponentName(context, DetectionService.class),
                service.onBind(null));
    }

    @After
    public void tearDown() {
        SDKManager.restoreAll(context);
    }

    private void selfTest(String needle) throws Exception {
        File maps = new File(context.getCacheDir(), "maps");
        try (FileOutputStream out = new FileOutputStream(maps)) {
            out.write("7f00 r-xp /data/app/libhook-agent.so\n".getBytes());
        }
        new ServiceDetectionBinder().bindAndDetect(context, new String[] {"1:" + maps.getAbsolutePath() + ":" + needle});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCleanProcessKeepsTheRootCheckEngineRunning() throws Exception {
        selfTest("frida");
        engine.runCheck(new ScanRequest.Builder(context).build(), new com.telsarix.enginesdk.rc.ScanCallback() {
            public void onStart() { }
            public void onEvent(int code, ScanRequest request, com.telsarix.enginesdk.rc.RootCheckInfo info) { }
        });
    }

    @Test(expected = IllegalStateException.class)
    public void aHookFoundBlocksTheRootCheckEngine() throws Exception {
        selfTest("hook-agent");
        engine.runCheck(new ScanRequest.Builder(context).build(), new com.telsarix.enginesdk.rc.ScanCallback() {
            public void onStart() { }
            public void onEvent(int code, ScanRequest request, com.telsarix.enginesdk.rc.RootCheckInfo info) { }
        });
    }
}
