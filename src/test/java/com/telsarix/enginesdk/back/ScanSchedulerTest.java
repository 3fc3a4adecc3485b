package com.telsarix.enginesdk.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.telsarix.enginesdk.antivirus.ListScanElement;
import com.telsarix.enginesdk.antivirus.ListScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Engine SDK job 6: the scheduled background scan is registered, kept at its period, and cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanSchedulerTest {
    public static class AppScanJob extends ScanJobService {
        public boolean handleScanError(int code, ListScanElement app) { return false; }
        public boolean handleScanComplete(int code, ListScanElement job, ListScanResult result) { return false; }
        public void handleMessage(int code, Object obj) { }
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
}
