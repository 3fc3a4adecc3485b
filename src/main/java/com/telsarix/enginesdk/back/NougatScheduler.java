/*
 * Does the same scheduling as LollipopScheduler for API 24 and up, under the same job ID 636118,
 * but gives the periodic job a flex window and confirms cancellation with a direct getPendingJob
 * lookup. schedule returns -15 for a non-positive period or a null license or class, -1 when the
 * system rejects the job and 0 on success. cancel returns -1 only if the job is still pending
 * afterwards.
 */
package com.telsarix.enginesdk.back;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

import com.telsarix.enginesdk.SDKLogger;

class NougatScheduler {
    private static final String TAG = "m";
    private Context context;

    // flex interval of the periodic job (5 minutes)
    private static final long PERIOD_MS = 300000;

    NougatScheduler(Context context) {
        this.context = context;
    }

    @SuppressLint({"JobSchedulerService", "MissingPermission"})
    @RequiresApi(api = Build.VERSION_CODES.N)
    private JobInfo buildJobInfo(long period, String license, boolean isPersisted, Class cls) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("license", license);

        JobInfo.Builder builder = new JobInfo.Builder(636118, new ComponentName(context, cls))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .setPeriodic(period, PERIOD_MS)
                .setPersisted(isPersisted); // needs RECEIVE_BOOT_COMPLETED permission
        return builder.build();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    int schedule(long period, String license, boolean isPersisted, Class cls) {
        if (period <= 0 || license == null || cls == null) return -15;

        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = jobScheduler.schedule(buildJobInfo(period, license, isPersisted, cls));
        if (result != JobScheduler.RESULT_SUCCESS) {
            SDKLogger.writeLogEntry(TAG, "Scheduler Nougat - schedule failed");
            return -1;
        }
        SDKLogger.writeLogEntry(TAG, "Scheduler Nougat - schedule success");
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    int cancel() {
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(636118);
        // getPendingJob returns null when no job with this ID is pending, which is the success
        // case here.
        JobInfo activeJob = jobScheduler.getPendingJob(636118);

        if (activeJob != null) {
            SDKLogger.writeLogEntry(TAG, "Scheduler Nougat - stop failed : job remains");
            return -1;
        }
        SDKLogger.writeLogEntry(TAG, "Scheduler Nougat - stop success");
        return 0;
    }
}
