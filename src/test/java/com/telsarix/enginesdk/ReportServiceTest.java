package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Issue 15 job 1 (the report service refuses a caller that is not the allowed one) and engine
 * SDK job 7 (the calls behind it: error reports and the diagnostic zip).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportServiceTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SDKManager.initialize(context, "TEST-LICENSE");
    }

    @After
    public void tearDown() {
        SDKManager.restoreAll(context);
    }

    private static ReportData request(int mode) {
        ReportData.ReportDataBuilder builder = new ReportData.ReportDataBuilder();
        builder.packageName = "com.example.caller";
        builder.message = "diagnose";
        builder.version = "1";
        builder.mode = mode;
        return builder.build();
    }

    @Test
    public void refusesACallerThatIsNotTheAllowedOne() throws Exception {
        ReportService service = Robolectric.setupService(ReportService.class);
        ReportServiceInterface binder = ReportServiceInterface.ReportServiceStub.asInterface(service.onBind(new Intent()));
        try {
            binder.submitReport(10, request(0));
            fail("the test's own package is not the allowed caller");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void theCallsBehindItKeepReportsAndTheDiagnosticZip() throws Exception {
        assertEquals(0, SDKManager.checkReportReady(context));
        assertEquals(0, SDKManager.requestReport(context, request(1), 1));

        File dir = new File(BaseEngine.getAhlohaDir(context));
        assertTrue(new File(dir, "report.zip").isFile());
        String reports = new String(Files.readAllBytes(new File(dir, "reports.log").toPath()));
        assertTrue(reports.contains("[attachment] " + new File(dir, "report.zip").getAbsolutePath()));
        assertEquals(1, AHLOHAClient.reportError(1, 9, -1));
        AvEngineTest.await(() -> new String(Files.readAllBytes(new File(dir, "reports.log").toPath())).contains("[report]"));
    }
}
