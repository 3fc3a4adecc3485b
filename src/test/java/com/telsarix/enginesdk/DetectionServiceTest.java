package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.telsarix.enginesdk.rc.RootCheckInfo;
import com.telsarix.enginesdk.rc.ScanCallback;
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
import java.lang.reflect.Field;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The root check's rule 2002 asks DetectionService (bound by ServiceDetectionBinder)
 * whether a hooking tool is mapped into the app (/proc/self/maps), and the answer decides the rule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DetectionServiceTest {
    private Context context;
    private RootCheckEngine engine;
    private MappedByteBuffer hook;
    private final List<RootCheckInfo> results = new ArrayList<>();
    private final ScanCallback callback = new ScanCallback() {
        public void onStart() { }
        public void onEvent(int code, ScanRequest request, RootCheckInfo info) { results.add(info); }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LicensedSdk.start(context);
        engine = (RootCheckEngine) SDKManager.getInstance().getEngine(2);
        DetectionService service = Robolectric.setupService(DetectionService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(context, DetectionService.class), new ComponentName(context, DetectionService.class),
                service.onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        if (hook != null) {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            ((sun.misc.Unsafe) f.get(null)).invokeCleaner(hook);
        }
        SDKManager.restoreAll(context);
    }

    private RootCheckInfo check() throws Exception {
        int before = results.size();
        assertEquals(0, engine.runCheck(new ScanRequest.Builder(context).build(), callback));
        AvEngineTest.await(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void aHookingToolMappedIntoTheAppIsReportedAndBlocksTheEngine() throws Exception {
        File lib = new File(context.getCacheDir(), "frida-agent-64.so");
        try (FileOutputStream out = new FileOutputStream(lib)) {
            out.write(new byte[4096]);
        }
        try (FileChannel channel = FileChannel.open(lib.toPath(), StandardOpenOption.READ)) {
            hook = channel.map(FileChannel.MapMode.READ_ONLY, 0, lib.length());
        }

        RootCheckInfo info = check();

        assertEquals(2002, info.getRuleId());
        assertEquals("hooking tool in the app", info.getDescription());
        try {
            engine.runCheck(new ScanRequest.Builder(context).build(), callback);
            throw new AssertionError("the engine ran with a hooking tool found");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void theServiceAnsweringNoLeavesTheCheckCleanAndTheEngineRunnable() throws Exception {
        assertEquals(0, check().getRuleId());

        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertEquals(0, check().getRuleId());
    }
}
