/*
 * Handles two kinds of broadcast. On boot it reloads the license, period and service class saved
 * in SchedulerStorage and schedules them again through AlarmScheduler, but only when the persisted
 * flag was saved as true. Any other intent must carry the same four values as extras, which go
 * back into AlarmScheduler.scheduleWithClassName followed by start. reportError is called when the
 * extras are absent or start fails.
 */
package com.telsarix.enginesdk.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsarix.enginesdk.SDKLogger;

public class SchedulerReceiver extends BroadcastReceiver {

    private static final String TAG = "k";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) { // 기기부팅 이벤트에 반응하는 기본동작
            if (!SchedulerStorage.isPersisted(context)) return;

            String license = SchedulerStorage.getSavedLicense(context);
            // A period of 0 and a null license or class are the storage defaults, so any one of
            // them means no complete state was saved.
            long period = SchedulerStorage.getSavedPeriod(context);
            boolean persisted = SchedulerStorage.isPersisted(context);
            String className = SchedulerStorage.getSavedClass(context);
            if (license == null || period == 0 || className == null) {
                SDKLogger.writeLogEntry(TAG, "Device rebooted : Failed to load saved state");
            } else {
                AlarmScheduler scheduler  = new AlarmScheduler(context);
                int scheduled = scheduler.scheduleWithClassName(period, license, persisted, className);
                if (scheduled == 0) {
                    SDKLogger.writeLogEntry(TAG, "Device rebooted : Scheduled");
                } else {
                    SDKLogger.writeLogEntry(TAG, "Device rebooted : Failed to schedule");
                }
            }

        } else {
            if (intent.getExtras() == null) {
                (new AlarmScheduler(context)).reportError();
                return;
            }
            String license = intent.getExtras().getString("license");
            long period = intent.getExtras().getLong("period", 0);
            boolean persisted = intent.getExtras().getBoolean("persisted", false);
            String className = intent.getExtras().getString("class");

            // If license, period or class is missing, the intent is dropped with no log entry and
            // no rescheduling.
            if (license != null && period != 0 && className != null) {
                AlarmScheduler scheduler  = new AlarmScheduler(context);
                int result = scheduler.scheduleWithClassName(period, license, persisted, className);
                if (result == 0) {
                    if (scheduler.start() != 0) scheduler.reportError();
                } else {
                    SDKLogger.writeLogEntry(TAG, "Failed to schedule next task (Legacy), terminate");
                }
            }
        }
    }
}
