package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

import app.crypto.Sha;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The report service refuses a caller that is not the allowed one, and the calls behind it:
 * error reports and the diagnostic zip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportServiceTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LicensedSdk.start(context);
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

    /**
     * The allowed caller's package and certificate hashes are not known here: the test installs
     * its own caller and puts that caller's hashes where the service keeps the expected ones.
     */
    @Test
    public void theAllowedCallerGetsTheDiagnosticZipAndReportsAreKept() throws Exception {
        Signature cert = new Signature(new byte[] {1, 2, 3, 4});
        PackageInfo caller = new PackageInfo();
        caller.packageName = "com.example.caller";
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = caller.packageName;
        caller.applicationInfo.uid = 10123;
        caller.signatures = new Signature[] {cert};
        org.robolectric.Shadows.shadowOf(context.getPackageManager()).installPackage(caller);
        Field f = ReportService.class.getDeclaredField("expectedSignature");
        f.setAccessible(true);
        byte[] expectedName = (byte[]) f.get(null);
        byte[] keptName = expectedName.clone();
        byte[] keptKey = KeyMaterial.key.clone();
        System.arraycopy(Sha.sha1(caller.packageName), 0, expectedName, 0, 20);
        System.arraycopy(Sha.sha1(cert.toByteArray()), 0, KeyMaterial.key, 0, 20);
        ShadowBinder.setCallingUid(10123);
        try {
            ReportService service = Robolectric.setupService(ReportService.class);
            ReportServiceInterface binder = ReportServiceInterface.ReportServiceStub.asInterface(service.onBind(new Intent()));
            assertEquals(0, binder.submitReport(10, request(1)));
        } finally {
            ShadowBinder.reset();
            System.arraycopy(keptName, 0, expectedName, 0, 20);
            System.arraycopy(keptKey, 0, KeyMaterial.key, 0, 20);
        }

        File dir = new File(BaseEngine.getAhlohaDir(context));
        assertTrue(new File(dir, "report.zip").isFile());
        String reports = new String(Files.readAllBytes(new File(dir, "reports.log").toPath()));
        assertTrue(reports.contains("[attachment] " + new File(dir, "report.zip").getAbsolutePath()));
        assertEquals(1, AHLOHAClient.reportError(1, 9, -1));
        AvEngineTest.await(() -> new String(Files.readAllBytes(new File(dir, "reports.log").toPath())).contains("[report]"));
    }
}
