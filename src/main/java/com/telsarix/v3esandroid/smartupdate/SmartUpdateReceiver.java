/*
 * Runs opportunistic background updates once the device is charging, its screen is off and an
 * update is due. It also schedules a periodic WorkManager job and a daily alarm. Screen and
 * battery broadcasts update two static flags shared by every instance in the process, and each
 * change can trigger an update attempt. The setting keys "smartupdatetry" and "smartupdatelist"
 * hold the last-attempt and last-update times, and they gate attempts to at most one per hour. The
 * alarm posts an update card instead of updating.
 */
package com.telsarix.v3esandroid.smartupdate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import android.content.IntentFilter;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.main.DebugLog;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.utils.DeviceInfo;

import java.util.concurrent.TimeUnit;

public class SmartUpdateReceiver extends BroadcastReceiver {
    private static final int TIMER_REQUEST_CODE = 1000;

    /**
     * Handled in onReceive but not part of the filter registered at run time, so it reaches this
     * receiver only through an intent addressed to it.
     */
    private static final String ACTION_SMART_UPDATE_TIME = "com.telsarix.v3mobilesecurity.smartupdate.SMART_UPDATE_TIME";

    private static final String ACTION_LAST_UPDATE_ALARM = "com.telsarix.v3mobilesecurity.smartupdate.LAST_UPDATE_ALARM";
    /**
     * Static so the state outlives each receiver instance within the process; both start false, so
     * no update is tried until broadcasts set them.
     */
    private static boolean isScreenOff = false;
    private static boolean isCharging = false;
    /**
     * Guards against registering the runtime receiver twice; it is only read and written inside
     * the class lock.
     */
    private static SmartUpdateReceiver registered = null;
    /**
     * Used both as the unique work name and as the tag that cancelWork cancels by.
     */
    private static String WORKER_TAG = "smart_update";
    private static String CHECK_UPDATE_TAG = "check_update";

    public static boolean isNetworkConnected(Context context) {
        // A value of -1 means no network; any other type counts as connected.
        int type = DeviceInfo.getNetworkType(context);
        if (type == -1) {
            return false;
        } else
            return true;
    }

    /**
     * Allows at most one attempt per hour. For example, with lastTried at 10:00, a call at 10:30
     * returns false, while a call at 11:01 passes.
     */
    public static boolean canTryUpdate(Context context) {
        SettingManager settingManager = new SettingManager(context);
        long now = System.currentTimeMillis();
        long lastTried = settingManager.getLong("smartupdatetry", 0);

        if (lastTried != 0 && lastTried + AppConstants.ONE_HOUR_MILLIS > now) {
            return false;
        }
        // The attempt time is stamped before the network check, so an attempt with no network
        // still uses up the hour.
        settingManager.putLong("smartupdatetry", now);
        if (!isNetworkConnected(context))
            return false;
        else
            return true;
    }

    public static boolean isSmartUpdateDue(Context context) {
        SettingManager settingManager = new SettingManager(context);
        long now = System.currentTimeMillis();

        boolean isSmartUpdateOn = settingManager.getBoolean("preference_smart_update", true);
        if (!isSmartUpdateOn)
            return false;
        long lastUpdated = settingManager.getLong("smartupdatelist", 0);
        // A device that has never updated gets 1 in place of 0, so 1 plus the four-hour window is
        // in the past and the update counts as overdue.
        if (lastUpdated == 0)
            lastUpdated = 1;

        if (lastUpdated != 0 && lastUpdated + AppConstants.FOUR_HOURS_MILLIS < now) {
            // Stamping here means the one-hour gate applies to whoever asked, even if the network
            // check below then fails.
            settingManager.putLong("smartupdatetry", now);
            return isNetworkConnected(context);
        } else
            return false;
    }



    private static final int UPDATE_REQUEST_CODE = 1002;

    public static void scheduleAlarm(Context context) {

        SettingManager settingManager = new SettingManager(context);
        long nextUpdate = settingManager.getLong("nextupdate", 0);

        // With no stored time the method does nothing, so no alarm is set.
        if (nextUpdate > 0) {
            Intent intent = new Intent(context, SmartUpdateReceiver.class);

            intent.setAction(ACTION_LAST_UPDATE_ALARM);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // The same request code and intent each time yield a matching PendingIntent, so a
            // later call replaces the earlier alarm instead of adding one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, UPDATE_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextUpdate, AppConstants.ONE_DAY_MILLIS, pendingIntent);
        }
    }

    public static void registerSmartUpdate(Context context) {
        DebugLog.logMessage("regSmartUpdate");

        // Screen and battery broadcasts reach only a receiver registered at run time, so one
        // receiver is registered on the application context for the life of the process.
        synchronized (SmartUpdateReceiver.class) {
            if (registered == null) {
                registered = new SmartUpdateReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state is
                // delivered right after registering and isCharging is filled in without waiting
                // for a change.
                context.getApplicationContext().registerReceiver(registered, filter, Context.RECEIVER_NOT_EXPORTED);
            }
        }

        WorkManager workManager = WorkManager.getInstance(context);
        DebugLog.logMessage("worker called?");
        // Only charging is required here; the worker itself rejects runs while the screen is
        // interactive.
        Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(true)
                .build();

        Data workerData = new Data.Builder()
                .putInt(SmartUpdateWorker.WORKER_TYPE_KEY, SmartUpdateWorker.TYPE_SMART_UPDATE)
                .build();

        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(SmartUpdateWorker.class, 4, TimeUnit.HOURS)
                .setInputData(workerData)
                .setConstraints(constraints)
                .addTag(WORKER_TAG)
                .build();

        // Unique work under the tag's name: a periodic job already enqueued is kept, not doubled.
        workManager.enqueueUniquePeriodicWork(WORKER_TAG, ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
    }

    private static void tryUpdateOnConditions(Context context) {
        SettingManager settingManager = new SettingManager(context);
        long now = System.currentTimeMillis();
        long lastTried = settingManager.getLong("smartupdatetry", 0);

        // Same one-hour gate as canTryUpdate but without stamping; stamping happens inside
        // isSmartUpdateDue.
        if (lastTried != 0 && lastTried + AppConstants.ONE_HOUR_MILLIS > now) {
            return;
        }

        // The flags are checked first, so isSmartUpdateDue, and its stamp, runs only when the
        // device is both charging and screen-off.
        if (isCharging && isScreenOff && isSmartUpdateDue(context)) {
            StaticService.restart(context);
            SmartUpdater.getInstance(context).startUpdate(SmartUpdater.FLAG_SMART_UPDATE, false);
        }
    }

    public static void cancelWork(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        // Cancels only work under this tag; reserve-update work uses another tag and is left
        // alone.
        workManager.cancelAllWorkByTag(WORKER_TAG);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // While unauthenticated, every broadcast is dropped, including screen and battery changes,
        // so the flags keep their last values.
        if (!AuthManager.isAuthenticated(context)) {
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            isScreenOff = true;
            tryUpdateOnConditions(context);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            isScreenOff = false;
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Charging and full both count as charging; any other status, including the unknown
            // default, clears the flag.
            if ((status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL)) {
                isCharging = true;
                tryUpdateOnConditions(context);
            } else {
                isCharging = false;
            }
        } else if (intent.getAction().equals(ACTION_SMART_UPDATE_TIME)) {
            // Unlike tryUpdateOnConditions, this path has no one-hour gate and no service restart
            // before the update starts.
            if (isScreenOff && isCharging && isSmartUpdateDue(context))
                SmartUpdater.getInstance(context).startUpdate(SmartUpdater.FLAG_SMART_UPDATE, false);
        } else if (intent.getAction().equals(ACTION_LAST_UPDATE_ALARM)) {
            CardManager.getInstance();
            // Passes true as the first argument, where the worker's time check passes false.
            CardManager.addUpdateCard(true, 0, context);
        }
    }
}
