package com.telsarix.enginesdk.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;

import com.telsarix.enginesdk.antivirus.ListScanElement;
import com.telsarix.enginesdk.antivirus.ListScanResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The scheduled background scan is registered, kept at its period, and cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanSchedulerTest {
    public static class AppScanJob extends ScanJobService {
        static final java.util.List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        public boolean handleScanError(int code, ListScanElement app) { seen.add("error " + code); return true; }
        public boolean handleScanComplete(int code, ListScanElement job, ListScanResult result) { seen.add("complete " + code); return true; }
        public void handleMessage(int code, Object obj) { seen.add("message " + code); }
    }

    /** The engine SDK keeps the paths of the application it was started with. */
    @After
    public void tearDown() {
        com.telsarix.enginesdk.SDKManager.restoreAll(RuntimeEnvironment.getApplication());
    }

    @Test
    public void schedulesThePeriodicScanAtItsIntervalEachTime() {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ScanScheduler scheduler = ScanScheduler.getInstance().setLicense("TEST-LICENSE")
                .setIntervalMinutes(30).setServiceClass(AppScanJob.class);

        assertEquals(0, scheduler.schedule(context));
        assertEquals(0, scheduler.schedule(context));
        JobInfo job = jobs.getPendingJob(636118);
        assertEquals(30 * 60 * 1000L, job.getIntervalMillis());
        assertEquals("TEST-LICENSE", job.getExtras().getString("license"));

        assertEquals(0, scheduler.cancel(context));
        assertNull(jobs.getPendingJob(636118));
    }

    @Test
    public void theScheduledJobRunsTheBackgroundScanIntoTheLicenceCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ScanScheduler.getInstance().setLicense("TEST-LICENSE").setIntervalMinutes(30)
                .setServiceClass(AppScanJob.class).schedule(context);
        JobInfo job = jobs.getPendingJob(636118);
        AppScanJob.seen.clear();
        com.telsarix.enginesdk.LicensedSdk.start(context);

        // The system hands the job's id and extras to the service it names.
        AppScanJob service = org.robolectric.Robolectric.buildService(AppScanJob.class).create().get();
        assertEquals(AppScanJob.class.getName(), job.getService().getClassName());
        assertFalse(service.onStartJob(jobParameters(job)));
        // The MDTI-only background scan reached the engine's list scan (session 9), which the missing
        // licence flags refuse (UnsupportedOperationException, code 5); the service hears the error.
        assertEquals("[error -1]", AppScanJob.seen.toString());
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("MSDK").stream()
                .anyMatch(log -> log.msg.startsWith("1,0,9,2,5,")));
    }

    /** JobParameters has no public constructor: the job's id and extras go in as the system passes them. */
    private static JobParameters jobParameters(JobInfo job) throws Exception {
        java.lang.reflect.Constructor<?> make = null;
        for (java.lang.reflect.Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (java.util.Arrays.asList(c.getParameterTypes()).contains(android.os.PersistableBundle.class)) make = c;
        }
        Class<?>[] types = make.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) args[i] = job.getId();
            else if (types[i] == boolean.class) args[i] = false;
            else if (types[i] == android.os.PersistableBundle.class) args[i] = job.getExtras();
        }
        make.setAccessible(true);
        return (JobParameters) make.newInstance(args);
    }
}
