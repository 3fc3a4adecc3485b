/*
 * Schedules and cancels one periodic JobScheduler job under the fixed ID 636118, using the API 21
 * form of setPeriodic, for a job service class and license the caller supplies. schedule checks
 * its arguments, builds the JobInfo through buildJobInfo and returns 0 on success, -1 when the
 * system rejects the job and -15 for bad input. cancel removes the job, then checks the pending
 * list to confirm it is gone.
 */
package com.telsarix.enginesdk.back;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.telsarix.enginesdk.SDKLogger;

import java.util.List;

class LollipopScheduler {
    private static final String TAG = "l";
    private Context context;

    LollipopScheduler(Context context) {
        this.context = context;
    }

    @SuppressLint({"JobSchedulerService", "MissingPermission"})
    @TargetApi(value = 21)
    private JobInfo buildJobInfo(long period, String license, boolean isPersisted, Class cls) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("license", license);

        // NougatScheduler and cancel below use the same ID 636118, so scheduling again under it
        // replaces the existing job instead of adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(636118, new ComponentName(context, cls));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .setPeriodic(period)
                .setPersisted(isPersisted); // needs RECEIVE_BOOT_COMPLETED permission
        return builder.build();
    }

    @TargetApi(value = 21)
    int schedule(long period, String license, boolean isPersisted, Class cls) {
        if (period <= 0 || license == null || cls == null) return -15;

        JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = scheduler.schedule(buildJobInfo(period, license, isPersisted, cls));
        if (result != JobScheduler.RESULT_SUCCESS) {
            SDKLogger.writeLogEntry(TAG, "Scheduler Lollipop - schedule failed");
            return -1;
        }
        SDKLogger.writeLogEntry(TAG, "Scheduler Lollipop - schedule success");
        return 0;
    }

    @TargetApi(value = 21)
    int cancel() {
        JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(636118);
        // getPendingJob(int) only exists from API 24, so on this path the whole pending list is
        // scanned for the ID; a job still found after cancel gives -1.
        List<JobInfo> activeJob = scheduler.getAllPendingJobs();
        boolean isRemain = false;
        for (JobInfo job : activeJob) {
            if (job.getId() == 636118) {
                isRemain = true;
                break;
            }
        }

        if (isRemain) {
            SDKLogger.writeLogEntry(TAG, "Scheduler Lollipop - stop failed : job remains");
            return -1;
        }
        SDKLogger.writeLogEntry(TAG, "Scheduler Lollipop - stop success");
        return 0;
    }
}
